/*
 * Builds an image-list request. buildRequest always writes the item and media ids, the platform
 * and the network code. It adds the optional fields only when they carry a value, then
 * BaseRequest.toJson appends the shared keys.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;

import com.co.garridor.sdk.util.SystemUtil;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ImageListRequest extends BaseRequest {
    private int itemId;
    private long runningTime;
    private ArrayList<Integer> imageIdList;
    private int type;
    private int mediaId;
    private JSONArray imageIds;

    public void setType(int type) {
        this.type = type;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public void setRunningTime(long runningTime) {
        this.runningTime = runningTime;
    }

    public void setImageIdList(ArrayList<Integer> imageIdList) {
        this.imageIdList = imageIdList;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public void setImageIds(JSONArray imageIds) { this.imageIds = imageIds; }

    public JSONObject buildRequest(Context context) throws JSONException {
        putInt("itemId", itemId);
        // runningTime is sent as a string and only when positive. A value of 0 or below omits the
        // key; 1500 sends "1500".
        if(runningTime > 0) {
            putString("runningTime", String.valueOf(runningTime));
        }
        // A null or empty list is skipped instead of being sent as an empty array.
        if (imageIdList != null && imageIdList.size() > 0) {
            putIntList("imageIdList", imageIdList);
        }
        // The default type of 0 means the key is left out.
        if(type != 0) {
            putInt("type", type);
        }
        putInt("mediaId", mediaId);
        putString("platform", "android");
        putString("networkBrand", String.valueOf(SystemUtil.getMobileNetworkCode(context)));
        if(imageIds != null && imageIds.length() > 0){
            putImageIds(imageIds);
        }

        return super.toJson();
    }
}
