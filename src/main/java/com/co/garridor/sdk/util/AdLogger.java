package com.co.garridor.sdk.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Log;

import com.co.garridor.sdk.common.PathConstants;

/**
 * SDK 로깅 유틸리티.
 */
public class AdLogger {

	/**
	 * Stays false unless initLogging finds the package named by PathConstants.logPackageName
	 * installed and enabled.
	 */
	public static boolean logEnabled = false;

	/**
	 * 로깅 활성화 여부를 초기화.
	 * 지정된 패키지가 설치되어 활성화되어 있으면 로깅 활성화.
	 */
	public static void initLogging(Context context) {
		try {
			// Logging turns on only when that package is installed and enabled; a missing package
			// leaves it off.
			if (isAppEnabled(context, PathConstants.logPackageName)) {
				logEnabled = true;
			}
			// This line bypasses logEnabled, so it is printed even when logging stays off.
			Log.v("GarriDor", "Log enabled : " + logEnabled);
		} catch (Exception e) {
			// silently ignore
		}
	}

	/**
	 * 상세 로그 (VERBOSE). logEnabled가 true일 때만 출력.
	 */
	public static void logVerbose(String message) {
		if (logEnabled) {
			Log.v("GarriDor", message);
		}
	}

	/**
	 * 디버그 로그 (DEBUG). logEnabled가 true일 때만 출력.
	 */
	public static void logDebug(String message) {
		if (logEnabled) {
			Log.d("GarriDor", message);
		}
	}

	/**
	 * 에러 로그 (ERROR). logEnabled가 true일 때만 출력.
	 */
	public static void logError(String message) {
		if (logEnabled) {
			Log.e("GarriDor", message);
		}
	}

	/**
	 * 예외 로그 (WARN + 스택트레이스). logEnabled가 true일 때만 출력.
	 */
	public static void logException(Throwable throwable) {
		if (logEnabled) {
			// Logged at WARN with an empty message; the stack trace carries the detail.
			Log.w("GarriDor", "", throwable);
		}
	}

	/**
	 * 에러 텍스트 로그. logEnabled가 true일 때만 출력.
	 */
	public static void logErrorText(String message) {
		if (logEnabled) {
			Log.e("GarriDor", message);
		}
	}

	/**
	 * 패키지가 설치되어 활성화되어 있는지 확인.
	 */
	private static boolean isAppEnabled(Context context, String packageName) {
		try {
			PackageManager pm = context.getPackageManager();
			ApplicationInfo appInfo = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
			return appInfo.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}
}
