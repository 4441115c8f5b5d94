/*
 * Shows a full-screen interstitial ad inside a GarriDorActivity. It reads the ad description from
 * the launching intent's "adata" bundle, builds one of several layouts chosen by viewType, and
 * installs that layout as the activity's content. The builders, the attach-time image loader and
 * the cleanup code all share the fields adData, viewType, imageViews, bitmaps, contentLayout and
 * webView, so the GarriDorActivity constructor must run setupView before anything else reads them.
 * Taps on tagged children go through one listener that reports events, may launch the ad action,
 * broadcasts a close result and usually finishes the activity. Web ads instead call back through a
 * JavaScript bridge, whose cancel can swap in the next ad through loadNextAd and showNextView;
 * results leave as broadcasts on "action_external_web_ad" and "action_interstitial_close".
 */
package com.co.garridor.sdk.interstitial.view;

import android.annotation.SuppressLint;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.StateListDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebBackForwardList;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.banner.view.ShoppingView;
import com.co.garridor.sdk.banner.view.gif.GifImageView;
import com.co.garridor.sdk.banner.view.web.AdWebView;
import com.co.garridor.sdk.banner.view.web.BannerWebView;
import com.co.garridor.sdk.banner.view.web.WebCloseListener;
import com.co.garridor.sdk.common.BannerPagerAdapter;
import com.co.garridor.sdk.common.WebViewConfigurer;
import com.co.garridor.sdk.common.view.AdVideoDialog;
import com.co.garridor.sdk.common.view.ButtonFactory;
import com.co.garridor.sdk.common.view.CenteredLayoutFactory;
import com.co.garridor.sdk.interstitial.InterstitialAdHelper;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdBitmapLoader;
import com.co.garridor.sdk.util.AdEligibilityChecker;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.AdRequestTimer;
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
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

/**
 * Implements GarriDorActivity.Closable so the hosting activity can end the ad through close(),
 * which broadcasts a cancel result, releases the views and bitmaps, and finishes the activity on
 * the UI thread.
 */
public class InterstitialView extends RelativeLayout implements GarriDorActivity.Closable {
    /**
     * The tag constants are stored on clickable children and compared in clickListener to decide
     * what a tap does. Their values only have to differ from each other and from the literal 3388
     * that the listener also checks.
     */
    private final int tagImage = 11;
    private final int tagConfirm = 22;
    private final int tagCancel = 33;
    /**
     * The info, help, not-show and menu tags belong to the newer framed layout: the info icon
     * opens the menu overlay, and the overlay's three buttons use the other three tags.
     */
    private final int tagInfo = 152;
    private final int tagHelp = 153;
    private final int tagNotShow = 154;
    private final int tagMenuOpen = 155;
    /**
     * Assigned only by the GarriDorActivity constructor; the two inflation constructors leave it
     * null, and almost every method dereferences it.
     */
    private GarriDorActivity activity;
    private ViewPager viewPager;
    /**
     * Comes from the intent bundle (-1 when absent) and is overwritten by loadNextAdData when a
     * web ad is cancelled and another ad follows. It selects the layout, what onAttachedToWindow
     * does, and whether view and click frequency is counted (skipped for 6).
     */
    private int viewType;
    /**
     * Rebuilt by every addIndicators call. Child i carries the id i + 5310, so a checked id maps
     * straight back to a pager position.
     */
    private RadioGroup indicatorGroup;
    /**
     * Read from the bundle for every type except 1 and 80. Only when this is true does
     * sendCloseBroadcast attach a key_selected_item extra.
     */
    private boolean needResult;

    /**
     * Filled by attachBannerImages in step with bitmaps. The pager's page-change listener uses
     * these names to find the GIF file it loads on demand.
     */
    private String[] imageNames;
    /**
     * Used only by the shopping header (viewType 80). A value of 0 or below hides the icon.
     */
    private int imageResId;
    private String title;
    /**
     * Set only for viewType 1; attachWebView either loads it or turns it into a store intent.
     */
    private String url = "";

    /**
     * Outer layout passed to setContentView. showNextView clears it and adds the layout built for
     * the next ad.
     */
    private LinearLayout containerLayout;
    /**
     * Holds the root returned by whichever builder ran last. When a builder catches an exception
     * it still returns this field, so the caller can receive an earlier layout or null.
     */
    private LinearLayout contentLayout;
    private LinearLayout webContainer;
    /**
     * Either the plain WebView of the external-page type or the BannerWebView created by
     * initWebView for web interstitials. releaseResources destroys whichever one is present.
     */
    private WebView webView;
    /**
     * Only createWebLayout stores its close icon here; the other builders keep their close icon in
     * a local variable, so releaseResources can hide only the web layout's icon.
     */
    private ImageView closeImage;

    /**
     * Parallel to imageViews and sized to the same count. The array object is handed to
     * BannerPagerAdapter in setupViewPager before attachBannerImages fills its slots.
     */
    private Bitmap[] bitmaps;

    private ImageView[] imageViews;
    private ProgressBar progressBar;

    /**
     * Comes from the bundle parcelable "adbasicinfo" and is replaced by loadNextAdData. It can
     * become null there when no next ad exists.
     */
    private AdBasicDTO adData;
    /**
     * Defaults to -1 here and becomes -99 when the bundle lacks "saveorientation".
     */
    private int saveOrientation = -1;

    /**
     * When true, reportView acts as if the user had tapped the ad right after it was shown.
     */
    private boolean autoLanding;

    /**
     * The newer framed layout stacks three children in topLayout: menuLayout at the bottom,
     * pagerLayout above it and infoButton on top. Tapping the info icon hides the pager and the
     * icon and shows the menu; the menu's close button reverses this.
     */
    private RelativeLayout topLayout;
    private RelativeLayout pagerLayout;
    private RelativeLayout menuLayout;
    /**
     * Loads the support page when the info icon is tapped. The not-show button also calls the
     * page's sendReport function through it.
     */
    private AdWebView adWebView;
    private ImageView infoButton;

