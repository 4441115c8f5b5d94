/*
 * Shows an exit-time ad dialog. The two public show methods run one shared pipeline: it checks the
 * request, loads the exit ad data, drops unavailable and hidden ads, picks one ad and displays it
 * as either a plain dialog or a dialog with buttons. Outcomes reach the caller through
 * onResultExitDialog, either at once or, once a dialog is up, later from its dismiss and button
 * callbacks. The static isShowing flag blocks overlapping requests; it is set before loading and
 * cleared on failure paths, on dismiss and when a button ends the flow.
 */
package com.co.garridor.sdk.exit;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.DialogInterface.OnDismissListener;
import android.os.Build;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;
import android.widget.LinearLayout;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.api.GarriDor.GarriDorDialogListener;
import com.co.garridor.sdk.api.GarriDor.GarriDorListener;
import com.co.garridor.sdk.exit.model.ExitAdData;
import com.co.garridor.sdk.exit.view.ExitAdLayout;
import com.co.garridor.sdk.exit.view.ExitDialog;
import com.co.garridor.sdk.interstitial.InterstitialAdHelper;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.InterstitialLoader;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ScreenUtil;

import java.util.ArrayList;

public class ExitAdManager {
	/**
	 * True from the moment showExitInternal passes its checks until a dismiss or failure path
	 * resets it; while it is true, canShowExitDialog refuses every new request.
	 */
	public static boolean isShowing = false;
	/**
	 * Replaced on each pass that gets past filtering, holding every remaining candidate rather
	 * than only the ad that is finally selected.
	 */
	public static ArrayList<AdBasicDTO> adList;
	/**
	 * Created when the class is initialized, so its runnables run on the looper of the thread that
	 * first touched this class.
	 */
	private static Handler handler = new Handler();
	private static InterstitialLoader exitDataProvider;
	
	/**
	 * Default-theme entry point: passes theme -1, which canShowExitDialog does not validate and
	 * resolveDialogTheme maps to a platform default. Any Exception or Error is logged and reported
	 * as result 1 with reason 1, so the caller is still notified.
	 */
	public static void showExitDialog(Activity activity, final GarriDorListener callbackListener, final GarriDorDialogListener dialogListener, final OnDismissListener dismissListener) {
		try {
			showExitInternal(activity, callbackListener, dialogListener, dismissListener, -1);
		} catch (Exception e) {
			AdLogger.logException(e);
			isShowing = false;
			finishWithResult(activity, 1, 1, callbackListener);
		} catch (Error e) {
			AdLogger.logException(e);
			isShowing = false;
			finishWithResult(activity, 1, 1, callbackListener);
		} 
	}
	
	/** View로 끌어오기 */
	public static LinearLayout createExitView(final Activity activity, final GarriDorListener callbackListener) {				
		return new ExitAdLayout(activity, callbackListener);
	}
	
	/** 레이아웃에 맞춰 다이얼로그타입으로 출력하고, 클릭시 url띄움 */
	public static void showExitDialogWithTheme(final Activity activity, int theme, final GarriDorListener callbackListener, final GarriDorDialogListener dialogListener, final OnDismissListener dismissListener) {
		// Same pipeline with a caller-chosen theme; its catch blocks leave clearing isShowing to
		// finishWithResult.
		try {
			showExitInternal(activity, callbackListener, dialogListener, dismissListener, theme);
		} catch (Exception e) {
			AdLogger.logException(e);
			finishWithResult(activity, 1, 1, callbackListener);
		} catch (Error e) {
			AdLogger.logException(e);
			finishWithResult(activity, 1, 1, callbackListener);
		} 
	}
	
