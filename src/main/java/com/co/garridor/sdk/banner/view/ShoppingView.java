/*
 * Embeds a shopping web page in a RelativeLayout: the constructors build a vertical LinearLayout
 * holding a thin progress bar above a WebView and start loading at once. The page address gets the
 * app key and advertising id added as query parameters. Link navigations inside the page are not
 * loaded in place but handed to an external browser through AdActionLauncher. When the view leaves
 * its window, releaseWebView clears and destroys the WebView.
 */
package com.co.garridor.sdk.banner.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdIdHelper;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ScreenUtil;
import com.co.garridor.sdk.util.SystemUtil;

/**
 * ShoppingView 클래스.
 *
 */
public class ShoppingView extends RelativeLayout {

	private Context context;				// Context 객체
	/**
	 * Base address without a query; createLayout appends the ch_code and chk_id parameters.
	 */
	private String shoppingUrl = "http://m.shopping-partner.example/mobilefirst/api/familyapp.jsp";	//쇼핑 URL
	private WebView webView = null;			// 웹을 표시하기 위한 WebView 객체
	private LinearLayout container;			// 리소스를 담는 레이아웃
	/**
	 * Shown while a page loads and hidden once progress reaches 100 or the page finishes.
	 */
	private ProgressBar progressBar = null;

