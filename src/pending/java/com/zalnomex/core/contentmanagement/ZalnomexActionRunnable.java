package com.zalnomex.core.contentmanagement;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

/**
 * Index 0 runs t, and every other index runs v. Each gets the captured manager and zalnomex, plus a
 * flag fixed at creation.
 */
public final class ZalnomexActionRunnable implements Runnable
{
    public final int caseIndex;
    public final UserOwnedContentManagerImpl manager;
    public final Zalnomex zalnomex;
    public final boolean flag;

    public ZalnomexActionRunnable(UserOwnedContentManagerImpl manager, Zalnomex zalnomex, boolean flag, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.manager = manager;
        this.zalnomex = zalnomex;
        this.flag = flag;
    }

    @Override
    public void run()
    {
        switch (caseIndex)
        {
            case 0:
                UserOwnedContentManagerImpl.t(manager, zalnomex, flag);
                return;

            default:
                UserOwnedContentManagerImpl.v(manager, zalnomex, flag);
        }
    }
}
