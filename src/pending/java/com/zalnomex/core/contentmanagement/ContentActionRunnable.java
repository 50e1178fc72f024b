package com.zalnomex.core.contentmanagement;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/**
 * Index 0 calls d, and any other value calls b. Both receive the manager and zalnomex captured at
 * construction.
 */
public final class ContentActionRunnable implements Runnable
{
    public final int caseIndex;
    public final UserOwnedContentManagerImpl manager;
    public final Zalnomex zalnomex;

    public ContentActionRunnable(UserOwnedContentManagerImpl manager, Zalnomex zalnomex, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.manager = manager;
        this.zalnomex = zalnomex;
    }

    @Override
    public void run()
    {
        switch (caseIndex)
        {
            case 0:
                UserOwnedContentManagerImpl.d(manager, zalnomex);
                return;

            default:
                UserOwnedContentManagerImpl.b(manager, zalnomex);
        }
    }
}
