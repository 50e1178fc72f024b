/*
 * Orders Map.Entry objects by their String keys. Because ascending is fixed to true, the order is
 * natural String order, so "East" sorts before "West". A key that is not a String throws
 * ClassCastException.
 */
package tptn;

import java.util.Comparator;
import java.util.Map;

public final class LocaleKeyComparator implements Comparator {
    // Set to true to sort in ascending order
    public final boolean ascending = true;

    @Override
    public int compare(Object a, Object b) {
        return ascending ? ((String) ((Map.Entry) a).getKey()).compareTo((String) ((Map.Entry) b).getKey()) : ((String) ((Map.Entry) b).getKey()).compareTo(((String) ((Map.Entry) a).getKey()));
    }
}