    /**
     * One listener serves every tagged view. The tag is read back as an Integer, so an untagged
     * view makes the cast throw, and the outer catch only logs it. Most branches broadcast before
     * finishing so the receiver hears the result even though the activity is going away.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                int tag = (Integer) v.getTag();
                // Image or confirm tap: counts a click for frequency limits (except web ads),
                // reports the event, runs the ad's action, broadcasts the close with this tag and
                // finishes.
                if (tag == tagImage || tag == tagConfirm) {
                    if (viewType != 6) {
                        AdEligibilityChecker.getInstance().incrementFrequency(activity, adData, "click");
                    }
                    AdEventReporter.reportAdEvent(activity, adData, "");
                    AdActionLauncher.runAdAction(activity, adData);
                    sendCloseBroadcast(tag);
                    activity.finish();
                } else if (tag == tagInfo) {
                    try {
                        int appKey = SystemUtil.getAppKey(activity);
                        String appName = activity.getPackageName();
                        String url = "http://support.adsdk.example/analyzer.html?";
                        url += "utm_medium=" + appKey;
                        url += "&utm_source=" + appName;
                        url += "&utm_campaign=id";
                        adWebView.loadUrl(url);
                        infoButton.setVisibility(View.GONE);
                        pagerLayout.setVisibility(View.GONE);
                        menuLayout.setVisibility(View.VISIBLE);
                    } catch (Exception ex) {
                    }
                } else if (tag == tagHelp) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse("http://support.adsdk.example/info.html"));
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        SystemUtil.setNewTaskFlags(intent);
                        activity.startActivity(intent);
                        activity.finish();
                    } catch (ActivityNotFoundException ex) {
                    }
                } else if (tag == tagNotShow) {
                    try {
                        String id = String.valueOf(adData.getId());
                        Calendar c = Calendar.getInstance();
                        c.setTime(new Date());
                        String today = new SimpleDateFormat("yyyyMMdd").format(c.getTime());
                        AdLogger.logDebug("notShow id : " + id);
                        AdLogger.logDebug("notShow strDate : " + today);
                        adWebView.loadUrl("javascript:sendReport();");
                        saveNotShowDate(id, today);
                        activity.finish();
                    } catch (Exception ex) {
                    }
                } else if (tag == tagMenuOpen) {
                    try {
                        infoButton.setVisibility(View.VISIBLE);
                        pagerLayout.setVisibility(View.VISIBLE);
                        menuLayout.setVisibility(View.GONE);
                    } catch (Exception ex) {
                    }
                } else if (tag == 3388) {
                    sendCloseBroadcast(tag);
                    AdEligibilityChecker.getInstance().incrementFrequency(activity, adData, "click");
                    activity.finish();
                } else {
                    sendCloseBroadcast(tag);
                    activity.finish();
                }
            } catch (Exception ex) {
                AdLogger.logException(ex);
            }
        }
    };

    /**
     * Inflation constructors: they leave activity null and never call setupView, so such an
     * instance has no ad content.
     */
    public InterstitialView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public InterstitialView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Throws if the intent has no "adata" bundle, because bundle.getInt would then dereference
     * null; the constructor catches that and reports failure. Which keys are read depends on
     * viewType, and any value other than 1, 80 and 6 (including the -1 default) takes the generic
     * ad branch.
     */
    private void readIntentData() throws Exception {
        Intent intent = activity.getIntent();
        Bundle bundle = intent.getBundleExtra("adata");
        viewType = bundle.getInt("viewtype", -1);
        AdLogger.logDebug("viewType : " + viewType);
        autoLanding = bundle.getBoolean("isAutoLanding", false);
        AdLogger.logDebug("isAutoLanding : " + autoLanding);
        if (viewType == 1) {
            url = bundle.getString("url");
        } else if (viewType == 80) {
            imageResId = bundle.getInt("resId", 0);
            title = bundle.getString("title");
        } else if (viewType == 6) {
            AdLogger.logDebug("getParameter id : " + bundle.getInt("id", -1));
            saveOrientation = bundle.getInt("saveorientation", -99);
            needResult = bundle.getBoolean("need_result", false);
            adData = new AdBasicDTO();
            adData = bundle.getParcelable("adbasicinfo");
        } else {
            adData = new AdBasicDTO();
            adData = bundle.getParcelable("adbasicinfo");
            saveOrientation = bundle.getInt("saveorientation", -99);
            needResult = bundle.getBoolean("need_result", false);
        }
    }

    /**
     * The result intent is prepared before setupView so that any Exception or Error raised while
     * building, such as running out of memory on a large bitmap, broadcasts result false with
     * reason 1 and finishes the activity.
     */
    public InterstitialView(GarriDorActivity context) {
        this(context, null);
        activity = context;
        Intent intent = new Intent();
        intent.setAction("action_external_web_ad");
        try {
            setupView();
        } catch (Exception ex) {
            AdLogger.logException(ex);
            sendFailResult(intent);
        } catch (Error er) {
            AdLogger.logException(er);
            sendFailResult(intent);
        }
    }

    /**
     * Order matters: readIntentData must fill viewType and adData before the switch, and the theme
     * and window flags are set before setContentView. A viewType with no case leaves view null,
     * and adding a null child makes addView throw, which the constructor turns into a failure
     * broadcast.
     */
    public void setupView() throws Exception {
        readIntentData();
        containerLayout = new LinearLayout(activity);
        android.view.WindowManager.LayoutParams layoutParam = new android.view.WindowManager.LayoutParams();
        View view = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            activity.setTheme(android.R.style.Theme_Holo_Light_NoActionBar);
        } else {
            activity.setTheme(android.R.style.Theme_NoTitleBar);
        }

