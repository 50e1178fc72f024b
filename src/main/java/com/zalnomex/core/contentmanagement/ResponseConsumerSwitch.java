/*
 * A single RxJava Consumer type whose behaviour depends on caseIndex. It is exposed as six shared
 * instances, handler0 to handler5, so subscribers reuse them instead of allocating new ones. Index
 * 0 expects a Retrofit Response, indices 1 to 4 expect a Throwable, and any other index expects a
 * HomeActivity for a Play Services check.
 */
package com.zalnomex.core.contentmanagement;

import com.gartabex.android.activity.HomeActivity;
import startup.check.ServiceStartupHelper;

import retrofit2.Response;

public final class ResponseConsumerSwitch implements io.reactivex.functions.Consumer<Object>
{
    /**
     * Each instance holds nothing but its final index, so the same object can back many
     * subscriptions.
     */
    public static final ResponseConsumerSwitch handler0 = new ResponseConsumerSwitch(0);
    public static final ResponseConsumerSwitch handler1 = new ResponseConsumerSwitch(1);
    public static final ResponseConsumerSwitch handler2 = new ResponseConsumerSwitch(2);
    public static final ResponseConsumerSwitch handler3 = new ResponseConsumerSwitch(3);
    public static final ResponseConsumerSwitch handler4 = new ResponseConsumerSwitch(4);
    public static final ResponseConsumerSwitch handler5 = new ResponseConsumerSwitch(5);

    public final int caseIndex;

    public ResponseConsumerSwitch(int caseIndex)
    {
        this.caseIndex = caseIndex;
    }

    @Override
    public void accept(Object obj)
    {
        switch(caseIndex)
        {
            case 0:
                NSFWContentManagerImpl.g((Response)obj);
                return;

            case 1:
                UserOwnedContentManagerImpl.f((Throwable)obj);
                return;

            // Indices 2 to 4 read the Throwable's message and return. Passing anything that is not
            // a Throwable here throws ClassCastException.
            case 2:
                ((Throwable)obj).getMessage();
                return;

            case 3:
                ((Throwable)obj).getMessage();
                return;

            case 4:
                ((Throwable)obj).getMessage();
                return;

            // Both handler5 and any index outside 0 to 4 reach this branch.
            default:
                ServiceStartupHelper.checkPlayServices((HomeActivity)obj);
                return;
        }
    }
}
