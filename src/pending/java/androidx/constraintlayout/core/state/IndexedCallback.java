/*
 * Another many-interface callback keyed by kind, in the same style as IndexedFunction but with its
 * own numbering, so the same number means a different branch in each class. apply for kind 14 is
 * the first step of a two-step read: it queries transport contexts that have events and hands the
 * cursor to EventStore.mapCursor with IndexedFunction.KIND_19, which maps each row. Other branches
 * release media and database resources, call dispose on objects, map UI and data objects, and
 * parse a JSON object with libraryName, arch and buildId fields into a built value.
 */
package androidx.constraintlayout.core.state;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.util.JsonReader;

import com.applovin.exoplayer2.e.b0_2;
import com.applovin.exoplayer2.e.i.w_2;
import com.applovin.exoplayer2.e.l_2;
import com.zalnomex.common.Action1;
import com.zalnomex.common.Func0;
import com.zalnomex.core.contentmanagement.NSFWContentManagerImpl;
import com.google.firebase.FirebaseCommonRegistrar;
import com.gartabex.android.activity.HomeActivity;
import com.gartabex.android.adapter.ConversationAdapter;
import com.gartabex.android.adapter.HomeActivityPagerAdapter;
import com.gartabex.data.Conversation;
import com.gartabex.user.UserService;

import encoders.JsonEncoder;
import encodings.Encoding;
import functional.Condition;
import functional.Mapper;
import reports.ReportJsonParser;
import app.services.AppServices;
import versions.VersionComponent;

import java.io.IOException;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import persistence.EventStore;

/** Implements several callback interfaces at once; {@link #kind} selects the behaviour of each call. */
public final class IndexedCallback implements Interpolator, l_2, Action1, Func0, EventStore.Function, VersionComponent.Extractor, ReportJsonParser.ObjectParser, Mapper, Condition {
    /**
     * Final and the only field, so instances with the same kind are interchangeable.
     */
    public final int kind;

    public static final IndexedCallback KIND_0 = new IndexedCallback(0);
    public static final IndexedCallback KIND_1 = new IndexedCallback(1);
    public static final IndexedCallback KIND_2 = new IndexedCallback(2);
    public static final IndexedCallback KIND_3 = new IndexedCallback(3);
    public static final IndexedCallback KIND_4 = new IndexedCallback(4);
    public static final IndexedCallback KIND_5 = new IndexedCallback(5);
    public static final IndexedCallback KIND_6 = new IndexedCallback(6);
    public static final IndexedCallback KIND_7 = new IndexedCallback(7);
    public static final IndexedCallback KIND_8 = new IndexedCallback(8);
    public static final IndexedCallback KIND_9 = new IndexedCallback(9);
    public static final IndexedCallback KIND_10 = new IndexedCallback(10);
    public static final IndexedCallback KIND_11 = new IndexedCallback(11);
    public static final IndexedCallback KIND_12 = new IndexedCallback(12);
    public static final IndexedCallback KIND_13 = new IndexedCallback(13);
    public static final IndexedCallback KIND_14 = new IndexedCallback(14);
    public static final IndexedCallback KIND_15 = new IndexedCallback(15);
    public static final IndexedCallback KIND_16 = new IndexedCallback(16);
    public static final IndexedCallback KIND_17 = new IndexedCallback(17);
    public static final IndexedCallback KIND_18 = new IndexedCallback(18);
    public static final IndexedCallback KIND_19 = new IndexedCallback(19);
    public static final IndexedCallback KIND_20 = new IndexedCallback(20);
    public static final IndexedCallback KIND_22 = new IndexedCallback(22);

