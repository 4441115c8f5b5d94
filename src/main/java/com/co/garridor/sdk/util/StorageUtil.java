/*
 * Keeps SDK values in two stores and reads them back. The put/get pairs for boolean, int, long and
 * String go through the private SharedPreferences file "adry". putValue, getFirstValue and
 * getIntValue go through a properties file in app-internal storage, where each entry holds the
 * value plus a comma and a type code. The file helpers write and read whole strings, either in an
 * AdUrls.adInfoPath subdirectory of getFilesDir or directly as internal files.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.co.garridor.sdk.common.AdUrls;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Properties;
import java.util.regex.PatternSyntaxException;

public class StorageUtil {

	/**
	 * Name of the internal properties file shared by saveProperty and getPropertyValues; changing
	 * it orphans entries already written.
	 */
	private static final String proAdInfo = "shallweadad.properties";

	/**
	 * String.valueOf turns null into the text "null", which is stored with type code 0.
	 */
	public static void putValue(Context context, String key, Object value) {

		saveProperty(context, key, String.valueOf(value), getTypeCode(value));
	}

	public static void putBoolean(Context context, String key, boolean value) {
		// Every SharedPreferences accessor opens the same "adry" file, so a key written by putInt
		// can also be seen by getString under the same name.
		SharedPreferences prefs = context.getSharedPreferences("adry", Context.MODE_PRIVATE);
		prefs.edit().putBoolean(key,value).apply();
	}

	public static boolean getBoolean(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("adry", Context.MODE_PRIVATE);
		// A missing key yields false, so an absent flag and a stored false look the same.
		return prefs.getBoolean(key, false);
	}

	/**
	 * For stored "abc,1", the split gives ["abc","1"] and "abc" is returned. A missing key makes
	 * getPropertyValues return null, and the length check throws. That exception is caught, so the
	 * method returns "".
	 */
	public static String getFirstValue(Context context, String key) {

		try {
			String[] values = getPropertyValues(context, key);
			if (values.length >= 2) {
				return values[0];
			}
		} catch (Exception e) { }
		return "";
	}

	public static int getIntValue(Context context, String key) {

		int value = -1;
		try {
			// Returns -1 when the key is missing, since getFirstElement receives null and throws.
			// It also returns -1 when the first part is not an integer. For example, "42,2" gives
			// 42.
			value = Integer.parseInt(getFirstElement(getPropertyValues(context, key)));
		} catch (Exception e) { }
		return value;
	}

	public static void putInt(Context context, String key, int value) {
		SharedPreferences prefs = context.getSharedPreferences("adry", Context.MODE_PRIVATE);
		prefs.edit().putInt(key,value).apply();
	}

	public static int getInt(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("adry", Context.MODE_PRIVATE);
		// -1 is the missing-key result here and in getLong, so a stored -1 cannot be told apart
		// from absence.
		return prefs.getInt(key, -1);
	}

	public static void putLong(Context context, String key, long value) {
		SharedPreferences prefs = context.getSharedPreferences("adry", Context.MODE_PRIVATE);
		prefs.edit().putLong(key,value).apply();
	}

	public static long getLong(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("adry", Context.MODE_PRIVATE);
		return prefs.getLong(key, -1);
	}


	public static void putString(Context context, String key, String value) {
		SharedPreferences prefs = context.getSharedPreferences("adry", Context.MODE_PRIVATE);
		prefs.edit().putString(key,value).apply();
	}

	public static String getString(Context context, String key) {
		SharedPreferences prefs = context.getSharedPreferences("adry", Context.MODE_PRIVATE);
		return prefs.getString(key, "");
	}

	/**
	 * file write
	 * @param context
	 * @param value - 쓸 값
	 * @param fileName - 저장할 파일 이름
	 */
	public static boolean writeFile(Context context, String value, String fileName) {

		FileOutputStream fos = null;
		boolean isSuccess = false;

		try {

			long start = System.currentTimeMillis();

			// 저장
			byte[] bufstr = value.getBytes();
			// getOrCreateDir makes the subdirectory first, so the stream can be opened on first
			// use. An existing file of the same name is replaced.
			fos = new FileOutputStream(new File(getOrCreateDir(context, AdUrls.adInfoPath), fileName));
			fos.write(bufstr);

			isSuccess = true;
			AdLogger.logDebug("걸린시간 : " + (System.currentTimeMillis()-start) + "ms");

		} catch (FileNotFoundException e) {
			AdLogger.logException(e);
		} catch (IOException e) {
			AdLogger.logException(e);
		} finally {
			try {
				// If opening failed, fos is still null and the close throws. The empty catch
				// swallows this, and false is returned.
				fos.close();
			} catch (Exception e2) {
			}
		}

		return isSuccess;
	}



	/**
	 * file read
	 * @param context
	 * @param fileName - 읽을 파일 이름
	 */
	public static String readFile(Context context, String fileName) {

		String text = "";

		FileInputStream fis = null;
		BufferedInputStream bis = null;

		try {
			// 읽기
			fis = new FileInputStream(new File(getOrCreateDir(context, AdUrls.adInfoPath), fileName));
			bis = new BufferedInputStream(fis);
			// The text is built from one read into an array sized by available(). A missing file
			// leaves "" and only logs an error.
			byte[] read = new byte[bis.available()];
			fis.read(read);
			text = new String(read);

		} catch (FileNotFoundException e) {
			AdLogger.logError("FileNotFoundException " + fileName + " not found");
		} catch (IOException e) {
			AdLogger.logError("IOException " + fileName + " open error");
		} finally {
			try {
				fis.close();
				bis.close();
			} catch (Exception e2) {
			}
		}

		return text;
	}



	/**
	 * 내부 저장소 file write
	 * @param context
	 * @param value - 쓸 값
	 * @param fileName - 저장할 파일 이름
	 */
	public static boolean writeInternalFile(Context context, String value, String fileName) {

		FileOutputStream outputStream = null;
		boolean isSuccess = false;

		try {
			long start = System.currentTimeMillis();
			byte[] bufstr = value.getBytes();
			// Writes into the app's own files directory, not the adInfoPath subdirectory, so
			// readInternalFile and deleteInternalFile must be used with it.
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE); 
			outputStream.write(bufstr);
			outputStream.close();

			isSuccess = true;
			AdLogger.logDebug("걸린시간 : " + (System.currentTimeMillis()-start) + "ms");


		} catch (FileNotFoundException e) {
			AdLogger.logException(e);
		} catch (Exception e) {
			AdLogger.logException(e);
		} finally {
			try {
				outputStream.close();
			} catch (Exception e2) {
			}
		}

		return isSuccess;
	}



	/**
	 * 내부 저장소 file read
	 * @param context
	 * @param fileName - 읽을 파일 이름
	 */
	public static String readInternalFile(Context context, String fileName) {

		String text = "";
		FileInputStream inputStream = null;
		BufferedInputStream bis = null;

		try {

			inputStream = context.openFileInput(fileName);
			bis = new BufferedInputStream(inputStream);
			byte[] read = new byte[bis.available()];
			inputStream.read(read);

			text = new String(read);

		} catch (FileNotFoundException e) {
			AdLogger.logException(e);
		} catch (IOException e) {
			AdLogger.logException(e);
		} finally {
			try {
				inputStream.close();
				bis.close();
			} catch (Exception e2) {
			}
		}

		return text;

	}




	/**
	 * 내부 저장소 file delete
	 * @param fileName - 지우고 싶은 파일명
	 */
	public static void deleteInternalFile(Context context, String fileName) {

		boolean isDelete = false;
		// deleteFile returns false when no such file exists; the result is only logged.
		isDelete = context.deleteFile(fileName);

		AdLogger.logDebug("file : " + fileName + " 삭제결과 : " + isDelete);
	}



	/**
	 * 프로퍼티 읽기
	 * @param context
	 * @param fileName - 읽을 파일 이름
	 */
	private static Properties loadProperties(Context context, String fileName) {

		FileInputStream inputStream = null;
		Properties prop = new Properties();

		try {
			// On a first run the file does not exist yet, so an empty Properties is returned after
			// logging. saveProperty then starts from nothing.
			inputStream = context.openFileInput(fileName);
			prop.load(inputStream);

		} catch (FileNotFoundException e) {
			AdLogger.logException(e);
		} catch (IOException e) {
			AdLogger.logException(e);
		} finally {
			try {
				inputStream.close();
			} catch (Exception e) {
			}
		}

		return prop;
	}



	/**
	 * 프로퍼티 쓰기
	 * @param context
	 * @param fileName - 쓸 파일 이름
	 */
	private static void storeProperties(Context context, Properties prop, String fileName, String text) {

		FileOutputStream outputStream = null;

		try {
			outputStream = context.openFileOutput(fileName, Context.MODE_PRIVATE); 
			//MODE_PRIVATE로 열기 때문에 기존 파일 내용은 덮어쓴다.
			prop.store(outputStream, text);

		} catch (Exception e) {
			AdLogger.logException(e);
		} finally {
			try {
				outputStream.close();
			} catch (Exception e2) {
			}
		}
	}


	public static File getDataDirectory(Context context) {

		return StorageUtil.getOrCreateDir(context, AdUrls.imgNoMediaPath);
	}

	/**
	 * The directory lives under getFilesDir and is created with mkdirs when absent. The mkdirs
	 * result is not checked, so callers fail later at open time if creation fails.
	 */
	private static File getOrCreateDir(Context context, String name) {

		File res = new File(context.getFilesDir(), name);

		if(res == null || !res.exists()) {
			res.mkdirs();
		}

		return res;
	}

	/**
	 * Requires at least the value and type code parts; a shorter array yields null, which makes
	 * Integer.parseInt throw in getIntValue.
	 */
	private static String getFirstElement(String[] values) {

		if (values.length >= 2) {
			return values[0];
		}
		return null;
	}

	/**
	 * Each save reloads the whole file, changes one key and rewrites every entry. Other keys
	 * survive only because they are loaded first.
	 */
	private static void saveProperty(Context context, String key, String value, int typeCode) {
		Properties prop = loadProperties(context, proAdInfo);
		prop.setProperty(key, value + "," + typeCode);
		storeProperties(context, prop, proAdInfo, "");
	}

	/**
	 * Null or empty input returns null rather than an empty array.
	 */
	private static String[] splitValues(String value) throws NullPointerException, PatternSyntaxException {

		if (!TextUtils.isEmpty(value)) {
			return value.split(",");
		}
		return null;
	}

	/**
	 * Codes are 1 String, 2 Integer, 3 Long, 4 Boolean, 5 String[], and 0 for anything else,
	 * including null. Readers here only use the part before the comma.
	 */
	private static int getTypeCode(Object value) {

		int typeCode = 0;
		if (value instanceof String) {
			typeCode = 1;
		} else if (value instanceof Integer) {
			typeCode = 2;
		} else if (value instanceof Long) {
			typeCode = 3;
		} else if (value instanceof Boolean) {
			typeCode = 4;
		} else if (value instanceof String[]) {
			typeCode = 5;
		}
		return typeCode;
	}

	private static String[] getPropertyValues(Context context, String key) {

		Properties prop = loadProperties(context, proAdInfo);
		// The {""} default is returned only when splitValues throws. A missing key gives null from
		// getProperty, and splitValues returns that null without throwing.
		String[] sValues = { "" };
		try {
			sValues = splitValues(prop.getProperty(key));
		} catch (NullPointerException e) {
			AdLogger.logException(e);
		} catch (PatternSyntaxException e) {
			AdLogger.logException(e);
		}
		return sValues;
	}

}
