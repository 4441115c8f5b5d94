/*
 * Holds the exit-dialog ads and an index that ExitAdLayout passes on; the list starts empty rather
 * than null, and setAds swaps in the caller's own list object.
 */
package com.co.garridor.sdk.exit.model;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.util.ArrayList;

public class ExitAdData {
	
	private boolean loaded = false;
	private ArrayList<AdBasicDTO> ads;
	private int index;

	public ExitAdData() {
		ads = new ArrayList<AdBasicDTO>();
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		this.index = index;
	}

	public ArrayList<AdBasicDTO> getAds() {
		return ads;
	}

	public void setAds(ArrayList<AdBasicDTO> ads) {
		this.ads = ads;
	}
	
}
