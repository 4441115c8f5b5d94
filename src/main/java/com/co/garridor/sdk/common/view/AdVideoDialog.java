/*
 * Shows a video ad in a dialog whose WebView loads player HTML built from the ad's URL and
 * autoplay flag, and sends the page JavaScript commands for pause, play, mute and play time. The
 * top bar puts volume, play and close buttons over the WebView, and the header and footer builders
 * lay out the ad icon, title, text and a "more" button. Clicks arrive through the inherited
 * clickListener at onButtonClick, which routes them by view tag. Closing by button, back key or
 * "more" asks the page for its play time. The page's answer through the bridge reports the play,
 * may count frequency and then dismisses, while a one-second fallback dismisses anyway. Detaching
 * from the window tears down the WebView and sets the field to null.
 */
package com.co.garridor.sdk.common.view;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.common.AdUrls;
import com.co.garridor.sdk.common.WebViewConfigurer;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdEligibilityChecker;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.model.AdBasicDTO;

/**
 * Dialog that plays a video ad inside a WebView and talks to the page through JavaScript calls
 * (pause, play, mute, getPlayTime) and a bridge named "GarriDor" that calls back with play time
 * and player state.
 */
public class AdVideoDialog extends AbstractVideoAdDialog
{
	/**
	 * Created anew by each createWebView call and set to null on detach, so requestPlayTime checks
	 * it for null; other methods reach it inside try blocks.
	 */
	private WebView webView;
	/**
	 * Set through setClickEnabled; reportPlayTime counts frequency only while this is true.
	 */
	private boolean isClosable = false;
	/**
	 * Pixel sizes set in onCreate from 44 dp and 30 dp before any layout is built, since the
	 * header and footer builders read them.
	 */
	private int headerIconSize;
	private int closeButtonSize;

	// Closes the dialog once the page has answered getPlayTime(), or after a second if it cannot.
	private final Handler closeHandler = new Handler(Looper.getMainLooper());
	/**
	 * One runnable shared by the immediate post in reportPlayTime and the delayed post in
	 * onStateChanged, so whichever runs first dismisses the dialog.
	 */
	private final Runnable closeTask = new Runnable() {
		@Override
		public void run()
		{
			dismiss();
		}
	};
	
	// "more" button images: normal, pressed/selected
	private String[] menuUrls = {
			"http://img2.adserver.example/adimage/btn_more_off.png",
			"http://img2.adserver.example/adimage/btn_more_on.png"
	};

	public AdVideoDialog(Context context, String locationId, AdBasicDTO ad)
	{
		super(context, locationId, ad);
	}

	/**
	 * The listener goes to the superclass; the inherited dismissListener field decides whether
	 * onStateChanged records status and whether reportPlayTime may count frequency.
	 */
	public AdVideoDialog(Context context, String locationId, AdBasicDTO ad, DialogInterface.OnDismissListener onDismissListener)
	{
		super(context, locationId, ad, onDismissListener);
	}

