/*
 * Adapts the web banner for mediation: instead of the base sizing, it computes the WebView size
 * once, on the first attach, from the screen size and the ad's aspect ratio. In portrait the
 * banner fills the screen width; in landscape its height is one seventh of the screen height and
 * its width follows the ad ratio. The close button is then sized to two thirds of that height. The
 * visibility and detach hooks are emptied, so hiding or detaching never destroys the WebView; only
 * the page's cancel() or a direct clearWebView() call does.
 */
package com.co.garridor.sdk.banner.view.web;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Display;
import android.view.WindowManager;

import com.co.garridor.sdk.banner.GarriDorBannerForMediation;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ScreenUtil;

@SuppressLint("JavascriptInterface")
public class BannerTypeWebForMediation extends BannerTypeWeb {

    public BannerTypeWebForMediation(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public BannerTypeWebForMediation(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public BannerTypeWebForMediation(GarriDorBannerForMediation banner, AdBasicDTO adData) {
        super(banner, adData);
    }

    public BannerTypeWebForMediation(GarriDorBannerForMediation banner, AdBasicDTO adData, int adWidth, int adHeight) {
        super(banner, adData, adWidth, adHeight);

    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
    } 

    /**
     * Guards updateLayout so later attaches keep the first computed size, even after a rotation.
     */
    private boolean firstLayout = true;

    @Override
    protected void updateLayout() {
        if (firstLayout) {
            firstLayout = false;
            int webViewHeight = measureWebView(ScreenUtil.getScreenOrientation(context));

            setCloseButtonSize((int)(webViewHeight / 1.5));
        }
    }

    /**
     * Returns the WebView height it set, or -1 when measuring throws. Portrait example: 1080 px
     * width and a 320x50 ad give scale 3.375, so the banner is 1080x168. Landscape example: on a
     * 1920x1080 screen the height is 1080/7 = 154 and the width 320*154/50 = 985.
     */
    @SuppressLint("NewApi")
    private int measureWebView(int orientation) {
        try {                       
            int screenWidth = -1;
            int screenHeight = -1;
            float viewScale = -1;

            /*
             * 화면크기
             */
            if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.HONEYCOMB_MR2) {
                Point point = new Point();
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
                wm.getDefaultDisplay().getSize(point);

                screenWidth = point.x;
                screenHeight = point.y;
            } else {
                WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);                     
                Display display = wm.getDefaultDisplay();
                screenWidth = display.getWidth();
                screenHeight = display.getHeight();
            }

            int bannerWidth = screenWidth;
            int bannerHeight = -1;
            // A float ratio, so the ad keeps its aspect when scaled to the screen width.
            viewScale = (float)screenWidth / (float)adWidth;
            bannerHeight = (int)((float)adHeight * viewScale);

            // portrait (1) or reverse portrait (9): fill the screen width
            if (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT) {                    
                webView.getLayoutParams().width = bannerWidth;
                webView.getLayoutParams().height = bannerHeight;
            } else if (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE || orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE) {                    

                /*
                for Horizontal, Banner Height : Device Height / 7
                 */
                bannerHeight = screenHeight / 7;                       

                /*
                Banner Width
                 */
                bannerWidth = ((int)((float)adWidth * ((float)bannerHeight / (float)adHeight)));

                webView.getLayoutParams().width = bannerWidth;
                webView.getLayoutParams().height = bannerHeight;
                // Only landscape pins the container to the banner width; in portrait it keeps
                // WRAP_CONTENT.
                container.getLayoutParams().width=bannerWidth;
            }

            // For any other orientation value neither branch runs, and the WebView's current
            // height is returned unchanged.
            return webView.getLayoutParams().height;
        } catch (Exception e) {
            AdLogger.logException(e);
        } 

        return -1;
    }

    /**
     * Empty, so hiding this banner keeps its WebView alive.
     */
    @Override
    protected void onVisibilityChange(int visibility) {
    }

    /**
     * Empty, so detaching keeps the WebView alive too.
     */
    @Override
    protected void onDetach() {
    }

}
