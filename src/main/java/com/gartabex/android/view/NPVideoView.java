package com.gartabex.android.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.VideoView;

/**
 * The video player of the media gallery and of video messages.
 */
public class NPVideoView extends VideoView {

    public NPVideoView(Context context) {
        super(context);
    }

    public NPVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public NPVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
