/*
 * Carries the data of one market app as plain fields with get/set pairs and no logic: identity,
 * version, type, license key, init script, certification progress and the ids or URL of its icon,
 * pictures and zip file. Nothing here checks that the fields agree with one another, for example
 * that certifiedTime is set only when certifyState is certified.
 */
package net.taltevan.is1.appmarket.bean;

import java.util.List;

public class App {
    /**
     * Certification stage of an app. setCertifyState accepts any value, so the order in which an
     * app moves between stages is up to the caller.
     */
    public static enum CertifyState {
        notsubmitted,
        submitted,
        certified,
        rejected
    }

    /**
     * Kind of app the package holds; four template kinds and one standalone kind, with no
     * behaviour attached to any of them.
     */
    public static enum AppType {
        siteTemplate,
        productTemplate,
        deliveryRuleTemplate,
        categoryTemplate,
        independentApp
    }

    /**
     * Fields have package access, so other classes in the bean package can read and write them
     * without the accessors. Numeric fields start at 0 and the rest at null until set.
     */
    String id;

    String seriesUUID;

    String name;

    String version;

    long lastModified;

    String description;

    String iconFileId; // file id ,not file url
    String frontPictureFileId; // file id ,not file url

    AppType appType;
    String licenseKey;

    String initScript;

    /**
     * Null until set; a new App does not start as notsubmitted.
     */
    CertifyState certifyState;

    List<String> screenShots; // file id ,not file url

    long submittedTime; // 提交认证的时间
    long certifiedTime; // 认证合格时间

    long uploadTime;

    String partyId;

    String ctx;

    String zipFileUrl; // file url, not file id

    String zipFileId;  // file id , not file url

    String zipFileName;

    public String getZipFileName() {
        return zipFileName;
    }

    public void setZipFileName(String zipFileName) {
        this.zipFileName = zipFileName;
    }

    public String getZipFileId() {
        return zipFileId;
    }

    public void setZipFileId(String zipFileId) {
        this.zipFileId = zipFileId;
    }

    public String getZipFileUrl() {
        return zipFileUrl;
    }

    public void setZipFileUrl(String zipFileUrl) {
        this.zipFileUrl = zipFileUrl;
    }

    public String getCtx() {
        return ctx;
    }

    public void setCtx(String ctx) {
        this.ctx = ctx;
    }

    public String getFrontPictureFileId() {
        return frontPictureFileId;
    }

    public void setFrontPictureFileId(String frontPictureFileId) {
        this.frontPictureFileId = frontPictureFileId;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public long getUploadTime() {
        return uploadTime;
    }

    public void setUploadTime(long uploadTime) {
        this.uploadTime = uploadTime;
    }

    public String getSeriesUUID() {
        return seriesUUID;
    }

    public void setSeriesUUID(String seriesUUID) {
        this.seriesUUID = seriesUUID;
    }

    public long getCertifiedTime() {
        return certifiedTime;
    }

    public void setCertifiedTime(long certifiedTime) {
        this.certifiedTime = certifiedTime;
    }

    public long getSubmittedTime() {
        return submittedTime;
    }

    public void setSubmittedTime(long submittedTime) {
        this.submittedTime = submittedTime;
    }

    public CertifyState getCertifyState() {
        return certifyState;
    }

    public void setCertifyState(CertifyState certifyState) {
        this.certifyState = certifyState;
    }

    public String getIconFileId() {
        return iconFileId;
    }

    public void setIconFileId(String iconFileId) {
        this.iconFileId = iconFileId;
    }

    /**
     * Returns the stored list itself rather than a copy, and the setter keeps the list it is
     * given, so later changes to that list show in this App.
     */
    public List<String> getScreenShots() {
        return screenShots;
    }

    public void setScreenShots(List<String> screenShots) {
        this.screenShots = screenShots;
    }

    public String getInitScript() {
        return initScript;
    }

    public void setInitScript(String initScript) {
        this.initScript = initScript;
    }

    public String getLicenseKey() {
        return licenseKey;
    }

    public void setLicenseKey(String licenseKey) {
        this.licenseKey = licenseKey;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    /**
     * Declared apart from the other fields; stored as given, since this class neither computes nor
     * checks it.
     */
    String md5;

    public String getMd5() {
        return md5;
    }

    public void setMd5(String md5) {
        this.md5 = md5;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public long getLastModified() {
        return lastModified;
    }

    public void setLastModified(long lastModified) {
        this.lastModified = lastModified;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }


    public AppType getAppType() {
        return appType;
    }

    public void setAppType(AppType appType) {
        this.appType = appType;
    }
}
