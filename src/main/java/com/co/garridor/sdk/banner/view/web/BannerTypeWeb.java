/*
 * Shows a web-page ad inside a RelativeLayout banner. Construction builds a hidden container
 * holding a transparent WebView and a close button, and starts loading the ad's web-view URL when
 * ad data is given. The page drives the rest through the JavaScript object named "GarriDor". Its
 * show() makes the container visible, reveals the close button if the ad allows one, and tells the
 * owning banner to appear; its cancel() hides the banner and destroys the WebView. Tapped links
 * are routed to stores, the dialer, a browser or other apps. Attaching to a window sizes the
 * views, and hiding or detaching tears the WebView down through a Handler message.
 */
package com.co.garridor.sdk.banner.view.web;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.banner.BannerFactory;
import com.co.garridor.sdk.banner.GarriDorBanner;
import com.co.garridor.sdk.banner.view.BannerSize;
import com.co.garridor.sdk.banner.view.BannerView;
import com.co.garridor.sdk.common.WebViewConfigurer;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.BitmapLoader;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.SystemUtil;

/**
 * WebView타입 광고 배너
 */
@SuppressLint("JavascriptInterface")
public class BannerTypeWeb extends RelativeLayout implements BannerView {

    /**
     * Context from the constructor or the banner, used to start activities, read the package name
     * and convert dp sizes.
     */
    protected Context context;

    /**
     * Owning banner; null with the two AttributeSet constructors, in which case sendVisibility
     * sends nothing.
     */
    protected GarriDorBanner banner;

    protected WebView webView;
    /**
     * Parent of the WebView and close button, so both become visible together; in portrait its
     * width is pinned to the ad width.
     */
    protected RelativeLayout container;
    protected ImageView closeButton;
    protected Bitmap closeButtonBitmap;

    /**
     * Ad size stored only by the four-argument constructor, zero otherwise; passed to
     * BannerFactory.createBannerSize on every attach.
     */
    protected int adWidth;
    protected int adHeight;

    /**
     * Ad data: its web-view URL is loaded during construction, and its isUseXBtn() flag decides
     * whether the close button is sized and shown.
     */
    protected AdBasicDTO adData;

    /**
     * The layout-inflation constructors leave adData and banner null, so no page is loaded.
     */
    public BannerTypeWeb(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;

        setupViews(context);
    }

    public BannerTypeWeb(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;

        setupViews(context);
    }

    public BannerTypeWeb(GarriDorBanner banner, AdBasicDTO adData) {
        super(banner.getContext());
        this.context = banner.getContext();
        this.adData = adData;
        this.banner = banner;
        setupViews(context);
    }

    public BannerTypeWeb(GarriDorBanner banner, AdBasicDTO adData, int adWidth, int adHeight) {
        super(banner.getContext());
        this.adWidth = adWidth;
        this.adHeight = adHeight;
        this.context = banner.getContext();
        this.adData = adData;
        this.banner = banner;
        setupViews(context);
    }

    /**
     * Builds the tree this > container > {webView, closeButton}. Each child gets RelativeLayout
     * params here because applySize and setCloseButtonSize later write width and height into these
     * same LayoutParams objects.
     */
    private void setupViews(Context context) {
        container = new RelativeLayout(context);
        LayoutParams lp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        container.setLayoutParams(lp);
        
        webView = this.createWebView();
        LayoutParams webViewLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        webViewLp.addRule(CENTER_IN_PARENT, RelativeLayout.TRUE);
        webView.setLayoutParams(webViewLp);
        
        LayoutParams closeLp = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        closeLp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLp.addRule(RelativeLayout.CENTER_VERTICAL);
        // 5 dp converted to pixels for the current density, used as the close button's top and
        // right margin.
        int margin = ScreenUtil.dipToPx(context, 5);
        closeLp.setMargins(0, margin, margin, 0);
        
        closeButton = new ImageView(context);
        closeButton.setTag("close");
        closeButton.setScaleType(ImageView.ScaleType.FIT_XY);
        closeButton.setLayoutParams(closeLp);
        // Stays GONE until show() runs showCloseButton, and then appears only when the ad uses an
        // X button.
        closeButton.setVisibility(View.GONE);

        // stays hidden until the page calls show()
        container.setVisibility(View.INVISIBLE);
        container.addView(webView);
        container.addView(closeButton);

        this.addView(container);

        loadCloseImage();
    }

