/*
 * Stand-in for the pigeon storage server's list entry, which no package serves: a sort key and
 * the id of the object it points at, ordered by key, then by object id.
 */
package net.taltevan.pigeon.list;

import java.util.Objects;

public class SortListObject implements Comparable<SortListObject> {

    String key;
    String objid;

    public SortListObject() {
    }

    public SortListObject(String key, String objid) {
        this.key = key;
        this.objid = objid;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getObjid() {
        return objid;
    }

    public void setObjid(String objid) {
        this.objid = objid;
    }

    public int compareTo(SortListObject o) {
        int c = key.compareTo(o.key);
        return c != 0 ? c : objid.compareTo(o.objid);
    }

    public boolean equals(Object o) {
        return o instanceof SortListObject && compareTo((SortListObject) o) == 0;
    }

    public int hashCode() {
        return Objects.hash(key, objid);
    }
}
