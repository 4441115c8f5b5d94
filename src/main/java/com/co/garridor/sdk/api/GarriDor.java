/*
 * Static entry point of the SDK that forwards most public calls to a manager class: interstitial
 * requests go to InterstitialAdManager, and exit dialogs and views go to ExitAdManager. Banners
 * are built here as views or started as GarriDorActivity. initialize sets up logging and starts
 * InterstitialAdManager only once the advertising id lookup calls back. The integer constants are
 * result and button codes used with the listener interfaces declared below.
 */
package com.co.garridor.sdk.api;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.banner.view.ShoppingView;
import com.co.garridor.sdk.exit.ExitAdManager;
import com.co.garridor.sdk.interstitial.InterstitialAdManager;
import com.co.garridor.sdk.util.AdIdHelper;
import com.co.garridor.sdk.util.AdLogger;

public class GarriDor {

	/**
	 * Result and button codes reuse the same numbers; for example, NOT_PASS_SHOW_TIME and
	 * APPEXITBTN are both 2. A code can therefore only be read together with the callback that
	 * delivered it.
	 */
	public static final int WAIT_FOR_EXTERNAL_WEB_AD = 4;
	public static final int ERROR = 98;
	public static final int SUCCESS_SHOW_AD = 99;
	public static final int NOT_EXIST_AD_INFO = 1;
	public static final int NOT_PASS_SHOW_TIME = 2;
	public static final int APPEXITBTN = 2;
	public static final int OKBUTTON = 1;
	public static final int CANCENBTN = 4;
	public static final int BANNERIMAGE = 3;
	public static final int ALL_APPS_INSTALLED = 3;

	public static final int INTERSTITIAL_REQ_CODE = 216611272;
	public static final String INTERSTITIAL_RESULT_DATA = "interstitial_result_data";

	public static boolean isFail;
	/**
	 * Stays 0 unless the two-argument initialize was called.
	 */
	private static int appKey;

	public static void initialize(final Context context) {

		// Only the application context is passed on, so the caller's Activity itself is handed to
		// neither the logger nor the ad manager.
		final Context appContext = context.getApplicationContext();
		AdLogger.initLogging(appContext);

		AdLogger.logError("GarriDor - initialize");

		isFail = false;

		// InterstitialAdManager.init runs inside the callback, so interstitial setup waits until
		// the advertising id lookup reports back. The fetched id itself is not passed on here.
		AdIdHelper.getAdId(appContext, new AdIdHelper.AdIdCallback() {

			@Override
			public void onAdIdFetched(String advertisingId) {
				InterstitialAdManager.init(appContext);
			}
		});
	}

	public static void initialize(final Context context, int key) {
		// The key is stored before delegating, so it is already readable through getAppKey during
		// initialization.
		appKey = key;
		initialize(context);
	}

	public static int getAppKey() {
		return appKey;
	}

	/*
	 * 메인배너광고
	 */
	public static RelativeLayout getShoppingView(final Context context) {
		AdLogger.logError("GarriDor - getShoppingView");

		// The empty container is returned at once. The ShoppingView is created and added later on
		// the main thread, even when this is called from the main thread, because post only queues
		// the work.
		final RelativeLayout layout = new RelativeLayout(context);

		Handler handler = new Handler(Looper.getMainLooper());
		handler.post(new Runnable() {
			public void run() {
				ShoppingView shopping = new ShoppingView(context);
				layout.addView(shopping);
			}
		});
		return layout;
	}

	/*
	 * 전체화면배너광고
	 */
	public static void showShoppingActivity(Context context, int imageResId,
			String moreText) {
		AdLogger.logError("GarriDor - showShoppingActivity");

		try {
			// Options are packed into one Bundle under the extra "adata": view type 80, the image
			// resource id, and the text under "title".
			Bundle data = new Bundle();
			Intent i = new Intent(context, GarriDorActivity.class);
			data.putInt("viewtype", 80);
			data.putInt("resId", imageResId);
			data.putString("title", moreText);

			i.putExtra("adata", data);

			// Starting an activity from a non-Activity context needs FLAG_ACTIVITY_NEW_TASK.
			if (!(context instanceof Activity)) {
				i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			}
			context.startActivity(i);

		} catch (Exception e) {
			// Any failure is only logged; the caller gets no error.
			AdLogger.logException(e);
		}

	}

	public static void getInterstitialAd(Context context, GetInterstitialListener listener) {
		InterstitialAdManager.getInterstitial(context, listener);
	}

	public static void showInterstitialAd(Context context, GarriDorListener listener) {
		AdLogger.logError("GarriDor - showInterstitialAd");
		InterstitialAdManager.requestAd(context, listener);
	}

	public static void showInterstitialAdForResult(  Context context, GarriDorListener adListener) {
		AdLogger.logDebug("GarriDor showInterstitialAdForResult");
		InterstitialAdManager.requestAdWithResult(context, adListener);

	}

	public static void showExitDialog(Activity activity, GarriDorListener checkCallback, GarriDorDialogListener selectedCallback, DialogInterface.OnDismissListener dismissListener) {
		AdLogger.logDebug("GarriDor showExitDialog");
		ExitAdManager.showExitDialog(activity, checkCallback, selectedCallback, dismissListener);
	}

	public static void showExitDialogForMaterial(Activity activity, int theme, GarriDorListener checkCallback, GarriDorDialogListener selectedCallback, DialogInterface.OnDismissListener dismissListener) {
		AdLogger.logError("GarriDor - showExitDialogForMaterial");
		ExitAdManager.showExitDialogWithTheme(activity, theme, checkCallback, selectedCallback, dismissListener);
	}

	public static String getSDKVersion() {
		return "12";
	}

	public interface GarriDorListener {
		public void onResultExitDialog(boolean result, int what);

		public void onResultInterstitial(boolean result, int what);

		public void onInterstitialClose(int what);
	}

	public interface GetInterstitialListener {
		public void onResult(boolean result, int what, InterstitialAdInfo item);
	}
	
	public interface GarriDorDialogListener {
		public void onDismissSelectedButton(int what);
	}

	public static LinearLayout getExitAdView(Activity activity,
			GarriDorListener checkCallback) {
		return ExitAdManager.createExitView(activity, checkCallback);
	}
}