    /**
     * Asks the package manager which package installed this app. A null answer, as for an app
     * installed outside a store, yields the empty string; otherwise the name is passed through the
     * registrar's b method.
     */
    @Override
    public final String extract(Object obj) {
        Context context = (Context) obj;
        String installerPackageName = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installerPackageName != null ? FirebaseCommonRegistrar.b(installerPackageName) : "";
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            // The column order (_id, backend_name, priority, extras) is what IndexedFunction kind
            // 19 reads at indexes 1 to 3, so reordering these columns breaks that mapper. DISTINCT
            // over the join keeps one row per context even when it has many events, and contexts
            // with no events are left out.
            case 14:
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;
                Encoding encoding = EventStore.encoding;
                return (List) EventStore.mapCursor(sQLiteDatabase.rawQuery("SELECT distinct t._id, t.backend_name, t.priority, t.extras FROM transport_contexts AS t, events AS e WHERE e.context_id = t._id", new String[0]), IndexedFunction.KIND_19);
            case 17:
                return HomeActivity.mapPagerAdapter((HomeActivityPagerAdapter) obj);
            case 18:
                return ConversationAdapter.asView(obj);
            // Removes leading and trailing whitespace; a null obj throws NullPointerException.
            case 19:
                return ((String) obj).trim();
            case 20:
                return ((Conversation) obj).getBackgroundImageUri();
            // Every kind not listed above treats obj as AppServices and returns its persona data
            // processor.
            default:
                return ((AppServices) obj).getPersonaDataProcessor();
        }
    }

    /**
     * Reads one JSON object, so the reader must sit at an object start. Keys it knows fill three
     * fields of a new builder, and any other key is skipped along with its nested value. A
     * repeated key keeps its last value, and a missing key leaves its field unset before the
     * builder's a call. A JSON null or object value for a known key makes nextString throw
     * IllegalStateException.
     */
    @Override
    public final Object parse(JsonReader jsonReader) throws IOException {
        JsonEncoder encoder = ReportJsonParser.encoder;
        com.google.firebase.crashlytics.internal.model.d_2.a_2 builder = new com.google.firebase.crashlytics.internal.model.d_2.a_2();
            jsonReader.beginObject();
            while (jsonReader.hasNext()) {
                String nextName = jsonReader.nextName();
                Objects.requireNonNull(nextName);
                switch (nextName) {
                    case "libraryName":
                        String nextString = jsonReader.nextString();
                        Objects.requireNonNull(nextString, "Null libraryName");
                        builder.b = nextString;
                        break;
                    case "arch":
                        String nextString2 = jsonReader.nextString();
                        Objects.requireNonNull(nextString2, "Null arch");
                        builder.a = nextString2;
                        break;
                    case "buildId":
                        String nextString3 = jsonReader.nextString();
                        Objects.requireNonNull(nextString3, "Null buildId");
                        builder.c = nextString3;
                        break;
                    default:
                        jsonReader.skipValue();
                        break;
                }
            }
            // Consumes the closing brace, so the reader is left just past this object for the
            // caller.
            jsonReader.endObject();
            return builder.a();
    }

    public IndexedCallback(int i2) {
        this.kind = i2;
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] a(Uri uri, Map map) {
        return b0_2.a(this, uri, map);
    }

    /**
     * Kind 6 returns NSFWContentManagerImpl.h(); every other kind returns a new
     * NullPointerException without throwing it.
     */
    @Override
    public final Object call() {
        switch (this.kind) {
            case 6:
                return NSFWContentManagerImpl.h();
            default:
                return new NullPointerException();
        }
    }

    /**
     * Kind picks what to release or close: 2 a codec, 3 an extractor, 4 a metadata retriever, 7 a
     * database, 8 and 9 a cursor. Kind 5 runs the Runnable on the calling thread. Kinds 10, 11 and
     * every other kind call dispose on obj.
     */
    @Override
    public final void call(Object obj) {
        switch (this.kind) {
            case 2:
                ((MediaCodec) obj).release();
                return;
            case 3:
                ((MediaExtractor) obj).release();
                return;
            case 4:
                ((MediaMetadataRetriever) obj).release();
                return;
            case 5:
                ((Runnable) obj).run();
                return;
            case 7:
                ((SQLiteDatabase) obj).close();
                return;
            case 8:
                ((Cursor) obj).close();
                return;
            case 9:
                ((Cursor) obj).close();
                return;
            case 10:
                ((io.reactivex.disposables.b_2) obj).dispose();
                return;
            case 11:
                ((io.reactivex.disposables.b_2) obj).dispose();
                return;
            default:
                ((io.reactivex.disposables.b_2) obj).dispose();
                return;
        }
    }

    @Override
    public final com.applovin.exoplayer2.e.h_2[] createExtractors() {
        return w_2.b();
    }

    /**
     * Returns Transition.g for f7; kind is ignored.
     */
    @Override
    public final float getInterpolation(float f7) {
        return Transition.g(f7);
    }

    /**
     * Every kind casts obj to UserService and returns isLoggedIn; a null obj throws
     * NullPointerException.
     */
    @Override
    public final boolean test(Object obj) {
        return ((UserService) obj).isLoggedIn();
    }
}
