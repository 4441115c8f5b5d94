/*
 * Shows one ad as a swipeable strip of its images, with a radio-button page indicator, an info
 * button and an info panel for hiding the ad. The constructor that takes an ad builds every view
 * up front in initViews. Images are loaded only in onAttachedToWindow and released in
 * onDetachedFromWindow, so the view, bitmap and path arrays are shared by page index across those
 * calls and the pager. One touch listener serves the banner images, the info button and the
 * panel's buttons, and it picks its action from each view's tag. Hiding an ad writes its id and
 * the day into the notShowExitIds store, which ExitAdLayout filters by.
 */
package com.co.garridor.sdk.exit.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.banner.view.web.AdWebView;
import com.co.garridor.sdk.common.view.ButtonFactory;
import com.co.garridor.sdk.common.view.CenteredLayoutFactory;
import com.co.garridor.sdk.interstitial.InterstitialAdHelper;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdBitmapLoader;
import com.co.garridor.sdk.util.AdEligibilityChecker;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.StorageUtil;
import com.co.garridor.sdk.util.SystemUtil;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

import org.json.JSONObject;

public class ExitAdImageView extends RelativeLayout {
	
	/**
	 * Used for every child view, loader, report and storage call; ExitAdLayout passes an
	 * application context here.
	 */
	private Context context;
	private AdBasicDTO ad;
	
	/**
	 * Every image view gets this same id; nothing in this class looks a page up by it.
	 */
	private int imageViewId = 9238457;

	private LinearLayout contentLayout;

	private RelativeLayout infoLayout;
	private RelativeLayout containerLayout;
	private RelativeLayout bannerLayout;

	/**
	 * Receives the info-page URL when the info button is released, and later the sendReport script
	 * call when the ad is hidden.
	 */
	private AdWebView webView;

	private ViewPager viewPager;
	private RadioGroup indicatorGroup;

	/**
	 * Parallel to imageViews and imagePaths and indexed by page: it is filled in
	 * onAttachedToWindow and recycled and cleared in onDetachedFromWindow; an entry stays null
	 * when its image did not load.
	 */
	private Bitmap[] bitmaps;
	private ImageView[] imageViews;
	private String[] imagePaths;

	private ImageView infoButton;
	
