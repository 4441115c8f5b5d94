/*
 * Turns an image's pixel size into banner dimensions for the current screen orientation, and sends
 * no-ad events through the event reporter.
 */
package com.co.garridor.sdk.banner;

import android.content.Context;

import com.co.garridor.sdk.banner.view.BannerSize;
import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.util.AdEventReporter;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.util.ScreenUtil;

public class BannerFactory {
    /**
     * Landscape uses the full screen width and a height from ScreenUtil.getWidthByRatio. Portrait
     * takes a seventh of the screen height and scales the width by the same factor: a
     * 1920-pixel-high screen and an 800 by 125 image give 274 high and 1753 wide. Any other
     * orientation, or an exception, returns the size with only the fields set so far.
     */
    public static BannerSize createBannerSize(Context context, int originalImgWidth, int originalImgHeight) {
        int screenOrientation = ScreenUtil.getScreenOrientation(context);

        BannerSize size = new BannerSize();
        try {
            if (ScreenUtil.isLandscapeOrientation(screenOrientation)) {
                int displayWidth = ScreenUtil.getScreenWidth(context);
                float newImageHeight = ScreenUtil.getWidthByRatio(context, originalImgWidth, originalImgHeight);
                size.setWidth(displayWidth);
                size.setHeight((int) newImageHeight);
            } else if (ScreenUtil.isPortraitOrientation(screenOrientation)) {
                int bannerHeight = ScreenUtil.getScreenHeight(context) / 7;
                float bannerWidthRatio = ((float) bannerHeight) / originalImgHeight;
                size.setWidth((int) (originalImgWidth * bannerWidthRatio));
                size.setHeight(bannerHeight);
            }
        } catch (Exception e) {
            AdLogger.logException(e);
        }

        return size;
    }

    /**
     * Sends a no-ad event through reportAdRequest with view type 7 for full type and 1 otherwise.
     */
    public static void sendNoAdReport(Context context, boolean isFullType, int reason) {
        AdLogger.logVerbose("send no ad report");
        // Only the view type and the reason are set on the DTO before it is reported.
        AdBasicDTO dto = new AdBasicDTO();
        if (isFullType) {
            dto.setViewType(7);
        } else {
            dto.setViewType(1);
        }
        dto.setReason(reason);

        AdEventReporter.reportAdRequest(context, dto);
    }
}
