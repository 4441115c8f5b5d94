package com.co.garridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.util.StorageUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import stubs.AdServerStub;

/** GarriDor.initialize against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InitializeTest {
	private static final byte[] PNG = Base64.getDecoder().decode(
			"iVBORw0KGgoAAAANSUhEUgAAAAEAAAABCAIAAACQd1PeAAAADElEQVR4nGNgYPgPAAEDAQAIicLsAAAAAElFTkSuQmCC");
	private static final String INFO_FILE = "interstitial_exit_info_xml.json";

	private Context ctx;
	private AdServerStub stub;

	@Before
	public void setUp() {
		ctx = TestSupport.hostApp();
	}

	@After
	public void tearDown() {
		if (stub != null) stub.stop();
	}

	private static String info() throws Exception {
		String md5 = TestSupport.md5(PNG);
		String item = "{\"id\":1,\"viewType\":1,\"image\":\"{base}img/ad1.png\",\"checkSum\":\"" + md5
				+ "\",\"imagesVt\":[{\"image\":\"{base}img/ad1.png\",\"checkSum\":\"" + md5 + "\"}]}";
		return "{\"interstitial\":{\"interstitialItem\":[" + item + "],\"integration\":{\"status\":\"on\"}},"
				+ "\"exitDialog\":{\"exitDialogItem\":[" + item.replace("ad1", "ex1") + "],\"integration\":{\"status\":\"on\"}}}";
	}

	private void start(int adService) throws Exception {
		Map<String, Object> files = new HashMap<>();
		files.put("json/gateway", "{\"ad_service\":" + adService + ",\"ad_url\":\"{base}ad/\",\"report_url\":\"{base}report/\"}");
		files.put("ad/json/interstitialInfo", info());
		files.put("img/ad1.png", PNG);
		files.put("img/ex1.png", PNG);
		stub = TestSupport.startStub(files);
		TestSupport.pointAt(ctx, stub, "json/gateway");
		GarriDor.initialize(ctx, 4321);
	}

	@Test
	public void initializeStoresGatewayUrlsInfoAndImages() throws Exception {
		start(1);
		final File img = new File(StorageUtil.getDataDirectory(ctx), "ad1.png");
		final File exitImg = new File(StorageUtil.getDataDirectory(ctx), "ex1.png");
		assertTrue(TestSupport.waitFor(() -> img.length() == PNG.length && exitImg.length() == PNG.length, 15000));

		assertEquals(stub.base() + "ad/", StorageUtil.getString(ctx, "key_ad_url"));
		assertEquals(stub.base() + "report/", StorageUtil.getString(ctx, "key_report_url"));
		assertEquals(info().replace("{base}", stub.base()), StorageUtil.readInternalFile(ctx, INFO_FILE));
		assertTrue(java.util.Arrays.equals(PNG, Files.readAllBytes(img.toPath())));

		// The ad load carries the host's app key as mediaId; the stand-in answers either way.
		String load = stub.requests().stream().filter(r -> r.startsWith("/ad/json/interstitialInfo ")).findFirst().get();
		JSONObject body = new JSONObject(load.substring(load.indexOf(' ') + 1));
		assertEquals(4321, body.getInt("mediaId"));
		assertEquals(ctx.getPackageName(), body.getString("packageName"));
		// No Play services here, so no advertising ID: none is sent, not the error's text.
		assertEquals("", body.getString("deviceId"));
	}

	@Test
	public void refusedGatewayLeavesNoAdData() throws Exception {
		start(0);
		assertTrue(TestSupport.waitFor(() -> stub.requests().size() > 0, 15000));
		TestSupport.waitFor(() -> false, 1500);

		assertEquals(1, stub.requests().size());
		assertEquals("", StorageUtil.getString(ctx, "key_ad_url"));
		assertFalse(new File(ctx.getFilesDir(), INFO_FILE).exists());
		assertEquals(0, StorageUtil.getDataDirectory(ctx).list().length);
	}
}
