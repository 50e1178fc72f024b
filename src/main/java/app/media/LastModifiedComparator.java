/*
 * Sorts File objects by last-modified time, oldest first; a missing file reads as 0 and sorts
 * first.
 */
package app.media;

import java.io.File;
import java.util.Comparator;

public final class LastModifiedComparator implements Comparator {
    public int compare(Object obj, Object obj2) {
        return Long.valueOf(((File) obj).lastModified()).compareTo(Long.valueOf(((File) obj2).lastModified()));
    }
}
