/*
 * Builds a BannerImageDTO list from image paths and checksums and hands it to a fresh
 * BannerImageDownloadTask. It passes on the context and the callback set beforehand.
 */
package com.co.garridor.sdk.task.banner;

import android.content.Context;

import com.co.garridor.sdk.model.BannerImageDTO;

import java.util.ArrayList;

public class BannerImageRequester {

	private Context context;
	private BannerImageDownloadTask.DownloadCallback callback;

	public BannerImageRequester(Context context) {
		this.context = context;
	}

	public void setCallback(BannerImageDownloadTask.DownloadCallback callback) {
		this.callback = callback;
	}

	public void requestImage(String imagePath, String checksum) {
		try {
			ArrayList<BannerImageDTO> banners = new ArrayList<BannerImageDTO>();

			BannerImageDTO dto = new BannerImageDTO();
			dto.setImage(imagePath);
			dto.setImgCheckSum(checksum);

			banners.add(dto);

			startDownload(banners);
		} catch (Exception e) {
		}
	}

	public void requestImages(String[] imagePaths, String[] checksums) {
		try {

			ArrayList<BannerImageDTO> banners = new ArrayList<BannerImageDTO>();
			// Paths and checksums are paired by index. If checksums is shorter, the exception is
			// swallowed, no download starts, and the callback is not called.
			for (int i = 0; i < imagePaths.length; i++) {
				BannerImageDTO dto = new BannerImageDTO();
				dto.setImage(imagePaths[i]);
				dto.setImgCheckSum(checksums[i]);

				banners.add(dto);
			}

			startDownload(banners);

		} catch (Exception e) {
		}
	}

	public void request(ArrayList<BannerImageDTO> banners) {
		startDownload(banners);
	}

	private void startDownload(ArrayList<BannerImageDTO> banners) {
		// A new task is made for every request because an AsyncTask can be executed only once.
		BannerImageDownloadTask task = new BannerImageDownloadTask();
		task.setBanners(banners);
		task.setup(context, callback);

		try {
			task.start();
		} catch (Exception e) {
			callback.onFailure("");
		}
	}
}
