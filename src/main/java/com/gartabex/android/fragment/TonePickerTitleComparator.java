/*
 * Orders TonePickerFragment.Ringtones by title, placing null entries first and treating two nulls
 * as equal.
 */
package com.gartabex.android.fragment;

import java.util.Comparator;

/**
 *  Comparator based on Ringtone titles
 * @see {@link java.util.Comparator}
 */
public final class TonePickerTitleComparator implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        TonePickerFragment.Ringtones tone1 = (TonePickerFragment.Ringtones) lhs;
        TonePickerFragment.Ringtones tone2 = (TonePickerFragment.Ringtones) rhs;
        if (tone1 == null) {
            return tone2 == null ? 0 : -1;
        } else if (tone2 == null) {
            return 1;
        } else {
            // String.compareTo is case-sensitive, so a title starting with 'Z' sorts before one
            // starting with 'a'.
            return tone1.title.compareTo(tone2.title);
        }
    }

}
