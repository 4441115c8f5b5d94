package com.co.garridor.sdk.util;

import android.content.Context;

import java.util.Calendar;
import java.util.Date;

/**
 * 광고 요청 타이밍 및 날짜 관리 유틸리티.
 */
public class AdRequestTimer {

	// ====== 날짜 변경 확인 ======

	/**
	 * 날짜가 변경되었는지 확인.
	 * type=1이면 저장된 인터스티셜 종료 광고 날짜와 비교하고, 그 외에는 0과 비교.
	 */
	public static boolean hasDayChanged(Context context, int type) {
		// Any failure, such as a missing or non-numeric stored value, returns false, meaning "not
		// changed".
		boolean changed = false;
		try {
			Calendar calendar = Calendar.getInstance();
			int savedDay = 0;

			if (type == 1) {
				String dayStr = StorageUtil.getFirstValue(context, "key_request_time_interst_exit");
				// Calendar.DATE is the day of month, so this compares days only; the same day in a
				// later month counts as unchanged.
				savedDay = Integer.parseInt(dayStr);
			}

			int today = calendar.get(Calendar.DATE);
			// For any type other than 1, savedDay stays 0, and since day of month is 1 to 31 this
			// always returns true.
			changed = (today != savedDay);

		} catch (Exception e) {
			// silently ignore
		}
		return changed;
	}

	// ====== 요청 시간 저장 ======

	/** interval용 요청 시간 저장. */
	public static void saveIntervalRequestTime(Context context) {
		Date currentDate = new Date(System.currentTimeMillis());
		StorageUtil.putValue(context, "request_time_this_day_for_interval_key", Long.valueOf(currentDate.getTime()));
	}

	/** 베너 스크롤 광고 간격 시간 저장 (scrollbanner interval용). */
	public static void saveScrollBannerIntervalTime(Context context) {
		Date currentDate = new Date(System.currentTimeMillis());
		StorageUtil.putValue(context, "request_time_this_day_for_interval_key_scrollbanner", Long.valueOf(currentDate.getTime()));
	}

	// ====== 날짜 저장 ======

	/**
	 * 인터스티셜 종료 광고 요청 날짜 저장.
	 * type=0: 오늘 날짜, type=1: 어제 날짜
	 */
	public static void saveInterstitialExitDay(Context context, int type) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DATE);

		if (type == 0) {
			StorageUtil.putValue(context, "key_request_time_interst_exit", Integer.valueOf(today));
		} else if (type == 1) {
			// On the 1st this stores 0, not the last day of the previous month; hasDayChanged
			// still treats 0 as a different day.
			StorageUtil.putValue(context, "key_request_time_interst_exit", Integer.valueOf(today - 1));
		}
	}

	/**
	 * 베너 스크롤 광고 날짜 저장.
	 * type=0: 오늘 날짜, type=1: 어제 날짜
	 */
	public static void saveScrollBannerDay(Context context, int type) {
		Calendar calendar = Calendar.getInstance();
		int today = calendar.get(Calendar.DATE);

		if (type == 0) {
			StorageUtil.putValue(context, "key_request_time_scroll_banner", Integer.valueOf(today));
		} else if (type == 1) {
			// As above, the 1st stores 0, which hasDayChanged treats as a different day.
			StorageUtil.putValue(context, "key_request_time_scroll_banner", Integer.valueOf(today - 1));
		}
	}

	/** ms 단위 요청 시간 저장. */
	public static void saveRequestTimeMs(Context context) {
		Date currentDate = new Date(System.currentTimeMillis());
		StorageUtil.putValue(context, "request_time_this_day_MS_key", Long.valueOf(currentDate.getTime()));
	}

	/** 베너 스크롤 ms 단위 요청 시간 저장. */
	public static void saveScrollBannerTimeMs(Context context) {
		Date currentDate = new Date(System.currentTimeMillis());
		StorageUtil.putValue(context, "request_time_this_day_MS_key_scrollbanner", Long.valueOf(currentDate.getTime()));
	}

	/**
	 * 마지막 인터스티셜 광고 표시 날짜 조회.
	 */
	public static long getLastInterstitialDate(Context context) {
		try {
			return StorageUtil.getLong(context, "key_last_shown_interstitial_ad_date");
		} catch (Exception e) {
			// -1 signals that the value could not be read.
			return -1;
		}
	}

	/**
	 * 인터스티셜 광고 표시 날짜 저장.
	 */
	public static void saveLastInterstitialDate(Context context) {
		try {
			StorageUtil.putLong(context, "key_last_shown_interstitial_ad_date", System.currentTimeMillis());
		} catch (Exception e) {
			// silently ignore
		}
	}
}
