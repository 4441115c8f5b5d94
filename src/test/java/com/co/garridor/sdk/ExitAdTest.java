package com.co.garridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;

import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.exit.ExitAdManager;
import com.co.garridor.sdk.exit.view.ExitAdImageView;
import com.co.garridor.sdk.util.StorageUtil;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import stubs.AdServerStub;

/** showExitDialog, showExitDialogForMaterial and getExitAdView against the stand-in. */
@RunWith(RobolectricTestRunner.class)
public class ExitAdTest {
	private AdServerStub stub;
	private Activity activity;
	private final Map<String, Object> files = new HashMap<String, Object>();
	/**
	 * The file names that start() waits for in the cache.
	 */
	private final List<String> images = new ArrayList<String>();
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	private final GarriDor.GarriDorListener listener = new GarriDor.GarriDorListener() {
		public void onResultExitDialog(boolean result, int what) {
			events.add("result " + result + "," + what);
		}

		public void onResultInterstitial(boolean result, int what) {
		}

		public void onInterstitialClose(int what) {
		}
	};

	@Before
	public void setUp() {
		TestSupport.hostApp();
		ExitAdManager.isShowing = false; // a failed test may have left its dialog open
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (stub != null) stub.stop();
	}

	/** An exit item; each colour is a served PNG listed in imagesVt with its MD5 ({md5} in extra: the first one's). */
	private String item(int id, int viewType, String extra, int... colours) throws Exception {
		StringBuilder vt = new StringBuilder();
		String first = "";
		for (int i = 0; i < colours.length; i++) {
			// For example, item(11, 1, "", a, b) serves img/ex11_0.png and img/ex11_1.png, and
			// extra's {md5} becomes ex11_0's checksum.
			byte[] png = TestSupport.png(90, 160, colours[i]);
			String name = "ex" + id + "_" + i + ".png";
			files.put("img/" + name, png);
			images.add(name);
			String md5 = TestSupport.md5(png);
			if (i == 0) first = md5;
			vt.append(i > 0 ? "," : "").append("{\"image\":\"{base}img/").append(name).append("\",\"checkSum\":\"").append(md5).append("\"}");
		}
		return "{\"id\":" + id + ",\"type\":1,\"viewType\":" + viewType + ",\"packageName\":\"com.example.ad" + id
				+ "\",\"url\":\"http://example.com/" + id + "\",\"appName\":\"Ad " + id + "\",\"imagesVt\":[" + vt + "]"
				+ extra.replace("{md5}", first) + "}";
	}

	/** Serves the items, then lets initialize store them and cache their images, as a host app does. */
	private void start(String... items) throws Exception {
		files.put("gateway", "{\"ad_service\":1,\"ad_url\":\"{base}\",\"report_url\":\"{base}\"}");
		// The interstitial list is empty. Only the exit items matter to these tests.
		files.put("json/interstitialInfo", "{\"interstitial\":{\"interstitialItem\":[],\"integration\":{\"status\":\"on\"}},"
				+ "\"exitDialog\":{\"orderBy\":2,\"exitDialogItem\":[" + String.join(",", items) + "],\"integration\":{\"status\":\"on\"}}}");
		stub = TestSupport.startStub(files);
		TestSupport.pointAt(activity, stub, "gateway");
		GarriDor.initialize(activity, 4321);
		final File dir = StorageUtil.getDataDirectory(activity);
		// Asserts that within 15 s every image file matches its served bytes and the exit JSON is
		// stored. Showing any earlier could find no ad.
		assertTrue(TestSupport.waitFor(() -> {
			for (String name : images) if (!TestSupport.cached(new File(dir, name), files.get("img/" + name))) return false;
			return TestSupport.storedJson(new File(activity.getFilesDir(), "interstitial_exit_info_xml.json"));
		}, 15000));
	}

	private void show() {
		// The button callback and the dismiss callback record their events in the same list as the
		// listener's results.
		GarriDor.showExitDialog(activity, listener, what -> events.add("button " + what), d -> events.add("dismiss"));
		idle();
	}

