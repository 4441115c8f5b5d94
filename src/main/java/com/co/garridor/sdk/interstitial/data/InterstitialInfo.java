package com.co.garridor.sdk.interstitial.data;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.util.ArrayList;

public class InterstitialInfo {
	private boolean loaded = false;

	private int position;

	/**
	 * Stays at -999 until a caller sets a real code, so -999 means no code has been set yet.
	 */
	private int resultCode = -999;			// Default : -999

	/**
	 * Starts as an empty list, so getAdList is non-null unless setAdList is given null.
	 */
	private ArrayList<AdBasicDTO> adList;

	public InterstitialInfo() {
		adList = new ArrayList<AdBasicDTO>();
	}

	public void setLoaded(boolean loaded) {
		this.loaded = loaded;
	}

	public int getPosition() {
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

	public int getResultCode() {
		return resultCode;
	}

	public void setResultCode(int resultCode) {
		this.resultCode = resultCode;
	}

	public ArrayList<AdBasicDTO> getAdList() {
		return adList;
	}

	public void setAdList(ArrayList<AdBasicDTO> adList) {
		this.adList = adList;
	}
}
