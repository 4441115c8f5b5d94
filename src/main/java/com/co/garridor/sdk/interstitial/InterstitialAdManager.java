/*
 * Static entry points that request, select and launch interstitial ads. A request creates the
 * loader if needed and takes its InterstitialInfo. selectAd then filters a clone of that ad list
 * through InterstitialAdHelper and stores the survivors in adList for next-ad lookups. requestAd
 * applies the show-interval check, starts GarriDorActivity with a Bundle under the "adata" extra,
 * and reports to a GarriDorListener directly or through receivers registered for the close and
 * external-web actions. getInterstitial builds the same kind of intent without starting it and
 * posts it to its listener on the main thread. All state lives in static fields shared by every
 * caller.
 */
package com.co.garridor.sdk.interstitial;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.co.garridor.sdk.activity.GarriDorActivity;
import com.co.garridor.sdk.api.GarriDor;
import com.co.garridor.sdk.api.InterstitialAdInfo;
import com.co.garridor.sdk.api.GarriDor.GetInterstitialListener;
import com.co.garridor.sdk.api.GarriDor.GarriDorListener;
import com.co.garridor.sdk.interstitial.data.InterstitialInfo;
import com.co.garridor.sdk.interstitial.receiver.ExternalWebAdResultReceiver;
import com.co.garridor.sdk.interstitial.receiver.InterstitialCloseReceiver;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.InterstitialLoader;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.AdRequestTimer;
import com.co.garridor.sdk.util.SystemUtil;

import java.util.ArrayList;
import java.util.Date;

/**
 * Interstitial Ad manager.
 */
public class InterstitialAdManager {

    /** loading Model */
    protected static InterstitialLoader adModel;

    /** internal close listener */
    protected static InterstitialCloseReceiver closeReceiver;

    /** internal external web ad result receiver */
    protected static ExternalWebAdResultReceiver externalWebReceiver;

    /** Interstitial internal ad list; Clone from adModel*/
    public static ArrayList<AdBasicDTO> adList;

    /**
     * Initialize Interstitial.
     * @param context context
     */
    public static void init(final Context context) {
        AdLogger.logVerbose("init");
        // Passes the current loader, but the helper always builds a new one. When ads are not
        // allowed on the device, the existing adModel stays as it was.
        InterstitialAdHelper.initInterstitial(context, adModel);
    }

    /**
     * Request ad without a close result.
     * @param context context
     * @param listener request listener
     */
    public static void requestAd(Context context, GarriDorListener listener) {
        // Catching Error as well as Exception means failures such as a missing class or running
        // out of memory also become result code 1 and a failure report, instead of propagating to
        // the caller.
        try {
            requestAdInternal(context, listener, false);
        } catch (Exception e) {
            AdLogger.logException(e);
            onAdRequestFailed(context, listener);
        } catch (Error e) {
            AdLogger.logException(e);
            onAdRequestFailed(context, listener);
        }
    }

    /**
     * Request ad and receive a result when the interstitial ad is closed.
     * @param context context
     * @param listener request listener
     */
    public static void requestAdWithResult(Context context, GarriDorListener listener) {
        try {
            // With need_result true, the activity launch also registers a close receiver holding
            // this listener.
            requestAdInternal(context, listener, true);
        } catch (Exception e) {
            AdLogger.logException(e);
            onAdRequestFailed(context, listener);
        } catch (Error e) {
            AdLogger.logException(e);
            onAdRequestFailed(context, listener);
        }
    }

    /**
     * Request interstitial info without showing the ad.
     * @param context context
     * @param listener request listener
     */
    public static void getInterstitial(Context context, GetInterstitialListener listener) {
        // Unlike requestAd, Errors are not caught here, and this path runs no interval check and
        // starts no activity.
        try {
            fetchInterstitialInfo(context, listener);
        } catch (Exception e) {
            onInterstitialFailed(context, listener);
        }
    }

