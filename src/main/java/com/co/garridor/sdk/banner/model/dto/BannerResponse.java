/*
 * Holds a parsed banner reply: an ok flag that starts false, a token, and a banner list that
 * starts empty rather than null.
 */
package com.co.garridor.sdk.banner.model.dto;

import com.co.garridor.sdk.model.BannerDTO;

import java.util.ArrayList;

public class BannerResponse {

	/**
	 * BannerLoader reads this only when the list is empty, to choose between an "OK" result and a
	 * no-ad report.
	 */
	private boolean ok = false;
	private String token;
	private ArrayList<BannerDTO> bannerList = new ArrayList<BannerDTO>();

	public boolean getOk() {
		return ok;
	}

	public void setOk(boolean ok) {
		this.ok = ok;
	}

	public String getToken() {
		return token;
	}

	public void setToken(String token) {
		this.token = token;
	}

	public ArrayList<BannerDTO> getBannerList() {
		return bannerList;
	}

	public void setBannerList(ArrayList<BannerDTO> bannerList) {
		this.bannerList = bannerList;
	}

}