	/** 종료하기 활성화 여부를 체크한다. */
	private static boolean canShowExitDialog(Activity activity, int theme) {
		// Starts from the guard flag so that a second call fails while a dialog is up; the later
		// checks can only turn the result false, never back to true.
		boolean isOk = !isShowing;
		
		// The parameter is already typed Activity, so this check rejects only null.
		if (!(activity instanceof Activity)) {
			Log.e("GarriDor", "다이얼로그는 액티비티에서만 실행됩니다.");
			isOk = false;
		}
		
		// Only positive theme ids are validated, so -1 skips both checks. Example:
		// Theme_Material_Dialog on an API 19 device fails the version check and the request is
		// refused.
		if (theme > 0) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
				Log.e("GarriDor", "showExitDialogForMaterial() 메서드는 lollipop 이상에서만 지원됩니다.");
				isOk = false;
			}

			if(theme != android.R.style.Theme_Material_Dialog && theme != android.R.style.Theme_Material_Light_Dialog) {
				Log.e("GarriDor", "테마는 Theme_Material_Dialog / Theme_Material_Light_Dialog 만 지원됩니다.");
				isOk = false;
			}
		}
		
		return isOk;
	}
	
	/**
	 * Ends a request that shows nothing: it clears the guard, reports the reason as a request
	 * event, and passes false with the result code to the listener when one is given.
	 */
	private static void finishWithResult(Context context, int result, int reason, GarriDorListener listener) {
		isShowing = false;
		
		reportExitReason(context, reason);
		
		if (listener != null) {
			listener.onResultExitDialog(false, result);
		}
	}
	
	private static void reportExitReason(Context context, int reason) {
		AdBasicDTO info = new AdBasicDTO();
		info.setViewType(3);
		info.setReason(reason);
		
		AdEventReporter.reportAdRequest(context, info);		
	}

	/** 다이얼로그가 직접 결과를 처리하는 경우(4)를 제외하고 결과를 전달한다. */
	private static void notifyResult(GarriDorListener callbackListener, int result) {
		// Result 4 means a dialog is on screen and its own callbacks report later, so nothing is
		// sent now. Any other code is forwarded, with true only for GarriDor.SUCCESS_SHOW_AD.
		if (result != 4) {
			callbackListener.onResultExitDialog(result == GarriDor.SUCCESS_SHOW_AD, result);
		}
	}
	
	private static void showExitInternal(final Activity activity, final GarriDorListener callbackListener, final GarriDorDialogListener dialogListener, final OnDismissListener dismissListener, final int theme) {
		// A refused request returns without notifying the listener and without touching isShowing.
		if (!canShowExitDialog(activity, theme)) {
			return;
		}
        // Set before loading, so any call that arrives during loading is refused.
        isShowing = true;

		// A new loader each call, so the exit items initialize stored last are read.
		exitDataProvider = new InterstitialLoader(activity);

        ExitAdData model = exitDataProvider.getExitDialogInfo();
		// The ads are cloned, so the filtering below removes entries from a copy and not from the
		// model's own list.
		ArrayList<AdBasicDTO> ads = (ArrayList<AdBasicDTO>) model.getAds().clone();
		
		if (model == null || ads == null || ads.isEmpty()) {
			AdLogger.logError("model data is null or 0");
			// Reason 1 marks a request with no ad data; reason 2 below marks ads that were present
			// but filtered out.
			finishWithResult(activity, GarriDor.NOT_EXIST_AD_INFO, 1, callbackListener);
			return;
		}
		
		// Runs on the unfiltered copy, before filterValidAds and removeHiddenAds; a true answer
		// ends the request with ALL_APPS_INSTALLED and reason 2.
		if (InterstitialAdHelper.isAllAdsUnavailable(activity, ads)) {
			finishWithResult(activity, GarriDor.ALL_APPS_INSTALLED, 2, callbackListener);
			return;
		}
		
		// The emptiness check below reads the same list these helpers receive, so whatever they
		// remove counts against it.
		InterstitialAdHelper.filterValidAds(activity, ads);
		InterstitialAdHelper.removeHiddenAds(activity, "notShowExitIds", ads);
		
		if (ads.isEmpty()) {
			finishWithResult(activity, GarriDor.NOT_EXIST_AD_INFO, 2, callbackListener);
			return;
		}
		
		adList = new ArrayList<AdBasicDTO>();
		adList = (ArrayList<AdBasicDTO>) ads.clone();
		
		// selectAd gets the filtered list and the model's index; a null pick ends the request with
		// NOT_EXIST_AD_INFO and reason 1.
		AdBasicDTO info = InterstitialAdHelper.selectAd(activity, ads, model.getIndex());
		
		if (info != null) {
			// showAdByType returns 4 when a dialog is up and 1 on failure, and notifyResult acts
			// on that code.
			notifyResult(callbackListener, showAdByType(activity, info, callbackListener, dialogListener, dismissListener, theme));
		} else {
			finishWithResult(activity, GarriDor.NOT_EXIST_AD_INFO, 1, callbackListener);
		}
	}
	
	/**
	 * Shows a follow-up ad for the button callback by posting to handler, so the dialog is built
	 * on the handler's thread after the current callback returns. Failures clear isShowing and
	 * report false with result 1; a displayed dialog reports through its own callbacks.
	 */
	private static void showAdOnUiThread(final Activity activity, final AdBasicDTO info, final GarriDorDialogListener dialogListener, 
			final DialogInterface.OnDismissListener dismissListener, final GarriDorListener callbackListener, final int theme) {
		handler.post(new Runnable() {	
			@Override
			public void run() {
				try {
					int result = showAdByType(activity, info, callbackListener, dialogListener, dismissListener, theme);
					notifyResult(callbackListener, result);					
				} catch (Exception e) {
					AdLogger.logException(e);
					ExitAdManager.isShowing = false;
					callbackListener.onResultExitDialog(false, 1);
				} catch (Error e) {
					AdLogger.logException(e);
					ExitAdManager.isShowing = false;
					callbackListener.onResultExitDialog(false, 1);
				}
			}
		});
	}	
	
	private static int showAdByType(final Activity activity, final AdBasicDTO info, final GarriDorListener callbackListener, final GarriDorDialogListener dialogListener, final OnDismissListener dismissListener, int theme) {
		AdLogger.logDebug("info.getId() = " + info.getId());
		
		// View type 3 gets the button dialog, built with view type 2; every other type gets the
		// plain dialog with view type 1.
		if (info.getViewType() == 3) {
			return showAdDialogWithButtons(activity, info, 2, dialogListener, dismissListener, callbackListener, theme);
		} else {
			return showDialogAd(activity, info, 1, dialogListener, dismissListener, callbackListener, theme);
		}
	}
	
	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	private static ExitDialog createExitDialog(Activity activity, AdBasicDTO info, int viewType, int theme) {
		// Captured here, before applyScreenOrientation runs in the show methods, and passed to the
		// dialog.
		int requestedOrientation = activity.getRequestedOrientation();
		int currOrientation = ScreenUtil.getScreenOrientation(activity);

		int newTheme = resolveDialogTheme(activity, currOrientation, theme);
		final ExitDialog dialog = new ExitDialog(activity, info, viewType, newTheme, requestedOrientation);

		if (ScreenUtil.isLandscapeOrientation(currOrientation)) {
			dialog.setTitle("종료 하시겠습니까?");
		}

		return dialog;
	}

	/**
	 * From Lollipop on, the caller's theme is kept and -1 becomes Theme_Material_Dialog. Below
	 * Lollipop the caller's theme is ignored and orientation decides: Holo dialog themes in
	 * landscape (dark for one fixed package name, light otherwise), a translucent no-title theme
	 * in portrait, and a light no-title theme otherwise. Before Honeycomb, landscape gets
	 * Theme_Dialog and everything else gets Theme_Light_NoTitleBar.
	 */
	private static int resolveDialogTheme(Activity activity, int currOrientation, int theme) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			theme = theme < 0 ? android.R.style.Theme_Material_Dialog : theme;
		} else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			if (ScreenUtil.isLandscapeOrientation(currOrientation)) {
				String packageName = activity.getPackageName();
				if (packageName.equals("com.example.darkthemeapp")) {
					theme = android.R.style.Theme_Holo_Dialog;
				} else {		
					theme = android.R.style.Theme_Holo_Light_Dialog;
				}
			} else if (ScreenUtil.isPortraitOrientation(currOrientation)) {
				theme = android.R.style.Theme_Translucent_NoTitleBar;
			} else {
				theme = android.R.style.Theme_Light_NoTitleBar;
			}
		 } else {
			if (ScreenUtil.isLandscapeOrientation(currOrientation)) {
				theme = android.R.style.Theme_Dialog;
			} else {
				ScreenUtil.isPortraitOrientation(currOrientation);
				theme = android.R.style.Theme_Light_NoTitleBar;
			}
		}

		return theme;
	}
	
	private static int showDialogAd(final Activity activity, AdBasicDTO info, final int viewType, final GarriDorDialogListener dialogListener, final DialogInterface.OnDismissListener dismissListener, final GarriDorListener callbackListener, int theme) {
		// If the ad image can't be loaded, returns 1 with isShowing cleared, and notifyResult then
		// reports failure.
		if (!InterstitialAdHelper.checkImageLoadable(activity, info)) {
			isShowing = false;
			return 1;
		}
				
		try {
			ExitDialog dialog = createExitDialog(activity, info, viewType, theme);
			dialog.setDialogListener(dialogListener);
			// Wrapping the caller's listener clears isShowing on each dismissal before the event
			// is forwarded.
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
				@Override
				public void onDismiss(DialogInterface dialog) {
					isShowing = false;
					dismissListener.onDismiss(dialog);
				}
			});
			
			if (!activity.isFinishing()) { //show함수 살상방지
				dialog.show();
				// Sizing comes after show(), once the dialog window exists with attributes to
				// copy.
				adjustDialogLayout(activity, dialog);
				// Returning 4 keeps notifyResult silent; from here on, the dialog's listeners
				// report.
				return 4;
			} else {
				isShowing = false;
				return 1;
			}
		} catch (Exception e) {
			AdLogger.logException(e);
			isShowing = false;
			return 1;
		} catch (Error e) {
			AdLogger.logException(e);
			isShowing = false;
			return 1;
		}
	}
	
	/**
	 * Copies the window's current attributes, then shrinks one dimension: in landscape the width
	 * becomes screen width minus 20dp, in portrait the height becomes screen height minus 50dp,
	 * and any other orientation keeps the defaults. Example: a 1920px-wide landscape screen where
	 * dipToPx gives 60 for 20dp yields a width of 1860px.
	 */
	private static void adjustDialogLayout(Activity activity, ExitDialog dialog) {
		boolean isPortrait = ScreenUtil.isNaturalPortrait(activity);
		// Read before applyScreenOrientation, so sizing follows the orientation in effect when the
		// dialog opened.
		int currOrientation = ScreenUtil.getScreenOrientation(activity);
		
		ScreenUtil.applyScreenOrientation(activity, isPortrait);
		
		WindowManager.LayoutParams lParam = new WindowManager.LayoutParams();
		lParam.copyFrom(dialog.getWindow().getAttributes());

		if (ScreenUtil.isLandscapeOrientation(currOrientation)) {
			lParam.width = ScreenUtil.getScreenWidth(activity) - ScreenUtil.dipToPx(activity, 20);
		} else if (ScreenUtil.isPortraitOrientation(currOrientation)) {
			lParam.height = ScreenUtil.getScreenHeight(activity) - ScreenUtil.dipToPx(activity, 50);
		}
		dialog.getWindow().setAttributes(lParam);
	}

	/**
	 * Builds the button dialog, hooks its dismiss and button callbacks, then shows and at once
	 * hides it so its window can be sized; it becomes visible only when the button callback
	 * receives type 100. Returns 4 after sizing and 1 if the activity is finishing or an Exception
	 * is thrown; an Error is not caught here and reaches the caller's handler.
	 */
	private static int showAdDialogWithButtons(final Activity activity, final AdBasicDTO info, final int viewType, final GarriDorDialogListener dialogListener, final DialogInterface.OnDismissListener dismissListener, final GarriDorListener callbackListener, final int theme) {
		try {
			final ExitDialog dialog = createExitDialog(activity, info, viewType, theme);

			boolean isPortrait = ScreenUtil.isNaturalPortrait(activity);
			int currOrientation = ScreenUtil.getScreenOrientation(activity);		
			
			dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {	
				@Override
				public void onDismiss(DialogInterface dialogInterface) {
					isShowing = false;
					dismissListener.onDismiss(dialogInterface);
				}
			});
			
			//onDismissSelectedButton메소드로 후킹
			dialog.setDialogListener(new ExitDialogListener() {
				@Override
				public void onDismissSelectedButton(int type) {
					// Type 100 reveals the hidden dialog on the handler thread and reports
					// success; type 101 moves to the next exit ad, or reports NOT_EXIST_AD_INFO
					// with reason 1 when there is none; any other type clears the guard and goes
					// to the caller's dialog listener.
					switch (type) {
					case 100:
						handler.post(new Runnable() {
							public void run() {
								try {
									if (!activity.isFinishing()){
										dialog.show();
									}
								} catch (Exception e) {
									AdLogger.logException(e);
								}
							}
						});
						
						// Sent without waiting for the posted show() to run.
						callbackListener.onResultExitDialog(true, GarriDor.SUCCESS_SHOW_AD);
						
						break;
					case 101:
						AdBasicDTO nextInfo = InterstitialAdHelper.getNextExitAd(info);
						
						if (nextInfo != null) {
							showAdOnUiThread(activity, nextInfo, dialogListener, dismissListener, callbackListener, theme);
						} else {
							isShowing = false;

							reportExitReason(activity, 1);
							
							callbackListener.onResultExitDialog(false, GarriDor.NOT_EXIST_AD_INFO);
						}
						break;
					default:
						ExitAdManager.isShowing = false;
						dialogListener.onDismissSelectedButton(type);
						
						
					break;
					}
				}		
			});

			if (!activity.isFinishing()) {
				// show() followed by hide() creates the window, so its attributes can be copied
				// and resized below while the dialog stays invisible.
				dialog.show();
				dialog.hide();
			} else {
				isShowing = false;
				return 1;
			}

			ScreenUtil.applyScreenOrientation(activity, isPortrait); 		

			WindowManager.LayoutParams lParam = new WindowManager.LayoutParams();
			lParam.copyFrom(dialog.getWindow().getAttributes());

			int screenHeight = ScreenUtil.getScreenHeight(activity);

			if (ScreenUtil.isLandscapeOrientation(currOrientation)) {
				// Landscape uses a 9:16 portrait box sized from the screen height. Example: a
				// height of 1080px with 20dp as 60px gives size 1020 and width (int)(1020 ×
				// 0.5625) = 573.
				float ratio = 9f / 16f;

				int size = screenHeight - ScreenUtil.dipToPx(activity, 20);
				lParam.width = (int) (size * ratio);
				lParam.height = size;
			} else if (ScreenUtil.isPortraitOrientation(currOrientation)) {
				lParam.height = ScreenUtil.getScreenHeight(activity) - ScreenUtil.dipToPx(activity, 50);
			}
			dialog.getWindow().setAttributes(lParam);
			return 4;
		} catch (Exception e) {
			AdLogger.logException(e);
			isShowing = false;
			return 1;
		} 
	}
	
	/**
	 * Abstract type for the listener installed in showAdDialogWithButtons; it adds no members to
	 * GarriDorDialogListener.
	 */
	public abstract static class ExitDialogListener implements GarriDorDialogListener {
	}
}
