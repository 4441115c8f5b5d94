/*
 * Static helpers for the SDK: starting its background service when it is not already running,
 * checking installed apps, storage and carrier state, computing time differences, formatting
 * dates, resolving the app key, and verifying files by MD5. The app key comes from manifest
 * meta-data, the runtime setting or the "adry" preferences file, in that order. That preferences
 * file is the only state the methods share.
 */
package com.co.garridor.sdk.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.co.garridor.sdk.GarriDorService;
import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.common.AdUrls;

import java.io.File;
import java.io.FileInputStream;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SystemUtil {

	/** GarriDor 서비스를 시작한다. */
	public static void startServiceIfNeeded(final Context context) {
		// When AdUrls.enabled is false, the service is never started.
		if (!AdUrls.enabled) {
			return;
		}

		try {
			// A service already listed as running is not started again; any failure is logged and
			// ignored.
			if (!isServiceRunning(context, GarriDorService.class.getName())) {
				final Intent intent = new Intent(context, GarriDorService.class);
				context.startService(intent);
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}
	
	/** 특정 서비스가 실행중인지 여부를 확인한다. */
	private static boolean isServiceRunning(Context context, String serviceName) {
		boolean serviceRunning = false;
		ActivityManager am = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		// Asks for up to Integer.MAX_VALUE entries, which is all running services the platform
		// reports to this caller.
		List<ActivityManager.RunningServiceInfo> l=am.getRunningServices(Integer.MAX_VALUE);
		Iterator<ActivityManager.RunningServiceInfo> i=l.iterator();

		while (i.hasNext()) {
			ActivityManager.RunningServiceInfo runningServiceInfo = i.next();

			if (serviceName.equals(runningServiceInfo.service.getClassName())) {
				serviceRunning = true;
			}
		}
		
		return serviceRunning;
	}

	/** Intent.setFlags(). */
	public static void setNewTaskFlags(Intent intent) {
		try {
			// From Honeycomb on, CLEAR_TASK with NEW_TASK replaces any existing task; older
			// versions lack CLEAR_TASK and use NO_HISTORY and EXCLUDE_FROM_RECENTS instead.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			} else {
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
			}
		} catch (Exception e) {
		}
	}

	/** 앱이 설치되어 활성화되어있는지 확인한다. */
	public static boolean isAppEnabled(Context context, String packageName) {
		try {
			// The name is trimmed first; a package that isn't installed gives false, and an
			// installed but disabled one gives false through ai.enabled.
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(packageName.trim(), PackageManager.GET_META_DATA);
			return ai.enabled;
		} catch (PackageManager.NameNotFoundException e) {
			return false;
		}
	}

	/** SDCard가 마운트 되어있는지 확인한다. */
	public static boolean isExternalStorageMounted()
	{
		try {
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		} catch (Exception e) {
			return false;
		}
	}

	/** 두 날짜사이의 분을 구한다 */
	public static long minutesBetween(Date date1, Date date2) {
		try {
			long diff = diffMillis(date1, date2);

			// diff is date2 minus date1, so the result is negative when date2 is earlier, and
			// integer division truncates toward zero. Example: 150,000 ms gives 2.
			return diff / (1000*60);
		} catch (Exception e) {
			return 0;
		}
	}

	/** 두 날짜사이의 시간를 구한다 */
	public static int hoursBetween(Date date1, Date date2)
	{
		try {
			long diff = diffMillis(date1, date2);

			// Same sign rule as minutesBetween. Example: 5,400,000 ms (90 minutes) gives 1.
			return (int)(diff / (1000*60*60));
		} catch (Exception e) {
			return 0;
		}
	}

	/** 날짜 형식 변환 */
	public static String formatDate(long date) {
		return formatDateWithPattern(date, "yyyy-MM-dd HH:mm:ss");
	}

	/** 날짜 형식 변환 */
	private static String formatDateWithPattern(long date, String pattern)
	{
		Date d = new Date(date);
		// The locale is built from the strings KOREAN and KOREA as they stand; the pattern uses
		// only numeric fields.
		Locale l = new Locale("KOREAN","KOREA");

		return new SimpleDateFormat(pattern, l).format(d);
	}
	
	/** 날짜 차이 */
	private static long diffMillis(Date date1, Date date2) {
		GregorianCalendar calendar1 = new GregorianCalendar();
		calendar1.setTime(date1);

		GregorianCalendar calendar2 = new GregorianCalendar();
		calendar2.setTime(date2);

		Date t1 = calendar2.getTime();
		Date t2 = calendar1.getTime();
		return t1.getTime() - t2.getTime();
	}

	public static void preloadAsyncTask() {
		// Class.forName initializes AsyncTask, and posting to the main looper makes that static
		// setup run on the main thread.
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				try {
					Class.forName("android.os.AsyncTask");
				} catch (ClassNotFoundException e) {
					AdLogger.logException(e);
				}
			}
		});
	}

	/** CheckSum */
	public static boolean verifyChecksum(String filePath, String checkSum) {
		String md5 = computeFileMd5(filePath);

		boolean result = false;

		// An empty hash, from a missing or unreadable file, never matches; the comparison ignores
		// case, so upper- and lower-case hex checksums both pass.
		if (!TextUtils.isEmpty(md5) && md5.equalsIgnoreCase(checkSum)) {
			result = true;
		}

		AdLogger.logVerbose("checksum result : " + result + " , filePath : " + filePath);

		return result;
	}

	/** 이동통신사네트워크코드 리턴합니다. */
	public static int getMobileNetworkCode(Context context) {
		try {
			TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
			String networkOperator = manager.getNetworkOperator();
			if (!TextUtils.isEmpty(networkOperator)) {
				// The operator string, the MCC and MNC digits together, is parsed as one number;
				// an empty value or a parse failure gives 0.
				return Integer.parseInt(networkOperator);
			}
		} catch (Exception e) {
		}
		return 0;
	}
	
	/** 앱키를 구한다. (메타정보, 런타임 설정, 저장값 순) */
	public static int getAppKey(Context context) {
		// Order of precedence: a non-zero manifest value wins; otherwise a non-zero runtime key
		// from GarriDor is saved to preferences and returned; otherwise the last saved key is
		// used, or 0 when none was ever saved.
		int meta = readAppKeyFromMetadata(context);
		
		if (meta != 0) {
			return meta;
		}

		SharedPreferences pref = context.getSharedPreferences("adry", Context.MODE_PRIVATE);

		int runtime = GarriDor.getAppKey();

		if (runtime != 0) {
			pref.edit().putInt("swaAppKey", runtime).apply();
			return runtime;
		}

		int preference = pref.getInt("swaAppKey", 0);

		if (preference != 0) {
			return preference;
		}

		return 0;
	}
	
	/** 메타정보로부터 앱키를 읽어온다. */
	private static int readAppKeyFromMetadata(Context context) {
		try {
			ApplicationInfo ai = context.getPackageManager().getApplicationInfo(
					context.getPackageName(), PackageManager.GET_META_DATA);

			// A missing meta-data bundle or key ends as 0, through the exception or through
			// getInt's default.
			return ai.metaData.getInt("GarriDor_Application_Key");
		} catch (Exception e) {
			AdLogger.logException(e);
			return 0;
		}
	}
	
	/**
	 * Reads the file in 1024-byte chunks into an MD5 digest and returns lowercase hex, two digits
	 * per byte; any failure leaves the empty string. Example: byte 0x0A becomes "0a" because a
	 * single hex digit is left-padded with a zero.
	 */
	private static String computeFileMd5(String filePath) {
		String hashStr = "";		
		FileInputStream fis = null;
		
		try {
			MessageDigest digest = java.security.MessageDigest.getInstance("MD5");
			File file = new File(filePath);
			fis = new FileInputStream(file);
			
			byte[] bytes = new byte[1024];
			int nread = 0;
			
			while ((nread = fis.read(bytes)) != -1)
				digest.update(bytes, 0, nread);
			
			byte[] hashStrByte = digest.digest();			
			
			StringBuffer hexString = new StringBuffer();
			for (int i=0; i<hashStrByte.length; i++)
				hexString.append(Integer.toString((hashStrByte[i] & 0xFF) + 0x100, 16).substring(1));
			
			StringBuffer hexString2 = new StringBuffer();
			for (int i=0; i<hashStrByte.length; i++){
				String hex = Integer.toHexString(0xFF & hashStrByte[i]);
				if (hex.length() == 1) hexString2.append('0');
				hexString2.append(hex);
			}
			
			hashStr = hexString2.toString();

		} catch (Exception e1) {
			e1.getStackTrace();
		} finally {
			try{
				// fis is null if opening failed; the resulting exception is swallowed along with
				// any close error.
				fis.close();
			} catch (Exception e2){}
		}
		
		return hashStr;
	}
	
	
	public static int randomInt(int min, int max) {
		// Both bounds are inclusive: Math.random() in [0,1) is scaled by max − min + 1 and
		// truncated. Example: min 1 and max 6 give values from 1 through 6.
		return (int) (Math.random() * (max -min + 1)) + min;	
	}
}