	/**
	 * Builds all views at once; any exception is logged instead of thrown, which can leave the
	 * view partly built.
	 */
	public ExitAdImageView(Context context, AdBasicDTO ad) {
		super(context, null, 0);
		this.ad = ad;
		this.context = context;
		try {
			initViews(context);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	public ExitAdImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}
	
	public ExitAdImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
		try {
			initViews(context);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}
	
	/**
	 * Vertical, wrap-content wrapper that becomes contentLayout, the only child added to this
	 * view.
	 */
	private LinearLayout createContainer() {
		LinearLayout container = new LinearLayout(context);

		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

		container.setOrientation(LinearLayout.VERTICAL);
		container.setGravity(Gravity.CENTER_VERTICAL);
		container.setLayoutParams(params);
		return container;
	}
	
	/**
	 * Builds the tree container > containerLayout > {infoLayout, bannerLayout > {viewPager,
	 * indicator row}, infoButton}; later children draw on top, so the info button sits over the
	 * banner, while sizes and images are set later in onAttachedToWindow.
	 */
	private void initViews(Context context) {
		
		LinearLayout container = createContainer();
		webView = new AdWebView(context);

		containerLayout = new RelativeLayout(context);
		bannerLayout = new RelativeLayout(context);

		// One params object is shared by containerLayout and bannerLayout, so when adjustSize
		// changes bannerLayout's height or width, containerLayout changes with it.
		LinearLayout.LayoutParams pageParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
		containerLayout.setLayoutParams(pageParams);
		bannerLayout.setLayoutParams(pageParams);

		// The image count fixes the length of all three arrays and the number of pager pages.
		int size = ad.getImageArray().size();
		imageViews = new ImageView[size];
		bitmaps = new Bitmap[size];
		imagePaths = new String[size];

		LinearLayout indicatorContainer = new LinearLayout(context);
		indicatorContainer.setOrientation(LinearLayout.HORIZONTAL);
		indicatorContainer.setGravity(Gravity.CENTER);

		int padding = ScreenUtil.dipToPx(context, 10);

		indicatorGroup = new RadioGroup(context);
		indicatorGroup.setOrientation(RadioGroup.HORIZONTAL);
		indicatorGroup.setGravity(Gravity.CENTER);
		indicatorGroup.setPadding(0, 0, 0, padding);
		// A checked indicator's id minus 5320 is its page, e.g. id 5322 selects page 2; the
		// selected page then re-checks the same button, which fires no new change, so the two
		// listeners do not loop.
		indicatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// indicator ids are offset by 5320
				viewPager.setCurrentItem(checkedId - 5320);
			}
		});
		
		for(int i = 0; i < size; i++) {
			// GIF entries get a GifImageView so their data can be set from the cached file later;
			// all others get a plain ImageView.
			if (InterstitialAdHelper.isGifFile(ad.getImageArray().get(i))) {
				imageViews[i] = new GifImageView(context);
			} else {
				imageViews[i] = new ImageView(context);
			}
			
			imageViews[i].setId(imageViewId);
			imageViews[i].setScaleType(ScaleType.FIT_XY);
			RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			imageViews[i].setLayoutParams(imageViewParams);
			// Indicators are added only for two or more images, so a single image shows none;
			// button i gets id i + 5320, matching the offset that the checked listener subtracts.
			if (size > 1) {
				RadioButton indicator = new RadioButton(context);
				indicator.setId(i + 5320);
				indicatorGroup.addView(indicator);
			}
		}
		
		viewPager = new ViewPager(context);
		viewPager.setAdapter(new ImagePagerAdapter(context));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			
			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

			@Override
			public void onPageSelected(int position) {
				((RadioButton)indicatorGroup.getChildAt(position)).setChecked(true);
				// GIF data is read from the cached file at imagePaths[position], which is filled
				// on attach, and only while isGifLoaded is false, so each GIF is decoded at most
				// once here.
				if (imageViews[position] instanceof GifImageView) {
					AdBitmapLoader adBitmapLoader = new AdBitmapLoader(context);
					
					File gifFile = new File(adBitmapLoader.getFilePath(imagePaths[position]));
					if (!((GifImageView)imageViews[position]).isGifLoaded()) {
						((GifImageView)imageViews[position]).setGifData(InterstitialAdHelper.readFileBytes(gifFile));
					}
				}
			}
			
		});
		bannerLayout.addView(viewPager, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.FILL_PARENT));

		// The first indicator is checked up front so the dots match page 0, and the indicator row
		// is pinned to the bottom of the banner.
		if (size > 1) {
			// Indicator 표시...
			((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
			indicatorContainer.addView(indicatorGroup, new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,	ViewGroup.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
			params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			bannerLayout.addView(indicatorContainer, params);
		}

		int margin = ScreenUtil.dipToPx(context, 5);
		int infoButtonSize = ScreenUtil.dipToPx(context, 20);

		// A 20 dp square in the top-right corner, with 5 dp margins on the top and both sides.
		RelativeLayout.LayoutParams infoButtonParams = new RelativeLayout.LayoutParams(infoButtonSize, infoButtonSize);
		infoButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		infoButtonParams.setMargins(margin, margin, margin, 0);

		infoButton = new ImageView(context);
		// The tag, not the view itself, tells the shared touch listener what to do.
		infoButton.setTag("info");
		infoButton.setScaleType(ScaleType.FIT_XY);
		infoButton.setBackgroundColor(Color.TRANSPARENT);
		infoButton.setLayoutParams(infoButtonParams);
		infoButton.setOnTouchListener(touchListener);
		infoButton.setImageBitmap(BitmapLoader.loadAssetBitmap("info05.png"));

		// Sets the infoLayout field that is added to containerLayout just below, so it must run
		// first.
		createInfoLayout();

		containerLayout.addView(infoLayout);
		containerLayout.addView(bannerLayout);
		containerLayout.addView(infoButton);

		container.addView(containerLayout);
		contentLayout = container;

		addView(contentLayout);
	}
	
	/**
	 * Puts three factory-made buttons into a vertical column inside a centered layout, in the
	 * order hide, info link, close; each goes to the shared touch listener, which acts on its tag,
	 * and any exception here is swallowed.
	 */
	private void createInfoLayout() {
		try {
			infoLayout = CenteredLayoutFactory.createCenteredLayout(context);

			LinearLayout container = new LinearLayout(context);
			container.setOrientation(LinearLayout.VERTICAL);

			Button infoLinkButton =ButtonFactory.createInfoLinkButton(context); 
			infoLinkButton.setOnTouchListener(touchListener);
			
			Button notShowButton =  ButtonFactory.createNotShowButton(context);
			notShowButton.setOnTouchListener(touchListener);

			Button infoCloseButton =  ButtonFactory.createInfoCloseButton(context);
			infoCloseButton.setOnTouchListener(touchListener);

			container.addView(notShowButton);
			container.addView(infoLinkButton);
			container.addView(infoCloseButton);

			infoLayout.addView(container);
		} catch(Exception e) {}
	}
	
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// A view built without an ad (an AttributeSet constructor) has nothing to load.
		if (ad == null) {
			return;
		}
		// Loads each image and fills bitmaps and imagePaths; this runs on every attach, so a view
		// attached again reports another show and another view count.
		AdBitmapLoader adBitmapLoader = new AdBitmapLoader(context);
		ArrayList<String> imageArray = ad.getImageArray();
		for (int i = 0; i < imageArray.size(); i++) {
			bitmaps[i] = adBitmapLoader.loadBitmap(imageArray.get(i));
			imagePaths[i] = imageArray.get(i);
			// A null bitmap leaves its page blank, but the view still gets its size pass, tag and
			// listener.
			if (bitmaps[i] != null) {
				if (InterstitialAdHelper.isGifFile(imageArray.get(i))) {
					File gifFile = new File(adBitmapLoader.getFilePath(imageArray.get(i)));
					// A GIF is decoded from its cached file rather than from the bitmap, and only
					// while it is not yet loaded.
					if (!((GifImageView)imageViews[i]).isGifLoaded()) {
						((GifImageView)imageViews[i]).setGifData(InterstitialAdHelper.readFileBytes(gifFile));
					}
				}
				else
					imageViews[i].setImageBitmap(bitmaps[i]);
			}
			// Also runs for a null bitmap; adjustSize's catch then leaves every size unchanged.
			adjustSize(imageViews[i], bitmaps[i]);
			imageViews[i].setTag("banner");
			imageViews[i].setOnTouchListener(touchListener);
		}
		// Made once per attach, after the page loop, whether or not any image loaded.
		AdEventReporter.reportAdShow(context, ad, "");
		
		AdEligibilityChecker.getInstance().incrementFrequency(context, ad, "view");
	}
	
	/**
	 * Acts only on ACTION_UP but returns true for every event, so it consumes the whole touch
	 * stream of each view it is set on.
	 */
	private OnTouchListener touchListener = new OnTouchListener() {

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			if (event.getAction() == MotionEvent.ACTION_UP)
			{
				final String tag = (String) v.getTag();
				if (tag != null && tag.equals("banner")) {
					// A released banner image reports the click, counts it as a click for
					// frequency, then launches the ad's action.
					AdEventReporter.reportAdEvent(context, ad, "");
					// increase frequency
					AdEligibilityChecker.getInstance().incrementFrequency(context, ad, "click");
					AdActionLauncher.runAdAction(context, ad);
				}
				else if (tag != null && tag.equals("info")) {
					// Builds the analyzer URL from the app key, package name and ad id, e.g. key
					// 123, package com.example.app and id 45 give
					// utm_medium=123&utm_source=com.example.app&utm_campaign=45; it then swaps the
					// banner and info button for the info panel.
					int id = ad.getId();
					int appKey = SystemUtil.getAppKey(context);
					String packageName = context.getPackageName();
					String url = "http://support.adservice.example/analyzer.html?";
					url += "utm_medium=" + appKey;
					url += "&utm_source=" + packageName;
					url += "&utm_campaign=" + id;
					
					webView.loadUrl(url);
					infoButton.setVisibility(View.GONE);
					bannerLayout.setVisibility(View.GONE);
					infoLayout.setVisibility(View.VISIBLE);
				}
				else if (tag.equals("infoLink")) {
					try {
						// Opens the info page in a browser; new-task flags are set because the
						// view may hold a non-Activity context, and a missing browser is ignored.
						Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://support.adservice.example/info.html"));
						intent.addCategory(Intent.CATEGORY_BROWSABLE);
						SystemUtil.setNewTaskFlags(intent);
						context.startActivity(intent);
					}
					// catch whenever the user doesn't have web browser installed.
					catch (ActivityNotFoundException e) { }
				} else if(tag.equals("notShow")) {
					String id = String.valueOf(ad.getId());
					
					// The day is an eight-digit yyyyMMdd string in the device's default time zone.
					Calendar cal = Calendar.getInstance();
					cal.setTime(new Date());
					SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMdd");
					String strDate = fmt.format(cal.getTime());
					
					AdLogger.logDebug("notShow id : " + id);
					AdLogger.logDebug("notShow strDate : " + strDate);
					// The script runs in whatever page the info button last loaded into webView.
					webView.loadUrl("javascript:sendReport();");
					saveNotShowDate(id, strDate);
				} else if (tag.equals("infoClose")) {
					// Undoes the info branch by showing the banner and info button again.
					infoLayout.setVisibility(View.GONE);
					bannerLayout.setVisibility(View.VISIBLE);
					infoButton.setVisibility(View.VISIBLE);
				}
			}
			return true;
		}
		
	};
	
	/**
	 * Reads the notShowExitIds JSON object of ad id to day, adds or replaces this ad's entry and
	 * writes it back: hiding ad 45 next to an entry for 12 gives two keys, and hiding 12 again
	 * only updates its day; stored text that fails to parse is dropped and replaced by an object
	 * holding just this entry.
	 */
	private void saveNotShowDate(String id, String strDate ) {
		JSONObject jsonObj = new JSONObject();
		String notShowJsonStr = StorageUtil.getString(context, "notShowExitIds");
		if (!TextUtils.isEmpty(notShowJsonStr)) {
			try {
				AdLogger.logDebug("notShow ids : " + notShowJsonStr);
				jsonObj = new JSONObject(notShowJsonStr);
			} catch (Exception e) { }
		}
		
		try {
			jsonObj.put(id, strDate);
		} catch (Exception e ) {}
		
		StorageUtil.putString(context, "notShowExitIds", jsonObj.toString());
	}

	@SuppressLint("NewApi")
	private void adjustSize(ImageView imageView, Bitmap bitmap) {
		try {
			
			int orientation = ScreenUtil.getScreenOrientation(context);
			if (ScreenUtil.isLandscapeOrientation(orientation))
			{
				int offset = ScreenUtil.dipToPx(context, 20);

				float height = ScreenUtil.getWidthByRatioOffset(context, bitmap.getWidth(), bitmap.getHeight(), offset);

				infoLayout.getLayoutParams().height = (int)height;// 배너 높이맞춤.
				
				bannerLayout.getLayoutParams().height = (int)height;// 배너 높이맞춤.
				
				viewPager.getLayoutParams().height = (int)height;// 배너 높이맞춤.
				
				imageView.getLayoutParams().height = (int)height;
			}
			else if(ScreenUtil.isPortraitOrientation(orientation))
			{
				int offset = ScreenUtil.dipToPx(context, 50);
				float width =ScreenUtil.getHeightByRatio(context, bitmap.getWidth(), bitmap.getHeight(), offset);
				infoLayout.getLayoutParams().width = (int)width;// 배너 폭 맞춤.

				// The pager was added with plain ViewGroup params, but RelativeLayout converts
				// them to its own type on addView, so the cast below holds.
				viewPager.getLayoutParams().width = (int)width;// 배너 폭 맞춤.

				((RelativeLayout.LayoutParams)viewPager.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);

				((RelativeLayout)viewPager.getParent()).getLayoutParams().width = (int)width;

				imageView.getLayoutParams().width = (int)width;


			}

		} catch(Exception e) {}
	}

	/**
	 * Pages are the prebuilt imageViews, added on demand and removed when off screen but never
	 * recreated, so their bitmaps and GIF state survive paging; the constructor's context is not
	 * used.
	 */
	private class ImagePagerAdapter extends PagerAdapter {
		
		public ImagePagerAdapter(Context context) { }
		
		@Override
		public int getCount() {
			return imageViews.length;
		}
		
		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
		
		@Override
		public void destroyItem(View view, int position, Object object) {
			((ViewPager) view).removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			// Added at index 0 and returned as its own key, which isViewFromObject compares by
			// identity.
			ImageView view = imageViews[position];
			((ViewPager) container).addView(view, 0);
			return view;
		}

	};
	
	/**
	 * Stops GIF playback and recycles bitmaps; a page whose image failed to load has no bitmap.
	 */
	@Override
	protected void onDetachedFromWindow() {
		// Clears each drawable before recycling its bitmap so no view draws a recycled bitmap; any
		// failure in the loop is swallowed so the super call always runs.
		try {
			for(int i=0;i<imageViews.length;i++) {
				try {
					if (imageViews[i] instanceof GifImageView)
						((GifImageView)imageViews[i]).release();
				} catch(Exception e) {
					AdLogger.logException(e);
				}
				imageViews[i].setImageDrawable(null);
				if (bitmaps[i] != null) {
					bitmaps[i].recycle();
				}
				bitmaps[i] = null;
			}
		} catch(Exception e) {}
		super.onDetachedFromWindow();
	}

	public interface Callback {
		public void onAction();
	}
}
