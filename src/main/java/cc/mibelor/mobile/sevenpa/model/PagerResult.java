/*
 * Generic page of items with counts. hasMore is true only when numActual equals numRequested, for
 * example 20 of 20.
 */
package cc.mibelor.mobile.sevenpa.model;

import java.util.List;

public class PagerResult<T> {
    public List<T> items;
    public List<T> hotItems;
    public int numRequested;
    public int numActual;
    public int numTotal;

    public boolean hasMore() {
        return numActual == numRequested;
    }
}
