/*
 * Routes RxJava map and consume callbacks to many unrelated handlers through one class, so a
 * single type can stand in for many small lambdas. The constructor fixes an int kind and a
 * captured target object. apply and accept each switch on that kind, cast target and the incoming
 * value to the types that branch expects, and forward them. The same kind number means different
 * things in apply and in accept. A kind paired with the wrong target or value type fails with a
 * ClassCastException when the callback runs, not when the object is built.
 */
package com.zalnomex.core.authentication;

import android.text.TextUtils;

import com.zalnomex.common.Action1;
import com.zalnomex.core.contentmanagement.UserOwnedContentManagerImpl;
import com.zalnomex.core.gfycatapi.pojo.ZalnomexRecentCategory;
import com.zalnomex.framesequence.FrameSequence;
import com.zalnomex.framesequence.view.FrameSequenceSource;
import com.zalnomex.framesequence.view.FrameSequenceView;
import com.google.firebase.inappmessaging.CommonTypesProto$TriggeringCondition;
import com.google.internal.firebase.inappmessaging.v1.CampaignProto$ThickContent;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.camera.CameraActivity;
import com.gartabex.android.earning.NoBalanceAlertDialogFragment;
import com.gartabex.android.fragment.BaseConversationFragment;
import com.gartabex.android.fragment.ContactsAddFavoritesFragment;
import com.gartabex.android.fragment.DialerFragment;
import com.gartabex.android.video.VideoTrimmerDialogFragment;

import app.grpc.InAppMessage;
import app.grpc.InAppMessageContainer;

import inappmessaging.AuthRepository;
import inappmessaging.ClientSession;
import inappmessaging.Preferences;
import inappmessaging.ResultHolder;
import inappmessaging.SessionCallback;

import io.reactivex.internal.operators.maybe.MaybeEmpty;

import java.util.HashSet;
import java.util.Iterator;

import logging.AuthLogger;

import retrofit2.Response;

import reactive.RxEmitter;

import org.reactivestreams.Subscriber;

import io.reactivex.Maybe;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;

public final class DispatchingConsumerFunction implements Function<Object, Object>, Consumer<Object> {


    /**
     * Nothing is validated here: a kind outside the listed cases silently falls into the default
     * branch of whichever method is called.
     */
    public DispatchingConsumerFunction(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    @Override
    public Object apply(Object o) {
        // Only kinds 0 and 1 are explicit, so kind 2, 5 or any other value all run the
        // session-loading branch.
        switch (kind) {
            case 0: return UserAccountManagerAsyncWrapper.callWithArgument((String)target, (UserAccountManager) o);
            case 1: return FrameSequenceView.mapFrameSequence((FrameSequenceSource)target, (FrameSequence)o);
            default: {
                AuthRepository repository = (AuthRepository) target;
                ClientSession session = (ClientSession) o;
                // Loads the stored state for this session and then continues with a
                // SessionCallback that holds both the repository and the session.
                return repository.store.load(session).then(new SessionCallback(repository, session));
            }
        }
    }

    @Override
    public void accept(Object o) {
        switch (kind) {
            case 0: UserOwnedContentManagerImpl.runOnResponse((Runnable)target, (Response)o);
            break;
            case 1: ((RxEmitter)target).tryOnError((Throwable)o);
            break;
            case 2: ((Action1<ZalnomexRecentCategory>)target).call((ZalnomexRecentCategory)o);
            break;
            // Resets the cached result to an always-empty Maybe and ignores the incoming value;
            // the cast through raw Maybe is needed because MaybeEmpty.INSTANCE is not typed as
            // Maybe<InAppMessage>.
            case 3: ((ResultHolder)target).cached = (Maybe<InAppMessage>) (Maybe) MaybeEmpty.INSTANCE;
            break;
            case 4: {
                Preferences preferences = (Preferences) target;
                InAppMessageContainer container = (InAppMessageContainer) o;
                // collect the names of all analytics events that trigger a message
                HashSet<String> eventNames = new HashSet<>();
                Iterator<CampaignProto$ThickContent> iterator = container.getMessages().iterator();
                while (iterator.hasNext()) {
                    for (CommonTypesProto$TriggeringCondition condition : iterator.next().getTriggeringConditionsList()) {
                        // Null or empty event names are skipped, and the set drops duplicates: two
                        // campaigns both triggered by one event name add a single entry.
                        if (!TextUtils.isEmpty(condition.getEvent().getName())) {
                            eventNames.add(condition.getEvent().getName());
                        }
                    }
                }
                // Strictly more than 50 distinct names triggers the info log; exactly 50 does not.
                if (eventNames.size() > 50) {
                    AuthLogger.logInfo();
                }
                eventNames.toString();
                AuthLogger.logDebug();
                // The listener always receives the whole set, even when it is empty.
                preferences.listener.update(eventNames);
            }
            break;
            case 5: HomeActivity.onHomeListUploaded((HomeActivity)target, (Integer)o);
            break;
            case 6: CameraActivity.onVideoTrimComplete((CameraActivity)target, o);
            break;
            case 7: NoBalanceAlertDialogFragment.onConfirmEarnMore((NoBalanceAlertDialogFragment)target, o);
            break;
            case 8: BaseConversationFragment.onSubscriberEvent((Subscriber)target, o);
            break;
            case 9: ((ContactsAddFavoritesFragment)target).showDialog((String)o);
            break;
            case 10: DialerFragment.updateCallRate((DialerFragment)target, (Double)o);
            break;
            // Covers kind 11 and any other unmatched value.
            default: VideoTrimmerDialogFragment.onTrimResult((VideoTrimmerDialogFragment)target, o);
            break;
        }
    }

    public final int kind;

    public final Object target;
}
