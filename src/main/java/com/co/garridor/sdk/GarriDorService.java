package com.co.garridor.sdk;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.IBinder;

import com.co.garridor.sdk.util.AdIdHelper;
import com.co.garridor.sdk.util.AdLogger;

import java.util.Calendar;

public class GarriDorService extends Service {

	public interface ScreenEventListener {
		void onScreenOn(Context context);
		void onScreenOff(Context context);
	}

	/**
	 * This flag is per instance, while receiver and controller are static and shared by every
	 * instance.
	 */
	private boolean registered = false;
	private static ScreenReceiver receiver;
	private static ScreenEventListener controller;

	@Override
	public void onCreate() {
		super.onCreate();
		try {
			AdLogger.logError("onCreate Service");
			// This throws when the Google Play services advertising identifier class is missing.
			// That skips all setup, including receiver registration, and the exception is only
			// logged.
			Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");

			AdIdHelper.getAdId(this);
			AdLogger.initLogging(this);

			controller = new com.co.garridor.sdk.screen.ScreenAdManager(this);
			if (!registered) {
				registerScreenReceiver();
			}
		} catch(Exception e) {
			AdLogger.logException(e);
		}
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		try {
			// Any failure here, such as when no receiver was ever registered, is swallowed. The
			// fields are then left as they were.
			unregisterReceiver(receiver);
			registered = false;
			receiver = null;
			controller = null;
		} catch (Exception e) {
		}
	}

	private void registerScreenReceiver() {
		AdLogger.logError("registScreenReceiver");
		IntentFilter filter = new IntentFilter(Intent.ACTION_SCREEN_ON);
		filter.addAction(Intent.ACTION_SCREEN_OFF);
		receiver = new ScreenReceiver();
		// Screen on and off broadcasts reach only receivers registered at runtime, which is why
		// this is not declared statically.
		registerReceiver(receiver, filter);
		registered = true;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	public class ScreenReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			AdLogger.initLogging(context);
			final String action = intent.getAction();
			AdLogger.logError("action : " + action);

			// Every other action is ignored.
			if (action.equals(Intent.ACTION_SCREEN_ON) || action.equals(Intent.ACTION_SCREEN_OFF)) {
				handleScreenEvent(context, action);
			}
		}

		// Screen events are only forwarded outside the 08:00-22:00 window.
		private void handleScreenEvent(Context context, String action) {
			try {
				if (action.equals(Intent.ACTION_SCREEN_ON)) {
					if(!isActiveHours()) {
						controller.onScreenOn(context);
					}
				} else if (action.equals(Intent.ACTION_SCREEN_OFF)) {
					if(!isActiveHours()) {
						controller.onScreenOff(context);
					}
				}
			} catch (Exception e) {
				AdLogger.logException(e);
			}
		}


		private boolean isActiveHours() {
			Calendar cal = Calendar.getInstance();
			final int hour = cal.get(Calendar.HOUR_OF_DAY);

			// Hours 8 through 21 count as active. For example, 21:59 is active and 22:00 is not,
			// so events at 22:00 are forwarded.
			return hour >= 8 && hour < 22;
		}
	}
}
