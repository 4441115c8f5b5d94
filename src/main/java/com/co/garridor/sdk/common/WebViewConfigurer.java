/*
 * Applies two WebView setups: setupWebView for an interactive page with caller-supplied page and
 * chrome clients, and setupAdWebView for a non-interactive ad view. Each runs in a single try
 * block that only logs, so an exception part-way through leaves the WebView partly configured.
 */
package com.co.garridor.sdk.common;

import android.annotation.SuppressLint;
import android.os.Build;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.co.garridor.sdk.util.AdLogger;

@SuppressLint("SetJavaScriptEnabled")
public class WebViewConfigurer {

    public static void setupWebView(WebView webView, WebViewClient webViewClient, WebChromeClient webChromeClient) {
        try {
            webView.setFocusable(true);
            // Requesting focus on touch down or up lets inputs in the page receive keyboard focus.
            // Returning false leaves the touch for the WebView to handle normally.
            webView.setOnTouchListener(new View.OnTouchListener() {
                @Override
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
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setHorizontalScrollBarEnabled(false);
            webView.setVerticalScrollBarEnabled(false);

            WebSettings settings = webView.getSettings();
            settings.setDatabaseEnabled(false);
            settings.setJavaScriptEnabled(true);
            settings.setDomStorageEnabled(true);
            settings.setSupportMultipleWindows(false);
            settings.setBuiltInZoomControls(false);
            settings.setSupportZoom(true);
            settings.setAllowFileAccess(true);
            settings.setAppCacheEnabled(true);
            settings.setLoadWithOverviewMode(true);
            settings.setUseWideViewPort(true);
            settings.setJavaScriptCanOpenWindowsAutomatically(true);
            // LOAD_NO_CACHE makes each load go to the network instead of using cached copies.
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

            // On KitKat or later these calls override the wide-viewport and overview settings made
            // just above, so the order matters. Older versions get render priority and
            // zoom-density settings instead.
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
            webView.setWebViewClient(webViewClient);
            webView.setWebChromeClient(webChromeClient);
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }

    public static void setupAdWebView(WebView webView, WebViewClient webViewClient) {
        try {
            // On KitKat or later the ad view ignores clicks, long clicks and focus.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setClickable(false);
                webView.setFocusable(false);
                webView.setLongClickable(false);
                webView.setFocusableInTouchMode(false);
            }
            webView.setPadding(0, 0, 0, 0);
            webView.setWebViewClient(webViewClient);
            // An empty WebChromeClient gives default chrome behavior.
            webView.setWebChromeClient(new WebChromeClient() {
            });
            WebSettings settings = webView.getSettings();
            settings.setJavaScriptEnabled(true);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
            }
            settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                settings.setPluginState(WebSettings.PluginState.ON);
            }
            // Greater than JELLY_BEAN means API 17 or later, where this setting exists. Turning it
            // off lets media such as the autoplaying player page start without a tap.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
                settings.setMediaPlaybackRequiresUserGesture(false);
            }
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }
}
