/*
 * A Runnable that captures two values and a flag and later makes a single static call. The
 * constructor used fixes the branch: the manager constructor gives index 0, and the String/q1
 * constructor gives index 1.
 */
package com.zalnomex.core.contentmanagement;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.inmobi.media.d2_2;
import com.inmobi.media.q1;

public final class ContentRunnable implements Runnable
{
    public final int caseIndex;
    public final Object primary;
    public final Object secondary;
    public final boolean flag;

    public ContentRunnable(UserOwnedContentManagerImpl primary, Zalnomex secondary, boolean flag)
    {
        caseIndex = 0;
        this.primary = primary;
        this.secondary = secondary;
        this.flag = flag;
    }

    /**
     * Here primary is the String and flag comes second. This matches the parameter order of
     * d2_2.d, not the order of the fields.
     */
    public ContentRunnable(String primary, boolean flag, q1 secondary)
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
                UserOwnedContentManagerImpl.i((UserOwnedContentManagerImpl)primary, (Zalnomex)secondary, flag);
                return;

            default:
                d2_2.d((String) primary, flag, (q1) secondary);
        }
    }
}
