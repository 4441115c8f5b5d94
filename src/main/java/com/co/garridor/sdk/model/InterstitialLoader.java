/*
 * Keeps the interstitial and exit-dialog ad configuration in step with the server, cached as one
 * JSON file in internal storage. loadInterstitial uses the stored day and the hours since the last
 * successful fetch to choose between a ServerCheckTask and the cache. Unless the validator rejects
 * the config, a server check ends in resetAndReload, which deletes the cache and calls
 * requestInterstitial. requestListener parses the response, records the fetch time and rewrites
 * the file. infoXml, interstitialInfo and exitDialogInfo form an in-memory cache that the getters
 * fill lazily and clearCachedInfo empties together.
 */
package com.co.garridor.sdk.model;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.co.garridor.sdk.common.AdUrls;
import com.co.garridor.sdk.common.CallbackInterface;
import com.co.garridor.sdk.exit.model.ExitAdData;
import com.co.garridor.sdk.interstitial.data.InterstitialInfo;
import com.co.garridor.sdk.net.AdRequester;
import com.co.garridor.sdk.net.ServerCheckTask;
import com.co.garridor.sdk.parser.AdJsonParser;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.AdRequestTimer;
import com.co.garridor.sdk.util.ImageCacheVerifier;
import com.co.garridor.sdk.util.SdkValidator;
import com.co.garridor.sdk.util.StorageUtil;
import com.co.garridor.sdk.util.SystemUtil;

import java.util.Calendar;
import java.util.Date;

public class InterstitialLoader {
	private Context context;

	/**
	 * Passed to the next sendRequestWithOption call and then cleared, so only the request issued
	 * from resetAndReload carries it.
	 */
	private boolean reloadRequired;

	/**
	 * Raw text of interstitial_exit_info_xml.json; both getters parse their objects from it.
	 */
	private String infoXml;

	private InterstitialInfo interstitialInfo;
	private ExitAdData exitDialogInfo;

	@SuppressWarnings("rawtypes")
	private CallbackInterface callback;

	@SuppressWarnings("unchecked")
	public InterstitialLoader(Context aContext) {
		this.context = aContext;

		// A no-op callback, so requestListener can call onResult safely; nothing in this class
		// replaces it.
		callback = new CallbackInterface<Object>() {
			@Override
			public void onResult(String status, Object object) {}
		};
	}

	public void requestInterstitial() {
		AdRequester adRequester = new AdRequester(context);
		adRequester.setListener(requestListener);
		adRequester.sendRequestWithOption(AdUrls.getInterstitialUrl(context), reloadRequired);

		reloadRequired = false;
	}

	/**
	 * 전면 반환.
	 */
	public InterstitialInfo getInterstitialInfo() {
		// Reads the file only when no text is held, and parses only while interstitialInfo is
		// null; once set, the object is reused until clearCachedInfo runs.
		if(TextUtils.isEmpty(infoXml)) {
			infoXml = StorageUtil.readInternalFile(context, "interstitial_exit_info_xml.json");
		}

		// Any exception is swallowed, including the one raised when parsing yields null, so
		// callers can receive null.
		try{
			if(interstitialInfo == null) {
				interstitialInfo = AdJsonParser.parseInterstitialConfig(infoXml);
			}

			AdLogger.logVerbose("interstitialDTO is not null - enable ads");
			ImageCacheVerifier.verifyAllAdImages(context, interstitialInfo.getAdList());
		} catch(Exception ignore) {}

		return interstitialInfo;
	}

	/**
	 * 종료 팝업 반환.
	 */
	public ExitAdData getExitDialogInfo() {
		if(TextUtils.isEmpty(infoXml)) {
			infoXml = StorageUtil.readInternalFile(context, "interstitial_exit_info_xml.json");
		}

		// Follows the same lazy pattern as getInterstitialInfo, keyed on exitDialogInfo.
		try{
			if(exitDialogInfo == null) {
				exitDialogInfo = AdJsonParser.parseExitDialogConfig(infoXml);
			}

			AdLogger.logVerbose("exitDialogDTO is not null - enable ads");

			ImageCacheVerifier.verifyDisplayImages(context, exitDialogInfo.getAds());
		} catch(Exception ignore) {}

		return exitDialogInfo;
	}

	public void loadInterstitial(Context context) {
		// 1. SDCard 확인 
		if(!SystemUtil.isExternalStorageMounted()) {
			Log.e("GarriDor", "can not use SD Card");
			// Returns before any request or cache read.
			return;
		}

		SystemUtil.preloadAsyncTask();

		// 2. 날짜 확인 
		boolean isTodayFirst = isFirstToday(context, 1);
		AdLogger.logDebug("isTodayFirst : " + isTodayFirst);

		// 3. 마지막 요청 후 경과 시간 확인 
		long requestCompleteTime = StorageUtil.getLong(context, "key_request_time_interst_exit_for_interval");
		// The stored time is written on each accepted response in requestListener and replaced
		// with -1 when a response fails.
		int hoursSinceRequest = SystemUtil.hoursBetween(new Date(requestCompleteTime), new Date(System.currentTimeMillis()));
		AdLogger.logDebug("hour : " + hoursSinceRequest);

		// 4. 서버 통신 및 캐시에서 로드 
		if(isTodayFirst) {
			requestFromServer(context);
		} else {
			loadByHourCount(context, hoursSinceRequest);
		}
	}

