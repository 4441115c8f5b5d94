/*
 * Chooses the concrete banner view for an ad: view type 3 gives a web banner, sized from
 * BannerSize when one is given, and any other type gives an image banner. Two parallel sets of
 * overloads serve the regular and mediation banner hosts, each public createBanner passing to the
 * private createBannerView of the same host type, with null standing for no size. The view is
 * built as a View and cast to BannerView on return.
 */
package com.co.garridor.sdk.banner.view;

import android.view.View;

import com.co.garridor.sdk.banner.GarriDorBanner;
import com.co.garridor.sdk.banner.GarriDorBannerForMediation;
import com.co.garridor.sdk.banner.view.image.BannerTypeImage;
import com.co.garridor.sdk.banner.view.image.BannerTypeImageForMediation;
import com.co.garridor.sdk.banner.view.web.BannerTypeWeb;
import com.co.garridor.sdk.banner.view.web.BannerTypeWebForMediation;
import com.co.garridor.sdk.util.AdLogger;
import com.co.garridor.sdk.model.AdBasicDTO;

/**
 * BannerViewFactory 클래스.
 */

public class BannerViewFactory {

    /**
     * BannerView 생성하기 (공통).
     *
     * @param activity
     * @param adData
     *
     * @return
     */
    public static BannerView createBanner(GarriDorBanner activity, AdBasicDTO adData) {
        // Overload resolution picks the GarriDorBanner variant from activity's static type; the
        // cast throws ClassCastException at run time if the created view does not implement
        // BannerView.
        return (BannerView) createBannerView(activity, adData, null);
    }

    /**
     * BannerView 생성하기 (공통).
     *
     * @param activity
     * @param adData
     * @param bannerSize
     *
     * @return
     */
    public static BannerView createBanner(GarriDorBanner activity, AdBasicDTO adData, BannerSize bannerSize) {
        return (BannerView) createBannerView(activity, adData, bannerSize);
    }

    /**
     * BannerView 생성하기 (미디에이션).
     *
     * @param activity
     * @param adData
     *
     * @return
     */
    public static BannerView createBanner(GarriDorBannerForMediation activity, AdBasicDTO adData) {
        // Same as the regular variant, but resolves to the mediation createBannerView.
        return (BannerView) createBannerView(activity, adData, null);
    }

    /**
     * BannerView 생성하기 (미디에이션).
     *
     * @param activity
     * @param adData
     * @param bannerSize
     *
     * @return
     */
    public static BannerView createBanner(GarriDorBannerForMediation activity, AdBasicDTO adData, BannerSize bannerSize) {
        return (BannerView) createBannerView(activity, adData, bannerSize);
    }

    /**
     * View 생성하기.
     * 
     * @param activity
     * @param adData
     * @param bannerSize
     * @return
     */
    private static View createBannerView(GarriDorBanner activity, AdBasicDTO adData, BannerSize bannerSize) {
        int viewType = adData.getViewType();
        AdLogger.logDebug("view type : " + viewType);

        // Only type 3 uses a web view, and BannerSize is read only on this branch.
        if (viewType == 3) {
            if (bannerSize == null) {
                return new BannerTypeWeb(activity, adData);
            } else {
                // Width and height are passed as stored, including the default 0 when a setter was
                // never called.
                int width = bannerSize.getWidth();
                int height = bannerSize.getHeight();
                
                return new BannerTypeWeb(activity, adData, width, height);
            }
        } else {
            // Every other type value yields an image banner, and any BannerSize given is ignored.
            return new BannerTypeImage(activity, adData);
        }   
    } 
    
    /**
     * View 생성하기.
     * 
     * @param activity
     * @param adData
     * @param bannerSize
     * @return
     */
    private static View createBannerView(GarriDorBannerForMediation activity, AdBasicDTO adData, BannerSize bannerSize) {
        int viewType = adData.getViewType();
        AdLogger.logDebug("view type : " + viewType);

        // Same decision as the regular variant, built from the mediation view classes.
        if (viewType == 3) {
            if (bannerSize == null) {
                return new BannerTypeWebForMediation(activity, adData);
            } else {
                int width = bannerSize.getWidth();
                int height = bannerSize.getHeight();
                
                return new BannerTypeWebForMediation(activity, adData, width, height);
            }
        } else {
            return new BannerTypeImageForMediation(activity, adData);
        }   
    }
}
