/*
 * Provides a JavaScript-enabled, transparent WebView for an Activity that intercepts every link
 * the page navigates to. Each URL is matched by scheme or host in a fixed order and handed to
 * YouTube links, a store, the dialer, the browser or another app through intents, while URLs
 * containing "adsdk" stay in this view. After opening some external targets it finishes the host
 * Activity when finishOnOpen is set. Any page load error reported to the client calls the
 * WebCloseListener's onClose(), so the listener given to the constructor must not be null.
 */
package com.co.garridor.sdk.banner.view.web;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.SystemUtil;

import java.util.Locale;

public class BannerWebView extends WebView {

    /**
     * Used to start intents and read the package name, and finished after opening a target when
     * finishOnOpen is set.
     */
    private Activity activity;
    /**
     * When true, branches that leave the app also finish the activity; it starts false.
     */
    private boolean finishOnOpen = false;
    private WebCloseListener closeListener;

    /**
     * Configures the view during construction, so the settings and URL client are in place before
     * any page loads.
     */
    public BannerWebView(Activity activity, WebCloseListener listener) {
        super(activity);
        this.activity = activity;
        this.closeListener = listener;

        this.configure();
    }

    /**
     * set webView properties
     */
    private void configure() {
        // Made focusable and focused at once, so it can take key input.
        this.setFocusable(true);
        this.requestFocus(View.FOCUS_DOWN);
        // Regains focus on touch down or up, which page input fields need for keyboard input;
        // returning false leaves the event to the WebView's normal handling.
        this.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                case MotionEvent.ACTION_UP:
                    if (!v.hasFocus()) {
                        v.requestFocus();
                    }
                    break;
                }
                return false;
            }
        });

        this.setBackgroundColor(0x00000000);

        this.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
        this.setHorizontalScrollBarEnabled(false);
        this.setVerticalScrollBarEnabled(false);

        WebSettings settings = this.getSettings();
        // JavaScript and DOM storage are on, network images are blocked, and caching is off, so
        // each load goes to the network.
        settings.setDatabaseEnabled(false);
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setSupportMultipleWindows(false);
        settings.setBuiltInZoomControls(false);
        settings.setSupportZoom(false);
        settings.setAllowFileAccess(true);
        settings.setAppCacheEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setBlockNetworkImage(true);
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        // API 19 and later undo the wide-viewport and overview settings made above, so the page
        // lays out at the view's width; older versions instead raise render priority and use the
        // FAR zoom density.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            settings.setUseWideViewPort(false);
            settings.setLoadWithOverviewMode(false);
        } else {
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            settings.setPluginState(WebSettings.PluginState.ON);
        }

        this.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                try {
                    // An exception while routing is logged and false is returned, so the WebView
                    // loads the URL itself.
                    return handleUrl(url);
                } catch (Exception e) {
                    AdLogger.logException(e);
                }
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                AdLogger.logError("error");
                AdLogger.logDebug("failingUrl : " + failingUrl);
                AdLogger.logDebug("error code : " + errorCode);
                AdLogger.logDebug("description : " + description);

                // Any reported load error closes the view through the listener.
                closeListener.onClose();
            }

        });
    }

    /**
     * when redirection occurs, just handle the url
     *
     * @param url String
     * @return boolean
     */
    private boolean handleUrl(String url) {
        // First match wins, and the case-insensitive YouTube test comes before everything, so even
        // http YouTube links open as a VIEW intent. Every branch returns true, including a tstore
        // URL without "param=", which then opens nothing.
        AdLogger.logDebug("url : " + url);

        if (url.toLowerCase(Locale.ENGLISH).contains("youtube.com")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);

        } else if (url.startsWith("market:")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
            if (finishOnOpen) {
                activity.finish();
            }
        } else if (url.startsWith("https://play.google.com/store/apps")) {
            String appId = Uri.parse(url).getQueryParameter("id");
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(appId != null ? "market://details?id=" + appId : url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
            if (finishOnOpen) {
                activity.finish();
            }
        } else if (url.startsWith("naversearchapp://")) {
            Intent appSchemeIntent = new Intent("android.intent.action.VIEW");
            appSchemeIntent.setData(Uri.parse(url));
            appSchemeIntent.addCategory("android.intent.category.BROWSABLE");
            appSchemeIntent.putExtra("com.android.browser.application_id", activity.getPackageName());
            SystemUtil.setNewTaskFlags(appSchemeIntent);
            activity.startActivity(appSchemeIntent);

        } else if (url.startsWith("tstore://")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);

            if (finishOnOpen) {
                activity.finish();
            }
        } else if (url.startsWith("http://tsto.re/")) {
            String productId = url.substring(url.indexOf("http://tsto.re/") + "http://tsto.re/".length());
            AdActionLauncher.openTstoreByPid(activity, productId);

            if (finishOnOpen) {
                activity.finish();
            }
        } else if (url.startsWith("http://m.tstore.co.kr/")) {
            if (url.indexOf("param=") >= 0) {
                // the product id is the 10 digits following "param="
                int index = url.indexOf("param=");
                // substring and parseInt throw when fewer than 10 characters follow or they do not
                // parse as an int; the client's catch then returns false.
                String productId = url.substring(index + "param=".length(), index + "param=".length() + 10);
                Integer.parseInt(productId);
                AdActionLauncher.openTstoreByPid(activity, productId);

                if (finishOnOpen) {
                    activity.finish();
                }
            }
        } else if (url.startsWith("tel:")) {
            // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
            Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);

        } else if (url.contains("http://tstore.co.kr/userpoc/mp.jsp")) {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
        } else if (url.startsWith("intent://")) {
            Intent intent = null;
            try {
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                // Clearing the component and selector, with BROWSABLE added, leaves resolution to
                // intent filters that accept browsable links, never to a component named by the
                // page.
                intent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    intent.setSelector(null);
                }
                SystemUtil.setNewTaskFlags(intent);

                activity.startActivity(intent);
                return true;
            } catch (Throwable t) {
                // fall back to the store page of the intent's package, when it names one
                if (intent != null && intent.getPackage() != null) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + intent.getPackage()));

                        SystemUtil.setNewTaskFlags(marketIntent);
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent playIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + intent.getPackage()));

                        SystemUtil.setNewTaskFlags(playIntent);
                        activity.startActivity(playIntent);
                    }
                }
            }
        } else if (url.startsWith("http://www.adsdk.example") || url.indexOf("adsdk") >= 0) {
            // adsdk URLs load here and return early, without finishing the activity.
            this.loadUrl(url);
            return true;

        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            AdActionLauncher.openBrowserForUrl(activity, url);
            if (finishOnOpen) {
                activity.finish();
            }
        } else {
            // Other schemes become a browsable VIEW intent tagged with this app's package as the
            // browser application id; a missing handler throws to the client's catch.
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", activity.getPackageName());

            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);

            if (finishOnOpen) {
                activity.finish();
            }
        }
        return true;
    }
}
