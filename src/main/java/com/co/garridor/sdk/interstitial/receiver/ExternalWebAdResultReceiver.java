/*
 * Forwards the result of an external web ad broadcast to a GarriDorListener once. It then
 * unregisters itself from the Context given at construction.
 */
package com.co.garridor.sdk.interstitial.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.util.AdLogger;

public class ExternalWebAdResultReceiver extends BroadcastReceiver {
	private Context context;
	private GarriDor.GarriDorListener listener;

	public ExternalWebAdResultReceiver(Context context, GarriDor.GarriDorListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(listener == null) {
			return;
		}

		if(!"action_external_web_ad".equals(intent.getAction())) {
			return;
		}

		// A missing result extra counts as failure, and a missing reason arrives as -99.
		boolean success = intent.getBooleanExtra("result", false);
		int reason = intent.getIntExtra("reason", -99);

		listener.onResultInterstitial(success, reason);

		// Unregistering after delivery gives one callback per registration. unregisterReceiver
		// throws if this receiver is not registered on that context, which is why the call is
		// wrapped in a catch.
		try{
			if(this.context != null) {
				this.context.unregisterReceiver(this);
			}
		} catch(Exception e) {
			AdLogger.logException(e);
		}
	}
}
