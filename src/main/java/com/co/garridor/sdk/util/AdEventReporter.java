/*
 * Sends ad click, show, request and install events to the server, each through a new AdRequester
 * aimed at the URL that AdUrls gives for that event. Click and show reports pass the caller's
 * token. The forced click report differs from the plain one only by passing true as the last
 * argument. Each method catches any exception and logs it through AdLogger instead of throwing it
 * to the caller.
 */
package com.co.garridor.sdk.util;

import android.content.Context;

import com.co.garridor.sdk.common.AdUrls;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.net.AdRequester;

/**
 * 광고 이벤트 서버 보고.
 */
public class AdEventReporter {

	/**
	 * 광고 클릭 이벤트를 서버에 보고.
	 */
	public static void reportAdEvent(Context context, AdBasicDTO ad, String token) {
		try {
			AdRequester requester = new AdRequester(context);
			String reportUrl = AdUrls.getClickReportUrl(context);
			requester.sendAdRequest(reportUrl, ad, token, false);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * 광고 클릭 이벤트 보고 (플래그 true).
	 */
	public static void reportAdEventForced(Context context, AdBasicDTO ad, String token) {
		try {
			AdRequester requester = new AdRequester(context);
			String reportUrl = AdUrls.getClickReportUrl(context);
			requester.sendAdRequest(reportUrl, ad, token, true);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * 광고 노출 이벤트 보고.
	 */
	public static void reportAdShow(Context context, AdBasicDTO ad, String token) {
		try {
			AdRequester requester = new AdRequester(context);
			String reportUrl = AdUrls.getShowReportUrl(context);
			requester.sendAdRequest(reportUrl, ad, token, false);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * 광고 노출 이벤트 보고 (실행 시간 포함).
	 */
	public static void reportAdEventWithTime(Context context, AdBasicDTO ad, String token, long showTime) {
		try {
			AdRequester requester = new AdRequester(context);
			// The time is set on the caller's own ad object, so it stays there after this report.
			ad.setRunningTime(showTime);
			String reportUrl = AdUrls.getShowReportUrl(context);
			requester.sendAdRequest(reportUrl, ad, token, false);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * 광고 요청 보고.
	 */
	public static void reportAdRequest(Context context, AdBasicDTO ad) {
		try {
			AdRequester requester = new AdRequester(context);
			String reportUrl = AdUrls.getRequestReportUrl(context);
			// A request report uses the basic send, which takes no token.
			requester.sendAdRequestBasic(reportUrl, ad);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * 광고 설치 보고.
	 */
	public static void reportAdInstall(Context context, AdBasicDTO ad, int reason, int runningTime) {
		try {
			AdRequester requester = new AdRequester(context);
			String reportUrl = AdUrls.getInstallReportUrl(context);
			// Reason and running time are passed on unchanged.
			requester.sendAdRequestWithReasonAndTime(reportUrl, ad, reason, runningTime);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}
}
