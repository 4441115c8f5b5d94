/*
 * Carries the ad service configuration that AdJsonParser builds from a server check response.
 * InterstitialLoader passes it to SdkValidator.validateAdConfig, whose verdict decides whether the
 * interstitial cache is reset. It is a plain mutable bean: setters store values as given, and
 * nothing here checks ranges or how fields relate.
 */
package com.co.garridor.sdk.model;

/**
 * jarUrl, jarCheckSum and timeAdActiveCount can only be set here; there is no getter for them.
 */
public class AdResponse {
    /**
     * Numeric fields default to 0 and String fields to null. A caller therefore cannot tell a
     * value that was never set from one set to 0 or null.
     */
    private int adService;
    private String adUrl;
    private String reportUrl;
    private String jarUrl;
    private String gatewayUrl;
    private int checkFlag;
    private String jarCheckSum;
    /**
     * startTime and endTime are stored independently; nothing in this class requires startTime to
     * come before endTime.
     */
    private long startTime;
    private long endTime;
    private int timeAdActiveCount;
    private int shitInterval;
    private int xBtnOffCount;

    public int getAdService() {
        return adService;
    }

    public void setAdService(int adService) {
        this.adService = adService;
    }

    /**
     * The accessor pair is spelled with a capital X, unlike the field, so bean-style property
     * lookups see the name XBtnOffCount.
     */
    public int getXBtnOffCount() {
        return xBtnOffCount;
    }

    public void setXBtnOffCount(int xBtnOffCount) {
        this.xBtnOffCount = xBtnOffCount;
    }

    public void setTimeAdActiveCount(int timeAdActiveCount) {
        this.timeAdActiveCount = timeAdActiveCount;
    }

    public void setJarCheckSum(String jarCheckSum) {
        this.jarCheckSum = jarCheckSum;
    }

    public int getShitInterval() {
        return shitInterval;
    }

    public void setShitInterval(int shitInterval) {
        this.shitInterval = shitInterval;
    }

    public void setJarUrl(String jarUrl) {
        this.jarUrl = jarUrl;
    }

    public String getAdUrl() {
        return adUrl;
    }

    public void setAdUrl(String adUrl) {
        this.adUrl = adUrl;
    }

    public String getReportUrl() {
        return reportUrl;
    }

    public void setReportUrl(String reportUrl) {
        this.reportUrl = reportUrl;
    }

    public String getGatewayUrl() {
        return gatewayUrl;
    }

    public void setGatewayUrl(String gatewayUrl) {
        this.gatewayUrl = gatewayUrl;
    }

    public int getCheckFlag() {
        return checkFlag;
    }

    public void setCheckFlag(int checkFlag) {
        this.checkFlag = checkFlag;
    }

    public long getStartTime() {
        return startTime;
    }

    public void setStartTime(long startTime) {
        this.startTime = startTime;
    }

    public long getEndTime() {
        return endTime;
    }

    public void setEndTime(long endTime) {
        this.endTime = endTime;
    }
}
