/*
 * Carries the merchant details sent with a request to buy, plus a returnCtx value and a callback
 * URL, as plain fields with accessors and no logic.
 */
package net.taltevan.is1.appmarket.bean;

/**
 * BuyOrder has the same merUUID, saasAccountId, merchantName and requestTime fields, but
 * merchantId, returnCtx and callBackUrl appear only here.
 */
public class BuyRequest {
    String merUUID;
    String saasAccountId;
    String merchantName;
    String merchantId;

    String returnCtx;
    String callBackUrl;

    public String getMerchantId() {
        return merchantId;
    }

    public void setMerchantId(String merchantId) {
        this.merchantId = merchantId;
    }

    public String getCallBackUrl() {
        return callBackUrl;
    }

    public void setCallBackUrl(String callBackUrl) {
        this.callBackUrl = callBackUrl;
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

    public String getReturnCtx() {
        return returnCtx;
    }

    public void setReturnCtx(String returnCtx) {
        this.returnCtx = returnCtx;
    }

    long requestTime;

    public long getRequestTime() {
        return requestTime;
    }

    public void setRequestTime(long requestTime) {
        this.requestTime = requestTime;
    }
}