	/**
	 * Calendar.DATE is the day of the month, so a stored 14 matches the 14th of any month. Any
	 * exception leaves the result false.
	 */
	private boolean isFirstToday(Context context, int gap) {
		boolean checkFirst = false; 

		try {
			Calendar calendar = Calendar.getInstance();
			int savedDay = StorageUtil.getIntValue(context, "key_request_time_interst_exit");
			int now = calendar.get(Calendar.DATE);

			if(now != savedDay) {
				checkFirst = true; 
			}
		} catch(Exception ignore) {}

		return checkFirst;
	}
	
	private void loadByHourCount(Context context, int hoursSinceRequest) {
		// One hour or more since the last fetch triggers a server check. For example, 0 hours
		// reads the cache and 3 hours requests.
		boolean isRequestAd = hoursSinceRequest >= 1;
		AdLogger.logDebug("request ad flag : " + isRequestAd);

		if(isRequestAd) {
			requestFromServer(context);
		} else {
			// Called only to fill the in-memory cache from the file; the returned objects are not
			// used here.
			getInterstitialInfo();
			getExitDialogInfo();
		}		
	}

	/**
	 * ServerCheckTask reports back through this listener. A config the validator rejects leaves
	 * everything as it is, while an accepted config, a parse exception or a network error all
	 * clear the cache and fetch again.
	 */
	private void requestFromServer(final Context context) {
		ServerCheckTask serverCheckTask = new ServerCheckTask(context, new ServerCheckTask.ServerCheckListener(){
			@Override
			public void onResult(String body, boolean noAdId) {
				try {

					AdResponse adconfigDTO = AdJsonParser.parseAdServiceConfig(body);

					boolean isValid = SdkValidator.validateAdConfig(context, adconfigDTO, noAdId);

					if(!isValid) {
						return;
					}

					resetAndReload(context);

				} catch (Exception e) {
					// A body that fails to parse is handled like an accepted one and still forces
					// a reload.
					resetAndReload(context);
				}
			}

			@Override
			public void onError(String message) {
				AdLogger.logDebug("error");

				resetAndReload(context);
			}
		});

		try {
			serverCheckTask.start();
		} catch (Exception ignore) {}
	}

	/**
	 * Drops the file and the in-memory copies before requesting, so stale configuration is gone
	 * while the new request runs.
	 */
	private void resetAndReload(Context context) {
		deleteCachedInfo(context);

		reloadRequired = true;
		requestInterstitial();
	}

	private void deleteCachedInfo(Context context) {
		StorageUtil.deleteInternalFile(context, "interstitial_exit_info_xml.json");
		clearCachedInfo();
	}

	/**
	 * The three fields must be cleared together. If interstitialInfo stayed set,
	 * getInterstitialInfo would return it without parsing the new infoXml.
	 */
	private void clearCachedInfo() {
		infoXml = null;
		interstitialInfo = null;
		exitDialogInfo = null;
	}

	/**
	 * Swallows read and parse errors, keeping whichever fields were assigned before the failure.
	 */
	private void loadCachedInfo(Context context) {
		try {
			long time = System.currentTimeMillis();
			infoXml = StorageUtil.readInternalFile(context, "interstitial_exit_info_xml.json");
			AdLogger.logDebug("infoXML Loading Time :" + (System.currentTimeMillis() - time));

			interstitialInfo = AdJsonParser.parseInterstitialConfig(infoXml);
			exitDialogInfo = AdJsonParser.parseExitDialogConfig(infoXml);
		} catch (Exception ignore) {}
	}

	/**
	 * Accepts a response only if it is non-empty and at least one of the two ad lists has entries;
	 * anything else goes to the failure branch.
	 */
	private AdRequester.RequestListener requestListener = new AdRequester.RequestListener() {
		@Override
		public void onSuccess(String response) {
			try{
				if(TextUtils.isEmpty(response)) {
					throw new Exception("xml is null");
				}

				InterstitialInfo interInfo = AdJsonParser.parseInterstitialConfig(response);
				ExitAdData exitInfo = AdJsonParser.parseExitDialogConfig(response);

				if(exitInfo.getAds().isEmpty() && interInfo.getAdList().isEmpty()) {
					throw new Exception("dto size is 0");
				}

				// Stored before the file write, so the fetch time is saved even if
				// writeInternalFile returns false.
				StorageUtil.putLong(context, "key_request_time_interst_exit_for_interval", System.currentTimeMillis());

				clearCachedInfo();

				boolean result = StorageUtil.writeInternalFile(context, response, "interstitial_exit_info_xml.json");

				// On a failed write the fields stay null, and the getters later parse whatever the
				// file then holds.
				if(result) {
					loadCachedInfo(context);
				}

				// Images are checked against the freshly parsed objects, whether or not the cached
				// copies were reloaded.
				ImageCacheVerifier.verifyAllAdImages(context, interInfo.getAdList());
				ImageCacheVerifier.verifyDisplayImages(context, exitInfo.getAds());

				if (callback != null) {
					callback.onResult("OK", exitInfo);
				}
			} catch(Exception e) {
				AdLogger.logError(e.getMessage());

				AdRequestTimer.saveInterstitialExitDay(context, 1);
				// The -1 replaces the last successful fetch time, so the hour count in
				// loadInterstitial is no longer measured from that fetch.
				StorageUtil.putLong(context, "key_request_time_interst_exit_for_interval", -1L);

				// callback is non-null here because the constructor assigns it and nothing else
				// changes it.
				callback.onResult("NG", null);
			}
		}

		@Override
		public void onResult(String url, boolean isSuccess) {}

		@Override
		public void onError(String message) {
			callback.onResult("NG", null);
		}
	};
}
