/*
 * Performs one of three deferred actions on a target and an argument, chosen by the selector when
 * run is called. Case 1 stores the argument in the target's d field. The default path reads
 * manager f and message h from a p_2 task. It may log an action, then notifies every listener held
 * in the manager's b map.
 */
package com.zalnomex.core.downloading;

import com.applovin.exoplayer2.callbacks.f0_2;
import com.applovin.exoplayer2.d.c0_2;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;

import j6.e0_2;
import j6.e_2;
import j6.p_2;

import java.util.Iterator;

public final class ActionRunnable implements cd.a_2 {
    public final int switching_field;
    public final Object target;
    public final Object argument;

    public ActionRunnable(Object target, Object argument, int switchingField) {
        this.switching_field = switchingField;
        this.target = target;
        this.argument = argument;
    }

    @Override
    public final void run() {
        // 0 expects a FeedManagerImpl target with a Zalnomex argument, and 1 an e_2 target with a
        // j7.e_2 argument. Other values take the action path below.
        switch (this.switching_field) {
            case 0:
                FeedManagerImpl.onZalnomexAction((FeedManagerImpl) this.target, (Zalnomex) this.argument);
                return;
            case 1:
                ((e_2) this.target).d = (j7.e_2) this.argument;
                return;
            default:
                p_2 inAppMessageTask = (p_2) this.target;
                n6.a_2 inAppAction = (n6.a_2) this.argument;
                e0_2 inAppMessageManager = inAppMessageTask.f;
                n6.i_2 inAppMessage = inAppMessageTask.h;
                // Only when b.c is false does it register a listener on c.getId() using executor g
                // and call d with "fiam_action" and true. The listener notification below runs
                // either way.
                if (!inAppMessage.b.c) {
                    inAppMessageManager.c.getId().addOnSuccessListener(inAppMessageManager.g, new f0_2(inAppMessageManager, inAppMessage, 4));
                    inAppMessageManager.d(inAppMessage, "fiam_action", true);
                }
                j6.i_2 inAppListeners = inAppMessageManager.f;
                // Each listener is wrapped in its own c0_2 task together with the message and
                // action, and handed to a.execute. An empty map submits nothing.
                Iterator<j6.i_2.a_2> it = inAppListeners.b.values().iterator();
                while (it.hasNext()) {
                    inAppListeners.a.execute(new c0_2(it.next(), inAppMessage, inAppAction, 1));
                }
                return;
        }
    }
}
