package com.co.garridor.sdk.banner.view;

/**
 * BannerSize 클래스.
 *
 */
public class BannerSize {
	/**
	 * Both sizes are 0 until set; no unit or range is checked here.
	 */
	private int width = 0;		// 가로 크기
	private int height = 0;		// 세로 크기

	/**
	 * 가로 크기 가져오기.
	 *
	 * @return
	 */
	public int getWidth() {
		return width;
	}

	/**
	 * 가로 크기값 설정.
	 *
	 * @param width
	 */
	public void setWidth(int width) {
		this.width = width;
	}

	/**
	 * 세로 크기 가져오기.
	 *
	 * @return
	 */
	public int getHeight() {
		return height;
	}

	/**
	 * 세로 크기값 설정.
	 *
	 * @param height
	 */
	public void setHeight(int height) {
		this.height = height;
	}
}
