package com.co.garridor.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class BitmapLoader {

	/**
	 * Creative type 2, 3 and 4 pick their own asset; any other value falls back to btn_detail.png.
	 */
	public static Bitmap getButtonBitmap(int creativeType) {

		String imgName = "";
		switch(creativeType) {
		case 2:
			imgName = "btn_app.png";
			break;
		case 3:
			imgName = "test_shortcut.png";
			break;
		case 4:
			imgName = "test_coupon.png";
			break;
		default:
			imgName = "btn_detail.png";
			break;
		}

		return loadAssetBitmap(imgName);
	}

	/**
	 * 설정된 경로의 asset 이미지를 불러온다.
	 * @param fileName
	 * @return bitmap
	 */
	
	@SuppressWarnings("resource")
	public static Bitmap loadAssetBitmap(String fileName) {

		Bitmap bitmap = null;
		InputStream ims = null;

		try {
			// open bitmap from source
			// get bitmap dimenstions
			ims = BitmapLoader.class.getResourceAsStream("/assets/" + fileName);

			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			// This bounds-only pass consumes the stream, so it is closed and reopened below before
			// the real decode.
			BitmapFactory.decodeStream(ims, null, options);
			ims.close();
			int scaleSize = 1;
			// Images larger than 2000 px on either side decode at half size, e.g. 2400x1200
			// becomes 1200x600.
			if (options.outWidth > 2000 || options.outHeight > 2000) {
				scaleSize = 2;
			}

			// decode with inSampleSize
			ims = BitmapLoader.class.getResourceAsStream("/assets/" + fileName);
			options = new BitmapFactory.Options();
			// RGB_565 uses two bytes per pixel and drops alpha.
			options.inPreferredConfig = Bitmap.Config.RGB_565;
			options.inSampleSize = scaleSize;

			bitmap = BitmapFactory.decodeStream(ims, null, options);

		} catch (Exception e) {
			AdLogger.logException(e);
			bitmap = null;
		} catch (OutOfMemoryError e) {
			// On OutOfMemoryError the bitmap stays null and the method returns null.
			AdLogger.logException(e);
		} finally {
			if(ims != null) {
				try {
					ims.close();
				} catch (IOException e) {
					AdLogger.logException(e);
				}
			}
		}
		return bitmap;
	}

}
