package com.co.garridor.sdk;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.os.Environment;
import android.os.Looper;

import com.co.garridor.sdk.util.StorageUtil;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.Callable;

import javax.imageio.ImageIO;

import stubs.AdServerStub;

/** Helpers shared by the test classes. */
public final class TestSupport {
	private TestSupport() {
	}

	/**
	 * The host app and machine as the SDK expects them: the manifest's permissions and Play
	 * services meta-data, and mounted external storage (Robolectric's default is unmounted).
	 */
	public static Application hostApp() {
		Application app = RuntimeEnvironment.getApplication();
		// The SDK expects the host manifest's permissions, granted here.
		Shadows.shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
		Bundle meta = new Bundle();
		// Only the presence of this meta-data key is needed; the value is arbitrary.
		meta.putInt("com.google.android.gms.version", 1);
		Shadows.shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).applicationInfo.metaData = meta;
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		return app;
	}

	/** Starts the stand-in on a free port, serving files (path -> String or byte[]) from a temp folder. */
	public static AdServerStub startStub(Map<String, ?> files) throws Exception {
		File dir = Files.createTempDirectory("stub").toFile();
		for (Map.Entry<String, ?> e : files.entrySet()) {
			File f = new File(dir, e.getKey());
			// Keys such as "img/a.png" need their folders.
			f.getParentFile().mkdirs();
			Object v = e.getValue();
			// A byte[] value is written unchanged; any other value goes through String.valueOf as
			// UTF-8.
			Files.write(f.toPath(), v instanceof byte[] ? (byte[]) v : String.valueOf(v).getBytes(StandardCharsets.UTF_8));
		}
		// Port 0 lets the OS choose a free port, and base() reads the real one back.
		AdServerStub stub = new AdServerStub(dir, 0);
		stub.start();
		return stub;
	}

	/** Points the SDK's gateway at the stand-in, as a host app does before initialize. */
	public static void pointAt(Context ctx, AdServerStub stub, String gatewayPath) {
		// base() already ends in "/", so gatewayPath should not start with one.
		StorageUtil.putString(ctx, "key_gateway_url", stub.base() + gatewayPath);
	}

	/** Idles the main looper until cond holds or timeoutMs passes; returns the last result. */
	public static boolean waitFor(Callable<Boolean> cond, long timeoutMs) throws Exception {
		long end = System.currentTimeMillis() + timeoutMs;
		while (true) {
			// Idling runs callbacks posted to the main looper. The condition is checked before the
			// deadline, so it is tried at least once even with a timeout of 0.
			Shadows.shadowOf(Looper.getMainLooper()).idle();
			if (Boolean.TRUE.equals(cond.call())) return true;
			// On timeout this returns false instead of throwing, so callers must assert the
			// result.
			if (System.currentTimeMillis() > end) return false;
			Thread.sleep(20);
		}
	}

	/** Whether the SDK has finished caching a served image: the file holds the served bytes. */
	public static boolean cached(File file, Object served) throws Exception {
		// A file that is still being written differs from the served bytes and counts as not
		// cached. A non-byte[] value throws ClassCastException.
		return file.isFile() && Arrays.equals(Files.readAllBytes(file.toPath()), (byte[]) served);
	}

	/** Whether the SDK has finished storing an answer: the file is whole JSON. */
	public static boolean storedJson(File file) {
		try {
			// A missing or half-written file fails to parse and gives false.
			new JSONObject(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/** A PNG of one solid colour, as the stand-in serves ad images. */
	public static byte[] png(int width, int height, int rgb) throws Exception {
		BufferedImage img = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
		for (int x = 0; x < width; x++) for (int y = 0; y < height; y++) img.setRGB(x, y, rgb);
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		ImageIO.write(img, "png", out);
		return out.toByteArray();
	}

	/** The hex MD5 that the ad answers give as checkSum. */
	public static String md5(byte[] data) throws Exception {
		// Signum 1 keeps the digest positive, and %032x restores leading zeros. For example, a
		// digest starting with 0x0f gives "0f…", not "f…".
		return String.format("%032x", new BigInteger(1, MessageDigest.getInstance("MD5").digest(data)));
	}
}
