/*
 * Background task that requests the extra ad info address through AdRequester and answers the
 * caller's CallbackInterface with the parsed AdItem list.
 */
package com.co.garridor.sdk.net;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.co.garridor.sdk.common.AdUrls;
import com.co.garridor.sdk.common.CallbackInterface;
import com.co.garridor.sdk.model.AdItem;
import com.co.garridor.sdk.parser.AdJsonParser;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.StorageUtil;

import java.util.ArrayList;

/**
 * 광고요소 정보 로딩 쓰레드.
 */
public class InfoLoadTask extends AsyncTask<Void, Void, String> {

	private Context context;
	private CallbackInterface<ArrayList<AdItem>> listener;

	/**
	 * Only onSuccess reaches the listener. It sends "OK" with the list when parsing yields at
	 * least one item, and "NG" with null when parsing yields none or throws.
	 */
	private AdRequester.RequestListener callback = new AdRequester.RequestListener() {

		@Override
		public void onSuccess(String response) {
			try {
				if (!TextUtils.isEmpty(response)) {
					// The raw response is parsed first and written to storage only after parsing
					// succeeds; a parse exception skips the cache write and is reported as "NG".
					ArrayList<AdItem> list = AdJsonParser.parseSideAdItems(response);
					StorageUtil.writeInternalFile(context, response,
							"shit_info.json");

					if (list.size() > 0) {
						listener.onResult("OK", list);
					} else {
						listener.onResult("NG", null);
					}
				}

			} catch (Exception e) {
				AdLogger.logException(e);
				listener.onResult("NG", null);
			}
		}

		@Override
		public void onResult(String url, boolean isSuccess) {
		}

		@Override
		public void onError(String message) {
		}
	};

	public InfoLoadTask(Context context,
			CallbackInterface<ArrayList<AdItem>> listener) {
		this.context = context;
		this.listener = listener;
	}

	/**
	 * On Honeycomb and later, the task goes to the shared thread pool so it need not wait behind
	 * other AsyncTasks on the serial executor; older versions only have execute.
	 */
	public void start() {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
		} else {
			execute(new Void[0]);
		}
	}

	@Override
	protected String doInBackground(Void... voids) {
		return loadInfo(voids);
	}

	/**
	 * The result comes through the request listener, so the task's own return value is always
	 * null.
	 */
	protected String loadInfo(Void... voids) {
		AdRequester requester = new AdRequester(context);
		requester.setListener(callback);
		requester.sendSimpleRequest(AdUrls.getExtraInfoUrl(context));

		return null;
	}

}
