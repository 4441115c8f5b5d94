package com.co.garridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.text.TextUtils;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWebSettings;

import java.util.Calendar;
import java.util.Collections;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import stubs.AdServerStub;

/** GarriDorService's screen events, handed to ScreenAdManager. */
@RunWith(RobolectricTestRunner.class)
public class ScreenAdTest {

	// Item 11 targets SKT (targetNetworkProvider 1), which the test device is not on.
	private static final String ITEMS = "{\"shitItem\":[" + item(11, 1) + "," + item(12, 0) + "]}";

	private Application app;
	private AdServerStub stub;
	private TimeZone zone;

	private static String item(int id, int operator) {
		return "{\"id\":" + id + ",\"type\":2,\"packageName\":\"com.example.ad" + id + "\",\"url\":\"http://ad.example/"
				+ id + "\",\"marketDirectURL\":\"\",\"shitType\":1,\"showTime\":5,\"viewType\":1,\"targetNetworkProvider\":"
				+ operator + "}";
	}

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		zone = TimeZone.getDefault();
	}

	@After
	public void tearDown() {
		TimeZone.setDefault(zone);
		if (stub != null) stub.stop();
	}

	/** Serves json/shitInfo, sets the local hour GarriDorService reads, creates the service. */
	private void start(String shitInfo, int hour) throws Exception {
		stub = TestSupport.startStub(Collections.singletonMap("json/shitInfo", shitInfo));
		// The ad and report URLs as the gateway's answer stores them.
		StorageUtil.putString(app, "key_ad_url", stub.base());
		StorageUtil.putString(app, "key_report_url", stub.base());
		at(hour);
		Robolectric.buildService(GarriDorService.class).create();
	}

	/** Makes the local hour, as Calendar.getInstance() reads it, the given one. */
	private static void at(int hour) {
		int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
		TimeZone.setDefault(new SimpleTimeZone(((hour - utcHour + 24) % 24) * 3600000, "test"));
	}

	private boolean itemsCached() {
		return !TextUtils.isEmpty(StorageUtil.readInternalFile(app, "shit_info.json"));
	}

	private boolean showReported(int id) {
		for (String r : stub.requests()) {
			if (r.startsWith("/json/report/show ") && r.contains("\"itemId\":" + id)) return true;
		}
		return false;
	}

	@Test
	public void screenOffLoadsItemsAndScreenOnShowsTheAcceptedOne() throws Exception {
		start(ITEMS, 3);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(TestSupport.waitFor(this::itemsCached, 5000));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		Intent shown = shadowOf(app).getNextStartedActivity();
		assertEquals(GarriDorActivity.class.getName(), shown.getComponent().getClassName());
		assertEquals("http://ad.example/12", shown.getBundleExtra("adata").getString("url"));
		assertTrue(TestSupport.waitFor(() -> showReported(12), 5000));
		assertFalse(showReported(11));
	}

	@Test
	public void duringActiveHoursNothingIsHandedOn() throws Exception {
		start(ITEMS, 14);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		shadowOf(Looper.getMainLooper()).idle();
		at(3);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(TestSupport.waitFor(this::itemsCached, 5000));
		assertEquals(1, stub.requests().size());

		at(14);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void aRefreshWithNoItemsLeavesNothingToShow() throws Exception {
		start(ITEMS, 3);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(TestSupport.waitFor(this::itemsCached, 5000));

		AdServerStub empty = TestSupport.startStub(Collections.singletonMap("json/shitInfo", "{\"shitItem\":[]}"));
		try {
			StorageUtil.putString(app, "key_ad_url", empty.base());
			app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
			assertTrue(TestSupport.waitFor(() -> StorageUtil.readInternalFile(app, "shit_info.json").contains("[]"), 5000));
		} finally {
			empty.stop();
		}
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}

	@Test
	public void theLandingUrlIsUnescapedOnceAndItsPlaceholdersEncoded() throws Exception {
		String ua = "Mozilla/5.0 (Linux; Android 15; wv) Mobile";
		ShadowWebSettings.setDefaultUserAgent(ua);
		start("{\"shitItem\":[" + item(12, 0).replace("http://ad.example/12", "http://ad.example/12?ua={swa_user_agent}&t=&amp;lt;b&amp;gt;") + "]}", 3);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(TestSupport.waitFor(this::itemsCached, 5000));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://ad.example/12?ua=" + Uri.encode(ua) + "&t=&lt;b&gt;",
				shadowOf(app).getNextStartedActivity().getBundleExtra("adata").getString("url"));
	}

	@Test
	public void aStoreLinkOpensTheStoreAtItsIdParameterOrAsItIs() {
		AdBasicDTO ad = new AdBasicDTO();
		ad.setType(2);
		ad.setPackageName("com.shop");
		ad.setUrl("https://play.google.com/store/apps/details?id=com.shop&referrer=ad");
		AdActionLauncher.runAdAction(app, ad);
		assertEquals("market://details?id=com.shop", shadowOf(app).getNextStartedActivity().getDataString());
		ad.setUrl("https://play.google.com/store/apps/dev?name=Shop");
		AdActionLauncher.runAdAction(app, ad);
		assertEquals(ad.getUrl(), shadowOf(app).getNextStartedActivity().getDataString());
	}

	@Test
	public void aCampaignAtItsFrequencyCapIsNotShownAgain() throws Exception {
		// A version past int range, as a time stamp gives; one view a day.
		start("{\"shitItem\":[" + item(12, 0).replace("}", ",\"campaign_idx\":5,\"frequency\":1,\"frequency_type\":\"view\","
				+ "\"frequency_time\":24,\"frequency_version\":5000000000,\"frequency_reset\":\"true\"}") + "]}", 3);
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
		assertTrue(TestSupport.waitFor(this::itemsCached, 5000));

		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("http://ad.example/12", shadowOf(app).getNextStartedActivity().getBundleExtra("adata").getString("url"));
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		shadowOf(Looper.getMainLooper()).idle();
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