    /* fetch interstitial info */
    private static void fetchInterstitialInfo(Context context, GetInterstitialListener listener) {
        // A loader created here is not sent loadInterstitial, unlike the one built by init.
        if (adModel == null)
            adModel = new InterstitialLoader(context);

        InterstitialInfo info = adModel.getInterstitialInfo();
        // Passing true also drops view type 3 ads, which this path never hands back.
        AdBasicDTO data = selectAd(context, info, false, true);

        if (data != null) {
            int resultCode = GarriDor.SUCCESS_SHOW_AD;

            Bundle paramData = new Bundle();
            Intent intent = new Intent(context, GarriDorActivity.class);
            SystemUtil.setNewTaskFlags(intent);

            // Video Interstitial
            int viewType;
            // Any type other than 5 is sent as 2, so type 1 and all other non-video ads share the
            // normal interstitial view.
            if (data.getViewType() == 5) {
                viewType = 5;
            } else {
                viewType = 2;  // normal Interstitial
            }

            // -99 stays in the bundle when the configuration cannot be read.
            int saveOrientation = -99;
            try {
                saveOrientation = context.getResources().getConfiguration().orientation;
            } catch (Exception ex) {
                AdLogger.logError("SAVEORIENTATION can not find");
            }

            paramData.putInt("saveorientation", saveOrientation);   // device orientation
            paramData.putInt("viewtype", viewType); // view type
            // No close receiver is registered on this path, so need_result is always false.
            paramData.putBoolean("need_result", false);
            paramData.putBoolean("isAutoLanding", data.getIsAutoLanding()); // auto landing flag

            paramData.putParcelable("adbasicinfo", data);
            intent.putExtra("adata", paramData);

            // listener.onResult
            postInterstitialResult(listener, true, resultCode, new InterstitialAdInfo(intent));
        }
        else {
            onInterstitialFailed(context, listener);
        }
    }

    /* internal common method routine to request an ad*/
    private static void requestAdInternal(Context context, GarriDorListener listener, final boolean need_result) {
        if (adModel == null)
            adModel = new InterstitialLoader(context);

        InterstitialInfo info = adModel.getInterstitialInfo();

        // select an ad by interstitial property
        AdBasicDTO data = selectAd(context, info, need_result, false);

        // The interval check comes after selection, so selection side effects (shown flags,
        // install flags, adList) take place even when the interval then blocks the show.
        if (data != null) {
            // status check interval
            int status_checked = getAdRequestStatus(context, info);
            // 0 means the interval allows a show. Any other status goes to the listener as a
            // failed result code: 1 or NOT_PASS_SHOW_TIME.
            if (status_checked == 0) {
                // show the ad
                int resultCode = showAd(context, data, listener, need_result);
                handleResultCode(listener, resultCode);
            }
            else{
                notifyListener(listener, false, status_checked);
            }
        }else{
            // invalid ad data
            onAdRequestFailed(context, listener);
            return;
        }
    }

    /**
     * Select an ad from the filtered ad list by position.
     * @param info interstitial info
     * @param needResult whether a close result is requested
     * @param excludeExternalWeb true to also drop view type 3 ads
     * @return ad basic data
     */
    private static AdBasicDTO selectAd(Context context, InterstitialInfo info, boolean needResult, boolean excludeExternalWeb) {
        // ArrayList.clone is shallow. Filtering removes entries only from the copy, but flag
        // changes on the ads themselves are visible through info's list too.
        ArrayList<AdBasicDTO> refinedList = (ArrayList<AdBasicDTO>)info.getAdList().clone();

        if(info == null || refinedList == null || refinedList.isEmpty()) {
            AdLogger.logError("model data is null or 0");
            return null;
        }

        // When every ad's app is installed and none is an execute type ad
        if(InterstitialAdHelper.isAllAdsUnavailable(context, refinedList)) {
            // Checked on the list before any filtering; it also sets the install flags that
            // position-2 selection reads.
            return null;
        }

        if(excludeExternalWeb){
            // filter ineligible ads and view type 3 ads
            InterstitialAdHelper.filterAdsExcludingExternalWeb(context, refinedList);
        }else{
            // filter ineligible ads
            InterstitialAdHelper.filterValidAds(context, refinedList);
        }

        // filter invisible ads
        InterstitialAdHelper.removeHiddenAds(context, "notShowInterIds", refinedList);

        // When hide filtering leaves nothing, adList keeps the value from the previous selection,
        // because it is only assigned below.
        if(refinedList.isEmpty()){
            return null;
        }

        // keep a copy for next-ad lookup
        adList = new ArrayList<>();
        // adList gets its own copy, so next-ad lookups follow this filtered order independently of
        // refinedList.
        adList = (ArrayList<AdBasicDTO>) refinedList.clone();
        // getOrderBy supplies the position value: 1 picks randomly and 2 takes the first ad.
        return InterstitialAdHelper.selectAd(context, refinedList, info.getOrderBy());
    }

