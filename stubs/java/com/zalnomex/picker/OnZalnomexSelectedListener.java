// Stand-in for the GIF SDK picker's selection callback.
package com.zalnomex.picker;

import com.zalnomex.core.FeedIdentifier;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

public interface OnZalnomexSelectedListener {
    void onZalnomexSelected(FeedIdentifier feedIdentifier, Zalnomex zalnomex, int position);
}
