/*
 * Extracts the Location part of a Category: returned directly if it is one, taken from a Both, and
 * null otherwise, including for null input.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

public final class InfoKt {

    public static final Category.Location getLocation(Category category) {
        if (category instanceof Category.Location) {
            return (Category.Location) category;
        } else if (category instanceof Category.Both) {
            return ((Category.Both) category).getLocation();
        }
        return null;
    }
}
