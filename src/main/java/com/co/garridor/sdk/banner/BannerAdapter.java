/*
 * Callbacks through which this banner view adds ad views, reports show results, handles
 * right-button taps, reloads and wires clicks.
 */
package com.co.garridor.sdk.banner;

import com.co.garridor.sdk.banner.view.BannerSize;
import com.co.garridor.sdk.model.AdBasicDTO;

public interface BannerAdapter {
    void addBanner(AdBasicDTO dto);
    void addBannerWithSize(AdBasicDTO dto, BannerSize bannerSize);
    void notifyShowResult(boolean result);
    void onRightButtonClick(AdBasicDTO dto);
    void reload();
    void attachClickListener();
}
