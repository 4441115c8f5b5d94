package com.co.garridor.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Point;
import android.hardware.display.DisplayManager;
import android.os.Build;
import android.os.PowerManager;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.Display;
import android.view.Surface;
import android.view.WindowManager;

/**
 * Static helpers that read the default display's rotation and size and set an activity's requested
 * orientation from them.
 */
public class ScreenUtil {

	/**
	 * dip 값을 pixel 값으로 변환시켜준다.
	 * 
	 * @param context
	 * @param dip - 변환을 원하는 dip 값
	 * @return
	 */
	public static int dipToPx(Context context, int dip) {
		// applyDimension returns a float and the cast truncates, so 1 dip at density 1.5 gives 1
		// px, not 2.
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * dip 값을 pixel 값으로 변환시켜준다.
	 * 
	 * @param context
	 * @param dip - 변환을 원하는 dip 값
	 * @return
	 */
	public static int dipToPx(Context context, float dip) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip, context.getResources().getDisplayMetrics());
	}

	/**
	 * 디바이스 각도와 화면 크기로 기기의 기본 방향이 세로모드인지 체크
	 * @param context
	 * @return 
	 * true : 기본 방향이 세로모드
	 * false : 기본 방향이 가로모드
	 */
	public static boolean isNaturalPortrait(Context context) {

		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		// Rotation and metrics come from two separate getDefaultDisplay calls, so a rotation
		// landing between them can give a mismatched pair.
		int	rotation = windowManager.getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;

		// Natural portrait means the rotated axes still leave height greater than width at
		// rotation 0 or 180, or width greater than height at 90 or 270; a square display always
		// gives false.
		return (((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) || ((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height));
	}



	/**
	 * 화면 방향값을 부여된 각도에 따라 정의한다.
	 * @param context
	 * @return
	 * ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE
	 * ActivityInfo.SCREEN_ORIENTATION_PORTRAIT
	 * ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE
	 * ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT
	 */
	public static int getScreenOrientation(Context context) {

		int orientation;
		WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
		int	rotation = windowManager.getDefaultDisplay().getRotation();
		DisplayMetrics dm = new DisplayMetrics();
		windowManager.getDefaultDisplay().getMetrics(dm);
		int width = dm.widthPixels;
		int height = dm.heightPixels;


		// The portrait-natural branch maps rotation straight to orientation; the else branch
		// treats rotation 0 as landscape, so a tablet at rotation 90 reports PORTRAIT, not
		// LANDSCAPE.
		if(((rotation == Surface.ROTATION_0 || rotation == Surface.ROTATION_180) && height > width) ||
				((rotation == Surface.ROTATION_90 || rotation == Surface.ROTATION_270) && width > height)) {
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			default:
				AdLogger.logError("Unknown screen orientation. Defaulting to portrait.");	            
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;              
				break;
			}               
		} else {
			// Landscape-natural devices: the screen is portrait at rotations 90 and 270, so the
			// mapping is shifted by one quarter turn against the branch above.
			switch(rotation) {
			case Surface.ROTATION_0:
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;
				break;
			case Surface.ROTATION_90:
				orientation = ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
				break;
			case Surface.ROTATION_180:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE;
				break;
			case Surface.ROTATION_270:
				orientation = ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT;
				break;
			default:
				AdLogger.logError("Unknown screen orientation. Defaulting to landscape.");
				orientation = ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE;              
				break;
			}
		}


		return orientation;
	}


	/**
	 * 스크린 너비
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getScreenWidth(Context context) {

		int width = 0;

		try {
			Point size = new Point();		//Holds a 2D point containing a x and y values
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); //윈도우 매니저

			// Point-based getSize is used from API 13; older versions fall back to the plain
			// getWidth call.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {         
				windowManager.getDefaultDisplay().getSize(size);      //디스플레이 정보를 Point 개체에 저장
				width = size.x;
			} else {
				width = windowManager.getDefaultDisplay().getWidth(); //이하 버전은 디스플레이 너비값 사용
			}

		} catch (Exception e) {
			AdLogger.logException(e);
			// Any failure in reading the display returns a fixed 800 rather than 0, so callers
			// never divide by a zero width.
			return 800;		//device 사이즈 가져오기에 실패하면 임의의 값을 넣어준다.
		}

		return width;
	}

	/**
	 * 스크린 높이
	 * @param context
	 * @return
	 */
	@SuppressLint("NewApi")
	public static int getScreenHeight(Context context) {

		int height = 0;

		try {
			Point size = new Point();		//Holds a 2D point containing a x and y values
			WindowManager windowManager = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE); //윈도우 매니저
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {         
				windowManager.getDefaultDisplay().getSize(size);		//디스플레이 정보를 Point 개체에 저장
				height = size.y;
			} else {
				height = windowManager.getDefaultDisplay().getHeight(); //이하 버전은 디스플레이 높이값 사용
			}

		} catch (Exception e) {
			AdLogger.logException(e);
			// Same fixed 800 fallback as getScreenWidth, so height is never 0 after a failure.
			return 800;		//device 사이즈 가져오기에 실패하면 임의의 값을 넣어준다.
		}

		return height;
	}




	/**
	 * 전체 간격 비율에 따른 높이값 구하기
	 * @param context
	 * @param plusHeight
	 * @param div
	 * @return
	 */
	public static float getHeightByRatio(Context context, int plusHeight, int div, int statusbar) {

		float height = 0;

		try {
			// Usable height is screen height minus the caller's extra statusbar value and the
			// system status bar; for example 1920 - (0 + 72) = 1848, with div 4 and plusHeight 1
			// giving 462.
			height = getScreenHeight(context) - (statusbar + getStatusBarHeight(context));
			// Float division, so div 0 yields infinity or NaN rather than throwing; the catch does
			// not cover it.
			float unit = height / (float)div;
			height = unit * (float)plusHeight;

		} catch (Exception e) {
			AdLogger.logException(e);
		}

		return height;
	}

	/**
	 * 전체 간격 비율에 따른 너비값 구하기
	 * @param context
	 * @param div
	 * @param plusWidth
	 * @return
	 */
	public static float getWidthByRatio(Context context, int div, int plusWidth) {

		return getWidthByRatioOffset(context, div, plusWidth, 0);
	}




	/**
	 * 전체 간격 비율에 따른 너비값 구하기
	 * @param context
	 * @param div
	 * @param plusWidth
	 * @param offset
	 * @return
	 */
	public static float getWidthByRatioOffset(Context context, int div, int plusWidth, int offset) {

		float width = 0;

		try {
			// Example: width 1080, offset 80, div 10, plusWidth 3 gives (1000 / 10) * 3 = 300.
			width = getScreenWidth(context) - offset;
			float unit = width / (float)div;
			width = unit * (float)plusWidth;

		} catch (Exception e) {
			AdLogger.logException(e);
		}

		return width;
	}



	/**
	 * 각도에 따라 자동으로 orientation 설정
	 * false로 보내면 현재 기기각도에 따라 설정한다.
	 * @param activity
	 * @param isActivityLock - 액티비티 기본 orientation이 설정되었을때 (true : 기본값에 따라 변경, false : 현재 기기각도에 따라 변경)
	 */
	public static void applyScreenOrientation(Activity activity, boolean isActivityLock) {

		try {

			// With isActivityLock true the computed orientation is re-applied unchanged; the
			// switch only adds the portrait fallback for an unknown value.
			int orientation = ScreenUtil.getScreenOrientation(activity);
			WindowManager windowManager = (WindowManager)activity.getSystemService(activity.WINDOW_SERVICE);
			int	rotation = windowManager.getDefaultDisplay().getRotation();
			DisplayMetrics dm = new DisplayMetrics();
			windowManager.getDefaultDisplay().getMetrics(dm);

			//init ori setting
			if(isActivityLock) {
				switch (orientation)
				{
				case ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case ActivityInfo.SCREEN_ORIENTATION_PORTRAIT:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				case ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				default:
					AdLogger.logError("Unknown screen orientation. Defaulting to portrait.");
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);              
					break;
				}

			} else if (isNaturalPortrait(activity)) {

				// A portrait-natural device keeps its current angle, as getScreenOrientation maps it.
				activity.setRequestedOrientation(orientation);

			} else {

				// A landscape-natural device maps raw rotation by this table: rotation 0 is
				// LANDSCAPE and 270 is PORTRAIT.
				switch (rotation)
				{
				case Surface.ROTATION_0:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
					break;
				case Surface.ROTATION_90:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
					break;
				case Surface.ROTATION_180:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
					break;
				case Surface.ROTATION_270:
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
					break;
				default:
					AdLogger.logError("Unknown screen orientation. Defaulting to landscape.");
					activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);    
				break;
				}

			}

		} catch (Exception e) {
			AdLogger.logException(e);
		}

	}



	/**
	 * 지정한 orientation으로 액티비티를 고정한다.
	 */
	public static void lockActivityOrientation(Context context, int lockOrientation) {

		try {
			((Activity)context).setRequestedOrientation(lockOrientation);
		} catch (Exception e) { }

	}


	/**
	 * 화면이 On/Off 되었는지 체크한다.
	 * @param context
	 * @return
	 */
	public static boolean isScreenActive(Context context) {

		boolean isScreen = false;

		try {

			//SDK 20 이상인 경우에는 display를 사용
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT_WATCH) {
				isScreen = isDefaultDisplayOn(context);
			} else {	//이하 버전은 power를 이용
				isScreen = isPowerScreenOn(context);
			}

		} catch(Exception e) {
		}

		return isScreen;
	}


	/**
	 * 구안드로이드에서 lock화면을 체크하기 위함
	 * @param context
	 * @return
	 */
	public static boolean isKeyguardLocked(Context context) {

		// isKeyguardLocked is used from API 16; older versions use inKeyguardRestrictedInputMode
		// instead.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			return ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).isKeyguardLocked();
		} else {
			return ((KeyguardManager)context.getSystemService(Context.KEYGUARD_SERVICE)).inKeyguardRestrictedInputMode();
		}
	}


	/**
	 * android 상태바의 높이를 가져온다.
	 * @param context
	 * @return height
	 */
	private static int getStatusBarHeight(Context context) {

		int result = 0;
		// Looks up the platform dimen by name; if it is not found the id is 0 and the height stays
		// 0.
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}

		return result;
	}


	/**
	 * 안드로이드 power 상태를 가져와 화면 on/off를 파악
	 * @param context
	 * @return true : ON / false : OFF
	 */
	private static boolean isPowerScreenOn(Context context) {
		PowerManager powerManager = (PowerManager)context.getSystemService(Context.POWER_SERVICE);
		return powerManager.isScreenOn();

	}

	/**
	 * display state를 가져와 화면 on/off를 파악
	 * @param context
	 * @return true : ON / false : OFF
	 */
	@SuppressLint("NewApi")
	private static boolean isDefaultDisplayOn(Context context) {

		boolean isScreenActive = false;

		try {
			DisplayManager displayManager = (DisplayManager)context.getSystemService(Context.DISPLAY_SERVICE);
			Display[] disparr = displayManager.getDisplays();
			// Only the first display returned is checked, and only STATE_ON counts as on; dozing
			// and other states give false.
			if (disparr.length != 0) {
				Display disp = disparr[0];
				if (disp.getState() == Display.STATE_ON) {
					isScreenActive = true;
				}
			}

		} catch(Exception e) {
		}

		return isScreenActive;
	}


	public static boolean isLandscapeOrientation(int orientation) {
		return (orientation == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE  ||
				orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_LANDSCAPE);
	}

	public static boolean isPortraitOrientation(int orientation) {
		return (orientation == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT  ||
				orientation == ActivityInfo.SCREEN_ORIENTATION_REVERSE_PORTRAIT);
	}

}
