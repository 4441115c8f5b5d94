package com.co.garridor.sdk.util;

import android.content.Context;
import android.text.TextUtils;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.task.banner.BannerImageRequester;

import java.io.File;
import java.util.ArrayList;

/**
 * 광고 이미지 캐시 검증 및 재요청 유틸리티.
 */
public class ImageCacheVerifier {

	/**
	 * 광고 목록의 모든 이미지 파일을 검증하고 필요시 재요청.
	 */
	public static void verifyAllAdImages(Context context, ArrayList<AdBasicDTO> ads) {
		// An exception from any ad ends verification for all remaining ads in the list, because
		// the catch sits outside the loop.
		try {
			for (AdBasicDTO ad : ads) {
				// 일반 이미지 (세로)
				for (int i = 0; i < ad.getImageArray().size(); i++) {
					String imageUrl = ad.getImageArray().get(i);
					// The checksum list is read by the same index as the URL list, so it must be
					// at least as long; a shorter list throws and ends the whole pass.
					String checkSum = ad.getImgCheckSumArray().get(i);
					ensureImageCached(context, imageUrl, checkSum);
				}

				// 가로 이미지
				for (int i = 0; i < ad.getImageLandArray().size(); i++) {
					String imageUrl = ad.getImageLandArray().get(i);
					String checkSum = ad.getImgLandCheckSumArray().get(i);
					ensureImageCached(context, imageUrl, checkSum);
				}

				// 뷰 타입 5: 아이콘 이미지
				if (ad.getViewType() == 5) {
					BannerImageDTO iconImage = ad.getIconImage();
					ensureImageCached(context, iconImage.getImage(), iconImage.getImgCheckSum());
				}

				// 닫기 버튼 이미지
				ensureImageCached(context, ad.getImgXbtn(), ad.getImgCheckXBtn());
			}
		} catch (Exception e) {
			// silently ignore
		}
	}

	/**
	 * 세로 이미지와 (뷰 타입 5의) 아이콘 이미지만 검증.
	 */
	public static void verifyDisplayImages(Context context, ArrayList<AdBasicDTO> ads) {
		// Unlike the other two verifiers, this loop has no try/catch, so a mismatched checksum
		// list or a null icon propagates to the caller.
		for (AdBasicDTO ad : ads) {
			for (int i = 0; i < ad.getImageArray().size(); i++) {
				String imageUrl = ad.getImageArray().get(i);
				String checkSum = ad.getImgCheckSumArray().get(i);
				ensureImageCached(context, imageUrl, checkSum);
			}

			if (ad.getViewType() == 5) {
				BannerImageDTO iconImage = ad.getIconImage();
				ensureImageCached(context, iconImage.getImage(), iconImage.getImgCheckSum());
			}
		}
	}

	/**
	 * 단일 이미지, 가로 이미지, 닫기 버튼 이미지 검증.
	 */
	public static void verifyCreativeImages(Context context, ArrayList<AdBasicDTO> ads) {
		try {
			for (AdBasicDTO ad : ads) {
				// Each call skips itself when the URL or checksum is empty, so ads lacking a
				// landscape or close-button image are fine here.
				ensureImageCached(context, ad.getImage(), ad.getImgCheckSum());
				ensureImageCached(context, ad.getImage_land(), ad.getImgCheckSum_land());
				ensureImageCached(context, ad.getImgXbtn(), ad.getImgCheckXBtn());
			}
		} catch (Exception e) {
			// silently ignore
		}
	}

	/**
	 * 캐시된 이미지 파일이 유효한지 확인. 비어 있는 파일은 삭제.
	 *
	 * @return true면 파일이 존재하고 비어있지 않음
	 */
	public static boolean isCachedFileValid(Context context, String fileName) {
		try {
			File cacheDir = StorageUtil.getDataDirectory(context);
			File cachedFile = new File(cacheDir, fileName);

			if (!cachedFile.exists()) {
				return false;
			}

			// A zero-length file counts as a failed download; it is deleted so the next request
			// writes a fresh copy.
			if (cachedFile.length() == 0) {
				cachedFile.delete();
				return false;
			}

			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * URL에서 파일명 추출.
	 */
	public static String extractFileName(String url) {
		try {
			int lastSlash = url.lastIndexOf('/');
			// With no slash the whole URL is not used as the name; an empty string is returned,
			// and a null URL also yields an empty string.
			if (lastSlash >= 0) {
				return url.substring(lastSlash + 1);
			}
		} catch (Exception e) {
			// skip
		}
		return "";
	}

	/**
	 * 이미지 URL의 파일이 캐시에 존재하고 체크섬이 일치하는지 확인.
	 * 없거나 손상되었으면 재요청.
	 */
	private static void ensureImageCached(Context context, String imageUrl, String checksum) {
		try {
			// Without both a URL and a checksum there is nothing to verify against, so no request
			// is made.
			if (TextUtils.isEmpty(imageUrl) || TextUtils.isEmpty(checksum)) {
				return;
			}

			BannerImageRequester requester = new BannerImageRequester(context);
			String fileName = extractFileName(imageUrl);

			// A missing or empty file triggers a request directly, without a checksum check.
			if (!isCachedFileValid(context, fileName)) {
				AdLogger.logDebug("file " + fileName + " not found");
				requester.requestImage(imageUrl, checksum);
			} else {
				// 체크섬 검증
				String filePath = StorageUtil.getDataDirectory(context) + File.separator + fileName;
				// The checksum is checked only on a present, non-empty file; a mismatch requests
				// the image again with the same checksum.
				if (!SystemUtil.verifyChecksum(filePath, checksum)) {
					AdLogger.logDebug("file " + fileName + " checksum error");
					requester.requestImage(imageUrl, checksum);
				}
			}
		} catch (Exception e) {
			// Failures are logged only when logging is on and never reach the caller.
			AdLogger.logError("error");
		}
	}
}
