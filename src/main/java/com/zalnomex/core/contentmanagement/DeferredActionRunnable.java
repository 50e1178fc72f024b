/*
 * Wraps a target, a second argument and a boolean into a Runnable, so one call can be handed to an
 * executor and made later, with caseIndex choosing which call run makes. The four-argument
 * constructor accepts any index, while the n5_2 constructor always fixes the index at 1.
 */
package com.zalnomex.core.contentmanagement;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.inmobi.media.eb;
import com.inmobi.media.n5_2;
import com.inmobi.media.y3_2;
import com.gartabex.voice.CallStackWrapper;

import app.dispatch.CallEventListener;

public final class DeferredActionRunnable implements Runnable
{
    /**
     * This selects the branch in run. Any value other than 0, 1 or 2, negatives included, falls
     * through to the listener branch.
     */
    public final int caseIndex;
    public final Object primary;
    public final boolean flag;
    public final Object secondary;

    /**
     * caseIndex must match the argument types. 0 needs a UserOwnedContentManagerImpl and a Zalnomex,
     * 2 needs y3_2 and eb, and above 2 needs a CallEventListener and an AudioSource.
     */
    public DeferredActionRunnable(Object primary, Object secondary, boolean flag, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.primary = primary;
        this.secondary = secondary;
        this.flag = flag;
    }

    /**
     * The index is fixed at 1, so run passes these three values, in this order, to n5_2.a.
     */
    public DeferredActionRunnable(n5_2 primary, boolean flag, String secondary)
    {
        caseIndex = 1;
        this.primary = primary;
        this.flag = flag;
        this.secondary = secondary;
    }

    @Override
    public void run()
    {
        switch (caseIndex)
        {
            case 0:
                UserOwnedContentManagerImpl.s((UserOwnedContentManagerImpl) primary, (Zalnomex) secondary, flag);
                return;

            case 1:
                n5_2.a((n5_2) primary, flag, (String) secondary);
                return;

            case 2:
                y3_2.a((y3_2) primary, (eb) secondary, flag);
                return;

            // The casts happen only here, at run time. If the index and the argument types do not
            // match, a ClassCastException is thrown on the executing thread, not at construction.
            default:
                CallEventListener listener = (CallEventListener)primary;
                CallStackWrapper.AudioSource audioSource = (CallStackWrapper.AudioSource) secondary;
                boolean isRemoteAudio = flag;
                listener.handleAudioSource(audioSource, isRemoteAudio);
        }
    }
}