        switch (viewType) {
            case 1: // external web page
                view = attachWebView(url);
                break;
            case 2: // image interstitial
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

                // The version string is a constant, so the first test is always true (12 >= 8). On
                // Lollipop and newer the framed layout is used with a 50% dim; older devices get
                // the execute layout for the listed packages and the dialog layout otherwise.
                String api_version = "12";
                if (Integer.parseInt(api_version) >= 8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                    layoutParam.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                    layoutParam.dimAmount = 0.50f;
                    activity.getWindow().setAttributes(layoutParam);
                    activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
                    view = createNewUiLayout();
                } else if (activity.getPackageName().equals("com.example.appone")
                        || activity.getPackageName().equals("com.example.appone")
                        || activity.getPackageName().equals("com.example.apptwo")) {
                    view = createExecuteLayout();
                } else {
                    view = createDialogLayout();
                }

                // Called directly so the banner images load and the view is reported as soon as
                // the layout exists.
                onAttachedToWindow();
                break;
            case 80: // shopping view
                view = createShoppingLayout();
                break;
            case 5: // video dialog
                // The video type has no layout of its own; an empty view fills the container and
                // onAttachedToWindow opens the video dialog over the translucent window with no
                // dim.
                view = new View(activity);
                layoutParam.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParam.dimAmount = 0.0f;
                activity.getWindow().setAttributes(layoutParam);
                activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
                onAttachedToWindow();
                break;
            case 6: // web interstitial
                // The web layout starts invisible and is revealed only when the page calls the
                // bridge's show(). Until then the user sees the translucent window while the ad
                // URL loads.
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_BLUR_BEHIND, WindowManager.LayoutParams.FLAG_BLUR_BEHIND);
                view = createWebLayout();
                contentLayout.setVisibility(View.INVISIBLE);
                layoutParam.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
                layoutParam.dimAmount = 0.0f;
                activity.getWindow().setAttributes(layoutParam);
                activity.setTheme(android.R.style.Theme_Translucent_NoTitleBar);
                webView.loadUrl(adData.getWebViewUrl());
                break;
        }
        containerLayout.addView(view);
        activity.setContentView(containerLayout);
    }

    /**
     * Runs on the UI thread from loadNextAd after releaseResources has emptied the old views. It
     * rebuilds the container for the new viewType. Image and video ads broadcast success at once,
     * while a web ad waits for the page's show() call, which reaches handleResult(tagConfirm).
     * Other viewType values leave the container empty.
     */
    private void showNextView() throws Exception {
        LinearLayout view = null;
        AdLogger.logVerbose("createNextBanner");
        AdLogger.logDebug("viewType : " + viewType);
        Intent intent = new Intent();
        intent.setAction("action_external_web_ad");

        containerLayout.removeAllViews();
        if (viewType == 2) {
            activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

            String api_version = "12";
            if (Integer.parseInt(api_version) >= 8 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                view = createNewUiLayout();
            } else if (activity.getPackageName().equals("com.example.appone")
                    || activity.getPackageName().equals("com.example.appone")
                    || activity.getPackageName().equals("com.example.apptwo")) {
                view = createExecuteLayout();
            } else {
                view = createDialogLayout();
            }

            containerLayout.addView(view);
            // The new layout is made visible explicitly because loadNextAd may have left the
            // shared contentLayout hidden from the previous web ad.
            if (contentLayout != null) {
                contentLayout.setVisibility(View.VISIBLE);
            }
            onAttachedToWindow();
            intent.putExtra("result", true);
            intent.putExtra("reason", GarriDor.SUCCESS_SHOW_AD);
            activity.sendBroadcast(intent);
        } else if (viewType == 6) {
            view = createWebLayout();
            // Hidden until the new page calls show(), just as in the first-time web path of
            // setupView.
            contentLayout.setVisibility(View.INVISIBLE);
            webView.loadUrl(adData.getWebViewUrl());

            containerLayout.addView(view);
            onAttachedToWindow();
        } else if (viewType == 5) {
            onAttachedToWindow();
            intent.putExtra("result", true);
            intent.putExtra("reason", GarriDor.SUCCESS_SHOW_AD);
            activity.sendBroadcast(intent);
        }
    }

    /**
     * A full-size vertical LinearLayout with vertically centred children, used as the root by
     * every builder.
     */
    private LinearLayout createBaseLayout() {
        LinearLayout rootLayout = new LinearLayout(activity);
        LinearLayout.LayoutParams rootParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER_VERTICAL);
        rootLayout.setLayoutParams(rootParams);

        return rootLayout;
    }

    /**
     * The web view fills a weighted RelativeLayout, and a 44dp close icon sits in the top-right
     * corner with 20dp margins. Exceptions are swallowed without logging, in which case the
     * previous contentLayout is returned.
     */
    @SuppressLint("NewApi")
    private LinearLayout createWebLayout() {
        RelativeLayout layout = null;
        try {
            AdLogger.logVerbose("createExternalWebView");
            LinearLayout rootLayout = createBaseLayout();
            layout = new RelativeLayout(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(layoutParams);

            // Must run before addView because it is what assigns the webView field.
            initWebView();
            layout.addView(webView, layoutParams);

            int closeBtnSize = ScreenUtil.dipToPx(activity, 44);
            int margin = ScreenUtil.dipToPx(activity, 20);
            closeImage = new ImageView(activity);
            Bitmap closeBitmap = BitmapLoader.loadAssetBitmap("x_btn.png");
            closeImage.setImageBitmap(closeBitmap);
            addCloseButton(closeBtnSize, margin, closeImage, layout);

            rootLayout.addView(layout);
            contentLayout = rootLayout;
        } catch (Exception ex) {
        }
        return contentLayout;
    }

    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
    private void initWebView() {
        webView = new BannerWebView(activity, new WebCloseListener() {
            @Override
            public void onClose() {
                handleResult(tagCancel);
            }
        });

        // Below API 17 a bound object exposes all its public methods to any page, so none is bound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Pages loaded in this view can call the bridge's methods as GarriDor.show(),
            // GarriDor.cancel() and GarriDor.close().
            webView.addJavascriptInterface(new GarriDorBridge(), "GarriDor");
        }
    }

    @SuppressLint("NewApi")
    private LinearLayout createDialogLayout() {
        LinearLayout rootLayout = null;
        try {
            AdLogger.logVerbose("createView");
            rootLayout = createBaseLayout();
            RelativeLayout layout = new RelativeLayout(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(layoutParams);

            // The image count is taken from the same orientation-dependent list that addIndicators
            // and attachBannerImages use, so the three arrays and the loops over them agree in
            // length. An orientation that is neither landscape nor portrait gives 0 and an empty
            // pager.
            int screenOrient = ScreenUtil.getScreenOrientation(activity);
            int amount = 0;

            if (ScreenUtil.isLandscapeOrientation(screenOrient)) {
                amount = adData.getImageArray().size();
            } else if (ScreenUtil.isPortraitOrientation(screenOrient)) {
                amount = adData.getImageLandArray().size();
            }

            imageViews = new ImageView[amount];
            bitmaps = new Bitmap[amount];
            imageNames = new String[amount];
            LinearLayout indicatorLayout = new LinearLayout(activity);
            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            indicatorLayout.setGravity(Gravity.CENTER);

            // Passing -1 tells addIndicators to add no bottom padding. The callback adds a
            // default-styled radio button for each page.
            addIndicators(amount, -1, new IndicatorCallback() {
                @Override
                public void addIndicator(int position) {
                    RadioButton indicator = new RadioButton(activity);
                    // The id is offset so it can be mapped back to a page: the third indicator,
                    // position 2, gets 5312, and onCheckedChanged subtracts 5310 to select page 2.
                    indicator.setId(position + 5310);
                    indicatorGroup.addView(indicator);
                }
            });

            // Must come after addIndicators, because the adapter receives the imageViews array
            // that addIndicators fills.
            setupViewPager();

            ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            layout.addView(viewPager, viewParams);
            // Checking the first indicator also fires the group's listener, which moves the pager
            // to page 0.
            if (amount > 1) {
                ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
                indicatorLayout.addView(indicatorGroup, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
                RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                layout.addView(indicatorLayout, bottomLayoutParams);
            }

            // Both buttons have weight 1, so they split the row width evenly.
            LinearLayout.LayoutParams confirmParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);

            Button confirmLayout = new Button(activity);
            confirmLayout.setText("확인");
            confirmLayout.setLayoutParams(confirmParams);

            Button cancelLayout = new Button(activity);
            cancelLayout.setLayoutParams(cancelParams);
            cancelLayout.setText("취소");

            StateListDrawable confirmBG = ButtonFactory.createStateDrawable(Color.WHITE, Color.GRAY);
            StateListDrawable cancelBG = ButtonFactory.createStateDrawable(Color.WHITE, Color.GRAY);
            // setBackground exists from API 16; older devices use the deprecated
            // setBackgroundDrawable for the same state drawable.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                confirmLayout.setBackground(confirmBG);
                cancelLayout.setBackground(cancelBG);
            } else {
                confirmLayout.setBackgroundDrawable(confirmBG);
                cancelLayout.setBackgroundDrawable(cancelBG);
            }

            confirmLayout.setTag(Integer.valueOf(tagConfirm));
            cancelLayout.setTag(Integer.valueOf(tagCancel));
            confirmLayout.setOnClickListener(clickListener);
            cancelLayout.setOnClickListener(clickListener);
            LinearLayout btnLayout = new LinearLayout(activity);
            new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT).setMargins(0, 0, 0, 0);

            btnLayout.addView(cancelLayout);
            btnLayout.addView(confirmLayout);

            rootLayout.addView(layout);
            rootLayout.addView(btnLayout);
            contentLayout = rootLayout;
        } catch (Exception ex) {
            AdLogger.logException(ex);
            activity.finish();
        }
        return contentLayout;
    }

    @SuppressLint("NewApi")
    private LinearLayout createNewUiLayout() {
        AdLogger.logVerbose("createNewUIView");
        try {
            adWebView = new AdWebView(activity);
            topLayout = new RelativeLayout(activity);
            LinearLayout.LayoutParams topLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 1);
            topLayout.setLayoutParams(topLayoutParams);

            contentLayout = createBaseLayout();

            pagerLayout = new RelativeLayout(activity);
            LinearLayout.LayoutParams pagerLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            pagerLayoutParams.setMargins(0, 0, 0, 0);
            pagerLayout.setLayoutParams(pagerLayoutParams);

            int screenOrient = ScreenUtil.getScreenOrientation(activity);
            int amount = 0;
            if (ScreenUtil.isLandscapeOrientation(screenOrient)) {
                amount = adData.getImageArray().size();
            } else if (ScreenUtil.isPortraitOrientation(screenOrient)) {
                amount = adData.getImageLandArray().size();
            }

            imageViews = new ImageView[amount];
            bitmaps = new Bitmap[amount];
            imageNames = new String[amount];
            LinearLayout indicatorLayout = new LinearLayout(activity);
            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            indicatorLayout.setGravity(Gravity.CENTER);

            // The indicator buttons are 15dp square, while their state bitmaps are scaled to the
            // 10dp padding value, and the group also gets 10dp of bottom padding.
            int indSize = ScreenUtil.dipToPx(activity, 15);
            int indPadding = ScreenUtil.dipToPx(activity, 10);
            addIndicators(amount, indPadding, new IndicatorCallback() {
                @Override
                public void addIndicator(int position) {
                    RadioButton indicator = new RadioButton(activity);
                    indicator.setId(position + 5310);

                    // Both asset bitmaps are loaded and scaled again for every indicator, so five
                    // images mean five loads of each file.
                    Bitmap indiFocus = BitmapLoader.loadAssetBitmap("indi_focus.png");
                    Bitmap indiNormal = BitmapLoader.loadAssetBitmap("indi_normal.png");
                    Bitmap indiFocusscale = Bitmap.createScaledBitmap(indiFocus, indPadding, indPadding, true);
                    Bitmap indiNormalscale = Bitmap.createScaledBitmap(indiNormal, indPadding, indPadding, true);

                    BitmapDrawable indiFocusDrawable = new BitmapDrawable(activity.getResources(), indiFocusscale);
                    BitmapDrawable indiNormalDrawable = new BitmapDrawable(activity.getResources(), indiNormalscale);

                    // A StateListDrawable uses the first state set that matches, so the checked
                    // entries come before the unchecked ones and the empty set is last as the
                    // catch-all normal image.
                    StateListDrawable indiStateBG = new StateListDrawable();
                    indiStateBG.addState(new int[]{android.R.attr.state_checked,
                            -android.R.attr.state_window_focused}, indiFocusDrawable);
                    indiStateBG.addState(new int[]{-android.R.attr.state_checked,
                            -android.R.attr.state_window_focused}, indiNormalDrawable);
                    indiStateBG.addState(new int[]{android.R.attr.state_checked}, indiFocusDrawable);
                    indiStateBG.addState(new int[]{android.R.attr.state_checked,
                            android.R.attr.state_pressed}, indiFocusDrawable);
                    indiStateBG.addState(new int[]{-android.R.attr.state_checked,
                            android.R.attr.state_pressed}, indiNormalDrawable);
                    indiStateBG.addState(new int[]{android.R.attr.state_checked,
                            android.R.attr.state_focused}, indiFocusDrawable);
                    indiStateBG.addState(new int[]{-android.R.attr.state_checked,
                            android.R.attr.state_focused}, indiNormalDrawable);
                    indiStateBG.addState(new int[]{android.R.attr.state_checked}, indiFocusDrawable);
                    indiStateBG.addState(new int[]{-android.R.attr.state_checked}, indiNormalDrawable);
                    indiStateBG.addState(new int[]{}, indiNormalDrawable);

                    indicator.setWidth(indSize);
                    indicator.setHeight(indSize);
                    indicator.setButtonDrawable(indiStateBG);

                    indicatorGroup.addView(indicator);
                }
            });

            setupViewPager();

            // This layout uses a smaller close icon than the others: 40dp with 10dp margins.
            int closeBtnSize = ScreenUtil.dipToPx(activity, 40);
            int margin = ScreenUtil.dipToPx(activity, 10);

            Bitmap closeBitmap = BitmapLoader.loadAssetBitmap("btn_close.png");
            ImageView closeImage = new ImageView(activity);
            closeImage.setImageBitmap(closeBitmap);

            ViewGroup.LayoutParams viewParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            pagerLayout.addView(viewPager, viewParams);
            if (amount > 1) {
                addIndicatorGroup(indicatorLayout, pagerLayout);
            }

            // Added after the pager and indicators so the close icon draws above them in the
            // RelativeLayout.
            addCloseButton(closeBtnSize, margin, closeImage, pagerLayout);

            // A 20dp info icon pinned top-left with 5dp margins on the top, left and right.
            int infoMargin = ScreenUtil.dipToPx(activity, 5);
            int infoSize = ScreenUtil.dipToPx(activity, 20);
            RelativeLayout.LayoutParams infoLayoutParams = new RelativeLayout.LayoutParams(infoSize, infoSize);
            infoLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
            infoLayoutParams.setMargins(infoMargin, infoMargin, infoMargin, 0);
            infoButton = new ImageView(activity);
            infoButton.setTag(Integer.valueOf(tagInfo));
            infoButton.setScaleType(ImageView.ScaleType.FIT_XY);
            infoButton.setBackgroundColor(Color.TRANSPARENT);
            infoButton.setLayoutParams(infoLayoutParams);
            infoButton.setOnClickListener(clickListener);

            Bitmap menuBitmap = BitmapLoader.loadAssetBitmap("info05.png");
            infoButton.setImageBitmap(menuBitmap);

            // 도움말, 노출안함 버턴
            createMenuView();

            // The add order sets drawing order: the menu is drawn first and is covered by the
            // pager until the info tap hides the pager.
            topLayout.addView(menuLayout);
            topLayout.addView(pagerLayout);
            topLayout.addView(infoButton);
            // Both sides are cut to 80% of the screen; for example a 1080 by 1920 pixel screen
            // gives a 864 by 1536 card, centred by the root's gravity.
            int bannerHeight = (int) (ScreenUtil.getScreenHeight(activity) * 0.8);
            int bannerWidth = (int) (ScreenUtil.getScreenWidth(activity) * 0.8);

            RelativeLayout.LayoutParams innerLayoutParams = new RelativeLayout.LayoutParams(bannerWidth, bannerHeight);
            innerLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
            contentLayout.addView(topLayout, innerLayoutParams);
            contentLayout.setGravity(Gravity.CENTER);
            contentLayout.setBackgroundColor(Color.TRANSPARENT);
        } catch (Exception ex) {
            AdLogger.logException(ex);
            activity.finish();
        }
        return contentLayout;
    }

    /**
     * Stacks three buttons vertically in a centred layout: not-show, help, and the close button
     * tagged tagMenuOpen. Any exception is swallowed, which can leave menuLayout unset.
     */
    private void createMenuView() {
        try {
            menuLayout = CenteredLayoutFactory.createCenteredLayout(activity);
            LinearLayout linearLayout = new LinearLayout(activity);
            linearLayout.setOrientation(LinearLayout.VERTICAL);

            Button helpBtn = ButtonFactory.createInfoLinkButton(activity);
            helpBtn.setTag(Integer.valueOf(tagHelp));
            helpBtn.setOnClickListener(clickListener);

            Button noShowBtn = ButtonFactory.createNotShowButton(activity);
            noShowBtn.setTag(Integer.valueOf(tagNotShow));
            noShowBtn.setOnClickListener(clickListener);

            Button closeBtn = ButtonFactory.createInfoCloseButton(activity);
            closeBtn.setTag(Integer.valueOf(tagMenuOpen));
            closeBtn.setOnClickListener(clickListener);

            linearLayout.addView(noShowBtn);
            linearLayout.addView(helpBtn);
            linearLayout.addView(closeBtn);
            menuLayout.addView(linearLayout);
        } catch (Exception ex) {
        }
    }

    @SuppressLint("NewApi")
    private LinearLayout createExecuteLayout() {
        LinearLayout rootLayout = null;
        RelativeLayout layout = null;

        try {
            AdLogger.logVerbose("createExecuteView");
            rootLayout = createBaseLayout();

            layout = new RelativeLayout(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(layoutParams);

            int screenOrient = ScreenUtil.getScreenOrientation(activity);
            int amount = 0;

            if (ScreenUtil.isLandscapeOrientation(screenOrient)) {
                amount = adData.getImageArray().size();
            } else if (ScreenUtil.isPortraitOrientation(screenOrient)) {
                amount = adData.getImageLandArray().size();
            }

            imageViews = new ImageView[amount];
            bitmaps = new Bitmap[amount];
            imageNames = new String[amount];

            LinearLayout indicatorLayout = new LinearLayout(activity);
            indicatorLayout.setOrientation(LinearLayout.HORIZONTAL);
            indicatorLayout.setGravity(Gravity.CENTER);

            addIndicators(amount, -1, new IndicatorCallback() {
                @Override
                public void addIndicator(int position) {
                    RadioButton indicator = new RadioButton(activity);
                    indicator.setId(position + 5310);
                    indicatorGroup.addView(indicator);
                }
            });

            setupViewPager();

            int closeBtnSize = ScreenUtil.dipToPx(activity, 44);
            int margin = ScreenUtil.dipToPx(activity, 20);

            Bitmap closeBitmap = BitmapLoader.loadAssetBitmap("x_btn.png");
            ImageView closeImage = new ImageView(activity);
            closeImage.setImageBitmap(closeBitmap);

            if (amount > 1) {
                addIndicatorGroup(indicatorLayout, layout);
            }

            addCloseButton(closeBtnSize, margin, closeImage, layout);

            rootLayout.addView(layout);
            contentLayout = rootLayout;
        } catch (Exception ex) {
            activity.finish();
        }
        return contentLayout;
    }

    /**
     * Lets each layout style its own indicator button, while addIndicators runs the shared loop
     * and adds indicators only when there is more than one page.
     */
    interface IndicatorCallback {
        public void addIndicator(int position);
    }

    /**
     * Requires imageViews to be sized to amount already. For each image it creates a GifImageView
     * or a plain ImageView based on the file name, makes it fill its parent and stretch the
     * bitmap, and tags it tagImage so a tap launches the ad.
     */
    private void addIndicators(int amount, int padding, IndicatorCallback indicatorCallback) {
        indicatorGroup = new RadioGroup(activity);
        indicatorGroup.setOrientation(LinearLayout.HORIZONTAL);
        indicatorGroup.setGravity(Gravity.CENTER);
        if (padding > -1) {
            indicatorGroup.setPadding(0, 0, 0, padding);
        }
        indicatorGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // The pager listener checks the matching radio button and this listener moves the
                // pager. Checking an already-checked button and selecting the current page do not
                // fire again, so the two listeners settle instead of looping.
                viewPager.setCurrentItem(checkedId - 5310);
            }
        });

        // The list attachBannerImages shows for this orientation; amount is its size.
        ArrayList<String> images = ScreenUtil.isLandscapeOrientation(ScreenUtil.getScreenOrientation(activity)) ? adData.getImageArray() : adData.getImageLandArray();
        for (int i = 0; i < amount; i++) {
            // The type is fixed here by the file name; attachBannerImages later casts the same
            // slot to GifImageView for the same name, so both must use the same list.
            if (InterstitialAdHelper.isGifFile(images.get(i))) {
                imageViews[i] = new GifImageView(activity);
            } else {
                imageViews[i] = new ImageView(activity);
            }
            imageViews[i].setScaleType(ImageView.ScaleType.FIT_XY);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
            imageViews[i].setLayoutParams(params);
            imageViews[i].setTag(Integer.valueOf(tagImage));
            imageViews[i].setOnClickListener(clickListener);

            if (amount > 1) {
                indicatorCallback.addIndicator(i);
            }
        }
    }

    /**
     * The adapter pages through imageViews and bitmaps. On each page change the listener syncs the
     * indicator and, for a GIF page, reads the file named in imageNames into the view if it is not
     * loaded yet, so swiping back does not read the file again.
     */
    private void setupViewPager() {
        viewPager = new ViewPager(activity);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                ((RadioButton) indicatorGroup.getChildAt(position)).setChecked(true);
                if (imageViews[position] instanceof GifImageView) {
                    AdBitmapLoader bitmapLoader = new AdBitmapLoader(activity);
                    File imageFile = new File(bitmapLoader.getFilePath(imageNames[position]));
                    if (!((GifImageView) imageViews[position]).isGifLoaded()) {
                        ((GifImageView) imageViews[position]).setGifData(InterstitialAdHelper.readFileBytes(imageFile));
                    }
                }
            }

            @Override
            public void onPageScrollStateChanged(int position) {
            }

        });
        BannerPagerAdapter pagerAdapter = new BannerPagerAdapter(activity, imageViews, bitmaps);
        viewPager.setAdapter(pagerAdapter);
    }

    /**
     * Precondition: indicatorGroup must have at least one radio child, which the callers ensure by
     * calling it only when amount > 1. The group is placed along the bottom edge of the given
     * layout.
     */
    private void addIndicatorGroup(LinearLayout indicatorLayout, RelativeLayout layout) {
        ((RadioButton) indicatorGroup.getChildAt(0)).setChecked(true);
        indicatorLayout.addView(indicatorGroup, new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT));
        RelativeLayout.LayoutParams bottomLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(indicatorLayout, bottomLayoutParams);
    }

    /**
     * Pins a square closeBtnSize icon to the top-right of the given RelativeLayout with the margin
     * on its top and right sides. The icon is tagged tagCancel, so a tap broadcasts a cancel and
     * finishes.
     */
    private void addCloseButton(int closeBtnSize, int margin, ImageView closeImage, RelativeLayout layout) {
        RelativeLayout.LayoutParams closeBtnParams = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        closeBtnParams.width = closeBtnSize;
        closeBtnParams.height = closeBtnSize;
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeBtnParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        closeBtnParams.setMargins(0, margin, margin, 0);

        LinearLayout.LayoutParams closeInnerBtnParams = new LinearLayout.LayoutParams(closeBtnSize, closeBtnSize);
        closeImage.setLayoutParams(closeInnerBtnParams);
        closeImage.setTag(Integer.valueOf(tagCancel));
        closeImage.setOnClickListener(clickListener);

        LinearLayout closeLayout = new LinearLayout(activity);
        closeLayout.addView(closeImage, closeInnerBtnParams);

        layout.addView(closeLayout, closeBtnParams);
    }

    @SuppressLint("NewApi")
    private LinearLayout createShoppingLayout() {
        LinearLayout rootLayout = null;
        RelativeLayout layout = null;
        try {
            AdLogger.logVerbose("createShoppingView");
            rootLayout = createBaseLayout();

            layout = new RelativeLayout(activity);
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT, 1);
            layoutParams.setMargins(0, 0, 0, 0);
            layout.setLayoutParams(layoutParams);

            ShoppingView shoppingView = new ShoppingView(activity);
            layout.addView(shoppingView, layoutParams);

            LinearLayout shopHeader = createShoppingHeader();
            rootLayout.addView(shopHeader);
            rootLayout.addView(layout);
            contentLayout = rootLayout;
        } catch (Exception ex) {
            AdLogger.logException(ex);
            activity.finish();
        }
        return contentLayout;
    }

    /**
     * Three columns in one horizontal row: icon, title and close icon. The side columns share one
     * params object with weight 1 and the title has weight 11, so the title takes most of the
     * extra width.
     */
    private LinearLayout createShoppingHeader() {
        int headerPadding = ScreenUtil.dipToPx(activity, 5);
        int iconSize = ScreenUtil.dipToPx(activity, 44);
        int closeImageSize = ScreenUtil.dipToPx(activity, 30);

        LinearLayout headerLayout = new LinearLayout(activity);
        headerLayout.setBackgroundColor(Color.WHITE);
        headerLayout.setPadding(headerPadding, headerPadding, headerPadding, headerPadding);

        LinearLayout topLayout = new LinearLayout(activity);
        topLayout.setOrientation(LinearLayout.HORIZONTAL);

        LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        layoutParam.weight = 1;

        LinearLayout.LayoutParams centerLayoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
        centerLayoutParam.weight = 11;

        LinearLayout leftLayout = new LinearLayout(activity);
        leftLayout.setLayoutParams(layoutParam);
        leftLayout.setGravity(Gravity.CENTER);

        ImageView iconImg = new ImageView(activity);
        // Without an icon resource the image stays invisible but keeps a 1px by 44dp box, so the
        // header keeps the same height.
        if (imageResId > 0) {
            iconImg.setImageResource(imageResId);
            iconImg.setLayoutParams(new RelativeLayout.LayoutParams(iconSize, iconSize));
        } else {
            iconImg.setVisibility(View.INVISIBLE);
            iconImg.setLayoutParams(new RelativeLayout.LayoutParams(1, iconSize));
        }
        leftLayout.addView(iconImg);

        LinearLayout centerLayout = new LinearLayout(activity);
        centerLayout.setOrientation(LinearLayout.VERTICAL);
        centerLayout.setLayoutParams(centerLayoutParam);

        TextView titleView = new TextView(activity);
        titleView.setGravity(Gravity.CENTER_VERTICAL);
        titleView.setTextColor(Color.BLACK);
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setSingleLine(true);
        titleView.setText(title);
        centerLayout.addView(titleView, layoutParam);

        RelativeLayout.LayoutParams closeLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        closeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        closeLayoutParams.addRule(RelativeLayout.CENTER_VERTICAL);

        LinearLayout rightLayout = new LinearLayout(activity);
        rightLayout.setLayoutParams(layoutParam);
        rightLayout.setGravity(Gravity.CENTER);

        ImageView closeImgView = new ImageView(activity);
        Bitmap closeBitmap = BitmapLoader.loadAssetBitmap("x_btn.png");
        closeImgView.setImageBitmap(closeBitmap);
        RelativeLayout.LayoutParams closeImgParam = new RelativeLayout.LayoutParams(closeImageSize, closeImageSize);
        closeImgView.setLayoutParams(closeImgParam);
        // The header's close icon uses tagCancel, so it broadcasts a cancel and finishes like the
        // other close icons.
        closeImgView.setTag(Integer.valueOf(tagCancel));
        closeImgView.setOnClickListener(clickListener);
        rightLayout.addView(closeImgView);

        topLayout.addView(leftLayout);
        topLayout.addView(centerLayout);
        topLayout.addView(rightLayout);

        RelativeLayout.LayoutParams topLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        headerLayout.addView(topLayout, topLayoutParams);
        return headerLayout;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        AdLogger.logVerbose("onAttachedToWindow");
        if (viewType == 2
                || viewType == 88) {
            attachBannerImages();
        } else if (viewType == 6) {
            reportView();
        } else if (viewType == 5) {
            try {
                AdVideoDialog videoDialog = new AdVideoDialog(activity, "", adData, new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AdLogger.logVerbose("custom onDismiss");
                    }
                });
                videoDialog.setClickEnabled(true);
                // On dismiss, the dialog's status code is passed on as the close tag.
                // sendCloseBroadcast adds a selected item only for the confirm, image and cancel
                // tag values, so any other code yields a bare close broadcast.
                videoDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        AdVideoDialog videoDialog = (AdVideoDialog) dialog;
                        int rtnCode = videoDialog.getStatus();
                        AdLogger.logVerbose("onDismiss rtnCode = " + rtnCode);
                        sendCloseBroadcast(rtnCode);
                        activity.finish();
                    }
                });

                videoDialog.show();

                // Reported after show() so a dialog that fails to open is treated as a cancel by
                // the catch below, not counted as a view.
                reportView();
            } catch (Exception ex) {
                sendCloseBroadcast(tagCancel);
                activity.finish();
            }
        }
    }

    /**
     * Loads every image of the orientation's list into bitmaps and imageNames, and fills each
     * view: GIF bytes from the cached file, or the decoded bitmap. A single missing bitmap
     * finishes the activity without reporting a view. If the orientation matches neither branch,
     * the list stays null and the resulting exception also finishes.
     */
    private void attachBannerImages() {
        AdLogger.logVerbose("attachBannerImage");
        try {
            AdBitmapLoader bitmapLoader = new AdBitmapLoader(activity);
            int screenOrient = ScreenUtil.getScreenOrientation(activity);
            ArrayList<String> imageList = null;

            if (ScreenUtil.isLandscapeOrientation(screenOrient)) {
                imageList = adData.getImageArray();
            } else if (ScreenUtil.isPortraitOrientation(screenOrient)) {
                imageList = adData.getImageLandArray();
            }

            for (int i = 0; i < imageList.size(); i++) {
                bitmaps[i] = bitmapLoader.loadBitmap(imageList.get(i));
                imageNames[i] = imageList.get(i);
                if (bitmaps[i] == null) {
                    activity.finish();
                    return;
                }
                if (InterstitialAdHelper.isGifFile(imageList.get(i))) {
                    File imageFile = new File(bitmapLoader.getFilePath(imageList.get(i)));
                    if (!((GifImageView) imageViews[i]).isGifLoaded()) {
                        ((GifImageView) imageViews[i]).setGifData(InterstitialAdHelper.readFileBytes(imageFile));
                    }
                } else {
                    imageViews[i].setImageBitmap(bitmaps[i]);
                }
            }
        } catch (Exception ex) {
            AdLogger.logException(ex);
            activity.finish();
            return;
        }

        // Reached only when every image loaded, so a view is reported only for an ad that was
        // fully shown.
        reportView();
    }

    /**
     * Reports the impression and counts a view for frequency limits (not for web ads). With
     * autoLanding it also counts a click, sends a forced event, runs the ad action and broadcasts
     * a close with tagImage, without finishing the activity here. The last interstitial date is
     * saved either way, because a failure in the auto-landing block is swallowed.
     */
    private void reportView() {
        try {
            AdEventReporter.reportAdShow(activity, adData, "");
            if (viewType != 6) {
                AdEligibilityChecker.getInstance().incrementFrequency(activity, adData, "view");
            }

            try {
                if (autoLanding) {
                    if (viewType != 6) {
                        AdEligibilityChecker.getInstance().incrementFrequency(activity, adData, "click");
                    }
                    AdEventReporter.reportAdEventForced(activity, adData, "");
                    AdActionLauncher.runAdAction(activity, adData);
                    sendCloseBroadcast(tagImage);
                }
            } catch (Exception ex) {
            }

            AdRequestTimer.saveLastInterstitialDate(activity);
        } catch (Exception ex) {
            activity.finish();
        }
    }

    /**
     * Keeps a JSON object in storage that maps ad ids to the day they were hidden, adds or
     * overwrites this id, and writes the whole object back. For example a stored {"7":d1} plus id
     * 9 on day d2 becomes {"7":d1,"9":d2}. If the stored text cannot be parsed, the method starts
     * from an empty object and earlier entries are lost.
     */
    private void saveNotShowDate(String id, String strDate) {
        JSONObject jsonObj;
        jsonObj = new JSONObject();

        String saveId = StorageUtil.getString(activity, "notShowInterIds");
        if (!TextUtils.isEmpty(saveId)) {
            try {
                AdLogger.logDebug("notShow ids : " + saveId);
                jsonObj = new JSONObject(saveId);
            } catch (Exception ex) {
            }
        }

        try {
            jsonObj.put(id, strDate);
        } catch (Exception ex) {
        }
        StorageUtil.putString(activity, "notShowInterIds", jsonObj.toString());
    }

    /**
     * Acts only for web interstitials. Confirm broadcasts a success result; cancel tries to
     * replace the ad with the next one. Bridge calls arrive on a WebView background thread, so
     * anything that touches views is posted to the UI thread further down.
     */
    private void handleResult(int tag) {
        if (viewType != 6) {
            return;
        }

        try {
            Intent intent = new Intent();
            intent.setAction("action_external_web_ad");
            if (tag == tagConfirm) {
                intent.putExtra("result", true);
                intent.putExtra("reason", GarriDor.SUCCESS_SHOW_AD);
                activity.sendBroadcast(intent);
            } else if (tag == tagCancel) {
                loadNextAd(intent);
            }
        } catch (Exception ex) {
        }
    }

    /**
     * Asks the helper for the ad after the current one and maps its type into this view's
     * viewType. A DTO type of 3 becomes 6 (web), 5 stays 5 (video) and anything else becomes 2
     * (images); a next ad of type 3 therefore opens as a web interstitial. With no next ad, adData
     * becomes null, viewType keeps its old value and false is returned.
     */
    private boolean loadNextAdData() {
        boolean result = false;
        AdLogger.logDebug("before ad ID : " + adData.getId());
        adData = InterstitialAdHelper.getNextInterstitialAd(adData);
        if (adData != null) {
            AdLogger.logDebug("after ad ID : " + adData.getId());
            result = true;
            viewType = 2;
            if (adData.getViewType() == 3) {
                viewType = 6;
            } else if (adData.getViewType() == 5) {
                viewType = 5;
            }
            autoLanding = adData.getIsAutoLanding();
        }
        return result;
    }

    private void loadNextAd(final Intent intent) {
        try {
            boolean success = loadNextAdData();
            if (!success) { // Has no next ad
                // The empty request report uses view type 14 when the current ad is type 88 and 2
                // otherwise, with reason 1. The exception then reuses the catch below to broadcast
                // failure and finish.
                AdBasicDTO nullAdData = new AdBasicDTO();
                if (viewType == 88) {
                    nullAdData.setViewType(14);
                } else {
                    nullAdData.setViewType(2);
                }
                nullAdData.setReason(1);
                AdEventReporter.reportAdRequest(activity, nullAdData);
                throw new Exception("No Next Ad Exception");
            } else {
                // The swap touches views, so it is posted to the UI thread. Old views and bitmaps
                // are released first, the shared content layout is made visible again, and then
                // the next ad's layout is built.
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            releaseResources();
                            contentLayout.setVisibility(View.VISIBLE);
                            showNextView();
                        } catch (Exception ex) {
                            AdLogger.logException(ex);
                            sendFailResult(intent);
                        } catch (Error er) {
                            AdLogger.logException(er);
                            sendFailResult(intent);
                        }
                    }
                });
            }
        } catch (Exception ex) {
            AdLogger.logException(ex);
            sendFailResult(intent);
        }
    }

    /**
     * Expects the intent to already carry its action. It adds result false and reason 1,
     * broadcasts, and finishes the activity, so it ends every failure path that uses it.
     */
    private void sendFailResult(Intent intent) {
        intent.putExtra("result", false);
        intent.putExtra("reason", 1);
        activity.sendBroadcast(intent);
        activity.finish();
    }

    /**
     * A close broadcast always goes out. A key_selected_item extra is added only when needResult
     * is set and the tag is confirm (OK button), image (banner image) or cancel (cancel button).
     * Broadcast failures are ignored.
     */
    private void sendCloseBroadcast(int tag) {
        try {
            Intent closeIntent = new Intent();
            closeIntent.setAction("action_interstitial_close");

            if (needResult) {
                if (tag == tagConfirm) {
                    closeIntent.putExtra("key_selected_item", GarriDor.OKBUTTON);
                } else if (tag == tagImage) {
                    closeIntent.putExtra("key_selected_item", GarriDor.BANNERIMAGE);
                } else if (tag == tagCancel) {
                    closeIntent.putExtra("key_selected_item", GarriDor.CANCENBTN);
                }
            }

            activity.sendBroadcast(closeIntent);
        } catch (Exception ex) {
        }
    }

    /**
     * External web page: a 4dp horizontal progress bar above a WebView that fills the rest. A
     * store URL is not loaded at all; it is turned into a market intent and the activity finishes.
     */
    private LinearLayout attachWebView(String url) {
        AdLogger.logVerbose("attachWebView");
        webContainer = new LinearLayout(activity);
        try {
            int progressHeight = ScreenUtil.dipToPx(activity, 4);
            LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);

            progressBar = new ProgressBar(activity, null, android.R.attr.progressBarStyleHorizontal);
            progressBar.setMax(100);
            LinearLayout.LayoutParams pgParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, progressHeight);

            // The activity, not the application, so the page's popups and dialogs get its window.
            Context context = activity;
            if (context == null) {
                activity.finish();
                return null;
            }

            // Refuses to go back when the previous history entry has an empty URL. For example,
            // with history ["", page] at index 1 the previous URL is "", so back returns false
            // instead of showing a blank entry.
            webView = new WebView(context) {
                @Override
                public boolean canGoBack() {
                    WebBackForwardList history = webView.copyBackForwardList();
                    if (history.getCurrentIndex() > 0) {
                        int itemIndex = history.getCurrentIndex() - 1;
                        WebHistoryItem item = history.getItemAtIndex(itemIndex);
                        String strUrl = item.getUrl();
                        if (strUrl.compareTo("") == 0) {
                            return false;
                        }
                    }
                    return super.canGoBack();
                }
            };

            WebViewConfigurer.setupWebView(webView, new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    try {
                        return handleUrl(url);
                    } catch (Exception ex) {
                        activity.finish();
                    }
                    return false;
                }

                @Override
                public void onPageStarted(WebView view, String url, Bitmap favicon) {
                    super.onPageStarted(view, url, favicon);
                    progressBar.setVisibility(View.VISIBLE);
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    super.onPageFinished(view, url);
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onReceivedError(WebView view, int errorCode,
                                            String description, String failingUrl) {
                    super.onReceivedError(view, errorCode, description, failingUrl);
                    AdLogger.logError("error");
                    AdLogger.logDebug("failingUrl : " + failingUrl);
                    AdLogger.logDebug("error code : " + errorCode);
                    AdLogger.logDebug("description : " + description);
                }
            }, new WebChromeClient() {
                @Override
                public void onProgressChanged(WebView view, int newProgress) {
                    // The bar shows only for progress strictly between 0 and 100: 37 shows it,
                    // while 0 and 100 hide it.
                    if (newProgress < 100 && newProgress > 0) {
                        progressBar.setVisibility(View.VISIBLE);
                    } else {
                        progressBar.setVisibility(View.GONE);
                    }
                    progressBar.setProgress(newProgress);
                }
            });

            webView.requestFocus(View.FOCUS_DOWN);
            webView.setBackgroundColor(Color.WHITE);

            webContainer.setOrientation(LinearLayout.VERTICAL);
            webContainer.addView(progressBar, pgParam);
            webContainer.addView(webView, layoutParam);

            // The package name is everything after the first "id=": ".../details?id=com.foo.bar"
            // gives "com.foo.bar". The finally block finishes the activity whether or not the
            // store intent could be started.
            String packageSearchTag = "id=";
            if (url.startsWith("https://play.google.com/store/apps/")) {
                try {
                    int startPos = url.indexOf(packageSearchTag) + packageSearchTag.length();
                    String packageName = url.substring(startPos);
                    Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
                    activity.startActivity(myIntent);
                    AdLogger.logVerbose("call store URL:" + packageName);
                } catch (Exception ex) {
                } finally {
                    activity.finish();
                }
            } else {
                webView.loadUrl(url);
            }
        } catch (Exception ex) {
            AdLogger.logException(ex);
            activity.finish();
        }
        return webContainer;
    }

    private boolean handleUrl(String url) {
        Intent intent;
        AdLogger.logDebug("url : " + url);

        // Matches the host text anywhere in the lower-cased URL, not just as the host, and hands
        // the whole URL to an external viewer.
        if (url.toLowerCase(Locale.ENGLISH).contains("youtube.com")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
        } else if (url.startsWith("market:")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
            activity.finish();
        } else if (url.startsWith("https://play.google.com/store/apps")) {
            String packageSearchTag = "id=";
            int startPos = url.indexOf(packageSearchTag)
                    + packageSearchTag.length();
            String packageName = url.substring(startPos);
            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id="
                    + packageName));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
            activity.finish();
        } else if (url.startsWith("naversearchapp://")) {
            // The search-app URL is launched 800 ms later on the timer's own thread; the timer
            // cancels itself after that single run. A failure to start the activity is ignored.
            final Timer timer = new Timer();
            timer.schedule(new TimerTask() {
                public void run() {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setData(Uri.parse(url));
                    intent.putExtra("com.android.browser.application_id", activity.getPackageName());
                    try {
                        SystemUtil.setNewTaskFlags(intent);
                        activity.startActivity(intent);
                    } catch (Exception e) {
                    }
                    timer.cancel();
                }
            }, 800);
        } else if (url.startsWith("tstore://")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
            activity.finish();
        } else if (url.startsWith("http://tsto.re/")) {
            String packageSearchTag = "http://tsto.re/";
            int startPos = url.indexOf(packageSearchTag)
                    + packageSearchTag.length();
            String packageId = url.substring(startPos);
            AdActionLauncher.openTstoreByPid(activity, packageId);
            activity.finish();
        } else if (url.startsWith("http://m.tstore.co.kr/")) {
            // Takes exactly ten characters after "param=" and opens the store only if they parse
            // as an int: "param=0000123456&x" yields "0000123456". Non-numeric text is ignored and
            // the ad stays open. Fewer than ten characters make substring throw, and the caller's
            // catch finishes the activity.
            String packageSearchTag = "param=";

            if (url.indexOf(packageSearchTag) >= 0) {
                int startPos = url.indexOf(packageSearchTag)
                        + packageSearchTag.length();
                String packageId = url.substring(startPos, startPos + 10);
                try {
                    Integer.parseInt(packageId);
                    AdActionLauncher.openTstoreByPid(activity, packageId);
                    activity.finish();
                } catch (Exception ex) {
                }

            }
        } else if (url.startsWith("tel:")) {
            // ACTION_DIAL only fills in the dialer; it does not place the call.
            intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
        } else if (url.contains("http://tstore.co.kr/userpoc/mp.jsp")) {
            intent = new Intent(Intent.ACTION_VIEW,
                    Uri.parse(url));
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
        } else if (url.startsWith("intent://")) {
            // Parses the intent URI, adds the BROWSABLE category and clears the explicit component
            // and selector, so the target is resolved through intent filters. If starting it
            // fails, the code tries a market link for the intent's package, then the web store
            // page. If parsing itself fails, parsedIntent stays null and nothing is opened.
            Intent parsedIntent = null;
            try {
                parsedIntent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                parsedIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                parsedIntent.setComponent(null);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                    parsedIntent.setSelector(null);
                }
                SystemUtil.setNewTaskFlags(parsedIntent);
                activity.startActivity(parsedIntent);
            } catch (Throwable t) {
                if (parsedIntent != null) {
                    try {
                        Intent marketIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("market://details?id="
                                        + parsedIntent.getPackage()));
                        SystemUtil.setNewTaskFlags(marketIntent);
                        activity.startActivity(marketIntent);
                    } catch (ActivityNotFoundException e) {
                        Intent webIntent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse("http://play.google.com/store/apps/details?id="
                                        + parsedIntent.getPackage()));
                        SystemUtil.setNewTaskFlags(webIntent);
                        activity.startActivity(webIntent);
                    }
                }
            }
        }else if (url.startsWith("http://www.adsdk.example") || url.indexOf("adsdk") >= 0) {
            webView.loadUrl(url);
        } else if (url.startsWith("http://") || url.startsWith("https://")) {
            AdActionLauncher.openBrowserForUrl(activity, url);
            activity.finish();
        } else {
            // Any remaining scheme is offered to other apps as a browsable VIEW intent. If no app
            // handles it, the exception reaches the caller's catch and the activity finishes.
            intent = new Intent(Intent.ACTION_VIEW);
            intent.setData(Uri.parse(url));
            intent.addCategory(Intent.CATEGORY_BROWSABLE);
            intent.putExtra("com.android.browser.application_id", activity.getPackageName());
            SystemUtil.setNewTaskFlags(intent);
            activity.startActivity(intent);
            activity.finish();
        }
        return true;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        AdLogger.logVerbose("onDetachedFromWindow");
        releaseResources();
    }

    /**
     * Can run more than once: from loadNextAd, from detaching and from close(). Bitmap slots are
     * set to null after recycling, so a later pass skips them, and all exceptions are swallowed so
     * cleanup never throws.
     */
    protected void releaseResources() {
        try {
            // A web ad cancelled for a next ad has already switched viewType, so its web view counts too.
            if (viewType == 1
                    || viewType == 6 || webView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (closeImage != null) {
                            closeImage.setVisibility(View.GONE);
                        }
                    }
                });

                // Clearing history and cache and loading a blank page before destroy() stops the
                // old page's content from lingering. Blank loading needs API 18; older devices
                // fall back to clearView.
                if (webView != null) {
                    webView.clearHistory();
                    webView.clearCache(true);
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                            webView.loadUrl("about:blank");
                        } else {
                            webView.clearView();
                        }
                    } catch (Exception ex) {
                    }

                    webView.destroy();
                }

                if (webContainer != null) {
                    webContainer.removeAllViews();
                    webView.removeAllViews();
                    webView.destroy();
                }
            }

            // The null check sits in the loop condition, so a layout that never sized the arrays
            // skips the loop entirely.
            for (int i = 0; imageViews != null && i < imageViews.length; i++) {
                try {
                    if (imageViews[i] instanceof GifImageView) {
                        ((GifImageView) imageViews[i]).release();
                    }
                } catch (Exception ex) {
                    AdLogger.logException(ex);
                }
                // The drawable is detached before recycle so the view never draws a recycled
                // bitmap.
                imageViews[i].setImageDrawable(null);
                if (bitmaps[i] != null) bitmaps[i].recycle();
                bitmaps[i] = null;
            }

            // adWebView is torn down through a UI-thread post because this method can be reached
            // from threads other than the UI thread.
            if (adWebView != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adWebView.clearHistory();
                        adWebView.clearCache(true);
                        try {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR2) {
                                adWebView.loadUrl("about:blank");
                            } else {
                                adWebView.clearView();
                            }
                        } catch (Exception ex) {
                        }

                        adWebView.destroy();
                    }
                });
            }

            // Empties the shared root; loadNextAd makes it visible again and showNextView fills
            // the outer container with the next layout.
            if (contentLayout != null) {
                contentLayout.removeAllViews();
            }
        } catch (Exception ex) {
        }
    }

    @Override
    public void close() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                try {
                    sendCloseBroadcast(tagCancel);
                    releaseResources();
                    activity.finish();
                } catch (Exception ex) {
                }
            }
        });
    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        AdLogger.logDebug("visibility : " + visibility);
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            activity.finish();
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        AdLogger.logDebug("visibility : " + visibility);
        if (visibility == View.INVISIBLE || visibility == View.GONE) {
            activity.finish();
        }
    }

    /**
     * Posts to the UI thread because it is called from bridge methods, which run on a WebView
     * background thread.
     */
    private void showWebLayout() {
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                contentLayout.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Methods the ad page calls through the "GarriDor" JavaScript object. show() reveals the
     * hidden layout, reports the view and broadcasts success; cancel() moves on to the next ad or
     * fails; close() broadcasts a close with the confirm tag and finishes.
     */
    public class GarriDorBridge {
        @JavascriptInterface
        public void show() {
            AdLogger.logVerbose("show");
            showWebLayout();
            reportView();
            handleResult(tagConfirm);
        }

        @JavascriptInterface
        public void cancel() {
            AdLogger.logVerbose("cancel");
            handleResult(tagCancel);
        }

        @JavascriptInterface
        public void close() {
            AdLogger.logVerbose("close");
            sendCloseBroadcast(tagConfirm);
            activity.finish();
        }
    }

    public class LegacyGarriDorBridge {
    }
}
