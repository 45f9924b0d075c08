/*
 * Plain data holder pairing a party id with a stored password hash and the salt used to make it,
 * plus the record's own id; getters and setters do no validation.
 */
package net.taltevan.is1.appmarket.bean;

public class Password {

    String id;
    String partyId;
    String passwordHash;
    String salt;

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

    public String getPasswordHash() {
        return passwordHash;
    }

    public void setPasswordHash(String passwordHash) {
        this.passwordHash = passwordHash;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }
}
