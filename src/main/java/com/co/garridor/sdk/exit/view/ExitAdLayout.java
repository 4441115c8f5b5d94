/*
 * Builds the exit-dialog ad view: it fetches the exit ad data, narrows it to eligible image ads,
 * picks one and wraps it in an ExitAdImageView that becomes this layout's only child. Each path
 * through loadAdView makes exactly one onResultExitDialog call on the listener, when one is set,
 * so the caller learns whether an ad will show.
 */
package com.co.garridor.sdk.exit.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.exit.model.ExitAdData;
import com.co.garridor.sdk.interstitial.InterstitialAdHelper;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.InterstitialLoader;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;

import java.util.ArrayList;

public class ExitAdLayout extends LinearLayout {
	
    private Context appContext = null;
    
    private LinearLayout root = null;
    
    private GarriDor.GarriDorListener listener;
    
    private InterstitialLoader adLoader;

	public ExitAdLayout(Context context, GarriDor.GarriDorListener listener) {
		super(context);
		// Keeps the application context, which every loader, check and view here uses.
		this.appContext = context.getApplicationContext();
		this.listener = listener;
		this.root = this;
		
		// 중앙 정렬
		RelativeLayout.LayoutParams rootParams = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		// These are RelativeLayout params, so the horizontal centering applies only when the
		// parent is a RelativeLayout.
		rootParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		this.root.setLayoutParams(rootParams);
		
		View adView = loadAdView();
		if(adView != null)
			this.root.addView(adView);
		
	}
	
	private View loadAdView() {
		View view = null;
		
		if (adLoader == null) {
			adLoader = new InterstitialLoader(appContext);
		}
		ExitAdData data = adLoader.getExitDialogInfo();
		// A shallow copy, so any in-place filtering below leaves the list held by the loader's
		// data untouched.
		ArrayList<AdBasicDTO> ads = (ArrayList<AdBasicDTO>) data.getAds().clone();
		if (data == null || ads == null || ads.isEmpty()) {
			// An empty list is reported with reason 1 and all-unavailable ads below with reason 2;
			// later failures go only to the listener.
			reportError(appContext, 1);
			if(listener != null) {
				listener.onResultExitDialog(false, GarriDor.NOT_EXIST_AD_INFO);
			}
			return null;
		}
		
		if (InterstitialAdHelper.isAllAdsUnavailable(appContext, ads)) {
			if(listener != null) {
				listener.onResultExitDialog(false, GarriDor.ALL_APPS_INSTALLED);
			}
			reportError(appContext, 2);
			return null;
		}
		
		InterstitialAdHelper.filterImageAdsOnly(appContext, ads);
		// Drops ads the user hid through the notShowExitIds store that ExitAdImageView writes.
		InterstitialAdHelper.removeHiddenAds(appContext, "notShowExitIds", ads);
		if (ads == null || ads.isEmpty()) {
			if(listener != null) {
				listener.onResultExitDialog(false, GarriDor.NOT_EXIST_AD_INFO);
			}
			return null;
		}
		// Passes the stored index from the exit data to selectAd along with the filtered list.
		AdBasicDTO ad = InterstitialAdHelper.selectAd(appContext, ads, data.getIndex());
		if (ad == null) {
			if(listener != null) {
				listener.onResultExitDialog(false, GarriDor.NOT_EXIST_AD_INFO);
			}
			return null;
		}
		try {
			view = new ExitAdImageView(appContext, ad);
			if(listener != null) {
				listener.onResultExitDialog(true, GarriDor.SUCCESS_SHOW_AD);
			}
		} catch (Exception e) {
			if(listener != null) {
				listener.onResultExitDialog(false, 1);
			}
		}
				
		return view;
	}
	
	/**
	 * Reports an ad request that carries only view type 3 and the given reason code, so a failed
	 * lookup is still recorded.
	 */
	private void reportError(Context ctx, int reason){
		AdLogger.logVerbose("no ad");
		AdBasicDTO ad = new AdBasicDTO();
		ad.setViewType(3);
		ad.setReason(reason);
		AdEventReporter.reportAdRequest(ctx, ad);
	}
}
