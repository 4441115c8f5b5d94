/*
 * Holds one parsed interstitial configuration, made up of an ad list, an ordering value, a display
 * interval and a loaded flag. InterstitialLoader gets it from AdJsonParser and passes its ad list
 * to image verification.
 */
package com.co.garridor.sdk.interstitial.data;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.util.ArrayList;

public class InterstitialInfo {
	private boolean loaded = false;

	private int orderBy;

	/**
	 * Stays at -999 until a caller sets a real interval, so -999 means none has been set yet.
	 */
	private int showInterval = -999;			// Default : -999

	private ArrayList<AdBasicDTO> adList;

	/**
	 * Starts with an empty list rather than null, so a fresh instance reports zero ads until
	 * setAdList replaces it.
	 */
	public InterstitialInfo() {
		adList = new ArrayList<AdBasicDTO>();
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public int getShowInterval() {
		return showInterval;
	}

	public void setShowInterval(int showInterval) {
		this.showInterval = showInterval;
	}

	public ArrayList<AdBasicDTO> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdBasicDTO> adList) {
		this.adList = adList;
	}
}
