/*
 * Hosts an interstitial ad screen. onCreate builds an InterstitialView bound to this activity and
 * keeps it only through the Closable interface. Both the back key and destruction ask that view to
 * close. If building the view throws, the activity finishes at once.
 */
package com.co.garridor.sdk.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;

import com.co.garridor.sdk.interstitial.view.InterstitialView;
import com.co.garridor.sdk.util.AdLogger;

/**
 * 전면광고 인터페이스 액티비티.
 */
public class GarriDorActivity extends Activity {

	/**
	 * Stays null if construction fails, so each later close call throws and is handled by its
	 * catch.
	 */
	private Closable interstitialView;

	@Override
	@SuppressLint("NewApi")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		try {
			interstitialView = new InterstitialView(this);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
		}
	}

	@Override
	public void onBackPressed() {
		// Back is handed to the view's close. Only when that throws, including when the view was
		// never built, does the default back handling run.
		try {
			interstitialView.close();
		} catch (Exception e) {
			super.onBackPressed();
		}
	}

	@Override
	protected void onDestroy() {
		AdLogger.logErrorText("GarriDorActivity onDestroy");
		try {
			interstitialView.close();
		} catch (Exception e) {
		}
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AdLogger.logErrorText("GarriDorActivity onPause");
	}

	@Override
	protected void onStop() {
		super.onStop();
		AdLogger.logErrorText("GarriDorActivity onStop");
	}

	public interface Closable {
		public void close();
	}
}
