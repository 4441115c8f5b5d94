package com.co.garridor.sdk.banner.data;

import com.co.garridor.sdk.model.AdBasicDTO;

import java.util.ArrayList;

/**
 * Holds the banner list and a current index. Banners start as an empty list, so getBanners() is
 * never null unless setBanners(null) is called.
 */
public class BannerInfoHolder {

    private int index = 0;
    private int sentinel = -999;

    private ArrayList<AdBasicDTO> banners = new ArrayList<AdBasicDTO>();

    /**
     * @return the index
     */
    public int getIndex() {
        return index;
    }

    /**
     * @param index the index to set
     */
    public void setIndex(int index) {
        this.index = index;
    }

    /**
     * @return the banners
     */
    public ArrayList<AdBasicDTO> getBanners() {
        return banners;
    }

    /**
     * @param banners the banners to set
     */
    public void setBanners(ArrayList<AdBasicDTO> banners) {
        // Stores the caller's list itself, so later changes to that list show up here.
        this.banners = banners;
    }
}
