/*
 * A mutable holder pairing one BannerBasicDTO with its display flags and timing. Both flags start
 * false and both ints start at 0 until their setters run.
 */
package com.co.garridor.sdk.model;

import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;

public class BannerDTO {
	private boolean isAvailableBanner; // 기본 배너를 사용할 수 있는지에 대한 정보 
	private boolean isShow; 		// 현재 배너가 노출인지 여부를 나타낸다. 
	private int showTime;			// 배너 전환 시간 
	private int		 orderBy;						// 노출 시작 순위
	/**
	 * Stays null until setBannerBasicModel is called. Nothing here ties it to isAvailableBanner,
	 * so a banner can be marked available with no model.
	 */
	private BannerBasicDTO bannerBasicModel;

	/**
	 * The getter reuses the field name, the boolean is-prefix form, so the bean property is
	 * availableBanner.
	 */
	public boolean isAvailableBanner() {
		return isAvailableBanner;
	}

	public void setAvailableBanner(boolean isAvailableBanner) {
		this.isAvailableBanner = isAvailableBanner;
	}

	public boolean isShow() {
		return isShow;
	}

	public void setShow(boolean isShow) {
		this.isShow = isShow;
	}

	public int getShowTime() {
		return showTime;
	}

	public void setShowTime(int showTime) {
		this.showTime = showTime;
	}

	public int getOrderBy() {
		return orderBy;
	}

	public void setOrderBy(int orderBy) {
		this.orderBy = orderBy;
	}

	public BannerBasicDTO getBannerBasicModel() {
		return bannerBasicModel;
	}

	public void setBannerBasicModel(BannerBasicDTO bannerBasicModel) {
		this.bannerBasicModel = bannerBasicModel;
	}
}
