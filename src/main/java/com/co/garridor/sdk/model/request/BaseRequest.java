/*
 * Collects request parameters into one JSON object for the request models. Subclasses add their
 * keys through the put helpers, then toJson appends the common device and app keys and returns the
 * object. Identity fields that were never set go out as their defaults.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;

import com.co.garridor.sdk.api.GarriDor;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract  class BaseRequest {

    private String packageName;
    private String deviceId;
    private long timestamp;
    private String token;

    /**
     * Every put writes into this object. A second build reuses it, so earlier keys survive unless
     * they are overwritten.
     */
    private JSONObject params = new JSONObject();

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(long timestamp) {
        this.timestamp = timestamp;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void putString(String name, String value) throws JSONException{
        params.put(name, value);
    }

    public void putInt(String name, int value) throws JSONException{
        params.put(name, value);
    }

    /**
     * A null list still writes an empty array under the name.
     */
    public void putIntList(String name, ArrayList<Integer> values) throws JSONException {
        JSONArray array = new JSONArray();
        if (values != null) {
            for (Integer value : values) {
                array.put(value);
            }
        }

        params.put(name, array);
    }

    public void putImageIds(JSONArray jsonArray) throws JSONException {
        params.put("pi", jsonArray);
    }

    /**
     * This runs after the subclass keys, so a common key overwrites any subclass key of the same
     * name. In org.json, putting a null value removes the key, so a null deviceId or packageName
     * is simply absent from the result.
     */
    public JSONObject toJson() throws JSONException{
        // 필수 파라메터 입력
        params.put("timestamp", getTimestamp());
        params.put("deviceId", getDeviceId());
        params.put("version", GarriDor.getSDKVersion());
        params.put("min_ver", "1");     // 최소 지원 SDK버전.
        params.put("packageName", getPackageName());
        // A null token becomes an empty string, so the token key is always present.
        params.put("token", getToken() == null ? "" : getToken());
        params.put("sdk_int", Build.VERSION.SDK_INT);
        params.put("locale", Locale.getDefault().toString());

        return params;
    }

    /**
     * Any exception from the permission check is swallowed and counts as not granted.
     */
    protected boolean hasContactPermission(Context context){
        // Permission Check
        try {
            int permissionCheck = context.checkCallingOrSelfPermission(android.Manifest.permission.WRITE_CONTACTS);
            if(permissionCheck == PackageManager.PERMISSION_GRANTED)
                return true;
        } catch (Exception e) {
        }
        return false;
    }
}
