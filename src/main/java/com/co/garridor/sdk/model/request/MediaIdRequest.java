/*
 * Builds a media-id request with the same keys as the contact media and contact permission
 * requests: mediaId, network code, zero age and gender, platform and a 1/0 contact permission
 * flag. BaseRequest.toJson then adds the common keys.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;

import com.co.garridor.sdk.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MediaIdRequest extends BaseRequest {

    private int mediaId;

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public JSONObject buildRequest(Context context) throws JSONException {
        putInt("mediaId", getMediaId());
        putString("networkBrand", String.valueOf(SystemUtil.getMobileNetworkCode(context)));
        putInt("age", 0);
        putInt("gender", 0);
        putString("platform", "android");
        putInt("contactPermission", hasContactPermission(context) ? 1 : 0);

        return super.toJson();
    }
}
