package com.co.garridor.sdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ViewFlipper;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.banner.view.BannerView;
import com.co.garridor.sdk.banner.view.web.BannerTypeWeb;
import com.co.garridor.sdk.task.banner.BannerImageDownloadTask;
import com.co.garridor.sdk.task.banner.BannerImageRequester;
import com.co.garridor.sdk.util.StorageUtil;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import stubs.AdServerStub;

/** GarriDorBanner and GarriDorBannerForMediation against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BannerTest {
	/**
	 * ad_service 1 lets the ad request go ahead. The refused-gateway test uses 0 and sees no
	 * bannerInfo request.
	 */
	private static final String GATEWAY = "{\"ad_service\":1,\"ad_url\":\"{base}\",\"report_url\":\"{base}\"}";

	private AdServerStub stub;
	private Activity activity;
	private final Map<String, Object> files = new HashMap<String, Object>();
	/**
	 * Synchronized because callbacks can add to this list while waitFor polls it from the test
	 * thread.
	 */
	private final List<Object> events = Collections.synchronizedList(new ArrayList<Object>());

	private final GarriDorBanner.GarriDorBannerListener listener = new GarriDorBanner.GarriDorBannerListener() {
		public void onShowBannerResult(boolean succeed) {
			events.add(succeed);
		}
	};

	@Before
	public void setUp() {
		TestSupport.hostApp();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		// Robolectric's window session never marks the window visible, as a device does: say so.
		ReflectionHelpers.callInstanceMethod(activity.getWindow().getDecorView().getViewRootImpl(), "dispatchAppVisibility",
				ReflectionHelpers.ClassParameter.from(boolean.class, true));
	}

	@After
	public void tearDown() {
		if (stub != null) stub.stop();
	}

	/** A bannerInfo banner; each colour is a served image, listed with its MD5. */
	private String banner(int id, int viewType, String extra, int... colours) throws Exception {
		StringBuilder items = new StringBuilder();
		// Each colour becomes one item. For example, id 7 with two colours serves img/70.png and
		// img/71.png, with imageIds 70 and 71.
		for (int i = 0; i < colours.length; i++) {
			byte[] png = TestSupport.png(80, 20, colours[i]);
			files.put("img/" + id + i + ".png", png);
			String md5 = TestSupport.md5(png);
			items.append(i > 0 ? "," : "").append("{\"imageId\":" + (id * 10 + i) + ",\"image\":\"{base}img/" + id + i
					+ ".png\",\"checkSum\":\"" + md5 + "\"}");
		}
		return "{\"id\":" + id + ",\"type\":2,\"packageName\":\"com.example.ad" + id + "\",\"viewType\":" + viewType
				+ ",\"showTime\":2,\"url\":\"http://example.com/" + id + "\"" + extra + ",\"bannerItem\":[" + items + "]}";
	}

	/** Serves the gateway answer and a bannerInfo answer holding the banners, then adds the view. */
	private void show(View view, String gateway, String banners) throws Exception {
		files.put("gateway", gateway);
		files.put("json/bannerInfo", "{\"token\":\"tk\",\"banners\":[" + banners + "],\"integration\":{\"status\":\"on\"}}");
		stub = TestSupport.startStub(files);
		TestSupport.pointAt(activity, stub, "gateway");
		activity.setContentView(view);
		// Waits up to 15 s for either a result event or the flipper to appear, and asserts
		// neither, so the caller checks which one it got.
		TestSupport.waitFor(() -> !events.isEmpty() || flipper((ViewGroup) view) != null, 15000);
	}

	private static ViewFlipper flipper(ViewGroup banner) {
		View inner = banner.getChildAt(0);
		// Null until the banner has added its content. The flipper is the first child of the
		// banner's first child.
		return inner == null ? null : (ViewFlipper) ((ViewGroup) inner).getChildAt(0);
	}

	private boolean received(String path, String part) throws Exception {
		// Request records start with the path and a space, so a path cannot match a longer path
		// that starts with it.
		return TestSupport.waitFor(() -> stub.requests().stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(part)), 10000);
	}

	private long count(String path) {
		return stub.requests().stream().filter(r -> r.startsWith(path + " ")).count();
	}

	@Test
	public void imageBannerRotatesReportsShowAndClick() throws Exception {
		GarriDorBanner banner = new GarriDorBanner(activity, Robolectric.buildAttributeSet().build());
		banner.setGarriDorBannerListener(listener);
		show(banner, GATEWAY, banner(7, 1, "", 0xff0000, 0x0000ff));
		assertEquals("[true]", events.toString());

		ViewFlipper flipper = flipper(banner);
		assertEquals(70, ((BannerView) flipper.getChildAt(0)).getData().getImageId());
		assertEquals(71, ((BannerView) flipper.getChildAt(1)).getData().getImageId());
		assertEquals(0, flipper.getDisplayedChild());
		assertTrue(received("/json/report/show", "\"imageIdList\":[70]"));
		// Advancing the main looper by 1.1 s is expected to flip to the second image.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100));
		assertEquals(1, flipper.getDisplayedChild());

		// The click goes to the image now displayed, so it reports 71, not 70.
		flipper.performClick();
		assertTrue(received("/json/report/click", "\"imageId\":71"));
		Intent action = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(GarriDorActivity.class.getName(), action.getComponent().getClassName());
		assertEquals("http://example.com/7", action.getBundleExtra("adata").getString("url"));
	}

	@Test
	public void keyboardWebBannerShowsAndItsXButtonCallsBack() throws Exception {
		// The two-argument constructor takes the X-button callback, which records "x". This form
		// also sends isKeyboardReq 1, as checked below.
		GarriDorBanner banner = new GarriDorBanner(activity, () -> events.add("x"));
		banner.setGarriDorBannerListener(listener);
		show(banner, GATEWAY, banner(9, 3, ",\"webViewUrl\":\"{base}web.html\",\"isShowXbtn\":1"));
		assertTrue(received("/json/bannerInfo", "\"isKeyboardReq\":1"));

		BannerTypeWeb web = (BannerTypeWeb) flipper(banner).getChildAt(0);
		ViewGroup container = (ViewGroup) web.getChildAt(0);
		WebView page = (WebView) container.getChildAt(0);
		((BannerTypeWeb.JsBridge) shadowOf(page).getJavascriptInterface("GarriDor")).show();
		assertTrue(TestSupport.waitFor(() -> !events.isEmpty(), 5000));
		assertEquals("[true]", events.toString());
		// The X button is the container's second child, after the WebView.
		View x = container.getChildAt(1);
		assertEquals(View.VISIBLE, x.getVisibility());
		x.performClick();
		assertEquals("[true, x]", events.toString());
	}

	@Test
	public void mediationLoadBannerShowsOnce() throws Exception {
		GarriDorBannerForMediation banner = new GarriDorBannerForMediation(activity);
		banner.setGarriDorBannerListener(listener);
		// Called before the view is attached and before the server runs. The counts below show
		// this still leads to one gateway and one bannerInfo request.
		banner.loadBanner();
		show(banner, GATEWAY, banner(5, 1, "", 0x00ff00));
		assertTrue(received("/json/report/show", "\"itemId\":5"));

		assertEquals("[true]", events.toString());
		assertEquals(1, count("/gateway"));
		assertEquals(1, count("/json/bannerInfo"));
		assertEquals(1, flipper(banner).getChildCount());

		// A later load shows its banner in the same view.
		banner.loadBanner();
		assertTrue(TestSupport.waitFor(() -> events.size() == 2, 10000));
		assertEquals("[true, true]", events.toString());
		assertEquals(2, count("/json/bannerInfo"));
		assertTrue(flipper(banner).isShown());
	}

	@Test
	public void noBannerOrRefusedGatewayShowsFalse() throws Exception {
		GarriDorBanner banner = new GarriDorBanner(activity);
		banner.setGarriDorBannerListener(listener);
		show(banner, GATEWAY, "");
		assertEquals("[false]", events.toString());

		// show() starts a new stub, so the old one is stopped and the events are cleared first.
		stub.stop();
		events.clear();
		banner = new GarriDorBanner(activity);
		banner.setGarriDorBannerListener(listener);
		show(banner, "{\"ad_service\":0}", banner(7, 1, "", 0xff0000));
		assertEquals("[false]", events.toString());
		// A refused gateway ends the flow before any bannerInfo request.
		assertEquals(0, count("/json/bannerInfo"));
	}

	@Test
	public void setVisibilityHidesAndShowsTheBanner() throws Exception {
		GarriDorBanner banner = new GarriDorBanner(activity);
		banner.setGarriDorBannerListener(listener);
		banner.setVisibility(View.GONE);
		show(banner, GATEWAY, banner(7, 1, "", 0xff0000));
		assertFalse(flipper(banner).isShown());

		banner.setVisibility(View.VISIBLE);
		assertTrue(flipper(banner).isShown());
		banner.setVisibility(View.GONE);
		assertFalse(flipper(banner).isShown());
		banner.setVisibility(View.VISIBLE);
		assertTrue(flipper(banner).isShown());
	}

	@Test
	public void bannerWithAFailedImageLeavesOneResult() throws Exception {
		GarriDorBanner banner = new GarriDorBanner(activity);
		banner.setGarriDorBannerListener(listener);
		String banners = banner(7, 1, "", 0xff0000) + "," + banner(8, 1, "", 0x00ff00);
		// Banner 8's only image is now unserved, so banner 8 has nothing to show.
		files.remove("img/80.png");
		show(banner, GATEWAY, banners);
		// Gives a second result 3 s to arrive. The return value is ignored, because no second
		// result is expected.
		TestSupport.waitFor(() -> events.size() > 1, 3000);
		assertEquals("[true]", events.toString());
		assertEquals(70, ((BannerView) flipper(banner).getChildAt(0)).getData().getImageId());
	}

	/** Asks for one image and returns what the download callback said. */
	private Object download(String url, String checksum) throws Exception {
		// Clears the list so that only this download's callback shows up in the result.
		events.clear();
		BannerImageRequester requester = new BannerImageRequester(activity);
		requester.setCallback(new BannerImageDownloadTask.DownloadCallback() {
			public void onSuccess(String messageType) {
				events.add("success");
			}

			public void onFailure(String messageType) {
				events.add("failure");
			}
		});
		requester.requestImage(url, checksum);
		TestSupport.waitFor(() -> !events.isEmpty(), 10000);
		return events.toString();
	}

	@Test
	public void imageDownloadTakesChunkedAnswersAndReportsMissingImages() throws Exception {
		byte[] png = TestSupport.png(80, 20, 0xff0000);
		// An image server that answers without a content length (chunked), and 404 for other paths.
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", ex -> {
			boolean found = ex.getRequestURI().getPath().equals("/c.png");
			// A length of 0 makes the server send a chunked body, and -1 sends a 404 with no body.
			ex.sendResponseHeaders(found ? 200 : 404, found ? 0 : -1);
			if (found) ex.getResponseBody().write(png);
			ex.close();
		});
		server.start();
		try {
			String base = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
			assertEquals("[success]", download(base + "c.png", TestSupport.md5(png)));
			// The image is stored in the data directory under its URL's file name.
			assertArrayEquals(png, Files.readAllBytes(new File(StorageUtil.getDataDirectory(activity), "c.png").toPath()));

			// A 404 reports failure even though the checksum matches a real image.
			assertEquals("[failure]", download(base + "missing.png", TestSupport.md5(png)));
		} finally {
			server.stop(0);
		}
	}

	@Test
	public void webBannerFromALayoutOpensStoreAndIntentLinks() throws Exception {
		BannerTypeWeb web = new BannerTypeWeb(activity, Robolectric.buildAttributeSet().build());
		activity.setContentView(web);
		WebView page = (WebView) ((ViewGroup) web.getChildAt(0)).getChildAt(0);
		WebViewClient client = shadowOf(page).getWebViewClient();
		// A store details link becomes a market link holding only the id. The hl parameter is
		// dropped.
		client.shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/details?id=com.shop&hl=en");
		assertEquals("market://details?id=com.shop", shadowOf(activity).getNextStartedActivity().getDataString());
		// A store link without an id is opened unchanged.
		client.shouldOverrideUrlLoading(page, "https://play.google.com/store/apps/top");
		assertEquals("https://play.google.com/store/apps/top", shadowOf(activity).getNextStartedActivity().getDataString());

		// A store app is installed, the link's target app is not.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		ComponentName store = new ComponentName("com.store", "com.store.Store");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("market");
		shadowOf(activity.getPackageManager()).addActivityIfNotPresent(store);
		shadowOf(activity.getPackageManager()).addIntentFilterForActivity(store, filter);
		// The intent link is consumed (true) although its app is missing, and nothing is started.
		assertTrue(client.shouldOverrideUrlLoading(page, "intent://shop#Intent;scheme=shopapp;end"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
