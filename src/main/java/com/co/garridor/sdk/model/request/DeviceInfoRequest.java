/*
 * Builds a device-info body with the device id and the age and gender from the setters, then adds
 * the shared keys through BaseRequest.toJson.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

public class DeviceInfoRequest extends BaseRequest {
    private String deviceId;
    private int age;
    private int gender;

    /**
     * This overrides the base getter, so the deviceId key written by toJson reads this field too
     * and carries the same value as device_id.
     */
    @Override
    public String getDeviceId() {
        return deviceId;
    }

    @Override
    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public JSONObject buildRequest(Context context) throws JSONException {
        putString("device_id", deviceId);
        putInt("age", age);
        putInt("gender", gender);

        return super.toJson();
    }
}
