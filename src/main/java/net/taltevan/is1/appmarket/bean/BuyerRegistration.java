/*
 * Plain data holder for one buyer registration: a uuid, the key issued for it and a creation time
 * as a long, each with a getter and setter that do no checking.
 */
package net.taltevan.is1.appmarket.bean;

public class BuyerRegistration {

    String uuid;
    String key;
    long createTime;

    public String getUuid() {
        return uuid;
    }

    public void setUuid(String uuid) {
        this.uuid = uuid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }
}
