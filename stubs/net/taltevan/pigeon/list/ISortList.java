/*
 * Stand-in for the pigeon storage server's sorted list, which no package serves: only the
 * members this project calls.
 */
package net.taltevan.pigeon.list;

import java.util.List;

public interface ISortList {

    void add(SortListObject obj);

    /** Removes the entry equal to obj. */
    void delete(SortListObject obj);

    /** number entries from index from on, in key order; a negative number runs to the end. */
    List<SortListObject> getRange(int from, int number);
}
