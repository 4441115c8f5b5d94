/*
 * Fetches the scroll-banner configuration, caches its JSON text in an internal file, and hands the
 * parsed BannerInfoHolder to a callback as "OK" with the holder or "NG" with null. start runs a
 * server check first. Unless that check's validation fails, the stored file is then deleted and a
 * fresh request is sent through load. A successful response is parsed, written to the file, and
 * reparsed into the shared xmlJson and dto fields. getCachedInfo later fills those same fields
 * lazily from the file, and clearState empties both together.
 */
package com.co.garridor.sdk.banner.data;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.co.garridor.sdk.common.AdUrls;
import com.co.garridor.sdk.common.CallbackInterface;
import com.co.garridor.sdk.model.AdResponse;
import com.co.garridor.sdk.net.AdRequester;
import com.co.garridor.sdk.net.ServerCheckTask;
import com.co.garridor.sdk.parser.AdJsonParser;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ImageCacheVerifier;
import com.co.garridor.sdk.util.SdkValidator;
import com.co.garridor.sdk.util.StorageUtil;
import com.co.garridor.sdk.util.SystemUtil;

public class ScrollBannerLoader {

    private Context context;
    private CallbackInterface<BannerInfoHolder> callback;

    /**
     * Raw JSON text last read from the internal file; null or empty means it has not been read
     * yet.
     */
    private String xmlJson;
    /**
     * Parsed form of xmlJson, kept in step with it by clearState and cacheXml.
     */
    private BannerInfoHolder dto;

    public ScrollBannerLoader(Context context, CallbackInterface<BannerInfoHolder> callback) {
        super();
        this.context = context;
        this.callback = callback;
    }

    public void load() {
        AdRequester requester = new AdRequester(context);
        requester.setListener(listener);
        // The response arrives asynchronously in listener, which parses it and drives the
        // callback.
        requester.sendRequestWithMode(AdUrls.getScrollBannerUrl(context), true);
    }

    /**
     * Reads the file only when no text is held, and parses only when dto is null, so repeated
     * calls reuse the earlier results. Any failure is swallowed, so the result is null when there
     * is no file or it cannot be parsed.
     */
    public BannerInfoHolder getCachedInfo() {
        if (TextUtils.isEmpty(xmlJson)) {
            xmlJson = StorageUtil.readInternalFile(context, "scroll_banner_info_xml.json");
        }
        try {
            if (dto == null) {
                dto = AdJsonParser.parseScrollBannerConfig(xmlJson);
            }
            AdLogger.logVerbose("scrollBannerDTO is not null - enable ads");

            // Runs on every call, including when dto was already parsed.
            ImageCacheVerifier.verifyCreativeImages(context, dto.getBanners());
        } catch (Exception e) {
        }

        return dto;
    }

    public void start(Context context) {
        // Without mounted external storage it returns silently, so the callback is never invoked
        // in this case.
        if (!SystemUtil.isExternalStorageMounted()) {
            Log.e("GarriDor", "can not use SD Card");
            return;
        }
        SystemUtil.preloadAsyncTask();
        requestInfo(context);
    }

    private void requestInfo(final Context context) {
        // Validate the ad service configuration before requesting banner info
        new ServerCheckTask(context, new ServerCheckTask.ServerCheckListener() {
            @Override
            public void onResult(String body, boolean noAdId) {
                try {
                    AdResponse responseDto = AdJsonParser.parseAdServiceConfig(body);
                    // Only a failed validation stops the load. A parse exception or a network
                    // error below still falls through to resetAndLoad.
                    if (SdkValidator.validateAdConfig(context, responseDto, noAdId)) {
                        resetAndLoad(context);
                    } else {
                        callback.onResult("NG", null);
                    }
                } catch (Exception e) {
                    resetAndLoad(context);
                }
            }

            @Override
            public void onError(String message) {
                AdLogger.logError("error");
                resetAndLoad(context);
            }
        }).start();
    }

    /**
     * Deleting the stored file before requesting means a failed request leaves no stale cache for
     * getCachedInfo to pick up.
     */
    private void resetAndLoad(Context context) {
        clearStoredXml(context);
        load();
    }

    private void clearStoredXml(Context context) {
        StorageUtil.deleteInternalFile(context, "scroll_banner_info_xml.json");
        clearState();
    }

    private void clearState() {
        xmlJson = null;
        dto = null;
    }

    private AdRequester.RequestListener listener = new AdRequester.RequestListener() {

        @Override
        public void onResult(String url, boolean isSuccess) {
        }

        @Override
        public void onSuccess(String str) {

            try {
                if (TextUtils.isEmpty(str)) {
                    throw new Exception("xml is null");
                }
                // This local dto shadows the field and is the one passed to the callback, whether
                // or not the file write succeeds.
                BannerInfoHolder dto = AdJsonParser.parseScrollBannerConfig(str);
                // An empty banner list counts as a failure, like an empty response, and ends in
                // "NG".
                if (dto.getBanners().isEmpty()) {
                    throw new Exception("dto size is null");
                }

                // Cleared before writing so that cacheXml repopulates both fields from the newly
                // written file. If the write fails, both fields stay null.
                clearState();

                if (StorageUtil.writeInternalFile(context, str, "scroll_banner_info_xml.json")) {
                    cacheXml(context);
                }

                ImageCacheVerifier.verifyCreativeImages(context, dto.getBanners());

                if (callback != null) {
                    callback.onResult("OK", dto);
                }
            } catch (Exception e) {
                AdLogger.logError(e.getMessage());
                callback.onResult("NG", null);
            }
        }

        @Override
        public void onError(String str) {
            callback.onResult("NG", null);
        }
    };

    /**
     * Rereads the file just written and parses it into the shared fields, logging the read and
     * parse times in milliseconds. On failure the fields keep whatever they held, which is null
     * right after clearState.
     */
    private void cacheXml(Context context) {
        try {
            long startedAt = System.currentTimeMillis();
            xmlJson = StorageUtil.readInternalFile(context, "scroll_banner_info_xml.json");
            AdLogger.logDebug("infoXML Loading Time :" + (System.currentTimeMillis() - startedAt));

            long parseStart = System.currentTimeMillis();
            dto = AdJsonParser.parseScrollBannerConfig(xmlJson);
            AdLogger.logDebug("adinfoRootModel Parsing Time :" + (System.currentTimeMillis() - parseStart));
        } catch (Exception ignored) {
        }
    }
}