    /**
     * Creates and configures the WebView, assigns it to the webView field itself, and starts
     * loading the ad page when adData is present; setupViews then assigns the same returned
     * instance again.
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "InlinedApi", "NewApi"})
    private WebView createWebView() {
        webView = new WebView(context);
        WebViewConfigurer.setupWebView(webView, new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Any exception while routing, such as NumberFormatException from the tstore id
                // check, is logged and makes this return false, so the WebView loads the URL
                // itself.
                try {
                    return handleUrl(url);
                } catch (Exception e) {
                    AdLogger.logException(e);
                }
                return false;
            }
        }, null);

        // Transparent background, so only the page content is drawn over the host layout.
        webView.setBackgroundColor(0x00000000);
        
        // Below API 17 a bound object exposes all its public methods to any page, so none is bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView.addJavascriptInterface(new JsBridge(), "GarriDor");
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            // From API 11, the WebView is drawn through a software layer.
            webView.setLayerType(WebView.LAYER_TYPE_SOFTWARE, null);
        }

        // Null with the inflation constructors, so nothing is loaded there.
        if (adData != null) {
            webView.loadUrl(adData.getWebViewUrl());
        }
        
        return webView;
    }
    
    /**
     * Routes a link by prefix, checked top to bottom, so the specific hosts must stay above the
     * generic http(s) branch. Every branch ends in true, so the WebView never loads the link
     * itself, unless an exception escapes to the client, which then returns false.
     */
    private boolean handleUrl(String url){
        AdLogger.logDebug("url : " + url);

        if (url.startsWith("market:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            context.startActivity(intent);
            
        } else if (url.startsWith("https://play.google.com/store/apps")) {
            String appId = Uri.parse(url).getQueryParameter("id");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appId != null ? "market://details?id=" + appId : url));
            SystemUtil.setNewTaskFlags(intent);
            context.startActivity(intent);
            
        } else if (url.startsWith("naversearchapp://")) {
            Intent appSchemeIntent = new Intent("android.intent.action.VIEW");
            appSchemeIntent.setData(Uri.parse(url));
            appSchemeIntent.addCategory("android.intent.category.BROWSABLE");
            // Passes this app's package as the browser application-id extra, as the final fallback
            // branch does.
            appSchemeIntent.putExtra("com.android.browser.application_id", context.getPackageName());
            SystemUtil.setNewTaskFlags(appSchemeIntent);
            context.startActivity(appSchemeIntent);

        } else if (url.startsWith("tstore://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            context.startActivity(intent);

        } else if (url.startsWith("http://tsto.re/")) {
            String productId = url.substring(url.indexOf("http://tsto.re/") + "http://tsto.re/".length());
            AdActionLauncher.openTstoreByPid(context, productId);

        } else if (url.startsWith("http://m.tstore.co.kr/")) {
            // Without "param=" nothing is opened, yet true is still returned, so the tap has no
            // effect.
            if (url.indexOf("param=") >= 0) {
                // the product id is the 10 digits following "param="
                int index = url.indexOf("param=");
                // substring throws when fewer than 10 characters follow, and parseInt throws when
                // they do not parse as an int; either way routing stops in the client's catch.
                String productId = url.substring(index + "param=".length(), index + "param=".length() + 10);
                Integer.parseInt(productId);
                AdActionLauncher.openTstoreByPid(context, productId);
            }

        } else if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            context.startActivity(intent);

        } else if (url.startsWith("intent://")) {
            Intent intent = null; 
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME); 
                intent.addCategory(Intent.CATEGORY_BROWSABLE); 
                // Clearing the component and selector, with the BROWSABLE category added, leaves
                // resolution to intent filters that accept browsable links, never to a component
                // named by the page.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                SystemUtil.setNewTaskFlags(intent);
                context.startActivity(intent); 
            } catch (Throwable t) {
                if (intent != null && intent.getPackage() != null) {
                    try { 
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()))); 
                    } catch (ActivityNotFoundException e) { 
                        context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + intent.getPackage()))); 
                    } 
                }
            } 

        } else if (url.startsWith("http://www.adsdk.example") || (url.indexOf("adsdk") >= 0)) {
            // Any URL containing "adsdk" anywhere stays inside this WebView.
            webView.loadUrl(url);

        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            // Other web links go to an external browser through AdActionLauncher.
            AdActionLauncher.openBrowserForUrl(context, url);

        } else {
            // Remaining schemes become a browsable VIEW intent; an ActivityNotFoundException here
            // propagates to the client, which returns false.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", context.getPackageName());
            SystemUtil.setNewTaskFlags(intent);
            context.startActivity(intent);
        }

        return true;
    }

    // registered instead of JsBridge below API 17
    public class LegacyJsBridge {
        
    }

    /**
     * Bound as window.GarriDor on API 17 and later. Its methods run on the WebView's JavaScript
     * thread, not the UI thread, so show() and cancel() hand their view work to Handlers.
     */
    public class JsBridge {
        @JavascriptInterface
        public void show() {
            AdLogger.logVerbose("show");
            // All three steps only post work: container visible, close button if allowed, then the
            // banner told to show.
            showBanner();
            showCloseButton();
            sendVisibility(true);
        }
        
        @JavascriptInterface
        public void click() {
            AdLogger.logVerbose("click");
        }
        
        @JavascriptInterface
        public void cancel() {
            AdLogger.logVerbose("cancel");
            // Sends message 1, which hides the banner and then queues destruction of the WebView.
            sendVisibility(false);
        }
        
        @JavascriptInterface
        public String isShow() {
            return null;
        }
    }

    /**
     * Each attach recomputes the size for the current screen orientation.
     */
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        updateLayout();
    }
    
    protected void updateLayout() {
        int orientation = ScreenUtil.getScreenOrientation(context);
        BannerSize adSize = BannerFactory.createBannerSize(context, adWidth, adHeight);
        applySize(adSize, orientation);
        // The close button is two thirds of the banner height, e.g. a 75 px banner gives a 50 px
        // button.
        setCloseButtonSize((int) (adSize.getHeight() / 1.5));
    }
    
    /**
     * Writes the size into the WebView's existing LayoutParams; only in portrait is the container
     * pinned to the same width, otherwise it keeps WRAP_CONTENT.
     */
    protected void applySize(BannerSize adSize, int orientation) {
        AdLogger.logDebug("width : " + adSize.getWidth());
        AdLogger.logDebug("height : " + adSize.getHeight());
        
        webView.getLayoutParams().width = adSize.getWidth();
        webView.getLayoutParams().height = adSize.getHeight();
        
        // adjust in portrait
        if (ScreenUtil.isPortraitOrientation(orientation)) {
            container.getLayoutParams().width = adSize.getWidth();
        }
    }

    protected void setCloseButtonSize(int buttonSize) {
        // -1 marks a size that could not be computed; the button then keeps WRAP_CONTENT.
        if (buttonSize == -1) {
            return;
        }

        // Resizes only for ads that use the X button; a null adData lands in the catch and is
        // logged.
        try {
            if (adData.isUseXBtn()) {
                closeButton.getLayoutParams().height = buttonSize;
                closeButton.getLayoutParams().width = buttonSize;
            }
        } catch(Exception e) {
            AdLogger.logException(e);
        }
    }

    private void loadCloseImage() {
        try {
            closeButtonBitmap = BitmapLoader.loadAssetBitmap("x_btn.png");

            // A missing asset leaves the close button without an image, and load exceptions are
            // ignored.
            if (closeButtonBitmap != null) {
                closeButton.setImageBitmap(closeButtonBitmap);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Posts destruction to clearHandler instead of destroying directly, so it runs on that
     * handler's looper; reached from hiding, detaching and cancel().
     */
    public void clearWebView() {
        AdLogger.logVerbose("webview clear");
        clearHandler.sendEmptyMessage(0);
    }
    
    /**
     * The no-argument Handler binds to the looper of the thread that constructs this view;
     * dispatchMessage ignores msg.what and always destroys the WebView.
     */
    Handler clearHandler = new Handler() {
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            destroyWebView();
        }
    };

    protected void destroyWebView() {
        try {
            // Removed from the container before destroy(); afterwards the webView field still
            // references the destroyed instance.
            container.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }

    private void showBanner() {
        // JavaScript calls arrive off the UI thread, so the view change is posted to the main
        // looper.
        Handler h = new Handler(Looper.getMainLooper()); 
        h.post(new Runnable() {
            public void run() {
                banner.setCalledInBanner(true);
                container.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Message 0 shows the banner and 1 hides it; nothing is sent when there is no owning banner.
     */
    private void sendVisibility(boolean visibility) {
        try {
            if (banner != null) {
                if (visibility) {
                    visibilityHandler.sendEmptyMessage(0);
                } else {
                    visibilityHandler.sendEmptyMessage(1);
                }
            }
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }
    
    /**
     * Like clearHandler, this is bound to the constructing thread's looper; a hide message also
     * queues WebView destruction after the banner is hidden.
     */
    Handler visibilityHandler = new Handler() {
        
        @Override
        public void dispatchMessage(android.os.Message msg) {
            super.dispatchMessage(msg);
            if (msg.what == 0) {
                banner.showBanner(true);
            } else {
                banner.showBanner(false);
                clearHandler.sendEmptyMessage(0);
            }
        }
    };

    /**
     * Called for visibility changes of this view or any ancestor, and each change is passed to the
     * overridable onVisibilityChange hook.
     */
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        AdLogger.logDebug("visibility : " + visibility);

        onVisibilityChange(visibility);
    }

    protected void onVisibilityChange(int visibility) {
        // Both INVISIBLE and GONE destroy the WebView, and becoming visible again does not reload
        // it.
        if (visibility != View.VISIBLE) {
            clearWebView();
        }
    }

    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLogger.logVerbose("on detached");

        onDetach();
    }

    /**
     * Detach hook; destroys the WebView the same way hiding does.
     */
    protected void onDetach() {
        clearWebView();
    }
    
    @Override
    public AdBasicDTO getData() {
        return adData;
    }

    @Override
    public void setCloseListener(android.view.View.OnClickListener listener) {
        // Taps on the X button go to the caller's listener, but only once showCloseButton has made
        // the button visible.
        if (closeButton != null) {
            closeButton.setOnClickListener(listener);
        }
    }
    
    @Override
    public void setClickListener(android.view.View.OnClickListener listener) {
    }

    @Override
    public void setAnimationListener(Animation.AnimationListener listener) {
    }

    @Override
    public void runWhenReady(Runnable adViewDisplayer) {
    }

    @Override
    public boolean isShowing() {
        return false;
    }

    private void showCloseButton() {
        Handler h = new Handler(Looper.getMainLooper()); 
        h.post(new Runnable() {
            public void run() {
                // Uses the same isUseXBtn() rule as setCloseButtonSize.
                if (adData.isUseXBtn()) {
                    closeButton.setVisibility(View.VISIBLE);
                }
            }
        });
    }
    
    @Override
    public void refresh() {
        
    }

    @Override
    public View getView() {
        return this;
    }
}
