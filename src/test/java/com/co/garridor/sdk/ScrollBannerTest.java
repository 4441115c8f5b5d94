package com.co.garridor.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.api.GarriDorScrollBanner;
import com.co.garridor.sdk.model.AdBasicDTO;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;


import stubs.AdServerStub;

@RunWith(RobolectricTestRunner.class)
public class ScrollBannerTest {

	/**
	 * The stub replaces {base} with its own address, so the ad and report URLs point back at it.
	 * The second test's ad_service 0 answer makes the SDK report false.
	 */
	private static final String GATEWAY = "{\"ad_service\":1,\"ad_url\":\"{base}\",\"report_url\":\"{base}\"}";

	private AdServerStub stub;
	private Activity activity;
	/**
	 * Listener callbacks add to this while waitFor conditions on the test thread read it, so it is
	 * synchronized.
	 */
	private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

	@Before
	public void setUp() {
		// Robolectric reports external storage as unmounted by default.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	@After
	public void tearDown() {
		if (stub != null) stub.stop();
	}

	/** Starts the stand-in with the given gateway answer and scroll banner list, then shows the banner. */
	private GarriDorScrollBanner show(Map<String, Object> files, String gateway, String banners) throws Exception {
		files.put("gateway", gateway);
		// The banners text is placed inside a JSON array, so an empty string gives an empty banner
		// list.
		files.put("json/scrollBanner", "{\"scrollBanner\":{\"orderBy\":1,\"banner\":[" + banners + "]}}");
		stub = TestSupport.startStub(files);
		TestSupport.pointAt(activity, stub, "gateway");
		GarriDorScrollBanner view = new GarriDorScrollBanner(activity);
		activity.setContentView(view);
		view.showScrollBanner(new GarriDorScrollBanner.GarriDorListener() {
			public void onScrollBanner(boolean result, int what) {
				events.add(result + "," + what);
			}

			public void onClick() {
				events.add("click");
			}
		});
		// This waits for the first callback only, and the result of waitFor is not checked.
		// Callers must clear events before showing again, or this returns at once.
		TestSupport.waitFor(() -> !events.isEmpty(), 15000);
		return view;
	}

	private static String banner(int id, String image, byte[] png) throws Exception {
		// checkSum must be the MD5 of exactly the bytes the stub serves at img/<image>.
		String md5 = TestSupport.md5(png);
		return "{\"id\":" + id + ",\"type\":2,\"packageName\":\"com.example.ad" + id + "\",\"url\":\"http://example.com/" + id
				+ "\",\"image\":\"{base}img/" + image + "\",\"checkSum\":\"" + md5 + "\"}";
	}

	@Test
	public void showsBannersFromOrderByAndReportsTap() throws Exception {
		byte[] red = TestSupport.png(64, 16, 0xff0000), blue = TestSupport.png(64, 16, 0x0000ff);
		Map<String, Object> files = new HashMap<String, Object>();
		files.put("img/a.png", red);
		files.put("img/b.png", blue);
		GarriDorScrollBanner view = show(files, GATEWAY, banner(11, "a.png", red) + "," + banner(12, "b.png", blue));

		assertEquals("[true,2]", events.toString());
		ViewPager pager = (ViewPager) ((LinearLayout) view.getChildAt(0)).getChildAt(0);
		assertEquals(1, pager.getCurrentItem());
		assertTrue(pager.getLayoutParams().height > 0);

		View page = null;
		for (int i = 0; i < pager.getChildCount(); i++) {
			// Each page's tag is its AdBasicDTO. The page is looked up by id because ViewPager
			// child order is not page order.
			if (((AdBasicDTO) pager.getChildAt(i).getTag()).getId() == 12) page = pager.getChildAt(i);
		}
		// If no child carries id 12, page stays null and this throws.
		page.performClick();

		assertEquals("click", events.get(1));
		Intent action = shadowOf(activity).getNextStartedActivity();
		assertEquals(GarriDorActivity.class.getName(), action.getComponent().getClassName());
		assertEquals("http://example.com/12", action.getBundleExtra("adata").getString("url"));
		// The click report arrives on its own, so poll the recorded requests. The trailing space
		// makes this match the exact path before the body.
		assertTrue(TestSupport.waitFor(() -> {
			for (String r : stub.requests()) {
				if (r.startsWith("/json/report/click ") && r.contains("\"itemId\":12")) return true;
			}
			return false;
		}, 10000));
	}

	@Test
	public void noBannerOrRefusedGatewayReportsFalse() throws Exception {
		show(new HashMap<String, Object>(), GATEWAY, "");
		assertEquals("[false,-1]", events.toString());

		// show() replaces the stub field and tearDown stops only the last stub, so stop this one
		// here.
		stub.stop();
		events.clear();
		show(new HashMap<String, Object>(), "{\"ad_service\":0}", banner(11, "a.png", TestSupport.png(64, 16, 0xff0000)));
		assertEquals("[false,-1]", events.toString());
	}
}
