/*
 * Holds an ad's view, click and maximum counts as plain mutable ints that start at zero; no method
 * here relates or bounds them.
 */
package com.co.garridor.sdk.banner.model.dto;

public class AdCounter {
	private int viewCount;
	private int maxCount;
	private int clickCount;

	public int getClickCount() {
		return clickCount;
	}
	public void setClickCount(int clickCount) {
		this.clickCount = clickCount;
	}
	public int getViewCount() {
		return viewCount;
	}
	public void setViewCount(int viewCount) {
		this.viewCount = viewCount;
	}
	public int getMaxCount() {
		return maxCount;
	}
	public void setMaxCount(int maxCount) {
		this.maxCount = maxCount;
	}
}
