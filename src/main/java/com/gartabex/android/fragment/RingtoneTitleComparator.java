package com.gartabex.android.fragment;

import java.util.Comparator;

/**
 * Orders the ring tone picker's entries by title, as TonePickerTitleComparator does for the text
 * tones.
 */
public final class RingtoneTitleComparator implements Comparator<Object> {

    @Override
    public int compare(Object lhs, Object rhs) {
        RingTonePickerFragment.Ringtones tone1 = (RingTonePickerFragment.Ringtones) lhs;
        RingTonePickerFragment.Ringtones tone2 = (RingTonePickerFragment.Ringtones) rhs;
        if (tone1 == null) {
            return -1;
        } else if (tone2 == null) {
            return 1;
        } else {
            return tone1.title.compareTo(tone2.title);
        }
    }
}
