package com.zalnomex.core.contentmanagement;

import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.core.storage.MediaFilesManager;
import com.zalnomex.core.storage.MediaFilesManagerAsyncWrapper;
import com.zalnomex.core.storage.MediaType;

/**
 * Binds a Zalnomex and one extra argument up front and applies both to the manager given to apply.
 * Case 0 needs a String argument, and every other index needs a MediaType.
 */
public final class ZalnomexMappingFunction implements cd.o_2
{
    public final Zalnomex zalnomex;
    public final Object argument;
    public final int caseIndex;

    public ZalnomexMappingFunction(Zalnomex zalnomex, Object argument, int caseIndex)
    {
        this.caseIndex = caseIndex;
        this.zalnomex = zalnomex;
        this.argument = argument;
    }

    @Override
    public Object apply(Object f) 
    {
        switch(caseIndex)
        {
            case 0:
                return UserOwnedContentManagerAsyncWrapper.c(zalnomex, (String) argument, (UserOwnedContentManager) f);

            default:
                return MediaFilesManagerAsyncWrapper.d(zalnomex, (MediaType) argument, (MediaFilesManager) f);
        }
    }
}
