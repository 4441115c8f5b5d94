/*
 * Shows an exit-confirmation dialog around an ad, built in one of three forms chosen by dialogType
 * and the ad's view type: a hosted web page (type 2), a paged image banner with radio indicators
 * and an info panel, or a landscape video player driven through a JavaScript bridge. onCreate
 * sizes the views, registers a screen-off receiver and builds the layout; onStart styles the title
 * and background; onAttachedToWindow loads the images and reports the view. Every click goes
 * through one listener that branches on the view's string tag, and results reach
 * GarriDorDialogListener as numeric codes, where notifyDismissOnce lets only the first dismiss
 * code through. dismiss restores the activity orientation, clears ExitAdManager's showing flag and
 * unregisters the receiver, while onDetachedFromWindow destroys web views and recycles bitmaps.
 * Work arriving from the JS bridge or the timer thread is posted to main-looper handlers before it
 * touches views.
 */
package com.co.garridor.sdk.exit.view;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.banner.view.web.AdWebView;
import com.co.garridor.sdk.banner.view.web.BannerWebView;
import com.co.garridor.sdk.banner.view.web.WebCloseListener;
import com.co.garridor.sdk.common.AdUrls;
import com.co.garridor.sdk.common.BannerPagerAdapter;
import com.co.garridor.sdk.common.WebViewConfigurer;
import com.co.garridor.sdk.common.view.AdLayoutBuilder;
import com.co.garridor.sdk.common.view.ButtonFactory;
import com.co.garridor.sdk.common.view.CenteredLayoutFactory;
import com.co.garridor.sdk.exit.ExitAdManager;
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
import android.support.v4.view.ViewPager;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

@SuppressWarnings("deprecation")
public class ExitDialog extends Dialog {
	private Context context;
	private AdBasicDTO adData;

	/**
	 * Compared against Theme_Material_Light_Dialog throughout to choose asset-image buttons and
	 * the confirm bar versus plain text buttons, and against Theme_Dialog to give the window a
	 * white background.
	 */
	private int themeId;
	/**
	 * 1 builds the image or video exit dialog and 2 builds the hosted web ad; buildLayout builds
	 * no content for any other value.
	 */
	private int dialogType;
	private int requestedOrientation; //화면 방향 저장

	/**
	 * Receives the analyzer query from the info button and the sendReport() call from the not-show
	 * button; buildLayout creates it for every dialog type and onDetachedFromWindow destroys it.
	 */
	private AdWebView infoWebView;

	/**
	 * Set in onCreate only in landscape on the asset-button theme path; buildIndicatorLayout and
	 * the web-ad layout then add buildConfirmBar's prompt row in place of the removed window
	 * title.
	 */
	private boolean showTitleBar = false;
	/**
	 * toggleVolume reads true as "the next tap unmutes"; it starts true while the volume icon
	 * shows speaker-off.
	 */
	private boolean soundOn = true;

	/**
	 * Used only by the web-ad type: a one-shot 1500 ms task that closes the dialog unless the
	 * page's show() or cancel() stops it first.
	 */
	private TimerTask timeoutTask;
	private Timer timeoutTimer;

	private BroadcastReceiver screenReceiver;
	/**
	 * 0 until the "more" tag is clicked, then 1; onVideoTime passes it to the install report and
	 * lets it force both the install report and the click count.
	 */
	private int closeReason = 0;
	/* Listener */
	private GarriDor.GarriDorDialogListener dialogListener;


	/* View */
	private LinearLayout contentLayout;
	/* View - Exit Dialog */
	private ViewPager imagePager;
	/**
	 * Its RadioButtons get ids 5320 plus the page index, and both the radio listener and the pager
	 * listener rely on that offset to map between them.
	 */
	private RadioGroup indicatorGroup;
	/**
	 * imageViews, imageBitmaps and imageNames are parallel arrays indexed by position in
	 * getImageArray(), sized together by initArrays.
	 */
	private ImageView[] imageViews;
	private Bitmap[] imageBitmaps;
	private String[] imageNames;
	/**
	 * Every image view is given this same id.
	 */
	private int imageViewId = 9238457;
	private ImageView infoButton;
	/**
	 * Sits beneath viewPagerContainer inside adContainer and is shown in the pager's place when
	 * the info button is tapped.
	 */
	private RelativeLayout infoPanel;
	/**
	 * buildLayout gives this and adContainer the same LayoutParams object, so a height set through
	 * either one changes both.
	 */
	private RelativeLayout viewPagerContainer;
	private RelativeLayout adContainer;

	/* Video View */
	private WebView videoView;
	/**
	 * Created only for dialog type 2 and left null when BannerWebView's constructor fails.
	 */
	private BannerWebView webAdView;

	private ImageView volumeButton;
	private ImageView playButton;

	/**
	 * Both icons are loaded in buildVideoControls and swapped by toggleVolume.
	 */
	private Bitmap speakerOnBitmap;
	private Bitmap speakerOffBitmap;

	/**
	 * videoHeight keeps a 16:9 ratio to the screen width; a width of 1920 gives (1920/16)*9 =
	 * 1080.
	 */
	private float screenWidth;
	private float videoHeight;

	/**
	 * Exposed to the video page as "GarriDor" on API 17 and above; WebView calls these methods on
	 * a background thread, which is why the code they reach posts its UI work to the main looper.
	 */
	@SuppressLint("JavascriptInterface")
	public class PlaybackJsInterface {
		@JavascriptInterface 
		public void checkTime(int videoTime) {
			onVideoTime(videoTime);
		}	
		@JavascriptInterface
		public void stateChange(int playerState) {
			onPlayStateChanged(playerState);			
		}
	}

	public class OldPlaybackJsInterface { }


