/*
 * Produces the same payload as ServiceAdItemRequest: itemId, serviceType, adType, an optional
 * ads_idx, mediaId, platform and network code. The shared keys from BaseRequest.toJson follow.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;

import com.co.garridor.sdk.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class ServiceAdRequest extends BaseRequest {
    private String serviceType;
    private String adType;
    private int mediaId;
    private int itemId;
    private int adsIdx;

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setServiceType(String serviceType) {
        this.serviceType = serviceType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public void setAdsIdx(int adsIdx) {
        this.adsIdx = adsIdx;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public JSONObject buildRequest(Context context) throws JSONException {
        putInt("itemId", itemId);
        // A null string value is removed from the JSON, not sent as null.
        putString("serviceType", serviceType);
        putString("adType", adType);
        // Only a negative adsIdx omits ads_idx. The default 0 is sent as 0, so callers must set -1
        // to leave the key out.
        if(adsIdx > -1) {
            putInt("ads_idx", adsIdx);
        }
        putInt("mediaId", mediaId);
        putString("platform", "android");
        putString("networkBrand", String.valueOf(SystemUtil.getMobileNetworkCode(context)));

        return super.toJson();
    }
}