    /* check request status for interval */
    private static int getAdRequestStatus(Context context, InterstitialInfo info) {
        // Returns 0 when a show is allowed, 1 when the interval is -999, and
        // GarriDor.NOT_PASS_SHOW_TIME while fewer minutes than the interval have passed since the
        // stored last interstitial time. With an interval of 30 and a last time 10 minutes ago, 10
        // < 30 blocks the show; at 45 minutes it returns 0. A stored value of -1 or less, or
        // exactly 0, counts as having no previous time.
        long now_date = System.currentTimeMillis();

        int interval = info.getShowInterval(); // interval minutes
        if (interval == -999)
            return 1;

        long last_date = AdRequestTimer.getLastInterstitialDate(context);

        if (last_date <= -1) {
            // in case, first request
            AdLogger.logVerbose("is first request");
            return 0;
        }

        if (last_date == 0) {
            // in case, last request time is 0
            AdLogger.logVerbose("interval is 0");
            return 0;
        }

        AdLogger.logVerbose("check interval");
        AdLogger.logDebug("interval : " + interval + " / last request : " + SystemUtil.formatDate(last_date));

        long minBetween = SystemUtil.minutesBetween(new Date(last_date), new Date(now_date));

        if (minBetween < interval)
            return GarriDor.NOT_PASS_SHOW_TIME;

        return 0;
    }

    /* handle result code */
    private static void handleResultCode(GarriDorListener listener, int resultCode) {
        // result code 4 (external web) is not reported here
        if (resultCode != GarriDor.WAIT_FOR_EXTERNAL_WEB_AD) {
            // Success is reported only for SUCCESS_SHOW_AD. Every other code, including 1 from a
            // failed image check or launch, is reported as a failure with that code.
            notifyListener(listener, resultCode != 1 && resultCode == GarriDor.SUCCESS_SHOW_AD, resultCode);
        }
    }

    /* show an ad */
    private static int showAd(Context context, AdBasicDTO data, GarriDorListener listener, boolean need_result) {
        // View type 3 takes the external web path, which returns WAIT_FOR_EXTERNAL_WEB_AD on
        // launch; all other types use the general activity path.
        boolean is_external_browser = (data.getViewType() == 3);

        if (is_external_browser) {
            // start external web ad
            return startExternalWebActivity(context, data, listener, need_result);
        }
        else {
            // start general ad
            return startAdActivity(context, data, listener, need_result);
        }
    }

    private static void onAdRequestFailed(Context context, GarriDorListener listener) {
        // The failure is sent as an ad-request report with reason 1 before the listener receives
        // result code 1.
        reportFailure(context, 1);
        notifyListener(listener, false, 1);
    }

    private static void onInterstitialFailed(Context context, GetInterstitialListener listener) {
        reportFailure(context, 1);
        postInterstitialResult(listener, false, 1, null);
    }

    private static void notifyListener(GarriDorListener listener, boolean success, int resultCode) {
        if (listener == null) {
            return;
        }

        // Runs synchronously on the caller's thread, unlike postInterstitialResult.
        listener.onResultInterstitial(success, resultCode);
    }

