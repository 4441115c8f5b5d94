package com.co.garridor.sdk.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;

/**
 * 광고 이미지 로딩 및 비트맵 디코딩.
 */
public class AdBitmapLoader {

	private Context context;

	public AdBitmapLoader(Context context) {
		this.context = context;
	}

	/**
	 * URL에서 파일명 추출 후 비트맵 로드.
	 *
	 * @param imageUrl 광고 이미지 URL
	 * @return 디코딩된 비트맵, 실패 시 null
	 */
	public Bitmap loadBitmap(String imageUrl) {
		String fileName = extractFileName(imageUrl);
		return decodeSampledBitmap(fileName);
	}

	/**
	 * URL에서 파일명 추출 후 캐시된 파일 경로 반환.
	 *
	 * @param imageUrl 광고 이미지 URL
	 * @return 파일 경로, 캐시 디렉터리가 없으면 null
	 */
	public String getFilePath(String imageUrl) {
		String fileName = extractFileName(imageUrl);
		return getCachedFilePath(fileName);
	}

	/**
	 * URL에서 파일명 추출.
	 */
	private String extractFileName(String url) {
		try {
			int lastSlash = url.lastIndexOf('/');
			if (lastSlash >= 0) {
				return url.substring(lastSlash + 1);
			}
		} catch (Exception e) {
			// skip
		}
		return "";
	}

	/**
	 * 메모리 최적화 비트맵 디코딩.
	 * OOM 방지를 위해 inSampleSize로 이미지 크기 조절.
	 */
	private Bitmap decodeSampledBitmap(String fileName) {
		// A missing cache directory returns null before any decode attempt.
		if (!StorageUtil.getDataDirectory(context).exists()) {
			return null;
		}

		File imageFile = new File(StorageUtil.getDataDirectory(context), fileName);
		String filePath = imageFile.getPath();

		// The file's bounds are read twice before the full decode.
		int sampleSize = calculateSampleSize(filePath);

		Bitmap bitmap = null;
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// RGB_565 uses 2 bytes per pixel instead of 4 and drops alpha, so transparent images
			// lose transparency.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = sampleSize;

			bitmap = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError e) {
			// OOM 시 null 반환
		} catch (Exception e) {
			// 기타 예외 시 null 반환
		}

		return bitmap;
	}

	/**
	 * 캐시된 파일 경로 반환.
	 */
	private String getCachedFilePath(String fileName) {
		if (!StorageUtil.getDataDirectory(context).exists()) {
			return null;
		}

		File imageFile = new File(StorageUtil.getDataDirectory(context), fileName);
		return imageFile.getPath();
	}

	/**
	 * 이미지 크기 기반 샘플 크기 계산.
	 * 너무 큰 이미지는 inSampleSize=2로 축소.
	 */
	private int calculateSampleSize(String filePath) {
		int height = readImageHeight(filePath);
		int width = readImageWidth(filePath);

		// Either side over 2000 halves both sides. For example, 2400x1200 decodes to 1200x600, a
		// quarter of the pixels.
		if (height > 2000 || width > 2000) {
			return 2;
		}

		return 1;
	}

	/**
	 * 이미지 높이만 읽기 (비트맵 디코딩 없이).
	 */
	private int readImageHeight(String filePath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			// An unreadable file leaves this at -1, which falls to sample size 1 and lets
			// decodeFile return null.
			return options.outHeight;
		} catch (Exception e) {
			return 0;
		}
	}

	/**
	 * 이미지 너비만 읽기 (비트맵 디코딩 없이).
	 */
	private int readImageWidth(String filePath) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(filePath, options);
			return options.outWidth;
		} catch (Exception e) {
			return 0;
		}
	}
}