	private static void idle() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
	}

	private static Dialog dialog() {
		return ShadowDialog.getLatestDialog();
	}

	private static View tagged(View v, String tag) {
		// Only shown views match, so a hidden view with the same tag is skipped. The search is
		// depth-first and returns the first match.
		if (tag.equals(v.getTag()) && v.isShown()) return v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View found = tagged(((ViewGroup) v).getChildAt(i), tag);
				if (found != null) return found;
			}
		}
		return null;
	}

	private static void click(Dialog d, String tag) {
		tagged(d.getWindow().getDecorView(), tag).performClick();
		idle();
	}

	private boolean requested(String path, String part) throws Exception {
		return TestSupport.waitFor(() -> stub.requests().stream().anyMatch(r -> r.startsWith(path + " ") && r.contains(part)), 10000);
	}

	/** Calls the page bridge the SDK registered on a web view, from another thread as a page does. */
	private static void page(WebView web, String method, Object... args) throws Exception {
		Object bridge = shadowOf(web).getJavascriptInterface("GarriDor");
		// The bridge runs on its own thread. join() then idle() lets whatever it posted to the
		// main thread run before the test goes on.
		Thread t = new Thread(() -> {
			try {
				// Every public method with that name is invoked with the same arguments.
				for (java.lang.reflect.Method m : bridge.getClass().getMethods()) if (m.getName().equals(method)) m.invoke(bridge, args);
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		t.start();
		t.join();
		idle();
	}

	private static WebView web(View v) {
		// Only the WebView carrying the GarriDor bridge counts. Other web views in the tree are
		// passed over.
		if (v instanceof WebView && shadowOf((WebView) v).getJavascriptInterface("GarriDor") != null) return (WebView) v;
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				WebView found = web(((ViewGroup) v).getChildAt(i));
				if (found != null) return found;
			}
		}
		return null;
	}

	@Test
	public void imageAdShowsPagerInfoPanelAndReportsButtons() throws Exception {
		start(item(11, 1, "", 0xff0000, 0x00ff00));
		show();
		Dialog d = dialog();
		assertTrue(d.isShowing());
		View root = d.getWindow().getDecorView();
		assertTrue(requested("/json/report/show", "\"itemId\":11"));

		// The indicators' RadioGroup holds one button per image, 2 here.
		RadioGroup indicators = (RadioGroup) root.findViewById(5320).getParent();
		assertEquals(2, indicators.getChildCount());
		click(d, "info");
		assertTrue(tagged(root, "notShow") != null);
		click(d, "infoLink");
		assertTrue(shadowOf(activity).getNextStartedActivity().getDataString().endsWith("/info.html"));
		click(d, "infoClose");
		assertTrue(tagged(root, "info").isShown());

		click(d, "background");
		assertTrue(requested("/json/report/click", "\"itemId\":11"));
		assertEquals("market://details?id=com.example.ad11", shadowOf(activity).getNextStartedActivity().getDataString());
		click(d, "okbtn");
		// The background click and the ok button together record button 3, then button 2, then one
		// dismiss.
		assertEquals("[button 3, button 2, dismiss]", events.toString());
		assertTrue(!d.isShowing());

		// A second exit call is served too, even after a late second close (a timeout or a page's call).
		d.dismiss();
		idle();
		show();
		assertTrue(dialog() != d && dialog().isShowing());
		click(dialog(), "cancelbtn");
		// The cancel button adds only a dismiss, with no button event.
		assertEquals("[button 3, button 2, dismiss, dismiss]", events.toString());
	}

	@Test
	public void webAdTriesNextAdOnCancelThenShowsAndCloses() throws Exception {
		start(item(21, 3, ",\"webViewUrl\":\"{base}html/21.html\""), item(22, 3, ",\"webViewUrl\":\"{base}html/22.html\""));
		// A finishing host gets (false, 1), and the next call is still served.
		Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
		gone.finish();
		// A finishing host is refused before the null callbacks are ever needed.
		GarriDor.showExitDialogForMaterial(gone, android.R.style.Theme_Material_Light_Dialog, listener, null, null);
		assertEquals("[result false,1]", events.toString());
		events.clear();
		GarriDor.showExitDialogForMaterial(activity, android.R.style.Theme_Material_Light_Dialog, listener,
				what -> events.add("button " + what), d -> events.add("dismiss"));
		idle();
		Dialog first = dialog();
		WebView page = web(first.getWindow().getDecorView());
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("html/21.html"));
		// The page's cancel dismisses this dialog and opens a new one for the next item.
		page(page, "cancel");

		Dialog second = dialog();
		assertTrue(second != first);
		page = web(second.getWindow().getDecorView());
		assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("html/22.html"));
		// The result (true, 99) comes only after this show() call from the page.
		page(page, "show");
		assertTrue(second.isShowing());
		page(page, "close");
		click(second, "okbtn");
		assertEquals("[dismiss, result true,99, button 3, button 2, dismiss]", events.toString());
	}

	@Test
	public void videoAdClosesInPortraitAndPlaysMutesAndClosesInLandscape() throws Exception {
		start(item(31, 5, ",\"webViewUrl\":\"M7lc1UVf-VE\",\"iconImage\":{\"imageId\":310,\"image\":\"{base}img/ex31_0.png\",\"checkSum\":\"{md5}\"}"
				+ ",\"frequency\":5,\"frequency_type\":\"click\",\"frequency_time\":24,\"campaign_idx\":31", 0x0000ff));
		// In portrait the video ad does not show: the result is button 101, then dismiss.
		show();
		assertTrue(!dialog().isShowing());
		assertEquals("[button 101, dismiss]", events.toString());
		events.clear();

		RuntimeEnvironment.setQualifiers("+land");
		show();
		Dialog d = dialog();
		assertTrue(d.isShowing());
		WebView player = web(d.getWindow().getDecorView());
		assertTrue(shadowOf(player).getLastLoadData().data.contains("M7lc1UVf-VE"));
		// The volume button toggles: the first click unmutes, the second mutes.
		click(d, "volume");
		assertEquals("javascript:setUnMute();", shadowOf(player).getLastLoadedUrl());
		click(d, "volume");
		assertEquals("javascript:setMute();", shadowOf(player).getLastLoadedUrl());
		// The page reports state 2 before play() is asked for.
		page(player, "stateChange", 2);
		click(d, "play");
		assertEquals("javascript:play();", shadowOf(player).getLastLoadedUrl());
		// "more" opens the ad; the play time it asks for counts the click once.
		click(d, "more");
		page(player, "checkTime", 0);
		// The count is kept in frequencyv2.json under the item's campaign_idx, 31.
		assertEquals(1, new JSONObject(StorageUtil.readFile(activity, "frequencyv2.json")).getInt("freqCount_31"));
		// Closing waits for the page's answer to getPlayTime(), which a destroyed page can't give.
		click(d, "close");
		assertTrue(d.isShowing() && !shadowOf(player).wasDestroyCalled());
		// The page's answer to the time request completes the pending close.
		page(player, "checkTime", 0);
		idle();
		assertTrue(!d.isShowing());
		assertEquals("[button 3, dismiss]", events.toString());
	}

	@Test
	public void exitViewShowsImageReportsClickAndSkipsNotShown() throws Exception {
		start(item(41, 1, "", 0xffff00));
		LinearLayout view = GarriDor.getExitAdView(activity, listener);
		activity.setContentView(view);
		idle();
		// No dialog is involved. The view alone reports (true, 99).
		assertEquals("[result true,99]", events.toString());
		assertTrue(requested("/json/report/show", "\"itemId\":41"));
		// up() sends only a touch-up event. These views act on it rather than on performClick.
		up(tagged(view, "banner"));
		assertTrue(requested("/json/report/click", "\"itemId\":41"));
		assertTrue(shadowOf(activity.getApplication()).getNextStartedActivity().getDataString().endsWith("com.example.ad41"));

		// Marked not-show from the view, the ad is skipped today.
		up(tagged(view, "info"));
		up(tagged(view, "notShow"));
		GarriDor.getExitAdView(activity, listener);
		// Once marked not-show, the only item is skipped and the view call reports (false, 1).
		assertEquals("[result true,99, result false,1]", events.toString());

		// One inflated from a layout has no ad: it attaches and stays empty.
		activity.setContentView(new ExitAdImageView(activity, Robolectric.buildAttributeSet().build()));
		idle();
	}

	@Test
	public void aMissingImageStillLetsTheViewAndDialogReleaseOnDetach() throws Exception {
		ShadowBitmapFactory.setAllowInvalidImageData(false); // a lost file decodes to null, as on a device
		start(item(61, 1, ",\"image\":\"{base}img/ex61_0.png\"", 0xff0000, 0x00ff00));
		stub.stop(); // nothing can fetch a lost image again
		File dir = StorageUtil.getDataDirectory(activity);
		LinearLayout view = GarriDor.getExitAdView(activity, listener);
		// The file is deleted after the view is built but before it is attached, so it cannot load
		// when attached.
		assertTrue(new File(dir, "ex61_0.png").delete());
		activity.setContentView(view);
		idle();
		ViewGroup pages = (ViewGroup) view.findViewWithTag("banner").getParent(); // the later page first
		Bitmap second = ((BitmapDrawable) ((ImageView) pages.getChildAt(0)).getDrawable()).getBitmap();
		activity.setContentView(new View(activity));
		idle();
		// Detaching recycles the bitmap the view still holds, even though its other page failed.
		assertTrue(second.isRecycled());

		// The dialog: its second image is lost.
		Files.write(new File(dir, "ex61_0.png").toPath(), (byte[]) files.get("img/ex61_0.png"));
		assertTrue(new File(dir, "ex61_1.png").delete());
		GarriDor.showExitDialog(activity, listener, what -> events.add("button " + what), d -> events.add("dismiss"));
		// Taken before idle() so the same container can be checked once the dialog has given up.
		ViewGroup content = (ViewGroup) ((ViewGroup) dialog().findViewById(android.R.id.content)).getChildAt(0);
		idle();
		// The first result comes from the view above. The dialog adds only button 101 and dismiss,
		// and leaves its content empty.
		assertEquals("[result true,99, button 101, dismiss]", events.toString());
		assertEquals(0, content.getChildCount());
	}

	private static void up(View v) {
		// A lone ACTION_UP at (1, 1) with no ACTION_DOWN before it.
		v.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1, 1, 0));
		idle();
	}

	@Test
	public void noAdAllInstalledAndNotShownTodayAreRefused() throws Exception {
		// Nothing stored yet: no ad.
		show();
		assertEquals("[result false,1]", events.toString());
		start(item(51, 1, "", 0xff00ff), item(52, 1, "", 0x00ffff));
		// A finishing host gets (false, 1).
		Activity gone = Robolectric.buildActivity(Activity.class).setup().get();
		gone.finish();
		GarriDor.showExitDialog(gone, listener, null, null);
		assertEquals("[result false,1, result false,1]", events.toString());
		events.clear();

		// An ad marked not-show today is skipped: the next one is shown.
		StorageUtil.putString(activity, "notShowExitIds", "{\"51\":\"" + new SimpleDateFormat("yyyyMMdd").format(new Date()) + "\"}");
		show();
		assertTrue(requested("/json/report/show", "\"itemId\":52"));
		click(dialog(), "info");
		click(dialog(), "notShow");
		// notShow closes the dialog with a dismiss but no button event.
		assertEquals("[dismiss]", events.toString());
		// Both are now marked for today: nothing to show.
		show();
		assertEquals("[dismiss, result false,1]", events.toString());

		// Every target app installed gives 3.
		StorageUtil.putString(activity, "notShowExitIds", "");
		for (String p : new String[] {"com.example.ad51", "com.example.ad52"}) {
			PackageInfo info = new PackageInfo();
			info.packageName = p;
			info.applicationInfo = new android.content.pm.ApplicationInfo();
			info.applicationInfo.packageName = p;
			info.applicationInfo.enabled = true;
			shadowOf(activity.getPackageManager()).installPackage(info);
		}
		show();
		assertEquals("[dismiss, result false,1, result false,3]", events.toString());
	}
}
