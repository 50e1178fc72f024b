/*
 * Groups many small callbacks behind shared interface methods, with each static constant fixed to
 * one integer id at construction. Most methods switch on that id, stored in c and never changed,
 * so one method may release a resource, test for null or build an object depending on the
 * instance. Cursor reading, media and stream cleanup, bundle decoding, extractor selection and
 * null checks all go through this dispatch. Each branch casts its argument to the type it expects,
 * so the caller has to pair an instance with a matching argument.
 */
package androidx.constraintlayout.core.state;

import android.content.Context;
import android.database.Cursor;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.net.Uri;
import android.os.Bundle;
import android.util.JsonReader;
import android.view.View;

import app.ads.RewardedInterstitialManager;

import com.applovin.exoplayer2.am;
import com.applovin.exoplayer2.e.b0_2;
import com.applovin.exoplayer2.e.l_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.Func0;
import com.zalnomex.common.Func1;
import com.zalnomex.common.utils.Assertions;
import com.zalnomex.common.utils.MediaUtils;
import com.zalnomex.core.gfycatapi.pojo.Zalnomex;
import com.zalnomex.framesequence.FrameSequenceDrawable;
import com.zalnomex.picker.onecategory.OneCategoryFeedFragment;
import com.google.android.gms.ads.OnUserEarnedRewardListener;
import com.google.android.gms.ads.rewarded.RewardItem;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.firebase.FirebaseCommonRegistrar;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.fragment.CreditsFragment;
import com.gartabex.android.smart_reply.SmartReplyContainerView;
import com.gartabex.configuration.RemoteConfigService;
import com.gartabex.data.Message;
import com.gartabex.data.MessageContent;
import com.gartabex.util.LogHelper;

import eventstore.LocalEventStore;
import reportjson.ReportJsonTransform;
import app.services.AppServices;
import transport.PayloadEncoding;
import versions.VersionComponents;

import java.util.Map;

