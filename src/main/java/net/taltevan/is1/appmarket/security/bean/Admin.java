/*
 * Plain data holder for a backend administrator account: its id, the login id it signs in with, a
 * creation time as a long, and a salt with a password hash. Each field has a getter and setter
 * that do no checking, so rules such as a unique login id rest with the service that stores it.
 */
package net.taltevan.is1.appmarket.security.bean;

public class Admin {

    String id;
    String loginId;
    long createTime;
    String salt;
    String passwordHash;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getLoginId() {
        return loginId;
    }

    public void setLoginId(String loginId) {
        this.loginId = loginId;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }
}
