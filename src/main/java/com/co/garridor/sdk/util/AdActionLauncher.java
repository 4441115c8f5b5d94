package com.co.garridor.sdk.util;

import android.content.ComponentName;
import android.content.ContentProviderOperation;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.text.TextUtils;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.model.AdBasicDTO;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.List;

/**
 * 광고 클릭 시 앱/웹/T스토어 실행 및 연락처 저장 로직.
 */
public class AdActionLauncher {

	// ====== apK 실행 ======

	/**
	 * 광고 URL 열기.
	 * 앱이 설치되어 있으면 내부 뷰어나 앱 실행, 아니면 마켓/내부 뷰어/브라우저로 열기.
	 */
	public static void openAdLink(Context context, AdBasicDTO ad) {
		try {
			String packageName = ad.getPackageName();
			String url = buildTrackedUrl(context, ad);

			// Placeholders are substituted before the installed check, so the internal viewer gets
			// the tracked URL.
			if (ad.isExecuteType() && SystemUtil.isAppEnabled(context, packageName)) {
				// 앱이 설치되어 있으면 URL이 있을 때 내부 뷰어, 없으면 앱 실행
				if (!TextUtils.isEmpty(url)) {
					openInternalAdView(context, url);
				} else {
					launchAppByPackage(context, packageName);
				}
				return;
			}

			if (!TextUtils.isEmpty(packageName)) {
				if (url.startsWith("https://play.google.com/store/apps/")) {
					try {
						// The store id is the link's id parameter; a link without one opens as it is.
						String storeId = Uri.parse(url).getQueryParameter("id");
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse(storeId != null ? "market://details?id=" + storeId : url));
						SystemUtil.setNewTaskFlags(intent);
						context.startActivity(intent);
						return;
					} catch (Exception e2) {
						// fall through to web view
					}
				}

				// 내부 웹뷰로 열기
				openInternalAdView(context, url);
			} else {
				// 외부 브라우저로 열기
				openBrowserForUrl(context, url);
			}
		} catch (Exception e) {
			// silently ignore
		}
	}

	/**
	 * 앱스토어 열기.
	 * 앱이 설치되어 있으면 실행, 아니면 마켓으로 이동.
	 */
	public static void openMarketApp(Context context, AdBasicDTO ad) {
		try {
			String packageName = ad.getPackageName();
			String marketUrl = ad.getMarketDirectURL();

			if (ad.isExecuteType() && SystemUtil.isAppEnabled(context, packageName)) {
				launchAppByPackage(context, packageName);
				return;
			}

			Intent intent = new Intent(Intent.ACTION_VIEW);
			// Without a direct market URL, a market URI is built from the package name.
			if (TextUtils.isEmpty(marketUrl)) {
				intent.setData(Uri.parse("market://details?id=" + packageName));
			} else {
				intent.setData(Uri.parse(marketUrl));
			}
			SystemUtil.setNewTaskFlags(intent);
			context.startActivity(intent);
		} catch (Exception e) {
			// silently ignore
		}
	}

	// ====== T스토어 ======

	/**
	 * T스토어 열기.
	 */
	public static void openTstore(Context context, AdBasicDTO ad) {
		// This method has no try/catch, so a missing store app makes startActivity throw to the
		// caller; runAdAction catches it.
		String pid = ad.getTstorePid();
		if (TextUtils.isEmpty(pid)) {
			// pid 없으면 광고 URL로 대체
			openInternalAdView(context, ad.getUrl());
			return;
		}

		// T스토어 다운로드 URI 생성
		String tstoreUri = "MULTI_DOWNLOAD/1/" + pid + "/0/0/DPXX/0/CTXX";

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
		intent.setAction("COLLAB_ACTION");
		// The download URI is sent as bytes from getBytes() in the platform default charset.
		intent.putExtra("com.skt.skaf.COL.URI", tstoreUri.getBytes());
		// This extra key contains a space; the receiving app matches keys exactly, so keep it
		// exactly as written.
		intent.putExtra("com.skt.skaf.COL.R EQUESTER", "A000Z00040");
		SystemUtil.setNewTaskFlags(intent);
		context.startActivity(intent);
	}

	/**
	 * T스토어로 pid 직접 실행.
	 */
	public static void openTstoreByPid(Context context, String pid) {
		String tstoreUri = "MULTI_DOWNLOAD/1/" + pid + "/0/0/DPXX/0/CTXX";

		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setClassName("com.skt.skaf.A000Z00040", "com.skt.skaf.A000Z00040.A000Z00040");
		intent.setAction("COLLAB_ACTION");
		intent.putExtra("com.skt.skaf.COL.URI", tstoreUri.getBytes());
		intent.putExtra("com.skt.skaf.COL.R EQUESTER", "A000Z00040");
		SystemUtil.setNewTaskFlags(intent);
		context.startActivity(intent);
	}

	// ====== 유틸 ======

	/**
	 * 패키지로 앱 실행.
	 */
	public static void launchAppByPackage(Context context, String packageName) {
		// getLaunchIntentForPackage returns null for packages with no launcher activity; callers
		// reach here only after the enabled check.
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
		SystemUtil.setNewTaskFlags(intent);
		context.startActivity(intent);
	}

	/**
	 * URL을 외부 브라우저로 열기.
	 */
	public static void openBrowserForUrl(Context context, String url) {
		try {
			Intent intent = new Intent(Intent.ACTION_VIEW);
			PackageManager pm = context.getPackageManager();
			Uri uri = Uri.parse(url);
			// Querying with type text/html limits the result to activities whose class name
			// contains "browser" or "chrome"; if none match, nothing opens.
			intent.setDataAndType(uri, "text/html");

			List<ResolveInfo> resolveInfoList = pm.queryIntentActivities(intent, 0);
			for (ResolveInfo resolveInfo : resolveInfoList) {
				String className = resolveInfo.activityInfo.name.toLowerCase();
				if (className.contains("browser") || className.contains("chrome")) {
					Intent launchIntent = pm.getLaunchIntentForPackage(resolveInfo.activityInfo.packageName);
					// Packages with no launcher activity are skipped, and the next match is tried.
					if (launchIntent == null) {
						continue;
					}

					ComponentName cn = new ComponentName(resolveInfo.activityInfo.packageName, resolveInfo.activityInfo.name);
					launchIntent.setAction(Intent.ACTION_VIEW);
					launchIntent.addCategory(Intent.CATEGORY_BROWSABLE);
					launchIntent.setComponent(cn);
					launchIntent.setData(uri);
					SystemUtil.setNewTaskFlags(launchIntent);
					context.startActivity(launchIntent);
					return;
				}
			}
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * 내부 광고 뷰어(GarriDorActivity)에서 URL 열기.
	 */
	public static void openInternalAdView(Context context, String url) {
		try {
			Bundle adData = new Bundle();
			Intent intent = new Intent(context, GarriDorActivity.class);
			SystemUtil.setNewTaskFlags(intent);
			// viewtype 1 tells GarriDorActivity to show a URL; the bundle key "adata" must match
			// what the activity reads.
			adData.putInt("viewtype", 1);
			adData.putString("url", url);
			intent.putExtra("adata", adData);
			context.startActivity(intent);
		} catch (Exception e) {
			// silently ignore
		}
	}

	/**
	 * 광고 클릭 액션 실행.
	 * 타입에 따라 마켓/링크/내부 뷰어/T스토어를 열고 연락처를 저장.
	 */
	public static void runAdAction(Context context, AdBasicDTO ad) {
		AdLogger.logVerbose("startGoMarketProcess");

		try {
			int actionType = ad.getType();
			// Unknown types open nothing, but the contact below is still saved.
			switch (actionType) {
				case 1:
					AdLogger.logVerbose("open playstore");
					openMarketApp(context, ad);
					break;
				case 2:
					AdLogger.logVerbose("open browser");
					openAdLink(context, ad);
					break;
				case 3:
					AdLogger.logVerbose("add shortcut");
					openInternalAdView(context, ad.getUrl());
					break;
				case 4:
					AdLogger.logVerbose("open tstore");
					openTstore(context, ad);
					break;
			}

			// 연락처 저장
			saveContactIfPresent(context, ad);

		} catch (Exception e) {
			// silently ignore
		}
	}

	/**
	 * 연락처 정보가 있으면 전화번호부에 저장.
	 */
	private static void saveContactIfPresent(Context context, AdBasicDTO ad) {
		if (ad == null) {
			return;
		}

		String contactName = ad.getContactName();
		String contactNumber = ad.getContactNumber();

		if (TextUtils.isEmpty(contactName) || TextUtils.isEmpty(contactNumber)) {
			return;
		}

		insertContact(context, contactName, contactNumber);
	}

	/**
	 * 전화번호부에 연락처 삽입.
	 */
	private static void insertContact(Context context, String contactName, String contactNumber) {
		ArrayList<ContentProviderOperation> operations = new ArrayList<>();
		// This equals 0. The two data rows refer back to the RawContact insert at that index, so
		// it must stay the first operation.
		int backRefNum = operations.size();

		// RawContact 생성
		operations.add(ContentProviderOperation.newInsert(ContactsContract.RawContacts.CONTENT_URI).withValue("account_type", null).withValue("account_name", null).build());

		// 이름 추가
		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference("raw_contact_id", backRefNum)
				.withValue("mimetype", "vnd.android.cursor.item/name")
				.withValue("data1", contactName)
				.build());

		// 전화번호 추가
		operations.add(ContentProviderOperation.newInsert(ContactsContract.Data.CONTENT_URI)
				.withValueBackReference("raw_contact_id", backRefNum)
				.withValue("mimetype", "vnd.android.cursor.item/phone_v2")
				.withValue("data1", contactNumber)
				.withValue("data2", 2)
				.build());

		try {
			context.getContentResolver().applyBatch("com.android.contacts", operations);
		} catch (Exception e) {
			AdLogger.logException(e);
		}
	}

	/**
	 * 광고 URL의 placeholder 매크로 치환.
	 */
	private static String buildTrackedUrl(Context context, AdBasicDTO ad) {
		String trackedUrl = ad.getUrl();
		try {
			// Any exception, including a null URL, returns the raw URL with no substitutions.
			trackedUrl = trackedUrl.replace("{swa_adid}", AdIdHelper.getAdId(context));
			// Both the app-key and pub-id placeholders receive the app key.
			trackedUrl = trackedUrl.replace("{swa_appkey}", String.valueOf(SystemUtil.getAppKey(context)));
			trackedUrl = trackedUrl.replace("{swa_pub_id}", String.valueOf(SystemUtil.getAppKey(context)));
			trackedUrl = trackedUrl.replace("{swa_suid}", String.valueOf(ad.getId()));
			// The address and the agent string are percent-encoded, as they may hold spaces, ';'
			// or '%'; a device with no non-loopback address gives "".
			trackedUrl = trackedUrl.replace("{swa_ip_addr}", Uri.encode(getLocalIpAddress()));
			trackedUrl = trackedUrl.replace("{swa_user_agent}", Uri.encode(getUserAgent(context)));
		} catch (Exception e) {
			return ad.getUrl();
		}
		return trackedUrl;
	}

	/**
	 * 로컬 IP 주소 조회.
	 */
	private static String getLocalIpAddress() {
		try {
			Enumeration<NetworkInterface> interfaces = NetworkInterface.getNetworkInterfaces();
			while (interfaces.hasMoreElements()) {
				NetworkInterface networkInterface = interfaces.nextElement();
				Enumeration<InetAddress> addresses = networkInterface.getInetAddresses();
				while (addresses.hasMoreElements()) {
					InetAddress address = addresses.nextElement();
					if (!address.isLoopbackAddress()) {
						// This returns the first non-loopback address found, which may be IPv6.
						return address.getHostAddress().toString();
					}
				}
			}
		} catch (SocketException e) {
			// silently ignore
		}
		return "";
	}

	/**
	 * User-Agent 조회.
	 * API 19+ 에서는 WebSettings.getDefaultUserAgent(), 이전에는 WebView.getSettings().getUserAgentString().
	 */
	private static String getUserAgent(Context context) {
		String userAgent;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT) {
			// Before API 19 a WebView must be created to read the agent string; this requires the
			// UI thread.
			userAgent = new WebView(context).getSettings().getUserAgentString();
		} else {
			userAgent = WebSettings.getDefaultUserAgent(context);
		}
		return userAgent;
	}
}
