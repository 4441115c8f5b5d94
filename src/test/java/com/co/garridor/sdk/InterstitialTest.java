package com.co.garridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Looper;
import android.content.IntentFilter;
import android.os.Parcel;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.webkit.WebViewClient;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.api.InterstitialAdInfo;
import com.co.garridor.sdk.banner.view.ShoppingView;
import com.co.garridor.sdk.banner.view.web.BannerTypeWeb;
import com.co.garridor.sdk.banner.view.web.BannerWebView;
import com.co.garridor.sdk.common.view.AdVideoDialog;
import com.co.garridor.sdk.interstitial.InterstitialAdManager;
import com.co.garridor.sdk.interstitial.view.InterstitialView;
import com.co.garridor.sdk.util.AdActionLauncher;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;
import com.co.garridor.sdk.util.StorageUtil;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;


import stubs.AdServerStub;

/** Shopping view and activity, interstitial ads (image, web, video) against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class InterstitialTest {
	// InterstitialView's view tags: image, confirm, cancel (close), info, help, not-show, menu back.
	private static final int IMAGE = 11, CLOSE = 33, INFO = 152, NOT_SHOW = 154, BACK = 155;

	private Application app;
	private Activity host;
	private AdServerStub stub;
	private final Map<String, Object> files = new HashMap<String, Object>();
	private final List<String> calls = Collections.synchronizedList(new ArrayList<String>());
	private final List<String> cached = new ArrayList<String>();
	private Runnable early;

	private final GarriDor.GarriDorListener listener = new GarriDor.GarriDorListener() {
		public void onResultExitDialog(boolean result, int what) {
		}

		public void onResultInterstitial(boolean result, int what) {
			calls.add("result " + result + " " + what);
		}

		public void onInterstitialClose(int what) {
			calls.add("close " + what);
		}
	};

	@Before
	public void setUp() throws Exception {
		app = TestSupport.hostApp();
		host = Robolectric.buildActivity(Activity.class).setup().get();
		// A fresh process: no interstitial loader yet.
		java.lang.reflect.Field model = InterstitialAdManager.class.getDeclaredField("adModel");
		model.setAccessible(true);
		model.set(null, null);
	}

	@After
	public void tearDown() {
		if (stub != null) stub.stop();
	}

	/** An interstitialItem with images served by the stand-in (both orientations), with their MD5s; {img0} in extra is the first. */
	private String ad(int id, int viewType, String extra, int... colours) throws Exception {
		StringBuilder imgs = new StringBuilder();
		for (int i = 0; i < colours.length; i++) {
			byte[] png = TestSupport.png(60, 90, colours[i]);
			String name = "i" + id + "_" + i + ".png";
			files.put("img/" + name, png);
			cached.add(name);
			String md5 = TestSupport.md5(png);
			String entry = "{\"image\":\"{base}img/" + name + "\",\"checkSum\":\"" + md5 + "\"}";
			imgs.append(i > 0 ? "," : "").append(entry);
			if (i == 0) extra = extra.replace("{img0}", entry);
		}
		return "{\"id\":" + id + ",\"type\":1,\"viewType\":" + viewType + ",\"packageName\":\"com.ad" + id + "\",\"image\":\"{base}img/i"
				+ id + "_0.png\",\"imagesVt\":[" + imgs + "],\"imagesHz\":[" + imgs + "]" + extra + "}";
	}

	/** Serves the gateway and the interstitial list, initializes the SDK and waits for the images. */
	private void start(int interval, String... items) throws Exception {
		files.put("gateway", "{\"ad_service\":1,\"ad_url\":\"{base}ad/\",\"report_url\":\"{base}report/\"}");
		files.put("ad/json/interstitialInfo", "{\"interstitial\":{\"showInterval\":" + interval + ",\"orderBy\":2,\"interstitialItem\":["
				+ String.join(",", items) + "],\"integration\":{\"status\":\"on\"}},\"exitDialog\":{\"exitDialogItem\":[],\"integration\":{}}}");
		stub = TestSupport.startStub(files);
		TestSupport.pointAt(app, stub, "gateway");
		GarriDor.initialize(app, 4321);
		if (early != null) early.run();
		assertTrue(TestSupport.waitFor(() -> {
			for (String name : cached) if (!TestSupport.cached(new File(StorageUtil.getDataDirectory(app), name), files.get("img/" + name))) return false;
			return TestSupport.storedJson(new File(app.getFilesDir(), "interstitial_exit_info_xml.json"));
		}, 15000));
	}

	/** The activity the host was asked to start, its intent parcelled as Android delivers it, run through its creation. */
	private GarriDorActivity started() {
		Parcel p = Parcel.obtain();
		shadowOf(host).getNextStartedActivity().writeToParcel(p, 0);
		p.setDataPosition(0);
		Intent intent = Intent.CREATOR.createFromParcel(p);
		intent.setExtrasClassLoader(getClass().getClassLoader());
		assertEquals(GarriDorActivity.class.getName(), intent.getComponent().getClassName());
		return Robolectric.buildActivity(GarriDorActivity.class, intent).setup().get();
	}

	private static <T extends View> List<T> find(View v, Class<T> type, Object tag) {
		List<T> out = new ArrayList<T>();
		if (type.isInstance(v) && (tag == null || tag.equals(v.getTag()))) out.add(type.cast(v));
		if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(find(((ViewGroup) v).getChildAt(i), type, tag));
		return out;
	}

	private static View root(Activity a) {
		return a.getWindow().getDecorView();
	}

	private boolean reported(String path, int id) throws Exception {
		return TestSupport.waitFor(() -> stub.requests().stream().anyMatch(r -> r.startsWith("/report/json/report/" + path + " ")
				&& r.contains("\"itemId\":" + id)), 10000);
	}

	@Test
	public void imageAdForResultShowsPagerReportsAndClosesWithCode4() throws Exception {
		start(0, ad(7, 1, "", 0xff0000, 0x00ff00));
		GarriDor.showInterstitialAdForResult(host, listener);
		assertEquals("[result true 99]", calls.toString());

		GarriDorActivity act = started();
		ViewPager pager = find(root(act), ViewPager.class, null).get(0);
		assertEquals(2, pager.getAdapter().getCount());
		assertEquals(2, find(root(act), RadioGroup.class, null).get(0).getChildCount());
		assertTrue(reported("show", 7));

		find(root(act), View.class, CLOSE).get(0).performClick();
		TestSupport.waitFor(() -> calls.size() > 1, 2000);
		assertEquals("[result true 99, close 4]", calls.toString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void imageAdTapRunsAdActionAndReportsClick() throws Exception {
		start(0, ad(8, 1, "", 0x0000ff));
		GarriDor.showInterstitialAd(host, listener);
		GarriDorActivity act = started();
		find(root(act), View.class, IMAGE).get(0).performClick();

		assertEquals("market://details?id=com.ad8", shadowOf(act).getNextStartedActivity().getDataString());
		assertTrue(reported("click", 8));
		assertEquals("[result true 99]", calls.toString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void webAdShowsThroughTheJavaScriptBridge() throws Exception {
		start(0, ad(9, 3, ",\"webViewUrl\":\"{base}ad.html\""));
		GarriDor.showInterstitialAdForResult(host, listener);
		assertEquals("[]", calls.toString());

		GarriDorActivity act = started();
		WebView web = find(root(act), BannerWebView.class, null).get(0);
		assertEquals(stub.base() + "ad.html", shadowOf(web).getLastLoadedUrl());
		View content = (View) web.getParent().getParent();
		assertEquals(View.INVISIBLE, content.getVisibility());

		InterstitialView.GarriDorBridge page = (InterstitialView.GarriDorBridge) shadowOf(web).getJavascriptInterface("GarriDor");
		page.show();
		TestSupport.waitFor(() -> calls.size() > 0, 2000);
		assertEquals(View.VISIBLE, content.getVisibility());
		assertTrue(reported("show", 9));
		page.close();
		TestSupport.waitFor(() -> calls.size() > 1, 2000);
		assertEquals("[result true 99, close 1]", calls.toString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void videoAdPlaysInAdVideoDialogAndMoreClosesWithCode3() throws Exception {
		start(0, ad(10, 5, ",\"webViewUrl\":\"M7lc1UVf-VE\",\"iconImage\":{img0}", 0xffff00));
		GarriDor.showInterstitialAdForResult(host, listener);
		GarriDorActivity act = started();
		AdVideoDialog dialog = (AdVideoDialog) ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		assertTrue(shadowOf(find(dialog.getWindow().getDecorView(), WebView.class, null).get(0)).getLastLoadData().data.contains("M7lc1UVf-VE"));
		assertTrue(reported("show", 10));

		find(dialog.getWindow().getDecorView(), View.class, "more").get(0).performClick();
		// The page loads nothing here, so it never answers getPlayTime(): the dialog closes after a second.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		TestSupport.waitFor(() -> calls.size() > 1, 2000);
		assertEquals("market://details?id=com.ad10", shadowOf(act).getNextStartedActivity().getDataString());
		assertEquals("[result true 99, close 3]", calls.toString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void videoAdShowsItsIconAndClosesOnceThePageAnswersThePlayTime() throws Exception {
		byte[] icon = TestSupport.png(20, 20, 0x00ff00);
		files.put("img/icon16.png", icon);
		start(0, ad(16, 5, ",\"webViewUrl\":\"M7lc1UVf-VE\",\"iconImage\":{\"image\":\"{base}img/icon16.png\",\"checkSum\":\""
				+ TestSupport.md5(icon) + "\"}", 0xffff00));
		GarriDor.showInterstitialAdForResult(host, listener);
		started();
		AdVideoDialog dialog = (AdVideoDialog) ShadowDialog.getLatestDialog();
		View decor = dialog.getWindow().getDecorView();
		assertTrue(TestSupport.waitFor(() -> find(decor, ImageView.class, null).stream().anyMatch(v -> v.getDrawable() instanceof BitmapDrawable
				&& ((BitmapDrawable) v.getDrawable()).getBitmap() != null && ((BitmapDrawable) v.getDrawable()).getBitmap().getWidth() == 20), 5000));

		WebView web = find(decor, WebView.class, null).get(0);
		find(decor, View.class, "close").get(0).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		// Still open, so the page can answer getPlayTime() before it is destroyed.
		assertTrue(dialog.isShowing());
		assertFalse(shadowOf(web).wasDestroyCalled());
		((AdVideoDialog.ScriptBridge) shadowOf(web).getJavascriptInterface("GarriDor")).checkTime(30);
		assertTrue(TestSupport.waitFor(() -> calls.size() > 1, 2000));
		assertFalse(dialog.isShowing());
		assertTrue(TestSupport.waitFor(() -> stub.requests().stream().anyMatch(r -> r.startsWith("/report/json/report/install ")
				&& r.contains("\"itemId\":16") && r.contains("\"runningTime\":30")), 10000));
	}

	@Test
	public void videoDialogAndWebBannerBindNoBridgeBelowApi17() {
		AdBasicDTO ad = new AdBasicDTO();
		ad.setWebViewUrl("M7lc1UVf-VE");
		ad.setIconImage(new BannerImageDTO());
		int sdk = Build.VERSION.SDK_INT;
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 16);
		BannerTypeWeb banner;
		try {
			new AdVideoDialog(host, "", ad).show();
			banner = new BannerTypeWeb(host, Robolectric.buildAttributeSet().build());
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
		WebView web = find(ShadowDialog.getLatestDialog().getWindow().getDecorView(), WebView.class, null).get(0);
		assertNull(shadowOf(web).getJavascriptInterface("GarriDor"));
		assertNull(shadowOf(find(banner, WebView.class, null).get(0)).getJavascriptInterface("GarriDor"));
	}

	@Test
	public void getInterstitialAdThenShowStartsTheActivity() throws Exception {
		start(0, ad(11, 1, "", 0xff00ff));
		final InterstitialAdInfo[] info = new InterstitialAdInfo[1];
		GarriDor.getInterstitialAd(host, (result, what, item) -> {
			calls.add("get " + result + " " + what);
			info[0] = item;
		});
		assertTrue(TestSupport.waitFor(() -> info[0] != null, 2000));
		assertEquals("[get true 99]", calls.toString());
		assertNull(shadowOf(host).peekNextStartedActivity());

		info[0].showInterstitialAd(host);
		TestSupport.waitFor(() -> shadowOf(host).peekNextStartedActivity() != null, 2000);
		GarriDorActivity act = started();
		assertEquals(1, find(root(act), ViewPager.class, null).get(0).getAdapter().getCount());
		assertTrue(reported("show", 11));
	}

	@Test
	public void shoppingViewAndShoppingActivity() throws Exception {
		RelativeLayout layout = GarriDor.getShoppingView(host);
		TestSupport.waitFor(() -> layout.getChildCount() > 0, 2000);
		WebView web = find(layout, WebView.class, null).get(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://m.shopping-partner.example/mobilefirst/api/familyapp.jsp?ch_code="));

		GarriDor.showShoppingActivity(host, 0, "Shop");
		GarriDorActivity act = started();
		assertEquals(1, find(root(act), ShoppingView.class, null).size());
		assertEquals("Shop", find(root(act), TextView.class, null).get(0).getText().toString());
		find(root(act), View.class, CLOSE).get(0).performClick();
		assertTrue(act.isFinishing());
	}

	@Test
	public void noAdGivesCode1AndARequestReportThenTheLoadedAdShows() throws Exception {
		// A later launch: the report URL is stored, the list is being loaded again.
		early = () -> {
			StorageUtil.putString(app, "key_report_url", stub.base() + "report/");
			GarriDor.showInterstitialAd(host, listener);
		};
		start(0, ad(15, 1, "", 0x404040));
		assertEquals("[result false 1]", calls.toString());
		assertNull(shadowOf(host).peekNextStartedActivity());
		assertTrue(TestSupport.waitFor(() -> stub.requests().stream().anyMatch(r -> r.startsWith("/report/json/report/request ")
				&& r.contains("\"reason\":1")), 10000));

		GarriDor.showInterstitialAd(host, listener);
		assertEquals("[result false 1, result true 99]", calls.toString());
	}

	@Test
	public void intervalNotPassedGivesCode2() throws Exception {
		start(30, ad(12, 1, "", 0x00ffff));
		GarriDor.showInterstitialAd(host, listener);
		started().finish();
		GarriDor.showInterstitialAd(host, listener);
		assertEquals("[result true 99, result false 2]", calls.toString());
		assertNull(shadowOf(host).peekNextStartedActivity());
	}

	@Test
	public void notShownAdIsHiddenThatDay() throws Exception {
		start(0, ad(13, 1, "", 0x808080));
		GarriDor.showInterstitialAd(host, listener);
		GarriDorActivity act = started();
		View pager = find(root(act), ViewPager.class, null).get(0);
		find(root(act), View.class, INFO).get(0).performClick();
		assertEquals(View.GONE, ((View) pager.getParent()).getVisibility());
		find(root(act), View.class, BACK).get(0).performClick();
		assertEquals(View.VISIBLE, ((View) pager.getParent()).getVisibility());
		find(root(act), View.class, INFO).get(0).performClick();
		find(root(act), View.class, NOT_SHOW).get(0).performClick();
		assertTrue(act.isFinishing());

		GarriDor.showInterstitialAd(host, listener);
		assertEquals("[result true 99, result false 1]", calls.toString());
	}

	@Test
	public void webAdCancelledWithNoNextAdGivesCode1() throws Exception {
		start(0, ad(14, 3, ",\"webViewUrl\":\"{base}ad.html\""));
		GarriDor.showInterstitialAd(host, listener);
		GarriDorActivity act = started();
		WebView web = find(root(act), BannerWebView.class, null).get(0);
		((InterstitialView.GarriDorBridge) shadowOf(web).getJavascriptInterface("GarriDor")).cancel();
		TestSupport.waitFor(() -> calls.size() > 0, 2000);
		assertEquals("[result false 1]", calls.toString());
		assertTrue(act.isFinishing());
	}

	@Test
	public void aListCachedOnAnEarlierLaunchGivesWayToTheLoadedOne() throws Exception {
		// An earlier launch left a list whose only ad is gone; a show call during the load reads it.
		StorageUtil.writeInternalFile(app, "{\"interstitial\":{\"showInterval\":0,\"orderBy\":2,\"interstitialItem\":[{\"id\":20,\"type\":1,\"viewType\":1,"
				+ "\"packageName\":\"com.ad20\",\"imagesVt\":[],\"imagesHz\":[]}],\"integration\":{\"status\":\"on\"}},\"exitDialog\":{\"exitDialogItem\":[],\"integration\":{}}}",
				"interstitial_exit_info_xml.json");
		early = () -> GarriDor.showInterstitialAd(host, listener);
		start(0, ad(21, 1, "", 0x202020));
		GarriDor.showInterstitialAd(host, listener);
		assertEquals("[result false 1, result true 99]", calls.toString());
	}

	@Test
	public void portraitPagesItsOwnImageList() throws Exception {
		// Portrait shows imagesHz; imagesVt here holds only the first image.
		start(0, ad(16, 1, "", 0xff0000, 0x00ff00).replaceFirst("(\"imagesVt\":\\[.*?\"\\}),.*?\\]", "$1]"));
		GarriDor.showInterstitialAd(host, listener);
		GarriDorActivity act = started();
		assertEquals(2, find(root(act), ViewPager.class, null).get(0).getAdapter().getCount());
		assertEquals(false, act.isFinishing());
	}

	@Test
	public void backOnAWebAdReleasesItsViewsAndCloses() throws Exception {
		start(0, ad(17, 3, ",\"webViewUrl\":\"{base}ad.html\""));
		GarriDor.showInterstitialAdForResult(host, listener);
		GarriDorActivity act = started();
		WebView web = find(root(act), BannerWebView.class, null).get(0);
		ViewGroup content = (ViewGroup) web.getParent().getParent();
		act.onBackPressed();
		assertTrue(shadowOf(web).wasDestroyCalled());
		assertEquals(0, content.getChildCount());
		assertTrue(act.isFinishing());
		TestSupport.waitFor(() -> calls.size() > 0, 2000);
		assertEquals("[close 4]", calls.toString());
	}

	@Test
	public void webAdCancelledForANextImageAdReleasesTheWebView() throws Exception {
		start(0, ad(18, 3, ",\"webViewUrl\":\"{base}ad.html\""), ad(19, 1, "", 0x123456));
		GarriDor.showInterstitialAd(host, listener);
		GarriDorActivity act = started();
		WebView web = find(root(act), BannerWebView.class, null).get(0);
		((InterstitialView.GarriDorBridge) shadowOf(web).getJavascriptInterface("GarriDor")).cancel();
		TestSupport.waitFor(() -> calls.size() > 0, 2000);
		assertEquals("[result true 99]", calls.toString());
		assertEquals(1, find(root(act), ViewPager.class, null).get(0).getAdapter().getCount());
		assertTrue(shadowOf(web).wasDestroyCalled());
	}

	@Test
	public void appSchemeLinkInTheAdPageOpensTheAppAndLeavesNoTimerThread() throws Exception {
		AdActionLauncher.openInternalAdView(host, "http://www.adsdk.example/page");
		GarriDorActivity act = started();
		WebView web = find(root(act), WebView.class, null).get(0);
		assertEquals(act, web.getContext()); // so the page's popups have a window
		Callable<Long> timers = () -> Thread.getAllStackTraces().keySet().stream().filter(t -> t.getName().startsWith("Timer-")).count();
		long before = timers.call();
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "naversearchapp://search?q=1");
		assertTrue(TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null, 3000));
		assertEquals("naversearchapp://search?q=1", shadowOf(act).getNextStartedActivity().getDataString());
		assertTrue(TestSupport.waitFor(() -> timers.call() <= before, 2000));
	}

	@Test
	public void interstitialInfoThatCannotStartTheAdIsLogged() throws Exception {
		AdLogger.logEnabled = true;
		try {
			new InterstitialAdInfo(new Intent()).showInterstitialAd(host);
			TestSupport.waitFor(() -> false, 100);
			assertNull(shadowOf(host).peekNextStartedActivity());
			assertTrue(ShadowLog.getLogsForTag("GarriDor").stream().anyMatch(l -> l.throwable instanceof NullPointerException));
		} finally {
			AdLogger.logEnabled = false;
		}
	}

	@Test
	public void shoppingViewFromALayoutAndShoppingActivityFromTheApplication() throws Exception {
		WebView web = find(new ShoppingView(host, Robolectric.buildAttributeSet().build()), WebView.class, null).get(0);
		assertTrue(shadowOf(web).getLastLoadedUrl().startsWith("http://m.shopping-partner.example/mobilefirst/api/familyapp.jsp?ch_code="));
		// Built on the host, so the page's popups have a window.
		assertEquals(host, web.getContext());

		GarriDor.showShoppingActivity(app, 0, "Shop");
		Intent intent = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK, intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK);
		assertEquals(GarriDorActivity.class.getName(), intent.getComponent().getClassName());
	}

	@Test
	public void webAdStoreAndIntentLinks() throws Exception {
		WebView web = new BannerWebView(host, () -> { });
		WebViewClient client = shadowOf(web).getWebViewClient();
		client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/details?id=com.shop&hl=en");
		assertEquals("market://details?id=com.shop", shadowOf(app).getNextStartedActivity().getDataString());
		client.shouldOverrideUrlLoading(web, "https://play.google.com/store/apps/top");
		assertEquals("https://play.google.com/store/apps/top", shadowOf(app).getNextStartedActivity().getDataString());

		// No app for the links' targets and no store app: only a browser.
		shadowOf(app).checkActivities(true);
		ComponentName browser = new ComponentName("com.browser", "com.browser.Browser");
		IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
		filter.addCategory(Intent.CATEGORY_DEFAULT);
		filter.addDataScheme("http");
		shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
		shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, filter);
		client.shouldOverrideUrlLoading(web, "intent://shop#Intent;scheme=shopapp;package=com.shop;end");
		assertEquals("http://play.google.com/store/apps/details?id=com.shop", shadowOf(app).getNextStartedActivity().getDataString());
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://shop#Intent;scheme=shopapp;end"));
		assertTrue(client.shouldOverrideUrlLoading(web, "intent://shop#Intent;scheme=shopapp;X.k=v;end"));
		assertNull(shadowOf(app).getNextStartedActivity());
	}
}
