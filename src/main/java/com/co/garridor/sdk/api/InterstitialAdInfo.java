/*
 * Keeps the intent of a loaded interstitial. When asked to show it, it starts GarriDorActivity on
 * the main thread with that intent's extras.
 */
package com.co.garridor.sdk.api;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.util.AdLogger;

public class InterstitialAdInfo {

	private Context context;
	private Intent intent;

	public InterstitialAdInfo(Intent intent) {
		this.intent = intent;
	}

	Runnable startInterstitialActivity = new Runnable() {

		@Override
		public void run() {
			try {

				Intent adIntent = new Intent(context, GarriDorActivity.class);
				adIntent.putExtras(intent.getExtras());
				context.startActivity(adIntent);

			} catch (Exception e) {
				AdLogger.logException(e);
			}
		}
	};

	public void showInterstitialAd(Context context) {
		// The context is kept in a field because the posted runnable reads it when it runs, not
		// when it is posted.
		this.context = context;
		new Handler(context.getMainLooper()).post(startInterstitialActivity);
	}

}