	/**
	 * Registered for both screen-on and screen-off but acts only on screen-off, pausing the video
	 * of an exit-type video dialog; any exception is swallowed.
	 */
	public class ScreenReceiver extends BroadcastReceiver{
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_SCREEN_OFF)){
				try {
					boolean isExitDialog = (dialogType == 1);
					boolean isVideoDialog = (adData.getViewType() == 5);
					if(isExitDialog && isVideoDialog){
						videoView.loadUrl("javascript:pause();");
					}
				} catch (Exception e) { }
			}
		}
	}

	/**
	 * Bridge for the type 2 web-ad page, added in setupWebView only on API 17 and above.
	 */
	public class DialogJsInterface {
		@JavascriptInterface
		public void show() {
			// The page reports that it has displayed: the timeout is stopped and 100 is sent,
			// unless a dismiss code has already gone out.
			AdLogger.logVerbose("show");
			cancelTimers();
			notifyDismissOnce(100);
		}
		@JavascriptInterface
		public void close() {
			// Sends 3 without closing the dialog or stopping the timeout.
			AdLogger.logVerbose("close");
			notifyListener(3);
		}
		@JavascriptInterface
		public void cancel() {
			// Takes the same path as BannerWebView's close callback: stop the timer, send 101
			// once, then dismiss.
			AdLogger.logVerbose("cancel");
			cancelTimers();
			notifyDismissOnce(101);
			dismiss();
		}
	}

	public class OldDialogJsInterface { }

	/**
	 * type selects the layout family (see dialogType); requestedOrientation is what dismiss and
	 * onStop restore the activity to.
	 */
	public ExitDialog(Context context, AdBasicDTO data, int type, int theme, int requestedOrientation) {
		super(context, theme);
		this.themeId = theme;
		this.context = context;
		this.dialogType = type;
		this.adData = data;
		this.requestedOrientation = requestedOrientation;
		setCancelable(false); // 뒤로가기 버튼 Disable
	}

	@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
	private void setupWebView(){
		try {
			// The cast requires context to be an Activity; a failure here is only logged and
			// leaves webAdView null.
			webAdView = new BannerWebView((Activity) context, new WebCloseListener() {
				@Override
				public void onClose() {
					cancelTimers();
					notifyDismissOnce(101);
					dismiss();
				}
			});
			// Below API 17 the bridge is not added, so the page cannot call show() and the 1500 ms
			// timeout closes the dialog unless the close callback comes first.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)  {
				webAdView.addJavascriptInterface(new DialogJsInterface(), "GarriDor");
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * Nulls both fields after cancelling, so a second call finds nothing left to cancel; it is
	 * called from show(), cancel() and the close callback.
	 */
	private void cancelTimers() {
		try {
			if(timeoutTask != null){
				timeoutTask.cancel();
				timeoutTask = null;
			}
			if(timeoutTimer != null){
				timeoutTimer.cancel();
				timeoutTimer = null;
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	public void setDialogListener(GarriDor.GarriDorDialogListener listener){
		dialogListener = listener;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AdLogger.logVerbose("dialog create");
		try{
			// Computed before buildLayout because buildVideoControls and buildWebView size the
			// video from these fields.
			screenWidth = ScreenUtil.getScreenWidth(context);
			videoHeight = (screenWidth/16) * 9;
			
			int textSize = ScreenUtil.dipToPx(context, 100);
			int iconSize = ScreenUtil.dipToPx(context, 88);

			// Smaller screens get smaller text and icons: a height of 800 falls into the second
			// band and gives 70 dp text and a 66 dp icon, while anything above 960 keeps 100 dp
			// and 88 dp.
			if(ScreenUtil.getScreenHeight(context) <= 480){
				textSize = ScreenUtil.dipToPx(context, 50);
				iconSize = ScreenUtil.dipToPx(context, 44);
			}else if(ScreenUtil.getScreenHeight(context) <= 960){
				textSize = ScreenUtil.dipToPx(context, 70);
				iconSize = ScreenUtil.dipToPx(context, 66);
			}

			AdLogger.logDebug("icon size : " + iconSize);
			AdLogger.logDebug("desc size : " + textSize);
			AdLogger.logDebug("sdk version : 12");

			// Built before buildLayout, since buildVideoLayout and buildVideoControls take their
			// layouts from this builder.
			adViewBuilder = new AdLayoutBuilder(context, iconSize, textSize);
			adViewBuilder.setAdData(adData);
			adViewBuilder.setClickListener(clickListener);

			// The string always parses to 12, so the >= 8 test holds and only the theme decides
			// the branch.
			int sdkInt = Integer.parseInt("12");

			if(sdkInt >= 8 && themeId != android.R.style.Theme_Material_Light_Dialog){
				// requestWindowFeature has to run before any content is set, which is why this
				// comes before buildLayout calls setContentView.
				requestWindowFeature(Window.FEATURE_NO_TITLE);
				if(ScreenUtil.isLandscapeOrientation(ScreenUtil.getScreenOrientation(context))){
					showTitleBar = true;
				}
			}else{
				// On the Material light path the window title stays in landscape and is removed
				// only in portrait.
				if(ScreenUtil.isPortraitOrientation(ScreenUtil.getScreenOrientation(context))){
					requestWindowFeature(Window.FEATURE_NO_TITLE);
				}
			}

			IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_ON);
			screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
			screenReceiver = new ScreenReceiver();
			// Unregistered in dismiss.
			context.registerReceiver(screenReceiver, screenFilter);

			buildLayout();
		}catch(Exception ex){
			// Any failure while building reports 101 once and closes the dialog.
			AdLogger.logException(ex);
			notifyDismissOnce(101);
			dismiss();
		}
	}

	private AdLayoutBuilder adViewBuilder;
	private void buildLayout(){
		AdLogger.logDebug("dialogViewType : " + dialogTypeName(dialogType));

		// Created before the type branch, so every type has one for onDetachedFromWindow to
		// destroy.
		infoWebView = new AdWebView(context);

		adContainer = new RelativeLayout(context);
		viewPagerContainer = new RelativeLayout(context);

		// Weight 1 lets each container take the space left after the button row in the vertical
		// root.
		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		adContainer.setLayoutParams(rootLayoutParams);
		viewPagerContainer.setLayoutParams(rootLayoutParams);

		LinearLayout root = buildRootLayout();

		if(dialogType == 2){
			setupWebView();

			RelativeLayout.LayoutParams webContainerParams
			= new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT,  LayoutParams.MATCH_PARENT);

			viewPagerContainer.addView(webAdView, webContainerParams);
			
			LinearLayout buttonLayout;
			// Asset-button theme: image buttons plus an optional confirm bar on top; the Material
			// light theme gets text buttons and no bar.
			if(Integer.parseInt("12") >= 8 && themeId != android.R.style.Theme_Material_Light_Dialog){
				buttonLayout = buildFinishButtons();
				if(showTitleBar){
					root.addView(buildConfirmBar());
				}
			}else{
				buttonLayout = buildBottomButtons();
			}

			// Order top to bottom: optional confirm bar, the web page, then the button row.
			root.addView(viewPagerContainer);
			root.addView(buttonLayout);

			contentLayout = root;

			setContentView(contentLayout);

			// Applies only on API 14 and 15.
			if(Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH || Build.VERSION.SDK_INT == Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1){
				contentLayout.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			}

			// The page loads before the timer starts, and it has 1500 ms to call show() before the
			// timer closes the dialog.
			webAdView.loadUrl(adData.getWebViewUrl());

			timeoutTimer = new Timer();
			timeoutTask = new TimerTask() {
				@Override
				public void run() {
					AdLogger.logVerbose("running timer");
					// Timer runs its tasks on a background thread, so the dismiss is posted to the
					// main looper.
					Handler h = new Handler(Looper.getMainLooper());
					h.post(new Runnable(){
						@Override
						public void run() {
							notifyDismissOnce(101);
							dismiss();
						}
					});
				}
			};
			timeoutTimer.schedule(timeoutTask, 1500);
			AdLogger.logVerbose("timer start");
		}else if(dialogType == 1){
			AdLogger.logDebug("ad type : " + dialogTypeName(adData.getViewType()));

			View tempLayout = null;

			int orientation = ScreenUtil.getScreenOrientation(context);

			// Video ads are shown only in landscape; in portrait the dialog reports 101 and
			// closes, and onAttachedToWindow closes it again once shown.
			if(adData.getViewType() == 5){
				if(ScreenUtil.isPortraitOrientation(orientation)){
					notifyDismissOnce(101);
					dismiss();
				}else{
					tempLayout = buildVideoLayout();
				}
			}else{
				// Both builders add to root and return it as the content view.
				if(Integer.parseInt("12") >= 8 && themeId != android.R.style.Theme_Material_Light_Dialog){
					tempLayout = buildIndicatorLayout(root);
				}else{
					tempLayout = buildSinglePagerLayout(root);
				}
			}

			setContentView(tempLayout);
		}
	}

	/**
	 * Synchronized because the JS bridge, the timer path and UI clicks can reach it from different
	 * threads. Only the first code passes: after show() sends 100, a later cancel()'s 101 is
	 * dropped. Direct notifyListener calls bypass this guard.
	 */
	private synchronized void notifyDismissOnce(int typeCode){
		AdLogger.logDebug("isIgnore : " + dismissIgnored);
		if(dismissIgnored == false){
			dismissIgnored = true;
			notifyListener(typeCode);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		AdLogger.logVerbose("onStart");

		try{
			int sdkInt = Integer.parseInt("12");

			// The title view exists only while the window title has not been removed in onCreate.
			titleView = (TextView)findViewById(android.R.id.title);
			if(titleView != null){
				titleView.setGravity(Gravity.CENTER_VERTICAL|Gravity.LEFT);
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
					int textColor = 0xFFFFFFFF;
					// White title text on dark themes, black on the Material light theme, with 20
					// dp padding.
					if(themeId == android.R.style.Theme_Material_Light_Dialog){
						textColor = 0xFF000000;
					}

					titleView.setTextColor(textColor);

					int paddingVal = ScreenUtil.dipToPx(context, 20);
					titleView.setPadding(paddingVal, paddingVal, paddingVal, paddingVal);
				}else{
					int color = Color.parseColor("#33b5e5");
					titleView.setTextColor(color);
				}
			}

			if(themeId == android.R.style.Theme_Dialog){
				getWindow().setBackgroundDrawableResource(android.R.color.white);
			}

			// checkA is always true here, so the dark background applies except on Lollipop and
			// above with the Material light theme.
			boolean checkA = (sdkInt >= 8) ? true : false;
			boolean checkB = (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) ? true : false;
			boolean checkC = (themeId == android.R.style.Theme_Material_Light_Dialog) ? true : false;

			if(checkA && (checkB || !checkC)){
				contentLayout.setBackgroundColor(0xFF444444);
			}
		}catch(Exception ex){
			// A styling failure also reports 101 once and closes the dialog.
			AdLogger.logException(ex);

			notifyDismissOnce(101);
			dismiss();
		}
	}

	@SuppressLint("NewApi")
	private View buildSinglePagerLayout(LinearLayout root){
		int count = adData.getImageArray().size();
		initArrays(count);

		LinearLayout indicatorHolder = new LinearLayout(context);
		indicatorHolder.setOrientation(LinearLayout.HORIZONTAL);
		indicatorHolder.setGravity(Gravity.CENTER);

		setupIndicators();

		for(int i=0; i < count; i++){
			setupImageView(i);

			// Indicators are made only when there is more than one image; with a single image the
			// group stays empty.
			if(count > 1){
				RadioButton rb = new RadioButton(context);
				rb.setId(5320 + i);
				indicatorGroup.addView(rb);
			}
		}

		setupPager(count, indicatorHolder);

		LinearLayout bottomButtons = buildBottomButtons();

		root.addView(adContainer);
		root.addView(bottomButtons);

		contentLayout = root;

		return contentLayout;
	}

	@SuppressLint("NewApi")
	private View buildIndicatorLayout(LinearLayout root){
		int count = adData.getImageArray().size();
		initArrays(count);

		LinearLayout indicatorHolder = new LinearLayout(context);
		indicatorHolder.setOrientation(LinearLayout.HORIZONTAL);
		indicatorHolder.setGravity(Gravity.CENTER);

		setupIndicators();

		// Each indicator occupies a 15 dp tile showing a 10 dp image.
		int indicatorTileSize = ScreenUtil.dipToPx(context, 15);
		int indicatorImgSize = ScreenUtil.dipToPx(context, 10);

		for(int i=0; i < count; i++){
			setupImageView(i);

			if(count > 1){
				RadioButton rb = new RadioButton(context);
				rb.setId(5320 + i);

				// Both asset bitmaps are loaded and scaled again for each indicator button.
				Bitmap indiFocusBg = BitmapLoader.loadAssetBitmap("indi_focus.png");
				Bitmap indiUnfocusBg =BitmapLoader.loadAssetBitmap("indi_normal.png");;
				Bitmap scaleFocusBg = Bitmap.createScaledBitmap(indiFocusBg, indicatorImgSize, indicatorImgSize, true);
				Bitmap scaleUnfocusBg = Bitmap.createScaledBitmap(indiUnfocusBg, indicatorImgSize, indicatorImgSize, true);
				BitmapDrawable focus = new BitmapDrawable(context.getResources(), scaleFocusBg);
				BitmapDrawable unfocus = new BitmapDrawable(context.getResources(), scaleUnfocusBg);
				StateListDrawable bg = new StateListDrawable();

				// StateListDrawable uses the first entry whose states all match, in insertion
				// order. A checked radio in a focused window fails the first two entries, which
				// require an unfocused window, and matches the plain checked entry, giving the
				// focus image; the empty set at the end is the fallback.
				bg.addState(new int[] { android.R.attr.state_checked, -android.R.attr.state_window_focused}, focus);
				bg.addState(new int[] { -android.R.attr.state_checked, -android.R.attr.state_window_focused}, unfocus);

				bg.addState(new int[] { android.R.attr.state_checked }, focus);
				bg.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_pressed }, focus);
				bg.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed }, unfocus);
				bg.addState(new int[] { android.R.attr.state_checked, android.R.attr.state_focused }, focus);
				bg.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_focused }, unfocus);
				bg.addState(new int[] { android.R.attr.state_checked }, focus);
				
				bg.addState(new int[] { -android.R.attr.state_checked }, unfocus);

				bg.addState(new int[] { }, unfocus);

				rb.setWidth(indicatorTileSize);
				rb.setHeight(indicatorTileSize);

				rb.setButtonDrawable(bg);

				indicatorGroup.addView(rb);
			}
		}

		setupPager(count, indicatorHolder);

		LinearLayout finishButtons = buildFinishButtons();

		// The prompt row, when present, sits above the image area.
		if(showTitleBar){
			root.addView(buildConfirmBar());
		}

		root.addView(adContainer);
		root.addView(finishButtons);

		contentLayout = root;

		return contentLayout;
	}

	/**
	 * Sizes the three parallel arrays to the image count; an empty image list gives empty arrays
	 * and no pages.
	 */
	private void initArrays(int size){
		imageViews = new ImageView[size];
		imageBitmaps = new Bitmap[size];
		imageNames = new String[size];
	}

	/**
	 * A GIF gets a GifImageView, which is filled later with the file's raw bytes rather than a
	 * bitmap.
	 */
	private void setupImageView(int index){
		boolean isGif = InterstitialAdHelper.isGifFile(adData.getImageArray().get(index));
		if(isGif){
			imageViews[index] = new GifImageView(context);
		}else{
			imageViews[index] = new ImageView(context);
		}

		imageViews[index].setId(imageViewId);
		imageViews[index].setScaleType(ScaleType.FIT_XY);

		RelativeLayout.LayoutParams imageParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		imageViews[index].setLayoutParams(imageParams);
	}

	private void setupPager(int count, LinearLayout indicatorHolder){
		imagePager = new ViewPager(context);

		imagePager.setAdapter(new BannerPagerAdapter(context, imageViews));

		// Keeps the radio group in step with swipes and lazily fills a GIF page from its cached
		// file the first time that page is selected, if loadImages has not already done so.
		imagePager.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){
			@Override
			public void onPageSelected(int position) {
				// The radio's child index equals the page index because the radios were added in
				// page order.
				RadioButton radio = (RadioButton) indicatorGroup.getChildAt(position);
				radio.setChecked(true);
				boolean isGif = imageViews[position] instanceof GifImageView;
				if(isGif){
					AdBitmapLoader adBitmapLoader = new AdBitmapLoader(context);
					File imgFile = new  File(adBitmapLoader.getFilePath(imageNames[position]));
					boolean isLoaded = ((GifImageView)imageViews[position]).isGifLoaded();
					if(!isLoaded){
						((GifImageView)imageViews[position]).setGifData(InterstitialAdHelper.readFileBytes(imgFile));
					}
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) { }
			@Override
			public void onPageScrollStateChanged(int state) { }
		});

		viewPagerContainer.addView(imagePager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

		// Checking the first radio fires onCheckedChanged, which moves the pager to page 0.
		if(count > 1){
			((RadioButton)indicatorGroup.getChildAt(0)).setChecked(true);

			indicatorHolder.addView(indicatorGroup, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
			RelativeLayout.LayoutParams indicatorParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
			indicatorParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
			viewPagerContainer.addView(indicatorHolder, indicatorParams);
		}

		int sideMargin = ScreenUtil.dipToPx(context, 5);
		int size = ScreenUtil.dipToPx(context, 20);

		// A 20 dp square pinned top-right with 5 dp margins on the top and sides.
		RelativeLayout.LayoutParams infoButtonParams = new RelativeLayout.LayoutParams(size, size);
		infoButtonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		infoButtonParams.setMargins(sideMargin, sideMargin, sideMargin, 0);

		infoButton = new ImageView(context);
		infoButton.setTag("info");
		infoButton.setScaleType(ScaleType.FIT_XY);
		infoButton.setBackgroundColor(Color.TRANSPARENT);
		infoButton.setLayoutParams(infoButtonParams);

		infoButton.setOnClickListener(clickListener);
		infoButton.setImageBitmap(BitmapLoader.loadAssetBitmap("info05.png"));
	
		setupInfoPanel();

		// Later children draw on top, so the info button sits above the pager and the info panel
		// lies beneath it.
		adContainer.addView(infoPanel);
		adContainer.addView(viewPagerContainer);
		adContainer.addView(infoButton);
	}

	/**
	 * The three panel buttons share clickListener, which dispatches on each view's tag; any
	 * exception here is ignored without logging.
	 */
	private void setupInfoPanel(){
		try{
			infoPanel = CenteredLayoutFactory.createCenteredLayout(context);
	
			View.OnClickListener listener = clickListener;
	
			LinearLayout panelCenter = new LinearLayout(context);
			panelCenter.setOrientation(LinearLayout.VERTICAL);
	
			Button infoLinkButton = ButtonFactory.createInfoLinkButton(context);
			infoLinkButton.setOnClickListener(listener);
			Button notShowButton = ButtonFactory.createNotShowButton(context);
			notShowButton.setOnClickListener(listener);
			Button infoCloseButton = ButtonFactory.createInfoCloseButton(context);
			infoCloseButton.setOnClickListener(listener);
	
			panelCenter.addView(notShowButton);
			panelCenter.addView(infoLinkButton);
			panelCenter.addView(infoCloseButton);
			
			infoPanel.addView(panelCenter);
		}catch(Exception ex){	
		}
	}

	private void setupIndicators(){
		int indicatorPadding = ScreenUtil.dipToPx(context, 10);

		indicatorGroup = new RadioGroup(context);
		indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
		indicatorGroup.setGravity(Gravity.CENTER);
		indicatorGroup.setPadding(0, 0, 0, indicatorPadding);
		// Maps a radio id back to its page: id 5322 selects page 2.
		indicatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				imagePager.setCurrentItem(checkedId-5320);
			}
		});
	}

	private TextView titleView;
	/**
	 * Shared by every clickable view here and dispatches on the view's tag. A view whose tag is
	 * null or not a String throws, and the catch only logs it.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			try{
				String tagName = (String)v.getTag();
				if(tagName.equals("background")){
					// A tap on an image reports the click, counts it and launches the ad action,
					// while the dialog stays open.
					notifyListener(GarriDor.BANNERIMAGE);

					AdEventReporter.reportAdEvent(context, adData, "");
					onAdClicked(adData);
				}else if(tagName.equals("okbtn")){
					// Exit: for a video the play time is requested, but the dialog closes right
					// away without waiting for the answer.
					notifyListener(GarriDor.APPEXITBTN);

					requestPlayTime();
					dismiss();
				}else if(tagName.equals("cancelbtn") || tagName.equals("close")){
					// Cancel or close: for a video the dismiss waits for the play-time answer or
					// the one-second fallback.
					requestPlayTime();
					dismissAfterPlayTime();
				}else if(tagName.equals("more")){
					// Setting closeReason before getPlayTime() makes the reply force the install
					// and click reports in onVideoTime.
					closeReason = 1;
					notifyListener(3);
					videoView.loadUrl("javascript:pause();");

					videoView.loadUrl("javascript:getPlayTime();");
					
					AdActionLauncher.runAdAction(context, adData);
				}else if(tagName.equals("volume")){
					toggleVolume();
				}else if(tagName.equals("play")){
					playButton.setVisibility(View.GONE);

					videoView.loadUrl("javascript:play();");
				}else if(tagName.equals("info")){
					// The analyzer query carries the app key, package name and ad id, and the
					// panel takes the pager's place until infoClose.
					int adId = adData.getId();
					int appKey = SystemUtil.getAppKey(context);
					String packageName = context.getPackageName();

					String urlString = "http://support.vendor.example/analyzer.html?";

					urlString += "utm_medium=" + appKey;
					urlString += "&utm_source=" + packageName;
					urlString += "&utm_campaign=" + adId;

					infoWebView.loadUrl(urlString);
					infoButton.setVisibility(View.GONE);
					viewPagerContainer.setVisibility(View.GONE);
					infoPanel.setVisibility(View.VISIBLE);
				}else if(tagName.equals("infoLink")){
					Intent infoWeb = new Intent(Intent.ACTION_VIEW);
					infoWeb.setData(Uri.parse("http://support.vendor.example/info.html"));
					infoWeb.addCategory(Intent.CATEGORY_BROWSABLE);
					SystemUtil.setNewTaskFlags(infoWeb);
					context.startActivity(infoWeb);
				}else if(tagName.equals("notShow")){
					// Today's date as an eight-digit year-month-day string is stored against the
					// ad id before the dialog closes.
					String adId = String.valueOf(adData.getId());
					Calendar calendar = Calendar.getInstance();
					java.util.Date date = new java.util.Date();
					calendar.setTime(date);
					String strDate = new SimpleDateFormat("yyyyMMdd").format(calendar.getTime());
					AdLogger.logDebug("notShow id : " + adId);
					AdLogger.logDebug("notShow strDate : " + strDate);
					infoWebView.loadUrl("javascript:sendReport();");
					saveNotShowId(adId, strDate);
					dismiss();
				}else if(tagName.equals("infoClose")){
					infoPanel.setVisibility(View.GONE);
					viewPagerContainer.setVisibility(View.VISIBLE);
					infoButton.setVisibility(View.VISIBLE);
				}
			} catch(Exception ex){
				AdLogger.logException(ex);
			}
		}
	};

	/**
	 * Stacks the video with its controls, the ad's text block and the finish buttons; the image
	 * size shrinks on shorter screens using the same height bands as onCreate.
	 */
	private LinearLayout buildVideoLayout() {
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		int imgWidth = ScreenUtil.dipToPx(context, 97.67f);
		int imgHeight = ScreenUtil.dipToPx(context, 40.67f);

		if(ScreenUtil.getScreenHeight(context) <= 480){
			imgHeight = ScreenUtil.dipToPx(context, 20.42f);
			imgWidth = ScreenUtil.dipToPx(context, 48.33f);
		}else if(ScreenUtil.getScreenHeight(context) <= 960){
			imgHeight = ScreenUtil.dipToPx(context, 30.33f);
			imgWidth = ScreenUtil.dipToPx(context, 63.34f);
		}

		LinearLayout textLayout = adViewBuilder.createAdLayout(imgWidth, imgHeight);
		textLayout.setBackgroundColor(0xFFFFFFFF);

		RelativeLayout videoLayout = buildVideoControls();

		root.addView(videoLayout);
		root.addView(textLayout);

		LinearLayout buttonLayout = buildFinishButtons();

		root.addView(buttonLayout);

		contentLayout = root;

		return root;
	}

	/**
	 * The volume button starts on the speaker-off icon; soundOn starting true makes the first tap
	 * unmute.
	 */
	private RelativeLayout buildVideoControls(){
		speakerOnBitmap = BitmapLoader.loadAssetBitmap("speaker_on.png");
		speakerOffBitmap = BitmapLoader.loadAssetBitmap("speaker_off.png");

		Bitmap playBtnBitmap = BitmapLoader.loadAssetBitmap("btn_play.png");
		Bitmap videoCloseBtnBitmap = BitmapLoader.loadAssetBitmap("btn_video_close.png");

		RelativeLayout videoLayout = new RelativeLayout(context);

		volumeButton = new ImageView(context);
		volumeButton.setTag("volume");
		volumeButton.setOnClickListener(clickListener);
		volumeButton.setImageBitmap(speakerOffBitmap);
		RelativeLayout volumeLayout = adViewBuilder.createLeftLayout(volumeButton);

		playButton = new ImageView(context);
		playButton.setTag("play");
		playButton.setOnClickListener(clickListener);
		playButton.setImageBitmap(playBtnBitmap);
		RelativeLayout playLayout = adViewBuilder.createCenterLayout(playButton);

		ImageView videoCloseButton = new ImageView(context);
		videoCloseButton.setTag("close");
		videoCloseButton.setOnClickListener(clickListener);
		videoCloseButton.setImageBitmap(videoCloseBtnBitmap);
		RelativeLayout videoCloseLayout = adViewBuilder.createRightLayout(videoCloseButton);

		// The web view is added first so the three control overlays, each sized to the full video
		// area, draw above it.
		videoLayout.addView(buildWebView());

		videoLayout.addView(volumeLayout, new RelativeLayout.LayoutParams((int)screenWidth, (int)videoHeight));
		videoLayout.addView(playLayout, new RelativeLayout.LayoutParams((int)screenWidth, (int)videoHeight));
		videoLayout.addView(videoCloseLayout, new RelativeLayout.LayoutParams((int)screenWidth, (int)videoHeight));

		return videoLayout;
	}

	@SuppressLint("JavascriptInterface")
	private WebView buildWebView(){
		videoView = new WebView(context);
		WebViewConfigurer.setupAdWebView(videoView, new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				return false;
			}
		});

		videoView.setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int)videoHeight));

		// The player page is built from the ad's URL and auto-play flag and loaded as inline HTML,
		// not fetched.
		String videoHtml = AdUrls.buildYoutubePlayerHtml(adData.getWebViewUrl(), adData.getAutoPlay());
		
		videoView.loadData(videoHtml, "text/html", "utf-8");

		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)  {
			videoView.addJavascriptInterface(new PlaybackJsInterface(), "GarriDor");
		}
		
		return videoView;
	}

	/**
	 * A 44 dp row whose Korean text asks whether to exit, used on the asset-button path in place
	 * of the removed window title.
	 */
	private LinearLayout buildConfirmBar() {
		int textPaddingLeft = ScreenUtil.dipToPx(context, 25);
		int barHeight = 44;

		barHeight = ScreenUtil.dipToPx(context, barHeight);

		LinearLayout barLayout = new LinearLayout(context);
		barLayout.setPadding(0, 0, 0, 0);

		LinearLayout.LayoutParams textWrapperParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
		textWrapperParams.weight = 11.0f;

		LinearLayout wrapper = new LinearLayout(context);
		wrapper.setLayoutParams(textWrapperParams);

		wrapper.setPadding(textPaddingLeft, 0, 0, 0);

		TextView txtGray = new TextView(context);
		int textColor = Color.rgb(204, 204, 204);
		txtGray.setTextColor(textColor);
		txtGray.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
		txtGray.setGravity(Gravity.CENTER_VERTICAL);
		txtGray.setText("종료 하시겠습니까?");

		wrapper.addView(txtGray, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		barLayout.addView(wrapper, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, barHeight));

		return barLayout;
	}

	private LinearLayout buildRootLayout() {
		LinearLayout root = new LinearLayout(context);

		LinearLayout.LayoutParams rootLayoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

		root.setOrientation(LinearLayout.VERTICAL);
		root.setGravity(Gravity.CENTER_VERTICAL);
		root.setLayoutParams(rootLayoutParams);

		return root;
	}

	/**
	 * Text labels mean "exit" and "cancel"; cancel goes on the left and exit, tagged okbtn, on the
	 * right.
	 */
	private LinearLayout buildBottomButtons() {
		LinearLayout buttonLayout = new LinearLayout(context);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		buttonLayoutParams.setMargins(0, 0, 0, 0);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		Button finishButton = createButton("종료");
		Button cancelButton = createButton("취소");
		finishButton.setTag("okbtn");
		finishButton.setOnClickListener(clickListener);

		cancelButton.setTag("cancelbtn");
		cancelButton.setOnClickListener(clickListener);

		buttonLayout.addView(cancelButton);
		buttonLayout.addView(finishButton);

		buttonLayout.setLayoutParams(buttonLayoutParams);

		return buttonLayout;
	}

	/**
	 * The strings passed here are asset file names, which createButton uses as background images
	 * on the asset-button path.
	 */
	private LinearLayout buildFinishButtons(){
		LinearLayout buttonLayout = new LinearLayout(context);

		int margin = ScreenUtil.dipToPx(context, 2);

		LinearLayout.LayoutParams buttonLayoutParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ScreenUtil.dipToPx(context, 44));
		buttonLayoutParams.setMargins(margin, margin, margin, margin);
		buttonLayout.setOrientation(LinearLayout.HORIZONTAL);

		Button finishButton = createButton("btn_finish.png");
		Button cancelButton = createButton("btn_cancel.png");
		finishButton.setTag("okbtn");
		finishButton.setOnClickListener(clickListener);

		cancelButton.setTag("cancelbtn");
		cancelButton.setOnClickListener(clickListener);

		buttonLayout.addView(cancelButton);
		buttonLayout.addView(finishButton);

		buttonLayout.setLayoutParams(buttonLayoutParams);

		return buttonLayout;
	}

	@SuppressLint("NewApi")
	private Button createButton(String text){
		LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, 1.0f);
		Button btn = new Button(context);
		btn.setLayoutParams(buttonParams);

		if(Integer.parseInt("12") >= 8 && themeId != android.R.style.Theme_Material_Light_Dialog){
			Bitmap bitmap = BitmapLoader.loadAssetBitmap(text);
			BitmapDrawable bgDrawable = new BitmapDrawable(context.getResources(), bitmap);
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
				btn.setBackground(bgDrawable);
			}else{
				btn.setBackgroundDrawable(bgDrawable);
			}
		}else{
			btn.setText(text);
			try{
				btn.setTextColor(Color.BLACK);
			}catch(Exception ex){
				AdLogger.logException(ex);
			}
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
				try{
					// On Lollipop and above the label picks the color: cancel, exit, or any other
					// text.
					if(text.equals("취소")){
						btn.setTextColor(Color.parseColor("#CF4B4F"));
					}else if(text.equals("종료")){
						btn.setTextColor(Color.parseColor("#6E6E6E"));
					}else{
						btn.setTextColor(Color.parseColor("#2962FF"));
					}
				}catch(Exception ex){
					AdLogger.logException(ex);
				}

				StateListDrawable bgDrawable = ButtonFactory.createStateDrawable(0x00000000, 0xFF888888);

				btn.setBackground(bgDrawable);
			}else{
				try{
					btn.setTextColor(Color.BLACK);
				}catch(Exception ex){
					AdLogger.logException(ex);
				}

				StateListDrawable bgDrawable = ButtonFactory.createStateDrawable(0xFFFFFFFF, 0xFF888888);

				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
					btn.setBackground(bgDrawable);
				}else{
					btn.setBackgroundDrawable(bgDrawable);
				}
			}
		}

		return btn;
	}

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		AdLogger.logVerbose("onAttachedToWindow");

		try{
			if(dialogType == 1 && adData.getViewType() != 5){
				loadImages();
			}else if(dialogType == 1 && videoView == null){
				// A portrait video dialog is closed here: its dismiss() in onCreate came before show.
				dismiss();
			}
		}catch(Exception ex){
			AdLogger.logException(ex);

			notifyListener(101);
			dismiss();
		}
	}

	@Override
	public void dismiss(){
		// Removes any pending fallback first so closeTask cannot run dismiss a second time after
		// the dialog is gone.
		closeHandler.removeCallbacks(closeTask);
		super.dismiss();
		AdLogger.logVerbose("dismiss");
		ExitAdManager.isShowing = false;
		//화면 방향을 원래대로
		ScreenUtil.lockActivityOrientation(context, requestedOrientation);
		// A second dismiss would unregister a receiver that is no longer registered, which throws;
		// the exception is swallowed.
		try{
			context.unregisterReceiver(screenReceiver);
		}catch(Exception e){ }
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Restores the orientation here too, so it is reset even when the dialog stops without
		// going through dismiss.
		ScreenUtil.lockActivityOrientation(context, requestedOrientation);
	}

	/* With Image - Common */

	private void loadImages(){
		// Loads each image by URL, sets it on its view, sizes the view to the screen and makes it
		// clickable, then reports one view for the ad.
		AdBitmapLoader adBitmapLoader = new AdBitmapLoader(context);
		ArrayList<String> imgUrls = adData.getImageArray();
		for(int i = 0; i < imgUrls.size(); i++) {
			// The name is kept so onPageSelected can find the cached GIF file later.
			imageBitmaps[i] = adBitmapLoader.loadBitmap(imgUrls.get(i));
			imageNames[i] = imgUrls.get(i);

			if(imageBitmaps[i] != null){
				boolean isGif = InterstitialAdHelper.isGifFile(imgUrls.get(i));
				if(isGif){
					File imgFile = new  File(adBitmapLoader.getFilePath(imgUrls.get(i)));
					boolean isLoaded = ((GifImageView)imageViews[i]).isGifLoaded();
					if(!isLoaded){
						((GifImageView)imageViews[i]).setGifData(InterstitialAdHelper.readFileBytes(imgFile));
					}
				}else{
					imageViews[i].setImageBitmap(imageBitmaps[i]);
				}
			}else{
				// A missing bitmap closes the dialog, but the loop still goes on to the remaining
				// images.
				dismiss();
			}
			// Each call rewrites the shared container sizes, so the last image's proportions
			// decide them.
			resizeForScreen(imageViews[i], imageBitmaps[i]);
			imageViews[i].setTag("background");
			imageViews[i].setOnClickListener(clickListener);
		}

		AdEventReporter.reportAdShow(context, adData, "");
		AdEligibilityChecker.getInstance().incrementFrequency(context, adData, "view");

		try{
			// Auto-landing ads report 3, force a click event and launch the ad action as soon as
			// they are shown.
			if(adData.getIsAutoLanding()){
				notifyListener(3);

				AdEventReporter.reportAdEventForced(context, adData, "");
				onAdClicked(adData);
			}
		}catch(Exception ex){ }
	}

	@Override
	public void onDetachedFromWindow(){
		try {
			if (dialogType == 2) {
				((ViewGroup)webAdView.getParent()).removeView(webAdView);
				webAdView.removeAllViews();
				webAdView.destroy();
				if(timeoutTask != null){
					timeoutTask.cancel();
					timeoutTask = null;
				}
				if(timeoutTimer != null){
					timeoutTimer.cancel();
					timeoutTimer = null;
				}
			}else{
				if (adData.getViewType() != 5) {
					for(int i=0; i<imageViews.length; i++){
						try {
							if(imageViews[i] instanceof GifImageView){
								((GifImageView)imageViews[i]).release();
							}
						} catch (Exception e) {
							AdLogger.logException(e);
						}

						// The drawable is cleared before the bitmap is recycled, so the view no
						// longer refers to the recycled bitmap.
						imageViews[i].setImageDrawable(null);
						if(imageBitmaps[i] != null){
							imageBitmaps[i].recycle();
						}
						imageBitmaps[i] = null;
					}
				} else {
					((ViewGroup)videoView.getParent()).removeView(videoView);
					videoView.removeAllViews();
					videoView.destroy();
					videoView = null;
				}
			}

			if(infoWebView != null){
				infoWebView.clearHistory();

				infoWebView.clearCache(true);

				try {
				    // From API 18 a blank page load replaces the page; older versions use
				    // clearView().
				    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
				        infoWebView.loadUrl("about:blank");
				    } else {
				        infoWebView.clearView();
				    }
				} catch (Exception e) {}

				infoWebView.destroy();
			}

			if(contentLayout != null){
				contentLayout.removeAllViews();
			}
		} catch (Exception e) { }

		super.onDetachedFromWindow();
	}

	/**
	 * Each flag lets its report happen once per dialog.
	 */
	private boolean clickReported = false;
	private boolean videoTimeSent = false;

	/**
	 * With a term of 30: checkTime(12) sends the install report with 12, and checkTime(31) then
	 * counts the click. After "more", closeReason 1 makes even checkTime(0) send both.
	 */
	private void onVideoTime(int videoTime){
		try {
			AdLogger.logDebug("video running time : " + videoTime);
			if(videoTimeSent == false && (videoTime > 0 || closeReason == 1)){
				videoTimeSent = true;

				AdEventReporter.reportAdInstall(context, adData, closeReason, videoTime);
			}
			AdLogger.logDebug("billing time : " + adData.getFrequencyVideoTerm());
			AdLogger.logDebug("reason : " + closeReason);
			if(clickReported == false && (videoTime >= adData.getFrequencyVideoTerm() || closeReason == 1)){
				clickReported = true;
				AdEligibilityChecker.getInstance().incrementFrequency(context, adData, "click");
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
		// A reply that arrives while a close is waiting performs that close through the
		// main-looper handler instead of waiting for the one-second fallback.
		if(closing){
			closeHandler.post(closeTask);
		}
	}

	private void onPlayStateChanged(int playerState){
		try {
			int sdkInt = Integer.parseInt("12");
			// Always true, since the string parses to 12.
			if(sdkInt >= 8){
				updatePlayButton(playerState);
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * Keeps a JSON object of ad id to date under one storage key. A stored value that fails to
	 * parse is replaced by a fresh object, and a repeated id has its date overwritten.
	 */
	private void saveNotShowId(String adId, String strDate){
		JSONObject notShowIds = new JSONObject();

		String jsonString = StorageUtil.getString(context, "notShowExitIds");

		if(!TextUtils.isEmpty(jsonString)){
			try {
				AdLogger.logDebug("notShow ids : " + jsonString);
				notShowIds = new JSONObject(jsonString);
			} catch (Exception e) {}
		}

		try {
			notShowIds.put(adId , strDate);
		} catch (Exception e) { }

		StorageUtil.putString(context, "notShowExitIds", notShowIds.toString());
	}

	private void requestPlayTime(){
		// Only video ads have a page to ask.
		if(adData.getViewType() == 5){
			videoView.loadUrl("javascript:getPlayTime();");
		}
	}

	// Dismissing destroys a video's page, so a close waits for its answer to getPlayTime()
	// (onVideoTime), or a second if the page cannot answer.
	private boolean closing = false;
	private final Handler closeHandler = new Handler(Looper.getMainLooper());
	private final Runnable closeTask = new Runnable(){
		@Override
		public void run() {
			dismiss();
		}
	};

	private void dismissAfterPlayTime(){
		// Video ads wait up to 1000 ms for the play-time reply; other ads close at once.
		if(adData.getViewType() == 5){
			closing = true;
			closeHandler.postDelayed(closeTask, 1000);
		}else{
			dismiss();
		}
	}

	/**
	 * Runs on the main looper because the state arrives on the bridge thread: states 0 and 2 show
	 * the play button, 1 hides it, and any other value leaves it unchanged.
	 */
	private void updatePlayButton(final int playerState){
		Handler h = new Handler(Looper.getMainLooper());

		h.post(new Runnable(){
			@Override
			public void run() {
				switch(playerState){
				case 0:
				case 2:
					playButton.setVisibility(View.VISIBLE);
					break;
				case 1:
					playButton.setVisibility(View.GONE);
					break;
				}
			}
		});
	}

	private void toggleVolume() {
		try {
			// The icon is chosen before the flag flips: first tap shows speaker-on and unmutes
			// with soundOn becoming false; the second tap shows speaker-off and mutes.
			Bitmap volumeIcon = soundOn ? speakerOnBitmap : speakerOffBitmap;
			soundOn = !soundOn;

			if(volumeButton != null){
				volumeButton.setImageBitmap(volumeIcon);
			}
			videoView.loadUrl(volumeIcon == speakerOnBitmap ? "javascript:setUnMute();" : "javascript:setMute();");
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * Has no once-guard; the codes sent here include 3, 100, 101, BANNERIMAGE and APPEXITBTN.
	 */
	private void notifyListener(int responseType){
		if(dialogListener != null){
			dialogListener.onDismissSelectedButton(responseType);
		}
	}

	/**
	 * Protected, so a subclass can change what an image tap or auto-landing does; here it counts a
	 * click and launches the ad action.
	 */
	protected void onAdClicked(AdBasicDTO adData) {
		AdEligibilityChecker.getInstance().incrementFrequency(context, adData, "click");
		AdActionLauncher.runAdAction(context, adData);
	}

	/**
	 * Never reset, so each dialog instance sends at most one code through notifyDismissOnce.
	 */
	private boolean dismissIgnored = false;

	/* Util */
	@SuppressLint("NewApi")
	private void resizeForScreen(ImageView target, Bitmap bitmap){
		int orientation = ScreenUtil.getScreenOrientation(context);

		if(ScreenUtil.isLandscapeOrientation(orientation)){
			int offset = ScreenUtil.dipToPx(context, 20);

			float resizedHeight = ScreenUtil.getWidthByRatioOffset(context, bitmap.getWidth(), bitmap.getHeight(), offset);

			// Setting this height also sets viewPagerContainer's, because the two containers share
			// one LayoutParams object.
			LayoutParams containerParams = adContainer.getLayoutParams();
			containerParams.height = (int)resizedHeight;

			ViewGroup.LayoutParams pagerContainerParams = viewPagerContainer.getLayoutParams();
			pagerContainerParams.height = (int)resizedHeight;

			ViewGroup.LayoutParams pagerParams = imagePager.getLayoutParams();
			pagerParams.height = (int)resizedHeight;

			ViewGroup.LayoutParams panelParams = infoPanel.getLayoutParams();
			panelParams.height = (int)resizedHeight;

			ViewGroup.LayoutParams imageParams = target.getLayoutParams();
			imageParams.height = (int)resizedHeight;
		}else if(ScreenUtil.isPortraitOrientation(orientation)){
			int offset = ScreenUtil.dipToPx(context, 50);

			float resizedWidth = ScreenUtil.getHeightByRatio(context, bitmap.getWidth(), bitmap.getHeight(), offset);

			ViewGroup.LayoutParams pagerParams = imagePager.getLayoutParams();
			pagerParams.width = (int)resizedWidth;

			// addView converted these views' params to RelativeLayout.LayoutParams, so the casts
			// hold and centering rules can be added.
			RelativeLayout.LayoutParams panelRuleParams = (RelativeLayout.LayoutParams)infoPanel.getLayoutParams();
			panelRuleParams.addRule(RelativeLayout.CENTER_IN_PARENT);
			
			ViewGroup.LayoutParams panelParams = infoPanel.getLayoutParams();
			panelParams.width = (int)resizedWidth;
			
			RelativeLayout.LayoutParams pagerRuleParams = (RelativeLayout.LayoutParams)imagePager.getLayoutParams();
			pagerRuleParams.addRule(RelativeLayout.CENTER_IN_PARENT);

			ViewGroup pagerContainer = (ViewGroup)imagePager.getParent();
			pagerContainer.getLayoutParams().width = (int)resizedWidth;

			ViewGroup.LayoutParams imageParams = target.getLayoutParams();
			imageParams.width = (int)resizedWidth;
		}
	}

	/* Debug */
	private String dialogTypeName(int type){
		switch(type){
		case 1:
			return "TYPE_EXITDIALOG";
		case 2:
		case 3:
			return "TYPE_EXTERNAL_WEB_AD";
		case 5:
			return "TYPE_VIDEO";
		default:
			return "ERROR";
		}
	}

}
