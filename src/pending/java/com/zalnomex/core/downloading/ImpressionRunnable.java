/*
 * Runs one of three deferred actions chosen by the selector. These are a completed-action hook for
 * a Zalnomex, a loading-completed hook on FeedLoadingDelegate, or impression handling for an
 * in-app message task p_2. The third path reads manager f and message h from the task. It may log
 * an impression with a flag that depends on the message type, then notifies every listener in the
 * manager's e map.
 */
package com.zalnomex.core.downloading;

import com.applovin.exoplayer2.callbacks.i0_2;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.picker.feed.FeedLoadingDelegate;

import j6.e0_2;
import j6.p_2;

import java.util.Iterator;

import n6.f_2;
import n6.j_2;

public final class ImpressionRunnable implements cd.a_2 {
    public final int switching_field;
    public final Object target;

    public ImpressionRunnable(Object target, int switchingField) {
        this.switching_field = switchingField;
        this.target = target;
    }

    @Override
    public final void run() {
        switch (this.switching_field) {
            case 0:
                // The target here is the Zalnomex item itself, not a FeedManagerImpl.
                FeedManagerImpl.onZalnomexActionCompleted((Zalnomex) this.target);
                return;
            case 1:
                FeedLoadingDelegate.onLoadingCompleted((FeedLoadingDelegate) this.target);
                return;
            default:
                p_2 inAppMessageTask = (p_2) this.target;
                e0_2 inAppMessageManager = inAppMessageTask.f;
                n6.i_2 inAppMessage = inAppMessageTask.h;
                // Only when b.c is false is a listener added to c.getId() on executor g and d
                // called with "fiam_impression". The listener notification below runs either way.
                if (!inAppMessage.b.c) {
                    inAppMessageManager.c.getId().addOnSuccessListener(inAppMessageManager.g, new i0_2(inAppMessageManager, inAppMessage));
                    // Stays false for message types other than the four handled below, so d then
                    // receives false.
                    boolean noEnvelopePresent = false;
                    // Each type asks c about its own field or fields, and the flag becomes true
                    // only when c returns false for all of them. For example, a card where c(g) is
                    // false and c(h) is true gives false.
                    switch (inAppMessage.a) {
                        case CARD: {
                            f_2 cardMessage = (f_2) inAppMessage;
                            boolean isEnvelopePresent = inAppMessageManager.c(cardMessage.g);
                            boolean isEnvelopePresent2 = inAppMessageManager.c(cardMessage.h);
                            if (isEnvelopePresent || isEnvelopePresent2) {
                                noEnvelopePresent = false;
                            } else {
                                noEnvelopePresent = true;
                            }
                            break;
                        }
                        case MODAL:
                            noEnvelopePresent = !inAppMessageManager.c(((j_2) inAppMessage).g);
                            break;
                        case BANNER:
                            noEnvelopePresent = !inAppMessageManager.c(((n6.c_2) inAppMessage).g);
                            break;
                        case IMAGE_ONLY:
                            noEnvelopePresent = !inAppMessageManager.c(((n6.h_2) inAppMessage).e);
                            break;
                        default:
                            break;
                    }
                    inAppMessageManager.d(inAppMessage, "fiam_impression", noEnvelopePresent);
                }
                j6.i_2 inAppListeners = inAppMessageManager.f;
                // Each listener is wrapped in its own task together with the message and handed to
                // a.execute. An empty map submits nothing.
                Iterator<j6.i_2.e_2> it = inAppListeners.e.values().iterator();
                while (it.hasNext()) {
                    inAppListeners.a.execute(new androidx.window.embedding.f_2(it.next(), inAppMessage, 2));
                }
                return;
        }
    }
}
