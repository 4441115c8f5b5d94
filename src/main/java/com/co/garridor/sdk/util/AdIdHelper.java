/*
 * Reads the advertising ID cached in storage under "key_google_ad_id". When it is missing or looks
 * invalid, starts an AdvertisingIdTask that stores the fetched value there and in
 * PathConstants.adId. The plain getAdId returns "" while a fetch runs, so the ID only shows up on
 * a later call. The callback form also hands the value to the callback, at once when cached or
 * when the task delivers it. isGooglePlayServicesAvailable checks by reflection whether the ID
 * client class is present.
 */
package com.co.garridor.sdk.util;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.co.garridor.sdk.common.PathConstants;

public class AdIdHelper {

    public interface AdIdCallback {
        void onAdIdFetched(String adId);
    }

    /**
     * Any exception is swallowed, giving "".
     */
    public static String getAdId(Context context) {
        Context appContext = context.getApplicationContext();

        String result = "";

        try {
            String adid = StorageUtil.getFirstValue(appContext, "key_google_ad_id");

            if (isInvalidAdId(adid)) {
                fetchAdId(appContext);
            } else {
                result = adid;
            }
        } catch (Exception e) {}

        return result;
    }


    /**
     * A cached ID reaches the callback before this returns, with callback exceptions ignored;
     * otherwise the callback runs only when the fetch finishes.
     */
    public static String getAdId(Context context, final AdIdCallback callback) {
        Context appContext = context.getApplicationContext();

        String result = "";

        try {
            String adid = StorageUtil.getFirstValue(appContext, "key_google_ad_id");

            if (isInvalidAdId(adid)) {
                fetchAdId(appContext, callback);
            } else {
                try {
                    callback.onAdIdFetched(adid);
                } catch (Exception e1) { }

                result = adid;
            }
        } catch (Exception e) { }

        return result;
    }

    /**
     * Null, empty, text starting with "Connection" and text containing "Google" or
     * "AndroidManifest.xml" count as invalid, so such a stored value triggers a refetch instead of
     * being returned.
     */
    private static boolean isInvalidAdId(String adid) {
        if (adid == null || adid.equals(""))
            return true;

        if (adid.startsWith("Connection"))
            return true;

        if (adid.indexOf("Google") >=0)
            return true;

        if (adid.indexOf("AndroidManifest.xml") >= 0)
            return true;

        return false;
    }

    private static void fetchAdId(Context context) {
        AdvertisingIdTask adidTask = new AdvertisingIdTask(context);
        adidTask.setListener(new AdvertisingIdTask.ResultListener() {
            @Override
            public void onResult(String adid) {
                try {
                    AdLogger.logErrorText("adid = " + adid);

                    // The result is stored as it arrives. A failed fetch gives "", which
                    // isInvalidAdId() rejects later, so a refetch is made.
                    StorageUtil.putValue(context, "key_google_ad_id", adid);

                    PathConstants.adId = adid;
                } catch (Exception e) {
                    e.printStackTrace();

                    StorageUtil.putValue(context, "key_google_ad_id", "");

                    PathConstants.adId = "";
                }
            }
        });

        // From API 11 the thread pool executor is used, so the task runs in parallel instead of
        // queueing behind other AsyncTasks on the serial default.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            adidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            adidTask.execute();
    }


    private static void fetchAdId(Context context, final AdIdCallback callback) {
        AdvertisingIdTask adidTask = new AdvertisingIdTask(context);
        adidTask.setListener(new AdvertisingIdTask.ResultListener() {
            @Override
            public void onResult(String adid) {
                try {
                    AdLogger.logErrorText("adid = " + adid);

                    StorageUtil.putValue(context, "key_google_ad_id", adid);

                    PathConstants.adId = adid;

                } catch (Exception e) {
                    e.printStackTrace();

                    StorageUtil.putValue(context, "key_google_ad_id", "");

                    PathConstants.adId = "";
                }

                // Called with the fetched value even when storing it failed, and outside the try,
                // so an exception from the callback is not caught here.
                callback.onAdIdFetched(adid);
            }
        });

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB)
            adidTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        else
            adidTask.execute();
    }


    /**
     * Class.forName only shows that the library class is on the app's classpath, not that the
     * service is installed on the device.
     */
    public static boolean isGooglePlayServicesAvailable()
    {
        try
        {
            Class.forName("com.google.android.gms.ads.identifier.AdvertisingIdClient");
        }
        catch (ClassNotFoundException e)
        {
            e.printStackTrace();
            Log.e("ADSDK","Google-play-services_lib를 찾을 수 없습니다. ");
            return false;
        }

        return true;
    }


}
