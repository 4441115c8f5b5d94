/*
 * Builds a target-package request. It writes the item and media ids, target package name,
 * platform, network code, running time and reason, and adds type only when nonzero.
 * BaseRequest.toJson then appends the common keys.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;

import com.co.garridor.sdk.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class TargetPackageRequest extends BaseRequest {

    private int itemId;
    private String targetPackageName;
    private int mediaId;
    private int type;
    private int runningTime;
    private int reason;

    public JSONObject buildRequest(Context context) throws JSONException {
        putInt("itemId", itemId);
        // A null targetPackageName drops the key, because org.json removes a name put with a null
        // value.
        putString("targetPackageName", targetPackageName);
        if (type != 0) {
            putInt("type", type);
        }
        putInt("mediaId", mediaId);
        putString("platform", "android");
        putString("networkBrand", String.valueOf(SystemUtil.getMobileNetworkCode(context)));
        // Unlike in ImageListRequest, runningTime here is an int and is always sent as a number,
        // including 0.
        putInt("runningTime", runningTime);
        putInt("reason", reason);

        return super.toJson();
    }

    public void setReason(int reason) {
        this.reason = reason;
    }

    public void setRunningTime(int runningTime) {
        this.runningTime = runningTime;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }
}