public final class e_2 implements Interpolator, com.applovin.exoplayer2.g_2.a_2, l_2, Action1, Assertions.CrashReporter,
        Func0, Func1, LocalEventStore.StoreFunction, VersionComponents.VersionReader, ReportJsonTransform.ElementParser,
        java.util.function.Predicate<Object>, java.util.function.Function<Object, Object>, OnUserEarnedRewardListener,
        io.reactivex.functions.Predicate<Object>, io.reactivex.functions.Function<Object, Object>, OnFailureListener {
    /**
     * Each constant has a different id between 0 and 29, which picks its branch in every switch
     * below.
     */
    public static final e_2 d = new e_2(0);
    public static final e_2 e = new e_2(1);
    public static final e_2 f = new e_2(2);
    public static final e_2 g = new e_2(3);
    public static final e_2 h = new e_2(4);
    public static final e_2 i = new e_2(5);
    public static final e_2 j = new e_2(6);
    public static final e_2 k = new e_2(7);
    public static final e_2 l = new e_2(8);
    public static final e_2 m = new e_2(9);
    public static final e_2 n = new e_2(10);
    public static final e_2 o = new e_2(11);
    public static final e_2 p = new e_2(12);
    public static final e_2 q = new e_2(13);
    public static final e_2 r = new e_2(14);
    public static final e_2 s = new e_2(15);
    public static final e_2 t = new e_2(16);
    public static final e_2 u = new e_2(17);
    public static final e_2 v = new e_2(18);
    public static final e_2 w = new e_2(20);
    public static final e_2 x = new e_2(21);
    public static final e_2 y = new e_2(22);
    public static final e_2 z = new e_2(23);
    public static final e_2 A = new e_2(24);
    public static final e_2 B = new e_2(25);
    public static final e_2 C = new e_2(26);
    public static final e_2 D = new e_2(27);
    public static final e_2 E = new e_2(28);
    public static final e_2 F = new e_2(29);
    // Selects which behaviour the shared methods run for this instance.
    public final int c;

    @Override
    public final Object apply(Object o) {
        // Id 17 reads a Cursor, 22 pulls text from a MessageContent, 25 reads an argument from a
        // Bundle, and any other id gets the user service from AppServices.
        switch (c) {
            case 17:
                {
                    Cursor cursor = (Cursor) o;
                    PayloadEncoding encoding = LocalEventStore.ENCODING;
                    // Moves to the next row and returns its first column as a Long, or null when
                    // no row is left. For example, a fresh cursor with one row holding 42 gives
                    // 42L, and an empty cursor gives null.
                    return !cursor.moveToNext() ? null : Long.valueOf(cursor.getLong(0));
                }
            case 22:
                return ConversationAdapter.extractText((MessageContent) o);
            case 25:
                return CreditsFragment.getNavigateArgument((Bundle) o);
            default:
                return ((AppServices) o).getUserService();
        }
    }

    public e_2(int id) {
        c = id;
    }

    /**
     * Casts the argument to Context for every id and returns the String that
     * FirebaseCommonRegistrar.a produces from it.
     */
    @Override
    public final String a(Object o) {
        return FirebaseCommonRegistrar.a((Context) o);
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        // Both branches make the same call and pass this instance with the Uri and map.
        switch (c) {
            case 2:
                return b0_2.a(this, uri, map);
            default:
                return b0_2.a(this, uri, map);
        }
    }

    @Override
    public final Object c(JsonReader reader) {
        return ReportJsonTransform.parseValue(reader);
    }

    @Override
    public final Object call() {
        // Id 9 returns MediaUtils.c(), and every other id returns a new IllegalAccessException
        // without throwing it.
        switch (c) {
            case 9:
                return MediaUtils.c();
            default:
                return new IllegalAccessException();
        }
    }

    @Override
    public final Object call_2(Object o) {
        // Returns the item's poster URL for every id; a null item throws NullPointerException.
        return ((Zalnomex) o).getPosterMobileUrl();
    }

    @Override
    public final void call(Object o) {
        // Ids 6, 7, 10, 11, 14 and 15 release, stop, close or dispose the object they expect. Any
        // other id instead passes a Bundle to OneCategoryFeedFragment.d.
        switch (c) {
            case 6:
                ((MediaExtractor) o).release();
                return;
            case 7:
                ((MediaCodec) o).stop();
                return;
            case 10:
                ((Cursor) o).close();
                return;
            case 11:
                ((Cursor) o).close();
                return;
            case 14:
                ((FrameSequenceDrawable) o).stop();
                return;
            case 15:
                ((io.reactivex.disposables.Disposable) o).dispose();
                return;
            default:
                OneCategoryFeedFragment.d((Bundle) o);
                return;
        }
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        // Id 2 gets one extractor set and every other id gets a second one.
        switch (c) {
            case 2:
                return com.applovin.exoplayer2.e.f.d_2.e();
            default:
                return com.applovin.exoplayer2.e.i.c_2.b();
        }
    }

    @Override
    public final com.applovin.exoplayer2.g_2 fromBundle(Bundle bundle) {
        // Rebuilds an object from the Bundle with the factory for this id: 1, 4, or any other id.
        switch (c) {
            case 1:
                return am.b(bundle);
            case 4:
                return com.applovin.exoplayer2.h.a.a_2.b(bundle);
            default:
                return com.applovin.exoplayer2.j.c_2.e_2.b(bundle);
        }
    }

    @Override
    public final float getInterpolation(float f) {
        // Fetches the ease-in-out curve from Transition on each call and returns its value at f
        // for every id.
        return Transition.getInterpolator(Transition.EASE_IN_OUT, null).getInterpolation(f);
    }

    @Override
    public final void onFailure(Exception exception) {
        int state = SmartReplyContainerView.viewState;
        exception.getMessage();
        LogHelper.logDebug();
    }

    @Override
    public final void onUserEarnedReward(RewardItem item) {
        int state = RewardedInterstitialManager.TAG;
    }

    @Override
    public final void report(Throwable error) {
        Assertions.a(error);
    }

    @Override
    public final boolean test(Object o) {
        // Ids 20 and 26 ask the app for a decision, and ids 21, 24 and all others only check that
        // the argument is non-null. For example, id 21 with a null View gives false, and any View
        // gives true.
        int id = this.c;
        boolean nonNull = true;
        switch (id) {
            case 20:
                return HomeActivity.shouldLaunchOfferwall((Bundle) o);
            case 21:
                // A null passes the cast, so the cast only throws when a non-null argument has
                // another type.
                return (View) o == null ? false : nonNull;
            case 24:
                return (Message) o == null ? false : nonNull;
            case 26:
                return ((RemoteConfigService) o).isFlagEnabled();
            default:
                return (Context) o == null ? false : nonNull;
        }
    }
}
