/*
 * Builds an item request. itemId, mediaId, platform, network code and isFC are always written,
 * while imageId and type are written only when nonzero. BaseRequest.toJson then appends the common
 * keys.
 */
package com.co.garridor.sdk.model.request;

import android.content.Context;

import com.co.garridor.sdk.util.SystemUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * imageIds has no setter here, so it stays null and pi is never sent from this class.
 */
public class ItemRequest extends BaseRequest {
    private int itemId;
    private int imageId;
    private int type;
    private int mediaId;
    private int isFC;
    private JSONArray imageIds;

    public int getMediaId() {
        return mediaId;
    }

    public void setMediaId(int mediaId) {
        this.mediaId = mediaId;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public int getItemId() {
        return itemId;
    }

    public void setItemId(int itemId) {
        this.itemId = itemId;
    }

    public int getImageId() {
        return imageId;
    }

    public void setImageId(int imageId) {
        this.imageId = imageId;
    }

    public void setIsFC(int isFC){
        this.isFC = isFC;
    }

    public JSONObject buildRequest(Context context) throws JSONException {
        putInt("itemId", getItemId());
        // Zero counts as unset, so an imageId of 0 can never be sent.
        if (getImageId() != 0) {
            putInt("imageId", getImageId());
        }

        // Type follows the same rule as imageId: a type of 0 omits the key.
        if (getType() != 0) {
            putInt("type", getType());
        }

        putInt("mediaId", getMediaId());
        putString("platform", "android");
        putString("networkBrand", String.valueOf(SystemUtil.getMobileNetworkCode(context)));
        // isFC is passed through as given and defaults to 0, so the key is present even if setIsFC
        // was never called.
        putInt("isFC", isFC);

        if(imageIds != null && imageIds.length() > 0){
            putImageIds(imageIds);
        }

        return super.toJson();
    }
}