	/**
	 * ShoppingView 생성자.
	 *
	 * @param context
	 * @param attrs
	 * @param defStyle
	 */
	public ShoppingView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		this.context = context;
		// The page request starts during construction, before the view is attached anywhere.
		this.addView(createLayout(shoppingUrl));
	}

	/**
	 * ShoppingView 생성자.
	 *
	 * @param context
	 * @param attrs
	 */
	public ShoppingView(Context context, AttributeSet attrs){
		this(context, attrs, 0);
	}

	/**
	 * ShoppingView 생성자.
	 *
	 * @param context
	 */
	public ShoppingView(Context context) {
		this(context, null, 0);
	}

	/**
	 * 레이아웃 생성.
	 *
	 * @param url
	 *
	 * @return
	 */
	@SuppressLint("SetJavaScriptEnabled")
	private LinearLayout createLayout(String url){
		// container is assigned before the try, so a build failure still returns an empty layout.
		container = new LinearLayout(context);
		try {
			LinearLayout.LayoutParams webViewParams;
			LinearLayout.LayoutParams progressParams;

		    int progressHeightDp = 4;
		    int progressHeight = ScreenUtil.dipToPx(context, progressHeightDp);
			webViewParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
			// The horizontal style with a maximum of 100 lets setProgress take the WebChromeClient
			// percentage directly.
			progressBar = new ProgressBar(context,null,android.R.attr.progressBarStyleHorizontal);
			progressBar.setMax(100);
	        progressParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, progressHeight);

			// The WebView is built on the view's own context, so the page's popups and dialogs
			// get its window.
			webView = new WebView(this.context){
				@Override
				public boolean canGoBack(){
					// When the entry before the current one has an empty URL, going back is
					// reported as impossible; otherwise the WebView's own answer is used.
					WebBackForwardList historyList = webView.copyBackForwardList();
					int index = historyList.getCurrentIndex();

					if (index > 0){
						WebHistoryItem previousItem = historyList.getItemAtIndex(index - 1);
						String url = previousItem.getUrl();

						if (url.compareTo("") == 0){
							return false;
						}else{
							return super.canGoBack();
						}
					}else{
						return super.canGoBack();
					}
				}
			};

			try{
				// Hardware layer on KitKat and later; a failure here is ignored.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
					webView.setLayerType(View.LAYER_TYPE_HARDWARE, null);
				}
			}catch(Exception e){}

			webView.setFocusable(true);
			webView.requestFocus(View.FOCUS_DOWN);
			webView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// On down and up events the WebView takes focus if it lacks it; returning
					// false still leaves the touch to the WebView itself.
					switch (event.getAction())
					{
					case MotionEvent.ACTION_DOWN:
					case MotionEvent.ACTION_UP:
						if (!v.hasFocus())
						{
							v.requestFocus();

						}
						break;
					}
					return false;
				}
			});
			webView.setBackgroundColor(Color.WHITE);
			webView.setScrollBarStyle(WebView.SCROLLBARS_INSIDE_OVERLAY);
			WebSettings webSettings = webView.getSettings();
			webSettings.setDatabaseEnabled(false);
			webSettings.setJavaScriptEnabled(true);
			webSettings.setDomStorageEnabled(true);
			webSettings.setSupportMultipleWindows(false);
			webSettings.setBuiltInZoomControls(true);
			webSettings.setSupportZoom(true);
			webSettings.setAllowFileAccess(true);
			webSettings.setAppCacheEnabled(true);
			webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
			webSettings.setAppCachePath(this.context.getCacheDir().getAbsolutePath());

			// The KitKat branch turns off wide viewport and overview mode, but the two calls after
			// it turn both on at every level, so the later values win.
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
				webSettings.setUseWideViewPort(false);
				webSettings.setLoadWithOverviewMode(false);
			}else{
				webSettings.setDefaultZoom(WebSettings.ZoomDensity.FAR);
			}
			webSettings.setJavaScriptCanOpenWindowsAutomatically(true);

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
				webSettings.setPluginState(WebSettings.PluginState.ON);
			}
			webSettings.setLoadWithOverviewMode(true);
			webSettings.setUseWideViewPort(true);

			webView.setWebChromeClient(new WebChromeClient() {

				@Override
				public void onProgressChanged(WebView view, int newProgress) {
					// Progress strictly between 0 and 100 shows the bar, and 0 or 100 hides it; 45
					// shows it at 45 percent.
					if(newProgress < 100 && newProgress > 0){
						progressBar.setVisibility(View.VISIBLE);
					}else{
						progressBar.setVisibility(View.GONE);
					}
					progressBar.setProgress(newProgress);
				}
			});
			webView.setWebViewClient(new WebViewClient(){

				@Override
				public boolean shouldOverrideUrlLoading(WebView view, String url){
					AdLogger.logDebug("url : " + url);

					// handleUrl always returns true, so the WebView never loads a clicked link
					// itself.
					return handleUrl(url);
				}

				@Override
				public void onPageStarted(WebView view, String url, Bitmap favicon){
					super.onPageStarted(view, url, favicon);
					progressBar.setVisibility(View.VISIBLE);
				}

				@Override
				public void onPageFinished(WebView view, String url){
					super.onPageFinished(view, url);
					progressBar.setVisibility(View.GONE);
				}

				@Override
				public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
					super.onReceivedError(view, errorCode, description, failingUrl);
				}
			});
			// Vertical order puts the progress bar above the WebView.
			container.setOrientation(LinearLayout.VERTICAL);
			container.addView(progressBar,progressParams);
			container.addView(webView, webViewParams);

			String adid = AdIdHelper.getAdId(this.context);
			int appKey = SystemUtil.getAppKey(this.context);

			// With app key 1234 and ad id abc, the request becomes the base URL plus
			// ?ch_code=1234&chk_id=abc.
			url = url + "?ch_code=" + appKey + "&chk_id=" + adid;
			AdLogger.logDebug("url : " + url);
			webView.loadUrl(url);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
		return container;
	}

	/**
	 * 핸들러 url.
	 *
	 * @param url
	 *
	 * @return
	 */
    private boolean handleUrl (String url){
        // Every URL, whatever its scheme, is opened outside this view.
        AdActionLauncher.openBrowserForUrl(context, url);
        return true;
    }

    @Override
    protected void onDetachedFromWindow(){
        super.onDetachedFromWindow();
        AdLogger.logVerbose("onDetachedFromWindow");

        // Runs after super, so cleanup happens once the view is off the window.
        releaseWebView();
    }

	/**
	 * WebView 리소스 해제.
	 *
	 */
	protected void releaseWebView(){
		try{
			// History is cleared, then the page is blanked with about:blank on Jelly Bean MR2 and
			// later, or with clearView before that.
			if (webView != null){
				webView.clearHistory();
				try {
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
						webView.loadUrl("about:blank");
					} else {
						webView.clearView();
					}
				} catch (Exception e) {

				}
			}
			if(container != null){
				// The WebView is destroyed once, after it has left the layout; every exception is
				// ignored, so calling this more than once does not throw.
				container.removeAllViews();
				webView.removeAllViews();
				webView.destroy();
			}
		}catch(Exception e){}
	}
}
