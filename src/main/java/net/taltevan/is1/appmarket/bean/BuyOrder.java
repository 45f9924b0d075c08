/*
 * Records one purchase of an app by a merchant: which app, which merchant, when it was requested,
 * and its progress through the BuyOrderState stages, each stage with its own timestamp field. It
 * is a plain bean; no method checks that the state and the timestamps agree.
 */
package net.taltevan.is1.appmarket.bean;

public class BuyOrder {

    /**
     * Stages in declared order received, paid, downloaded. setState accepts any value, so skipping
     * a stage or going back is not prevented here.
     */
    public static enum BuyOrderState {
        received,
        paid,
        downloaded
    }


    String id;
    String appId;
    String merUUID;
    String saasAccountId;
    String merchantName;
    long requestTime;

    BuyOrderState state;

    /**
     * One time field per stage. Each stays 0 until set, so 0 means that stage has no recorded
     * time.
     */
    long receivedTime;
    long paidTime;
    long downloadedTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAppId() {
        return appId;
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public String getMerUUID() {
        return merUUID;
    }

    public void setMerUUID(String merUUID) {
        this.merUUID = merUUID;
    }

    public String getSaasAccountId() {
        return saasAccountId;
    }

    public void setSaasAccountId(String saasAccountId) {
        this.saasAccountId = saasAccountId;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }

    public BuyOrderState getState() {
        return state;
    }

    public void setState(BuyOrderState state) {
        this.state = state;
    }

    public long getReceivedTime() {
        return receivedTime;
    }

    public void setReceivedTime(long receivedTime) {
        this.receivedTime = receivedTime;
    }

    public long getPaidTime() {
        return paidTime;
    }

    public void setPaidTime(long paidTime) {
        this.paidTime = paidTime;
    }

    public long getDownloadedTime() {
        return downloadedTime;
    }

    public void setDownloadedTime(long downloadedTime) {
        this.downloadedTime = downloadedTime;
    }
}
