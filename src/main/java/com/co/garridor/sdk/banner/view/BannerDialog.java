/*
 * Shows an advertising image carousel in a dialog: onCreate builds the view tree,
 * onAttachedToWindow loads each item's image into it, and onDetachedFromWindow frees the images,
 * so the three must run in that order. The layout builders share the arrays imageViews, bitmaps
 * and imageUrls, all sized to the ad's item count. They also share the radio-button indicator
 * group, whose button ids of 5320 plus the index map both ways to ViewPager positions. Tapping an
 * image or OK reports the install and runs the ad's action, and every click, including cancel and
 * close, dismisses the dialog.
 */
package com.co.garridor.sdk.banner.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.common.BannerPagerAdapter;
import com.co.garridor.sdk.common.view.ButtonFactory;
import com.co.garridor.sdk.interstitial.InterstitialAdHelper;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdBitmapLoader;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import android.support.v4.view.ViewPager;

import java.io.File;
import java.util.ArrayList;

/**
 * BannerDialog 클래스.
 *
 */
public class BannerDialog extends Dialog {

	private LinearLayout rootLayout;				// 최상위 루트 레이아웃
	private RelativeLayout imageContainer;			// 이미지를 담는 레이아웃
	private int imageViewId = 9238457;				// 이미지 뷰 아이디
	/**
	 * One view per ad item, a GifImageView where the item's image path passes isGifFile; filled by
	 * setupItems and read by the pager adapter, loadImages and the detach cleanup.
	 */
	private ImageView[] imageViews;				// 이미지 뷰

	/**
	 * Selected and unselected indicator images fetched remotely, used only by createLayout;
	 * createNewLayout takes its indicator images from assets instead.
	 */
	private String[] indicatorUrls = new String[] {"http://img2.banner-cdn.example/adimage/indicator_on.png",					//선택된 인디케이터 이미지
													"http://img2.banner-cdn.example/adimage/indicator_off.png"};		//선택해제된 인디케이터 이미지

	private Context context;						// Context 객체
	private AdBasicDTO adData;						// 광고정보
	/**
	 * Decoded image per item, set in loadImages and recycled in onDetachedFromWindow.
	 */
	private Bitmap[] bitmaps;						// 비트맵
	/**
	 * Image URL per item, recorded in loadImages so onPageSelected can find a GIF's local file
	 * later.
	 */
	private String[] imageUrls;						// 이미지 URL
	private ViewPager viewPager;					// ViewPager 컨트롤
	private RadioGroup indicatorGroup;				// 슬라이드 위치정보를 표시하기 위한 indicator
	/**
	 * Bottom padding of the group in createLayout, and the width and height of every indicator
	 * button.
	 */
	private int indicatorSpacing;					// Indicator간의 간격정보
	/**
	 * Side length the indicator bitmaps are scaled to, and bottom padding of the group in
	 * createNewLayout.
	 */
	private int indicatorSize;						// Indicator의 크기값
	/**
	 * Replaced with a new loader in loadImages and on each GIF page selection.
	 */
	private AdBitmapLoader imageLoader;				// 이미지 다운로더

	/**
	 * BannerDialog 생성자.
	 *
	 * @param context
	 * @param title
	 * @param adData
	 */
	public BannerDialog(Context context, String title, AdBasicDTO adData){
		super(context);
		this.context = context;
		this.adData = adData;
		this.imageLoader = new AdBitmapLoader(context);
		// Only the dialog's own images, buttons or close icon close it; a tap outside is ignored.
		setCanceledOnTouchOutside(false);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Window features must be requested before setContentView, which is why this comes first.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		AdLogger.logVerbose("onCreate");

		try{
			Window  window = getWindow();

			// A transparent window background keeps the window's default background from showing
			// around the built layout.
			window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

			// Both sizes must be set before either layout builder runs, since createIndicatorGroup
			// and setupItems read them.
			indicatorSize = ScreenUtil.dipToPx(context, 10);
			indicatorSpacing = ScreenUtil.dipToPx(context, 15);

			// Chooses the layout with a corner close icon when the parsed constant value is at
			// least 8, otherwise the layout with cancel and OK buttons.
			if(Integer.parseInt(Build.VERSION_CODES.HONEYCOMB_MR1+"") >= 8){
				setContentView(createNewLayout());
			}else{
				setContentView(createLayout());
			}
		}catch(Exception e){
			AdLogger.logException(e);
			dismiss();
		}
	}

