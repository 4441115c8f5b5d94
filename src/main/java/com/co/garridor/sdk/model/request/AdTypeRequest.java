/*
 * Builds the JSON body for an ad-type request. Setters store the fields, then buildRequest writes
 * them into the inherited parameter object and hands off to BaseRequest.toJson, which adds the
 * shared keys.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;

import com.co.garridor.sdk.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdTypeRequest extends BaseRequest {
    private int mediaId;
    private int adType;
    private int reason;
    private JSONArray imageIds;

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setAdType(int adType) {
        this.adType = adType;
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setImageIds(JSONArray imageIds) {
        this.imageIds = imageIds;
    }

    public JSONObject buildRequest(Context context) throws JSONException {
        putInt("mediaId", mediaId);
        putString("networkBrand", String.valueOf(SystemUtil.getMobileNetworkCode(context)));
        putInt("age", 0);
        putInt("gender", 0);
        putString("platform", "android");
        putInt("ad_type_int", adType);
        putInt("reason", reason);
        // The "pi" key is added only for a non-null, non-empty array, so an empty JSONArray leaves
        // the key out entirely.
        if(imageIds != null && imageIds.length() > 0 ) {
            putImageIds(imageIds);
        }

        return super.toJson();
    }
}