    private static void postInterstitialResult(final GetInterstitialListener listener, final boolean success, final int resultCode, final InterstitialAdInfo info) {
        if (listener == null) {
            return;
        }

        // Posting to the main looper means onResult runs later on the UI thread, even when this is
        // called from it, so the result never arrives before this method returns.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onResult(success, resultCode, info);
            }
        });
    }

    private static void reportFailure(Context context, int reasonCode) {
        // No ad was chosen, so a new DTO carries only view type 2 and the reason code into the
        // request report.
        AdBasicDTO data = new AdBasicDTO();
        data.setViewType(2);
        data.setReason(reasonCode);
        AdEventReporter.reportAdRequest(context, data);
    }

    /*
     * Activity open - General
     */
    private static int startAdActivity(Context ctx, AdBasicDTO data, GarriDorListener listener, boolean need_result) {
        // Returns SUCCESS_SHOW_AD once startActivity is called, or 1 when the main image fails to
        // load or the launch throws.
        int result_code = GarriDor.SUCCESS_SHOW_AD;

        // This loads data.getImage(), a separate check from the image-array load done during
        // selection.
        if (!InterstitialAdHelper.checkImageLoadable(ctx, data)) {
            return 1;
        }

        try {
            Bundle paramData = new Bundle();
            Intent intent = new Intent(ctx, GarriDorActivity.class);
            SystemUtil.setNewTaskFlags(intent);

            // Video (5) keeps its type; every other type is shown as a normal interstitial (2).
            int viewType = (data.getViewType() == 5) ?
                    5 :
                    2;  // normal Interstitial

            int saveOrientation = -99;

            try {
                saveOrientation = ctx.getResources().getConfiguration().orientation;
            } catch (Exception ex) {
                AdLogger.logError("SAVEORIENTATION can not find");
            }

            paramData.putInt("saveorientation", saveOrientation);   // device orientation
            paramData.putInt("viewtype", viewType); // ad type
            paramData.putBoolean("need_result", need_result);
            paramData.putBoolean("isAutoLanding", data.getIsAutoLanding()); // auto landing flag

            paramData.putParcelable("adbasicinfo", data);
            intent.putExtra("adata", paramData);

            // The close receiver is created only when the caller asked for a close result, and it
            // holds that caller's listener.
            if(need_result) {
                registerCloseReceiver(ctx, listener);
            }

            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.logError("back Activity Open error");
            result_code = 1;
        }

        return result_code;
    }

    /*
     * Activity open - external web
     */
    private static int startExternalWebActivity(Context ctx, AdBasicDTO data, GarriDorListener listener, boolean need_result) {
        // Returns WAIT_FOR_EXTERNAL_WEB_AD on launch, which handleResultCode leaves unreported, or
        // 1 if the launch throws. The bundle uses view type 6, carries no isAutoLanding flag, and
        // no image load check runs first.
        int result_code = GarriDor.WAIT_FOR_EXTERNAL_WEB_AD;
        try {
            Bundle paramData = new Bundle();
            Intent intent = new Intent(ctx, GarriDorActivity.class);
            SystemUtil.setNewTaskFlags(intent);

            int saveOrientation = -99;

            try {
                saveOrientation = ctx.getResources().getConfiguration().orientation;
            } catch (Exception ex) {
                AdLogger.logError("SAVEORIENTATION can not find");
            }

            paramData.putInt("saveorientation", saveOrientation);
            paramData.putInt("viewtype", 6);
            paramData.putBoolean("need_result", need_result);
            paramData.putParcelable("adbasicinfo", data);

            intent.putExtra("adata", paramData);

            // register the external web result receiver
            registerExternalWebReceiver(ctx, listener);

            if(need_result) {
                registerCloseReceiver(ctx, listener);
            }

            ctx.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
            AdLogger.logError("back Activity Open error");
            result_code = 1;
        }

        return result_code;
    }

    /**
     * Each call creates a new receiver holding the listener and stores it in the static field,
     * replacing the previous reference. From API 33 the receiver is registered as not exported, so
     * broadcasts from other apps do not reach it. Registration failures are logged.
     */
    private static void registerExternalWebReceiver(Context ctx, GarriDorListener listener) {
        try {
            externalWebReceiver = new ExternalWebAdResultReceiver(ctx, listener);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_external_web_ad");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ctx.registerReceiver(externalWebReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else ctx.registerReceiver(externalWebReceiver, filter);
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }

    /**
     * Same registration pattern as registerExternalWebReceiver, for the
     * "action_interstitial_close" broadcast, kept in closeReceiver.
     */
    private static void registerCloseReceiver(Context ctx, GarriDorListener listener) {
        try {
            closeReceiver = new InterstitialCloseReceiver(ctx, listener);
            IntentFilter filter = new IntentFilter();
            filter.addAction("action_interstitial_close");
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) ctx.registerReceiver(closeReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
            else ctx.registerReceiver(closeReceiver, filter);
        } catch (Exception e) {
            AdLogger.logException(e);
        }
    }
}