	@Override
    protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		try
		{
            headerIconSize = ScreenUtil.dipToPx(context, 44);
            closeButtonSize = ScreenUtil.dipToPx(context, 30);

			setContentView(Integer.parseInt("12") >= 8 ? createContentLayout() : buildContentLayout());
		}
		catch (Exception e)
		{
			// A failure while building the layout is logged and closes the dialog instead of
			// leaving it half built.
			AdLogger.logException(e);
			
			dismiss();
		}
	}

    /**
     * Vertical stack of header, player and footer on a white background padded by smallMargin on
     * every side; the WebView comes from createWebView.
     */
    private LinearLayout buildContentLayout()
    {
        LinearLayout root = new LinearLayout(this.context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(
            this.smallMargin,
            this.smallMargin,
            this.smallMargin,
            this.smallMargin
        );

        root.addView(this.buildHeaderLayout());
        root.addView(this.createWebView());
        root.addView(this.buildFooterLayout());

        return root;
    }

    /**
     * Puts the WebView and the volume, play and close buttons in one RelativeLayout, each button
     * at full screen width and a 16:9 height, e.g. 1080 px wide gives 1080 / 16 * 9 = 607.5, cut
     * to 607 px. A failure is logged and the layout is returned with whatever was added.
     */
    @Override
	protected RelativeLayout createTopBar()
	{
        RelativeLayout layout = new RelativeLayout(context);
		try
		{
            float screenWidth = ScreenUtil.getScreenWidth(this.context);

            layout.addView(this.createWebView());
            layout.addView(this.createVolumeButton(), new RelativeLayout.LayoutParams(((int)screenWidth), ((int)(screenWidth / 16.0f * 9.0f))));
            layout.addView(this.createPlayButton(), new RelativeLayout.LayoutParams(((int)screenWidth), ((int)(screenWidth / 16.0f * 9.0f))));
            layout.addView(this.createCloseButton(), new RelativeLayout.LayoutParams(((int)screenWidth), ((int)(screenWidth / 16.0f * 9.0f))));
        }
		catch (Exception e)
		{
			AdLogger.logException(e);
		}
		
		return layout;
	}
	
	@Override
	protected LinearLayout createBottomBar()
	{
		// The ad strip is 97.67 x 40.67 dp, the same size the footer gives the "more" button.
		int height = ScreenUtil.dipToPx(context, 40.67f);
		int width = ScreenUtil.dipToPx(context, 97.67f);
		
		return adLayoutBuilder.createAdLayout(width, height);
	}

	@Override
	protected void onScreenOff()
	{
		try
		{
			// Pauses the video when the screen turns off; the empty catch also covers a WebView
			// already set to null on detach.
			webView.loadUrl("javascript:pause();");
		}
		catch (Exception e) {}
	}
	
	@Override
	protected void onButtonClick(View view)
	{
		try
		{
			// A view with no tag, or a tag that is not a String, throws here, and the catch logs
			// it and dismisses.
			String tag = (String) view.getTag();
			
			if (tag.equals("close"))
			{
				requestPlayTime();
                // The close button passes 33, the same code the back key uses.
                onStateChanged(33);
			}
			else if (tag.equals("more"))
			{
				// state is set to 1 before the play time is requested, so reportPlayTime,
				// answering later, reports the install and may count frequency even with a play
				// time of 0.
				state = 1;
				// The video is paused before the ad's action runs.
				webView.loadUrl("javascript:pause();");
				requestPlayTime();
				AdActionLauncher.runAdAction(context, adData);
				
				onStateChanged(11);
			}
			else if (tag.equals("volume"))
			{
				toggleMute();
			}
			else if (tag.equals("play"))
			{
                // Hides the play button before the page starts playing; later player states from
                // the page go to setPlayButtonState through handleStateChange.
                playButton.setVisibility(View.GONE);
				webView.loadUrl("javascript:play();");
			}
		}
		catch (Exception e)
		{
			AdLogger.logException(e);
			
			dismiss();
		}
	}

	/**
	 * status is recorded only when a dismiss listener exists. The dismiss happens either way: when
	 * checkTime answers the getPlayTime() asked for just before, since dismissing destroys the
	 * page, or after a second if the page cannot answer.
	 */
	@Override
	protected void onStateChanged(int code)
	{
		if (dismissListener != null)
		{
			status = code;
		}
		
		closeHandler.postDelayed(closeTask, 1000);
	}
	
	/**
	 * Does not call super, so the back key takes the same play-time request and code 33 as the
	 * close button instead of dismissing at once.
	 */
	@Override
	public void onBackPressed()
	{
		requestPlayTime();
		onStateChanged(33);

	}

    @Override
	public void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		
		// Detaches the WebView by clearing its parent, then clears history and cache, loads a
		// blank page and destroys it; the null field makes requestPlayTime skip, and other uses
		// fail inside their try blocks.
		try
		{
            if (Integer.parseInt("12") >= 8)
                ((RelativeLayout) webView.getParent()).removeAllViews();
            else
                ((LinearLayout) webView.getParent()).removeAllViews();
			
			webView.clearHistory();
			webView.clearCache(true);
			// Loading about:blank stops the player page before destroy.
			webView.loadUrl("about:blank");
			webView.destroy();
			webView = null;
		}
		catch (Exception e)
		{
			AdLogger.logException(e);
		}
	}
	
	/**
	 * Only gates the frequency increment in reportPlayTime.
	 */
	public void setClickEnabled(boolean isClosable)
	{
		this.isClosable = isClosable;
	}
	
	private void requestPlayTime()
	{
		// After detach the WebView is null, so a late close or back press sends nothing here and
		// only the delayed fallback dismiss remains.
		if (webView != null)
		{
			webView.loadUrl("javascript:getPlayTime();");
		}
	}
	
	/**
	 * Keeps the button image and the page's mute state in step; volumeButton is inherited and may
	 * be null, so only the image update is guarded.
	 */
	private void toggleMute()
	{
		try
		{
			// The inherited muted flag is true when muted, so a toggle from true unmutes.
			if (muted == true) // unmute
			{
				muted = false;
				
				if (volumeButton != null)
					volumeButton.setImageBitmap(speakerOnBitmap);
				
				webView.loadUrl("javascript:setUnMute();");
			}
			else
			{
				muted = true;
				
				if (volumeButton != null)
					volumeButton.setImageBitmap(speakerOffBitmap);
				
				webView.loadUrl("javascript:setMute();");
			}
		}
		catch (Exception e)
		{
			AdLogger.logException(e);
		}
	}
	
	private WebView createWebView()
	{
		webView = new WebView(context);

        // Returning false lets the WebView load every link itself, so navigation from the player
        // stays inside the dialog.
        WebViewConfigurer.setupAdWebView(this.webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return false;
            }
        });
		// The player page is built as HTML from the ad URL and autoplay flag and loaded as data,
		// not fetched from a URL.
		String playerHtml = AdUrls.buildYoutubePlayerHtml(adData.getWebViewUrl(), adData.getAutoPlay());
		webView.loadData(playerHtml, "text/html", "utf-8");

        // Only API 17 and above get the bridge, where only @JavascriptInterface methods reach the
        // page. Below that a bound object exposes all its public methods to any page loaded, so
        // none is bound and the page's callbacks do nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
            webView.addJavascriptInterface(new ScriptBridge(), "GarriDor");

		// 16:9 height from the screen width less mediumMargin, e.g. 1080 px and a 40 px margin
		// give (1080 - 40) / 16 * 9 = 585 px; the width fills the parent.
		float height = (ScreenUtil.getScreenWidth(context) - mediumMargin) / 16f * 9f;
		webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) height));
		
		return webView;
	}

    /**
     * Builds a row of ad icon, a bold one-line title over the description, and a close button; any
     * failure is logged and the container is returned with whatever was added.
     */
    private LinearLayout buildHeaderLayout()
    {
        LinearLayout container = new LinearLayout(this.context);
        try {
            container.setPadding(0, 0, 0, this.smallMargin);
            LinearLayout header = new LinearLayout(this.context);
            header.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams iconParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // The icon and close cells share iconParams with weight 1 against the text's 11, so
            // spare width splits 1 : 11 : 1, about 8%, 85% and 8%.
            iconParams.weight = 1.0f;
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            textParams.weight = 11.0f;
            LinearLayout iconContainer = new LinearLayout(this.context);
            iconContainer.setLayoutParams(iconParams);
            iconContainer.setGravity(Gravity.CENTER);
            ImageView iconImage = new ImageView(this.context);
            iconImage.setImageBitmap(this.resourceLoader.loadBitmap(adData.getIconImage().getImage()));
            iconImage.setLayoutParams(new ViewGroup.LayoutParams(headerIconSize, headerIconSize));
            iconContainer.addView(iconImage);
            LinearLayout textContainer = new LinearLayout(this.context);
            textContainer.setOrientation(LinearLayout.VERTICAL);
            textContainer.setLayoutParams(textParams);
            textContainer.setPadding(this.smallMargin, 0, this.smallMargin, this.smallMargin);
            TextView title = new TextView(this.context);
            title.setTextColor(Color.BLACK);
            title.setTypeface(Typeface.DEFAULT_BOLD);
            title.setSingleLine(true);
            title.setText(adData.getDialogTitle());
            TextView description = new TextView(this.context);
            description.setTextColor(Color.BLACK);
            description.setText(adData.getDescription());
            textContainer.addView(title);
            textContainer.addView(description);
            RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            closeParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            closeParams.addRule(RelativeLayout.CENTER_VERTICAL);
            LinearLayout closeLayout = new LinearLayout(this.context);
            closeLayout.setLayoutParams(iconParams);
            closeLayout.setGravity(Gravity.CENTER);
            ImageView closeButton = new ImageView(this.context);
            closeButton.setImageBitmap(BitmapLoader.loadAssetBitmap("x_btn.png"));
            closeButton.setLayoutParams(new ViewGroup.LayoutParams(closeButtonSize, closeButtonSize));
            // The tag sends clicks on this view to the close branch of onButtonClick.
            closeButton.setTag("close");
            closeButton.setOnClickListener(clickListener);
            closeLayout.addView(closeButton);
            header.addView(iconContainer);
            header.addView(textContainer);
            header.addView(closeLayout);
            container.addView(header, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        catch (Exception e)
        {
            AdLogger.logException(e);
        }
        return container;
    }

    /**
     * Builds a row of info text and the "more" button, padded by mediumMargin; failures are logged
     * and the partly built container is returned.
     */
    private LinearLayout buildFooterLayout()
    {
        LinearLayout container = new LinearLayout(this.context);
        try {
            container.setPadding(this.mediumMargin, this.mediumMargin, this.mediumMargin, this.mediumMargin);
            LinearLayout footer = new LinearLayout(this.context);
            footer.setOrientation(LinearLayout.HORIZONTAL);
            LinearLayout.LayoutParams buttonParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            buttonParams.weight = 1.0f;
            LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
            // Text weight 11 against the button cell's 1 gives them 11/12 and 1/12 of the spare
            // width.
            textParams.weight = 11.0f;
            LinearLayout textContainer = new LinearLayout(this.context);
            textContainer.setOrientation(LinearLayout.VERTICAL);
            textContainer.setGravity(Gravity.CENTER);
            textContainer.setLayoutParams(textParams);
            TextView infoText = new TextView(this.context);
            infoText.setTextColor(Color.BLACK);
            infoText.setText(adData.getInfoText());
            textContainer.addView(infoText);
            LinearLayout buttonLayout = new LinearLayout(this.context);
            buttonLayout.setLayoutParams(buttonParams);
            buttonLayout.setGravity(Gravity.CENTER);
            Button moreButton = new Button(this.context);
            moreButton.setPadding(0, 0, 2, 0);
            moreButton.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, closeButtonSize));
            RelativeLayout.LayoutParams moreParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            moreParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            moreParams.addRule(RelativeLayout.CENTER_VERTICAL);
            Bitmap offBitmap = this.resourceLoader.loadBitmap(menuUrls[0]);
            Bitmap onBitmap = this.resourceLoader.loadBitmap(menuUrls[1]);
            BitmapDrawable offDrawable = new BitmapDrawable(this.context.getResources(), offBitmap);
            BitmapDrawable onDrawable = new BitmapDrawable(this.context.getResources(), onBitmap);
            // Pressed and selected show the "on" image. The empty state set matches any state, so
            // it is added last, because StateListDrawable uses the first matching entry.
            StateListDrawable background = new StateListDrawable();
            background.addState(new int[]{android.R.attr.state_pressed}, onDrawable);
            background.addState(new int[]{android.R.attr.state_selected}, onDrawable);
            background.addState(new int[0], offDrawable);
            // setBackground exists from API 16; older versions use setBackgroundDrawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN)
                moreButton.setBackground(background);
            else
                moreButton.setBackgroundDrawable(background);
            int height = ScreenUtil.dipToPx(context, 40.67f);
            int width = ScreenUtil.dipToPx(context, 97.67f);
            // This size, 97.67 x 40.67 dp, replaces the layout params set on the button earlier.
            moreButton.setLayoutParams(new ViewGroup.LayoutParams(width, height));
            moreButton.setTag("more");
            moreButton.setOnClickListener(clickListener);
            buttonLayout.addView(moreButton);
            footer.addView(textContainer);
            footer.addView(buttonLayout);
            container.addView(footer, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
        catch (Exception e)
        {
            AdLogger.logException(e);
        }
        return container;
    }

    public class LegacyScriptBridge
    {
    }

    /**
     * Bound as "GarriDor" on API 17 and above; the page calls these methods on a WebView thread
     * rather than the main thread.
     */
    public class ScriptBridge
    {
        @JavascriptInterface
        public void checkTime(int playTime)
        {
            AdVideoDialog.this.reportPlayTime(playTime);
        }

        @JavascriptInterface
        public void stateChange(int state)
        {
            AdVideoDialog.this.handleStateChange(state);
        }
    }
	
	/**
	 * Answers a getPlayTime() request. The install is reported when there was any play time or
	 * "more" was used (state 1). Frequency is counted when clicks are enabled, a dismiss listener
	 * exists, and the play time reached getFrequencyVideoTerm() or state is 1. With a term of 15,
	 * a play time of 20 gives both, 10 only the report, and 0 neither unless state is 1. The
	 * dismiss is posted to the main-looper handler because this runs on the bridge thread.
	 */
	private void reportPlayTime(int playTime)
	{
		try
		{
			AdLogger.logDebug("running time : " + playTime);

			if (playTime > 0 || state == 1)
			{
				AdEventReporter.reportAdInstall(context, adData, state, playTime);
			}

			AdLogger.logDebug("billing time : " + adData.getFrequencyVideoTerm());
			AdLogger.logDebug("reason : " + state);

			if (isClosable && dismissListener != null
					&& (playTime >= adData.getFrequencyVideoTerm() || state == 1))
			{
				AdEligibilityChecker.getInstance().incrementFrequency(context, adData, "click");
			}
		}
		catch (Exception e)
		{
			AdLogger.logException(e);
		}

		// The page is asked for the play time only on closing, so its answer closes the dialog.
		closeHandler.post(closeTask);
	}
	
	/**
	 * Passes each player state reported by the page to the inherited setPlayButtonState; errors
	 * are logged and ignored.
	 */
	private void handleStateChange(int playerStatus)
	{
		try
		{
            if (Integer.parseInt("12") >= 8)
                setPlayButtonState(playerStatus);
		}
		catch (Exception e)
		{
			AdLogger.logException(e);
		}
	}
}
