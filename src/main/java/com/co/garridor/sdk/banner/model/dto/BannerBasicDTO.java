/*
 * Wraps an AdBasicDTO and passes nearly every ad property through to it. It adds state that the
 * loader and viewers keep themselves: the prepared-images flag, an X-button flag, the banner's own
 * image list and the close-target package names. BannerLoader sets the prepared flag, its download
 * callbacks update it, and BannerReadyTask reads it.
 */
package com.co.garridor.sdk.banner.model.dto;

import com.co.garridor.sdk.model.AdBasicDTO;
import com.co.garridor.sdk.model.BannerImageDTO;

import java.util.ArrayList;

public class BannerBasicDTO {
    private AdBasicDTO adBasicDTO;

    private boolean prepareImageAll;
    private boolean isShowXbtn;

    /**
     * Starts empty rather than null. This list is separate from the wrapped object's dialog items
     * and icon image, which getDialogItem and getIconImage read from adBasicDTO.
     */
    private ArrayList<BannerImageDTO> list = new ArrayList<BannerImageDTO>();

    /**
     * Null until setCloseTarget is called; the given array reference is stored and returned as is.
     */
    private String[] close_package;

    /**
     * adBasicDTO must be non-null, since almost every getter dereferences it.
     */
    public BannerBasicDTO(AdBasicDTO adBasicDTO) {
        this.adBasicDTO = adBasicDTO;
    }

    public AdBasicDTO getAdBasicDTO() {
        return adBasicDTO;
    }

    public boolean isShowXbtn() {
        return isShowXbtn;
    }

    public void setShowXbtn(boolean isShowXbtn) {
        this.isShowXbtn = isShowXbtn;
    }

    public String getContactName() {
        return adBasicDTO.getContactName();
    }

    public String getContactNumber() {
        return adBasicDTO.getContactNumber();
    }

    public boolean isPrepareImageAll() {
        // View type 3 reports ready whatever the stored flag holds, which matches the loader
        // treating those banners as needing no images.
        if (adBasicDTO.getViewType() == 3) {
            return true;
        }
        return prepareImageAll;
    }

    public void setPrepareImageAll(boolean prepareImageAll) {
        this.prepareImageAll = prepareImageAll;
    }

    public ArrayList<BannerImageDTO> getImageList() {
        return list;
    }

    public void setImageList(ArrayList<BannerImageDTO> list) {
        this.list = list;
    }

    public boolean isAvailablePopupType() {
        return adBasicDTO.isAvailablePopupType();
    }

    public String getAppName() {
        return adBasicDTO.getAppName();
    }

    public String getInstaller() {
        return adBasicDTO.getInstaller();
    }

    public int getId() {
        return adBasicDTO.getId();
    }

    public String getPackageName() {
        return adBasicDTO.getPackageName();
    }

    public int getType() {
        return adBasicDTO.getType();
    }

    public String getMarketDirectURL() {
        return adBasicDTO.getMarketDirectURL();
    }

    public boolean isInstallThisPhone() {
        return adBasicDTO.isInstallThisPhone();
    }

    public boolean isOkCheckSum() {
        return adBasicDTO.isOkCheckSum();
    }

    public String getUrl() {
        return adBasicDTO.getUrl();
    }

    public String getTstorePid() {
        return adBasicDTO.getTstorePid();
    }

    public int getTargetOperator() {
        return adBasicDTO.getTargetOperator();
    }

    public String[] getTargetAppPackageNames() {
        return adBasicDTO.getTargetAppPackageNames();
    }

    /**
     * Returns the wrapped object's execute-type flag.
     */
    public boolean isIgnoreAppExist() {
        return adBasicDTO.isExecuteType();
    }

    public boolean isUseRightBtn() {
        return adBasicDTO.isUseRightBtn();
    }

    public int getRightBtnImage() {
        return adBasicDTO.getRightBtnImage();
    }

    public boolean isShown() {
        return adBasicDTO.isShown();
    }

    public String getShownDate() {
        return adBasicDTO.getShownDate();
    }

    public String getClickDate() {
        return adBasicDTO.getClickDate();
    }

    public int getViewType() {
        return adBasicDTO.getViewType();
    }

    public String getWebViewUrl() {
        return adBasicDTO.getWebViewUrl();
    }

    public String[] getTargetNotExistPackageNames() {
        return adBasicDTO.getTargetNotExistPackageNames();
    }

    public int getLogicalTypeExist() {
        return adBasicDTO.getLogicalTypeExist();
    }

    public int getLogicalTypeNotExist() {
        return adBasicDTO.getLogicalTypeNotExist();
    }

    public int getGenderTarget() {
        return adBasicDTO.getGenderTarget();
    }

    public int getAgeGroupTarget() {
        return adBasicDTO.getAgeGroupTarget();
    }

    public int getFrequency() {
        return adBasicDTO.getFrequency();
    }

    public int getFrequencyTerm() {
        return adBasicDTO.getFrequencyTerm();
    }

    public int getFrequencyVideoTerm() {
        return adBasicDTO.getFrequencyVideoTerm();
    }

    public long getFrequencyVer() {
        return adBasicDTO.getFrequencyVer();
    }

    public String getFrequencyType() {
        return adBasicDTO.getFrequencyType();
    }

    public boolean getFrequencyReset() {
        return adBasicDTO.getFrequencyReset();
    }

    /**
     * Only a frequency of exactly zero counts as none; any other value, negative ones included,
     * returns true.
     */
    public boolean hasFrequency() {
        return adBasicDTO.getFrequency() != 0 ? true : false;
    }

    public int getCampId() {
        return adBasicDTO.getCampId();
    }

    public String getDialogTitle() {
        return adBasicDTO.getDialogTitle();
    }

    public String getDescription() {
        return adBasicDTO.getDescription();
    }

    public String getInfoText() {
        return adBasicDTO.getInfoText();
    }

    public BannerImageDTO getIconImage() {
        return adBasicDTO.getIconImage();
    }

    public ArrayList<BannerImageDTO> getDialogItem() {
        return adBasicDTO.getDialogItem();
    }

    public boolean getAutoPlay() {
        return adBasicDTO.getAutoPlay();
    }

    public boolean getIsAutoLanding() {
        return adBasicDTO.getIsAutoLanding();
    }

    public String[] getCloseTarget() {
        return close_package;
    }

    public void setCloseTarget(String[] close_package) {
        this.close_package = close_package;
    }

    public String getCollectVersion() {
        return adBasicDTO.getCollectVersion();
    }

    public String[] getCollectIndex() {
        return adBasicDTO.getCollectIndex();
    }

    public String[] getCollectPackageNames() {
        return adBasicDTO.getCollectPackageNames();
    }

}
