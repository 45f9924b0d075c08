/*
 * Plain data holder for a party: an id, a name and a registration time kept as a long, with a
 * getter and setter for each field and no checks on the values.
 */
package net.taltevan.is1.appmarket.bean;

public class Party {

    String id;
    String name;
    long registerTime;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getRegisterTime() {
        return registerTime;
    }

    public void setRegisterTime(long registerTime) {
        this.registerTime = registerTime;
    }
}
