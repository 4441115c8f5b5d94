/*
 * Downloads banner images on a background thread into the storage data directory, skipping any
 * file that is already cached and matches its checksum. downloadAll walks the banner list,
 * downloadFile fetches each missing or mismatched image, and writeStream copies it to disk. Any of
 * these three sets the shared failed flag on error. onPostExecute then reports onFailure("") if
 * failed was set, and onSuccess("OK") otherwise. setBanners and setup must be called before start.
 */
package com.co.garridor.sdk.task.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Build;

import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ImageCacheVerifier;
import com.co.garridor.sdk.util.StorageUtil;
import com.co.garridor.sdk.util.SystemUtil;

import java.io.BufferedInputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class BannerImageDownloadTask extends AsyncTask<String, Bitmap, Bitmap> {

	public interface DownloadCallback {
		void onSuccess(String messageType);

		void onFailure(String messageType);
	}

	/**
	 * Set when the loop in downloadAll throws, or when an image fails to download or to be written.
	 */
	private boolean failed;

	private Context context;
	private DownloadCallback callback;

	private ArrayList<BannerImageDTO> banners;

	@Override
	protected Bitmap doInBackground(String... args) {
		return downloadAll(args);
	}

	protected Bitmap downloadAll(String... args) {

		try {
			// A single failing banner does not stop the loop, since downloadFile and writeStream
			// catch their own errors. Only an exception raised here, such as from a null list,
			// ends the loop early.
			for (BannerImageDTO dto : banners) {

				String fileName = extractFileName(dto.getImage());
				File directoryPath = StorageUtil.getDataDirectory(context);

				String absoluteFilePath = directoryPath + File.separator + fileName;

				boolean isExistingFile = ImageCacheVerifier.isCachedFileValid(context, fileName);
				boolean isValidChecksum = SystemUtil.verifyChecksum(absoluteFilePath, dto.getImgCheckSum());

				// A missing file is fetched. An existing file is fetched again only when its
				// checksum does not match; otherwise it is left in place.
				if (!isExistingFile) {
					AdLogger.logDebug("file " + fileName + " not found");
					downloadFile(fileName, dto.getImage());
				}
				else if(!isValidChecksum) {
					AdLogger.logDebug("file " + fileName + " checksum error");
					downloadFile(fileName, dto.getImage());
				}
			}

		} catch (Exception e) {
			AdLogger.logException(e);
			failed = true;
		}

		return null;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
		notifyResult(result);
	}

	protected void notifyResult(Bitmap result) {
		super.onPostExecute(result);

		if (callback != null) {
			// failed is written on the background thread and read here; AsyncTask makes the writes
			// from doInBackground visible to onPostExecute.
			if (failed) {
				callback.onFailure("");
			} else {
				callback.onSuccess("OK");
			}

		}
	}

	private void downloadFile(String fileName, String imagePath) {
		HttpURLConnection conn = null;
		BufferedInputStream bis = null;
		try {
			URL url = new URL(imagePath);
			conn = (HttpURLConnection) url.openConnection();

			// Connecting and reading each give up after 3000 ms. Any answer other than 200 counts
			// as a failure and writes no file.
			conn.setConnectTimeout(3000);
			conn.setReadTimeout(3000);
			conn.setDoInput(true);
			conn.connect();

			if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				int fileSize = conn.getContentLength();
				// The content length is used as the buffer size; an unknown length (-1, as in a
				// chunked answer) takes the default size.
				bis = fileSize > 0 ? new BufferedInputStream(conn.getInputStream(), fileSize) : new BufferedInputStream(conn.getInputStream());

				if (bis != null) {
					writeStream(bis, fileName);
				}
			} else {
				failed = true;
			}

		} catch (Exception e) {
			AdLogger.logException(e);
			failed = true;
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
			} catch (Exception e) {
			}
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/**
	 * Takes the part after the last slash, so "img/a.png" gives "a.png". An address without a
	 * slash, or a null one, gives an empty name.
	 */
	private String extractFileName(String address) {
		String fileName = "";
		try {
			int slashIndex = address.lastIndexOf('/');
			if (slashIndex >= 0) {
				fileName = address.substring(slashIndex + 1);
			}
		} catch (Exception e) {
		}

		return fileName;
	}

	private void writeStream(BufferedInputStream bis, String fileName) {

		File file = null;
		OutputStream fos = null;
		try {
			final long before = System.currentTimeMillis();
			File directory = StorageUtil.getDataDirectory(context);

			file = new File(directory, fileName);
			DataInputStream is = new DataInputStream(bis);
			fos = new FileOutputStream(file);

			// The body is copied in 1024-byte chunks until read returns -1 at the end of the
			// stream.
			byte[] buffer = new byte[1024];

			while (true) {
				int readCount = is.read(buffer);

				if (readCount == -1) {
					break;
				}
				fos.write(buffer, 0, readCount);
			}

			fos.close();
			AdLogger.logDebug("걸린시간 : " + (System.currentTimeMillis() - before) + "ms");

		} catch (Exception e) {
			AdLogger.logException(e);
			failed = true;
			// A partly written file is closed and removed.
			if (fos != null) {
				try {
					fos.close();
				} catch (Exception closeError) {
				}
				file.delete();
			}
		}
	}

	public void setup(Context context, DownloadCallback callback) {
		this.context = context;
		this.callback = callback;
	}

	/**
	 * Uses the same executor choice as elsewhere: the shared thread pool on Honeycomb and later,
	 * and plain execute otherwise.
	 */
	public void start() {

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new String[0]);
		} else {
			execute(new String[0]);
		}
	}

	public void setBanners(ArrayList<BannerImageDTO> banners) {
		this.banners = banners;
	}
}
