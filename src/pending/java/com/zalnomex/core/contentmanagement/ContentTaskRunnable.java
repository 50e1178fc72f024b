/*
 * Defers one of three static calls using two captured values and a flag. Indices 0 and 1 pass a
 * UserOwnedContentManagerImpl and a Zalnomex to r or c. The n5_2 constructor fixes index 2, which
 * calls n5_2.b.
 */
package com.zalnomex.core.contentmanagement;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.inmobi.media.n5_2;

import java.io.Serializable;

public final class ContentTaskRunnable implements Runnable
{
    public final int caseIndex;
    public final Object primary;
    /**
     * The field is typed Serializable so it can hold either a Zalnomex or a String. The first
     * constructor compiles only because Zalnomex is assignable to Serializable.
     */
    public final Serializable secondary;
    public final boolean flag;
    
    /**
     * For these argument types the index must be 0 or 1. Any other value sends run to the n5_2
     * branch, whose cast fails for a manager.
     */
    public ContentTaskRunnable(UserOwnedContentManagerImpl primary, Zalnomex secondary, boolean flag, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.primary = primary;
        this.secondary = secondary;
        this.flag = flag;
    }

    public ContentTaskRunnable(n5_2 primary, boolean flag, String secondary)
    {
        caseIndex = 2;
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
                UserOwnedContentManagerImpl.r((UserOwnedContentManagerImpl) primary, (Zalnomex) secondary, flag);
                return;

            // The break leaves the switch just as the return above does, so nothing runs after c.
            case 1:
                UserOwnedContentManagerImpl.c((UserOwnedContentManagerImpl) primary, (Zalnomex) secondary, flag);
                break;

            default:
                n5_2.b((n5_2) primary, flag, (String) secondary);
        }
    }
}
