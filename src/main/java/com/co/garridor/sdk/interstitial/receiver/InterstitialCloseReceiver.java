/*
 * Passes an interstitial-close broadcast and its selected item to a GarriDorListener. It then
 * unregisters itself from the Context passed to its constructor, so each registration yields one
 * callback.
 */
package com.co.garridor.sdk.interstitial.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.util.AdLogger;

public class InterstitialCloseReceiver extends BroadcastReceiver {
	private Context context;
	private GarriDor.GarriDorListener listener;

	public InterstitialCloseReceiver(Context context, GarriDor.GarriDorListener listener) {
		this.context = context;
		this.listener = listener;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		if(listener == null) {
			return;
		}

		if(!"action_interstitial_close".equals(intent.getAction())) {
			return;
		}

		try {
			// A broadcast without this extra reports -1 to the listener.
			int selectedItem = intent.getIntExtra("key_selected_item", -1);
			listener.onInterstitialClose(selectedItem);

			// Reached only if the listener returned normally; an exception thrown there is logged
			// and leaves the receiver registered.
			if(this.context != null) {
				this.context.unregisterReceiver(this);
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}
}
