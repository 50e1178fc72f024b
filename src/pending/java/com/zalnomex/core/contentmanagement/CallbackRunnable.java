/*
 * Defers one of two UserOwnedContentManagerImpl static calls: w for index 0 and e for index 1.
 * Each call receives the manager, the Zalnomex and the flag captured at construction.
 */
package com.zalnomex.core.contentmanagement;

import android.content.Context;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.google.android.gms.tasks.TaskCompletionSource;

import u6.s_2;

/**
 * Indices above 1 reach the default branch, which expects a Context and a TaskCompletionSource.
 * The only constructor takes a manager and a Zalnomex instead.
 */
public final class CallbackRunnable implements Runnable
{
    public final int caseIndex;
    public final Object primary;
    public final Object secondary;
    /**
     * The flag is passed unchanged as the third argument of both manager calls and as the second
     * argument of s_2.a.
     */
    public final boolean flag;

    public CallbackRunnable(UserOwnedContentManagerImpl primary, Zalnomex secondary, boolean flag, int caseIndex)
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
            case 0:
                UserOwnedContentManagerImpl.w((UserOwnedContentManagerImpl) primary, (Zalnomex) secondary, flag);
                return;

            case 1:
                UserOwnedContentManagerImpl.e((UserOwnedContentManagerImpl) primary, (Zalnomex) secondary, flag);
                return;

            // The Context and TaskCompletionSource casts happen only here. The objects given at
            // construction therefore decide whether this branch can complete without a
            // ClassCastException.
            default:
                s_2.a((Context) primary, flag, (TaskCompletionSource) secondary);
        }
    }
}
