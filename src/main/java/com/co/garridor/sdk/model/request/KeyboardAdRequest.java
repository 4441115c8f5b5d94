/*
 * Builds a keyboard ad request. It writes mediaId, the network code, zero age and gender, the
 * platform, the contact permission flag, the top package name and a keyboard flag, then
 * BaseRequest.toJson adds the shared keys.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;

import com.co.garridor.sdk.util.SystemUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class KeyboardAdRequest extends BaseRequest {

    private String topPackageName;
    private int mediaId;
    private boolean keyboardReq;

    public boolean getKeyboardReq() {
        return keyboardReq;
    }

    public void setKeyboardReq(boolean keyboardReq) {
        this.keyboardReq = keyboardReq;
    }

    public String getTopPackageName() {
        return topPackageName;
    }

    public void setTopPackageName(String topPackageName) {
        this.topPackageName = topPackageName;
    }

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
        // A null topPackageName removes the key, because org.json drops a name whose value is
        // null.
        putString("topPackageName", getTopPackageName());
        // The boolean is sent as 1 for true and 0 for false, the same encoding as
        // contactPermission.
        putInt("isKeyboardReq", getKeyboardReq() ? 1 : 0);

        return super.toJson();
    }
}
