package com.zalnomex.core.contentmanagement;

import com.gartabex.voice.CallStackWrapper;

import app.dispatch.CallEventListener;

public final class DeferredActionRunnable implements Runnable
{
    public final int caseIndex;
    public final Object primary;
    public final boolean flag;
    public final Object secondary;

    /**
     * Every caseIndex needs a CallEventListener and an AudioSource. Cases 0 to 2 (the GIF SDK's and
     * an ad SDK's bodies) need internals that stand nowhere.
     */
    public DeferredActionRunnable(Object primary, Object secondary, boolean flag, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.primary = primary;
        this.secondary = secondary;
        this.flag = flag;
    }

    @Override
    public void run()
    {
        switch (caseIndex)
        {
            default:
                CallEventListener listener = (CallEventListener)primary;
                CallStackWrapper.AudioSource audioSource = (CallStackWrapper.AudioSource) secondary;
                boolean isRemoteAudio = flag;
                listener.handleAudioSource(audioSource, isRemoteAudio);
        }
    }
}
