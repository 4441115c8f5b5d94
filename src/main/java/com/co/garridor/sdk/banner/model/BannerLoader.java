/*
 * Fetches the banner ad list from the server, checks which banners already have verified image
 * files on disk, and reports the outcome through a callback. loadBanners stores the callback and
 * sends the request. The response listener parses the body into result and sets each banner's
 * prepared flag, starting downloads for images that are missing. BannerReadyTask then polls those
 * flags off the main thread for up to three seconds. If at least one banner is ready, it runs the
 * eligibility check on every banner and reports "OK" with the response; otherwise it reports "NG"
 * with null.
 */
package com.co.garridor.sdk.banner.model;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.text.TextUtils;

import com.co.garridor.sdk.banner.BannerFactory;
import com.co.garridor.sdk.banner.model.dto.BannerBasicDTO;
import com.co.garridor.sdk.banner.model.dto.BannerResponse;
import com.co.garridor.sdk.common.AdUrls;
import com.co.garridor.sdk.common.CallbackInterface;
import com.co.garridor.sdk.model.BannerDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.net.AdRequester;
import com.co.garridor.sdk.net.AdRequester.RequestListener;
import com.co.garridor.sdk.task.banner.BannerImageDownloadTask.DownloadCallback;
import com.co.garridor.sdk.task.banner.BannerImageRequester;
import com.co.garridor.sdk.parser.AdJsonParser;
import com.co.garridor.sdk.util.AdEligibilityChecker;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ImageCacheVerifier;
import com.co.garridor.sdk.util.SystemUtil;
import com.co.garridor.sdk.util.StorageUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class BannerLoader {

	private Context context;
	/**
	 * Holds the last parsed response and is set before any image check runs, so getResult can
	 * return banners that are not yet ready; it stays until clearResult.
	 */
	private BannerResponse result;
	/**
	 * Sent with the request as its flag and also passed to the no-ad report.
	 */
	private boolean useCache = false;

	private CallbackInterface<BannerResponse> callback;

	/**
	 * Runs on each request result and reads callback, so loadBanners must set callback before
	 * sending.
	 */
	private RequestListener responseListener = new RequestListener() {

		@Override
		public void onSuccess(String xml) {
			try {
				AdLogger.logDebug("onResult");
				// An empty body is thrown so it takes the same catch path as a parse failure and
				// ends in "NG".
				if (TextUtils.isEmpty(xml)) {
					throw new Exception("xml is null or size 0");
				}

				result = AdJsonParser.parseBannerResponse(xml);
				ArrayList<BannerDTO> bannerList = result.getBannerList();

				if (bannerList != null && !bannerList.isEmpty()) {
					int availableBannerNumber = prepareBanners(bannerList);
					int bannerListSize = result.getBannerList().size();
					AdLogger.logVerbose("image prepared count : " + availableBannerNumber);
					AdLogger.logVerbose("ad list count : " + bannerListSize);

					if (availableBannerNumber == bannerListSize) {
						AdUrls.count = 0; // 모든 이미지가 준비되면 count 초기화
					}

					// Started even when some downloads are still running, because the task waits
					// on the prepared flags that those downloads set.
					BannerReadyTask bannerReadyTask = new BannerReadyTask();
					bannerReadyTask.setResponse(result);
					bannerReadyTask.start();
				} else {
					// With no banners, the ok flag chooses between reporting an empty "OK" and
					// sending a no-ad report.
					if (result.getOk()) {
						callback.onResult("OK", result);
					} else {
						AdLogger.logDebug("send no ad report");
						BannerFactory.sendNoAdReport(context, useCache, 1);
					}
				}
			} catch (final Exception e) {
				callback.onResult("NG", null);
			}
		}

		@Override
		public void onResult(String url, boolean isSuccess) {
		}

		@Override
		public void onError(String message) {
			callback.onResult("NG", null);
		}

		// Returns how many banners are ready at once and starts downloads for the rest. For
		// example, a view type 3 banner, a banner whose files are all cached and valid, and one
		// with a missing file give 2, with one download started.
		private int prepareBanners(ArrayList<BannerDTO> bannerList) {
			int availableBannerNumber = 0;

			for (Iterator<BannerDTO> iterator = bannerList.iterator(); iterator.hasNext();) {
				BannerDTO bannerDto = iterator.next();
				BannerBasicDTO dto = bannerDto.getBannerBasicModel();

				// View type 3 needs no images, so it counts as ready and skips every image step.
				if (dto.getViewType() == 3) {
					dto.setPrepareImageAll(true);
					availableBannerNumber++;
					continue;
				}

				if (areImagesReady(dto.getImageList())) {
					dto.setPrepareImageAll(true);
					availableBannerNumber++;
				} else {
					dto.setPrepareImageAll(false);
					downloadBannerImages(dto);
				}

				// Extra images for types 4 and 5 are fetched on their own and never change the
				// prepared flag, so they do not hold up the ready count.
				if (dto.getViewType() == 4) {
					if (!areImagesReady(dto.getDialogItem())) {
						downloadContentImages(dto);
					}
				} else if (dto.getViewType() == 5) {
					BannerImageDTO iconImage = dto.getIconImage();
					BannerImageRequester requester = new BannerImageRequester(context);
					requester.requestImage(iconImage.getImage(), iconImage.getImgCheckSum());
				}
			}

			return availableBannerNumber;
		}
	};

	public BannerLoader(Context context) {
		this.context = context;
	}

	public void setUseCache(boolean useCache) {
		this.useCache = useCache;
	}

	public BannerResponse getResult() {
		return result;
	}

	public void clearResult() {
		result = null;
	}

	/**
	 * Replaces any earlier callback, so only the latest caller hears the result.
	 */
	public void loadBanners(CallbackInterface<BannerResponse> callback) {
		this.callback = callback;

		AdRequester requester = new AdRequester(context);
		requester.setListener(responseListener);
		requester.sendRequestWithFlag(AdUrls.getBannerInfoUrl(context), useCache);
	}

	/**
	 * 배너를 위한 이미지를 받아온다.
	 *
	 * @param dto
	 */
	private void downloadBannerImages(final BannerBasicDTO dto) {
		// Clears or sets the prepared flag that BannerReadyTask polls.
		AdLogger.logDebug("image download for banner");
		final ArrayList<BannerImageDTO> imageList = dto.getImageList();
		BannerImageRequester request = new BannerImageRequester(context);
		request.setCallback(new DownloadCallback() {

			@Override
			public void onSuccess(String messageType) {
				// One success does not prove that every file is present and matches its checksum,
				// so the whole list is checked again from disk.
				if (areImagesReady(imageList)) {
					dto.setPrepareImageAll(true);
				} else {
					dto.setPrepareImageAll(false);
				}
			}

			@Override
			public void onFailure(String message) {
				// The banner stays not ready; the ready task alone reports the result.
				dto.setPrepareImageAll(false);
			}
		});
		request.request(imageList);
	}

	/**
	 * 일부 배너들을 위한 추가 이미지를 받아온다.
	 *
	 * @param dto
	 */
	private void downloadContentImages(final BannerBasicDTO dto) {
		AdLogger.logDebug("image download for content ad");
		final ArrayList<BannerImageDTO> imageList = dto.getDialogItem();

		BannerImageRequester request = new BannerImageRequester(context);
		request.setCallback(new DownloadCallback() {

			@Override
			public void onSuccess(String messageType) {
				areImagesReady(imageList);
			}

			@Override
			public void onFailure(String message) {
			}
		});
		request.request(imageList);
	}

	/**
	 * 이미지가 모두 준비되었는지 확인한다.
	 */
	private boolean areImagesReady(ArrayList<BannerImageDTO> data) {
		// A null or empty list counts as not ready, so a banner other than view type 3 with no
		// images never becomes ready. Each image is looked up in the data directory by the file
		// name taken from its URL, and it must pass both the cache check and the checksum match.
		// The first failure returns false.
		if (data != null && !data.isEmpty()) {
			int count = 0;
			for (final BannerImageDTO vo : data) {
				final String savedCheckSum = vo.getImgCheckSum();
				final String fileName = ImageCacheVerifier.extractFileName(vo.getImage());
				final String savedFilePath = new StringBuilder()
						.append(StorageUtil.getDataDirectory(context))
						.append(File.separator)
						.append(fileName)
						.toString();

				if (ImageCacheVerifier.isCachedFileValid(context, fileName) && SystemUtil.verifyChecksum(savedFilePath, savedCheckSum)) {
					count++;
				} else {
					return false;
				}
			}
			return count == data.size();
		} else {
			return false;
		}
	}

	class BannerReadyTask extends AsyncTask<Void, Void, Integer> {

		BannerResponse response;

		@Override
		protected Integer doInBackground(Void... params) {
			return countReadyBanners(params);
		}

		@Override
		protected void onPostExecute(Integer result) {
			handleResult(result);
		}

		public void setResponse(BannerResponse response) {
			this.response = response;
		}

		public void start() {
			// From Honeycomb on, the thread pool keeps this wait from queueing behind other
			// AsyncTasks on the default serial executor.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
				executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				execute();
			}
		}

		/**
		 * Counts banners whose prepared flag is set and stops once one is ready or 3000 ms have
		 * passed. For example, if no download finishes, it returns 0 after about three seconds.
		 */
		protected Integer countReadyBanners(Void... params) {
			int availableBannerNumber = 0;
			long startTime = System.currentTimeMillis();
			do {
				for (Iterator<BannerDTO> iterator = response.getBannerList().iterator(); iterator.hasNext();) {
					final BannerDTO bannerDto = iterator.next();
					if (bannerDto.getBannerBasicModel().isPrepareImageAll() == true) {
						availableBannerNumber++;
					}
				}

				if (availableBannerNumber >= 1) {
					break;
				}

				if (System.currentTimeMillis() - startTime >= 3000L) {
					break;
				}
			} while (true);

			return Integer.valueOf(availableBannerNumber);
		}

		protected void handleResult(Integer result) {
			super.onPostExecute(result);
			if (result.intValue() < 1) { // 광고가 1개도 준비되지 못한 것이면
				callback.onResult("NG", null);
				return;
			}

			// Runs only when at least one banner is ready. "OK" is still sent when some banners
			// remain unready or are judged unavailable, so consumers must check each banner's
			// flags.
			checkAvailability();

			callback.onResult("OK", response);
		}

		private void checkAvailability() {
			AdLogger.logDebug("processAvailable");
			// An exception stops the marking, so later banners keep their earlier availability
			// while "OK" is still sent.
			try {
				for (BannerDTO bannerDto : response.getBannerList()) {
					boolean check = AdEligibilityChecker.getInstance().checkAd(context, bannerDto.getBannerBasicModel());
					AdLogger.logVerbose("check : " + check);
					bannerDto.setAvailableBanner(check);
				}
			} catch (Exception e) {
				AdLogger.logException(e);
			}
		}
	}
}
