/*
 * Plain data holder for one login record of a party: its own id, the id of the party that logged
 * in, browser and remote-address text, and the time of the login as a long. Fields are read and
 * written only through getters and setters, which do no checking.
 */
package net.taltevan.is1.appmarket.bean;

public class PartyLoginLog {

    String id;
    String partyId;
    /**
     * In LoginTest this holds the request's User-Agent text, and remoteIp the client address, both
     * read back from stored logs.
     */
    String browserInfo;
    String remoteIp;
    long dateTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPartyId() {
        return partyId;
    }

    public void setPartyId(String partyId) {
        this.partyId = partyId;
    }

    public String getBrowserInfo() {
        return browserInfo;
    }

    public void setBrowserInfo(String browserInfo) {
        this.browserInfo = browserInfo;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    public void setRemoteIp(String remoteIp) {
        this.remoteIp = remoteIp;
    }

    public long getDateTime() {
        return dateTime;
    }

    public void setDateTime(long dateTime) {
        this.dateTime = dateTime;
    }
}