	/**
	 * 이미지 배열 생성 및 관련된 정보 초기화.
	 *
	 * @param size 이미지 개수
	 */
	private void initImages(int size) {
		imageContainer = new RelativeLayout(context);
		// Weight 1 gives the image container any spare height in the vertical root; initImages
		// must run before setupItems and loadImages, which index into these arrays.
		LayoutParams relativeParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.WRAP_CONTENT, 1);
		imageContainer.setLayoutParams(relativeParams);
		imageViews = new ImageView[size];
		bitmaps = new Bitmap[size];
		imageUrls = new String[size];
	}

	/**
	 * 이미지 뷰 생성.
	 * 이미지가 여러 개이면 indicator 버튼도 함께 생성한다.
	 *
	 * @param size 이미지 개수
	 */
	private void setupItems(int size, Bitmap onBitmap, Bitmap offBitmap){
		// Relies on indicatorGroup already existing, since createIndicatorGroup runs first, and on
		// size matching the item list length.
		for(int i=0;i<size;i++){
			// The same isGifFile test is repeated in loadImages, whose cast to GifImageView
			// depends on this choice.
			if(InterstitialAdHelper.isGifFile(adData.getDialogItem().get(i).getImage())){
				imageViews[i] = new GifImageView(context);
			}else{
				imageViews[i] = new ImageView(context);
			}
			imageViews[i].setId(imageViewId);
			imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			imageViews[i].setLayoutParams(params);

			// A single image gets no indicator, so the group stays empty and callers skip
			// addIndicatorRow.
			if(size > 1) {
				RadioButton rButton = new RadioButton(context);
				// Ids start at 5320 so the group's listener can turn a checked id back into a
				// page: id 5322 gives position 2.
				rButton.setId(i+5320);

				// Each button scales its own mutable copies of the shared source bitmaps to
				// indicatorSize by indicatorSize.
				Bitmap onCopy = onBitmap.copy(Bitmap.Config.ARGB_8888, true);
				Bitmap offCopy = offBitmap.copy(Bitmap.Config.ARGB_8888, true);

				Bitmap onScaled = Bitmap.createScaledBitmap(onCopy, indicatorSize, indicatorSize, true);
				Bitmap offScaled = Bitmap.createScaledBitmap(offCopy, indicatorSize, indicatorSize, true);

				BitmapDrawable on = new  BitmapDrawable(context.getResources(), onScaled);
				BitmapDrawable off = new  BitmapDrawable(context.getResources(), offScaled);

				// StateListDrawable uses the first state set that matches, so checked entries show
				// the selected image and the empty set at the end makes the unselected image the
				// fallback.
				StateListDrawable stateListDrawable = new StateListDrawable();
				stateListDrawable.addState(new int[] {android.R.attr.state_checked, -android.R.attr.state_window_focused }, on);
				stateListDrawable.addState(new int[] {-android.R.attr.state_checked, -android.R.attr.state_window_focused }, off);
				stateListDrawable.addState(new int[] {android.R.attr.state_checked }, on);
				stateListDrawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_pressed }, on);
				stateListDrawable.addState(new int[] { -android.R.attr.state_checked, android.R.attr.state_pressed }, off);
				stateListDrawable.addState(new int[] {android.R.attr.state_checked, android.R.attr.state_focused },on);
				stateListDrawable.addState(new int[] {-android.R.attr.state_checked, android.R.attr.state_focused }, off);
				stateListDrawable.addState(new int[] {android.R.attr.state_checked }, on);
				stateListDrawable.addState(new int[] { -android.R.attr.state_checked }, off);
				stateListDrawable.addState(new int[] {  }, off);
				// The button box uses indicatorSpacing while the image inside it is scaled to
				// indicatorSize.
				rButton.setWidth(indicatorSpacing);
				rButton.setHeight(indicatorSpacing);
				rButton.setButtonDrawable(stateListDrawable);

				// Child order equals page order, which onPageSelected and addIndicatorRow rely on
				// when they look buttons up by index.
				indicatorGroup.addView(rButton);
			}
		}
	}

	/**
	 * ViewPager를 설정함.
	 * 슬라이드 이동시 indicator의 위치를 동기화함.
	 */
	private void setupPager(){
		// Needs imageViews filled first, since the adapter receives the array here.
		viewPager = new ViewPager(context);

		viewPager.setAdapter(new BannerPagerAdapter(context,imageViews));
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrollStateChanged(final int state) {
			}

			@Override
			public void onPageScrolled(final int position, final float positionOffset, final int positionOffsetPixels) {
			}

			@Override
			public void onPageSelected(final int position) {
				// Checking the matching button keeps the indicator in step with a swipe; the
				// group's listener then asks the pager for the page it is already on.
				final RadioButton rButton = (RadioButton) indicatorGroup.getChildAt(position);
				rButton.setChecked(true);

				// A GIF's data is loaded on first selection if loadImages did not load it, reading
				// the file path the loader gives for imageUrls[position].
				if (imageViews[position] instanceof GifImageView) {
					imageLoader = new AdBitmapLoader(context);

			    	File gifFile = new File(imageLoader.getFilePath(imageUrls[position]));
					if (!((GifImageView) imageViews[position]).isGifLoaded()) {
						((GifImageView) imageViews[position]).setGifData(InterstitialAdHelper.readFileBytes(gifFile));

					}
				}
			}});
	}

	/**
	 * ViewPager와 Indicator를 레이아웃에 추가함.
	 *
	 * @param row indicator를 감싸주기 위한 레이아웃
	 * @param layout rootlayout
	 */
	private void addIndicatorRow(LinearLayout row,ViewGroup layout){
		// Checking the first button marks page 0 at start; callers call this only with more than
		// one image, so index 0 exists.
		final RadioButton rButton = (RadioButton) indicatorGroup.getChildAt(0);
		rButton.setChecked(true);

		row.addView(indicatorGroup, new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		// Bottom alignment takes effect when layout is a RelativeLayout, as with imageContainer in
		// createLayout, putting the dots over the lower edge of the pager.
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layout.addView(row, params);
	}

	/**
	 * 컨텐츠 레이아웃 생성.
	 *
	 * @return
	 */
	private LinearLayout createLayout(){
		AdLogger.logVerbose("createLayout");

		try{
			LinearLayout layout = createContainer();

			// 이미지 개수
			int size = adData.getDialogItem().size();

			initImages(size);

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER);

			// Group padding comes from indicatorSpacing here, against indicatorSize in
			// createNewLayout.
			createIndicatorGroup(indicatorSpacing);
			// Indicator images are fetched from the two remote URLs, selected image first.
			setupItems(size,imageLoader.loadBitmap(indicatorUrls[0]),imageLoader.loadBitmap(indicatorUrls[1]));
			setupPager();

			// The pager is added before the indicator row, so the row draws on top of it.
			imageContainer.addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			if(size > 1){
				addIndicatorRow(row,imageContainer);
			}

			// The button row goes below the image container in the vertical root.
			LinearLayout buttonRow = createButtons();
			layout.addView(imageContainer);
			layout.addView(buttonRow);
			rootLayout =  layout;
		}catch(Exception e){
			AdLogger.logException(e);
			dismiss();
		}

		// After a failure this returns whatever rootLayout holds, which is null if no layout was
		// built before.
		return rootLayout;
	}

	/**
	 * Shared by the images, the OK and cancel buttons and the close icon; their tags decide the
	 * action.
	 */
	private View.OnClickListener clickListener = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			String tag = (String)v.getTag();

			// Only 'image' and 'ok' accept the ad, reporting the install before the ad's action is
			// launched; 'cancel' falls through to the dismiss alone.
			if(tag.equals("image") || tag.equals("ok")){
				AdEventReporter.reportAdInstall(context, adData, 1, 0);
				AdActionLauncher.runAdAction(context, adData);
			}

			dismiss();
		}
	};

	/**
	 * 컨텐츠 레이아웃 생성.
	 *
	 * @return
	 */
	private LinearLayout createNewLayout(){
		AdLogger.logVerbose("createLayoutNewUI");

		try{
			// Fully transparent color, applied to every container so only the images and icons
			// show.
			int color = Color.parseColor("#00000000");

			LinearLayout layout = createContainer();
			layout.setBackgroundColor(color);

			int size = adData.getDialogItem().size();

			initImages(size);

			LinearLayout row = new LinearLayout(context);
			row.setOrientation(LinearLayout.HORIZONTAL);
			row.setGravity(Gravity.CENTER);
			row.setBackgroundColor(color);

			createIndicatorGroup(indicatorSize);
			indicatorGroup.setBackgroundColor(color);

			// Indicator images come from bundled assets here, selected image first.
			final Bitmap focusImage = BitmapLoader.loadAssetBitmap("indi_focus.png");
			final Bitmap normalImage = BitmapLoader.loadAssetBitmap("indi_normal.png");
			setupItems(size,focusImage,normalImage);
			setupPager();

			// The close icon is 44 dp square, pinned to the container's top right with 5 dp top
			// and right margins.
			int imageSize = ScreenUtil.dipToPx(context, 44);
			RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			layoutParams.width = imageSize;
			layoutParams.height = imageSize;
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
			layoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);

			int imageMargin = ScreenUtil.dipToPx(context, 5);
			layoutParams.setMargins(0,imageMargin, imageMargin,0);

			LinearLayout.LayoutParams imageLayout = new LinearLayout.LayoutParams(imageSize,imageSize);

			ImageView closeImage = new ImageView(context);
			closeImage.setLayoutParams(imageLayout);
			closeImage.setTag("cancel");
			closeImage.setOnClickListener(clickListener);
			final Bitmap closeBitmap = BitmapLoader.loadAssetBitmap("btn_close.png");

			if(closeImage != null) {
				closeImage.setImageBitmap(closeBitmap);
			}

			LinearLayout closeButtonRow = new LinearLayout(context);
			RelativeLayout.LayoutParams pm = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			pm.setMargins(0, 0, 0, 0);
			closeButtonRow.addView(closeImage,imageLayout);
			// The close row is added after the pager, so it draws above the images.
			imageContainer.addView(viewPager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
			imageContainer.addView(closeButtonRow, layoutParams);
			layout.addView(imageContainer);

			if(size > 1){
				// Here the row goes into the vertical root, so it sits under the image container
				// instead of over it.
				addIndicatorRow(row,layout);
			}

			rootLayout = layout;
			rootLayout.setBackgroundColor(color);
		}catch(Exception e){
			AdLogger.logException(e);
			dismiss();
		}

		return rootLayout;
	}

	/**
	 * Indicator 그룹 생성.
	 *
	 * @param padding 여백 크기
	 */
	private void createIndicatorGroup(int padding) {
		// Built anew on each layout build; setupItems then adds the buttons.
		indicatorGroup = new RadioGroup(context);
		indicatorGroup.setOrientation(RadioGroup.HORIZONTAL);
		indicatorGroup.setGravity(Gravity.CENTER);
		indicatorGroup.setPadding(0, 0, 0, padding);
		indicatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// Reverses the id scheme of setupItems: checked id 5321 selects page 1.
				int position = checkedId - 5320;
				viewPager.setCurrentItem(position);
			}
		});
	}

	/**
	 * 중심 레이아웃 생성.
	 *
	 * @return
	 */
	private LinearLayout createContainer(){
		LinearLayout layout = new LinearLayout(context);
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setGravity(Gravity.CENTER_VERTICAL);
		layout.setLayoutParams(layoutParams);
		return layout;
	}

	/**
	 * 버튼 레이아웃 생성.
	 *
	 * @return
	 */
	private LinearLayout createButtons(){
		LinearLayout row = new LinearLayout(context);
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		params.setMargins(0, 0, 0, 0);
		row.setOrientation(LinearLayout.HORIZONTAL);
		Button ok = createButton("확인");
		Button cancel = createButton("취소");

		ok.setTag("ok");
		ok.setOnClickListener(clickListener);
		cancel.setTag("cancel");
		cancel.setOnClickListener(clickListener);

		// Cancel is added first, so it sits on the left and OK on the right; both carry weight 1
		// from createButton and share the width equally.
		row.addView(cancel);
		row.addView(ok);
		row.setLayoutParams(params);

		return row;
	}

	/**
	 * 버튼 생성.
	 *
	 * @param label
	 *
	 * @return
	 */
    @SuppressWarnings("deprecation")
    private Button createButton(String label){
    	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT,1);
    	Button button = new Button(context);

    	button.setText(label);
    	button.setLayoutParams(params);

    	try{
	    	// Black text is the default; on Lollipop and later it is replaced by a fixed color,
	    	// and before Lollipop it is set to black again.
	    	button.setTextColor(Color.BLACK);
        }catch(Exception e){
            AdLogger.logException(e);
        }

    	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            try{
	    	    button.setTextColor(Color.parseColor("#2962FF"));
            }catch(Exception e){
                AdLogger.logException(e);
            }
    	    // Lollipop and later get a state background built on transparent, older levels one
    	    // built on white.
    	    button.setBackground(ButtonFactory.createStateDrawable(Color.TRANSPARENT, Color.GRAY));
    	}else{
            button.setTextColor(Color.BLACK);
    	    StateListDrawable background = ButtonFactory.createStateDrawable(Color.WHITE, Color.GRAY);
        	// setBackground exists from Jelly Bean on; earlier levels need the deprecated
        	// setBackgroundDrawable.
        	if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN){
        		button.setBackground(background);
        	}else{
        		button.setBackgroundDrawable(background);
        	}
    	
    	}
    	
    	return button;
    }

	@Override
	public void onAttachedToWindow(){
		super.onAttachedToWindow();
		AdLogger.logVerbose("on attached");

		// Images load only once the views built in onCreate are attached, since loadImages fills
		// and resizes them.
		try{
			//멀티이미지 loop
			loadImages();
		}catch(Exception e){
			AdLogger.logException(e);
			dismiss();
		}
	}

	/**
	 * 이미지 리소스 로드.
	 * 이미지를 로드성공할 경우 고정된 width, height로 이미지 사이즈를 재조정한다.
	 */
	private void loadImages(){
		imageLoader = new AdBitmapLoader(context);
		ArrayList<BannerImageDTO> items = adData.getDialogItem();

		// Iterates the same item list that sized the arrays in initImages, so each index lines up
		// with its view.
		for(int i=0;i<items.size();i++){
			bitmaps[i] = imageLoader.loadBitmap(items.get(i).getImage());
			// The URL is kept for onPageSelected, which loads a GIF's data lazily.
			imageUrls[i] = items.get(i).getImage();

			if(bitmaps[i] != null){
				// The cast below holds because setupItems made a GifImageView for exactly the
				// items that pass this test.
				if(InterstitialAdHelper.isGifFile(items.get(i).getImage())){
					// GIF frames are read from the loader's file for that URL and set only if not
					// already loaded; the decoded bitmap still stays in bitmaps for sizing and
					// cleanup.
					File gifFile = new File(imageLoader.getFilePath(items.get(i).getImage()));

					if (!((GifImageView) imageViews[i]).isGifLoaded()) {
						((GifImageView) imageViews[i]).setGifData(InterstitialAdHelper.readFileBytes(gifFile));
					}
				}else{
					imageViews[i].setImageBitmap(bitmaps[i]);
				}
			}else{
				// A missing image dismisses the whole dialog.
				dismiss();
			}

			// Sizing runs for every image in turn, so the shared container and pager end up sized
			// for the last item.
			adjustSize(imageViews[i],bitmaps[i]);

			// The 'image' tag makes a tap on the picture act like OK in clickListener.
			imageViews[i].setTag("image");
			imageViews[i].setOnClickListener(clickListener);
		}
	}

	/**
	 * 이미지 사이즈 재조정.
	 *
	 * @param image
	 * @param bitmap
	 */
	@SuppressLint("NewApi")
	private void adjustSize(ImageView image, Bitmap bitmap) {
		// Landscape fixes heights and portrait fixes widths from the bitmap's dimensions; any
		// other orientation leaves the sizes unchanged.
		int screenOrientation = ScreenUtil.getScreenOrientation(context);

		if(ScreenUtil.isLandscapeOrientation(screenOrientation)){
			int roffset = ScreenUtil.dipToPx(context, 20);
			// The 20 dp offset goes to ScreenUtil, whose result becomes the height of the
			// container, pager and image.
			float scaledHeight = ScreenUtil.getWidthByRatioOffset(context, bitmap.getWidth(), bitmap.getHeight(), roffset);
			ViewGroup.LayoutParams rparams = imageContainer.getLayoutParams();
			rparams.height = (int)scaledHeight;
			viewPager.getLayoutParams().height =  (int)scaledHeight;
			image.getLayoutParams().height =  (int)scaledHeight;
		}else if(ScreenUtil.isPortraitOrientation(screenOrientation)){
			int poffset = ScreenUtil.dipToPx(context, 50);
			float scaledWidth = ScreenUtil.getHeightByRatio(context, bitmap.getWidth(), bitmap.getHeight(), poffset);
			ViewGroup.LayoutParams pparams = viewPager.getLayoutParams();
			// The cast on the next step works because imageContainer, a RelativeLayout, converted
			// the pager's plain LayoutParams into RelativeLayout.LayoutParams when the pager was
			// added; the pager is then centered.
			pparams.width = (int)scaledWidth;
			((RelativeLayout.LayoutParams)viewPager.getLayoutParams()).addRule(RelativeLayout.CENTER_IN_PARENT);
			// The container's width follows the pager's computed width.
			RelativeLayout parent = (RelativeLayout) viewPager.getParent();
			parent.getLayoutParams().width = (int)scaledWidth;
			image.getLayoutParams().width = (int)scaledWidth;
		}
	}

	/**
	 * 이미지 리소스 정리.
	 */
	@Override
	public void onDetachedFromWindow(){
		AdLogger.logVerbose("on detached");

		try{
			// GIF views are released first, then each view's drawable is cleared before its bitmap
			// is recycled, so no view is left drawing a recycled bitmap.
			for(int i=0;i<imageViews.length;i++){
				try{
					if (imageViews[i] instanceof GifImageView) {
						((GifImageView) imageViews[i]).release();

					}
				}catch(Exception e){
					// A failing GIF release is logged for that view and the loop goes on.
					AdLogger.logException(e);
				}
				imageViews[i].setImageDrawable(null);
				bitmaps[i].recycle();
				bitmaps[i] = null;
			}
		}catch(Exception e){}
		// Any other exception ends the loop silently; super is called either way.
		super.onDetachedFromWindow();
	}
}
