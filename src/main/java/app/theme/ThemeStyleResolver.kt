/*
 * Packs two untyped values and an integer selector into one object, so the same class can map
 * theme style ids, serve as a z0_2 and j0_2 implementation, and act as a Firebase success
 * listener. Each constructor fixes what first and second must hold, and each method casts them
 * back to the types it needs, so calling a method on an instance built for another purpose fails
 * with a ClassCastException. resolve reads the selected theme name from the settings store and
 * uses the Int extension predicates to find the role of a style id. It then returns that role's
 * style in the selected theme. zza branches on kind and returns either a Boolean for a session
 * bundle or a prepared j2_2, while onSuccess completes the stored task source.
 */
package app.theme

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.os.Bundle
import app.callback.Callback
import app.services.AppServices
import app.util.BundleKeys
import com.lorlavel.textplus.R
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.gms.tasks.TaskCompletionSource
import com.google.android.play.core.assetpacks.a1_2
import com.google.android.play.core.assetpacks.j2_2
import com.google.android.play.core.assetpacks.o2_2
import com.google.android.play.core.assetpacks.q2_2
import com.google.android.play.core.assetpacks.r2_2
import com.google.android.play.core.assetpacks.u0_2
import com.google.android.play.core.assetpacks.v0
import com.google.android.play.core.assetpacks.w0_2
import com.google.android.play.core.assetpacks.x0_2
import com.google.android.play.core.assetpacks.y0_2
import com.google.android.play.core.assetpacks.z0_2
import com.google.android.play.core.internal.b0_2
import com.google.android.play.core.internal.j0_2
import com.google.firebase.auth.AuthResult
import com.google.firebase.auth.internal.t_2
import java.util.Arrays
import java.util.Collections

/**
 * Holder of two values whose behaviour is chosen by [kind]: resolving theme style ids
 * for the selected theme, applying asset pack session updates, preparing the asset pack
 * extractor, and completing a sign-in task.
 */
class ThemeStyleResolver : z0_2, j0_2, OnSuccessListener<Any?> {
    /**
     * Selects the branch zza takes: 1 merges a session bundle, and any other value builds the
     * extractor. resolve and onSuccess never read it and rely on first and second alone.
     */
    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(source: TaskCompletionSource<*>, context: Context) {
        // Kind 3 pairs a TaskCompletionSource with a Context, which is the pair onSuccess casts
        // back.
        kind = 3
        first = source
        second = context
    }

    /**
     * Takes kind last, unlike the other constructors. For kind 1, zza expects an a1_2 and a
     * Bundle; for any other kind it expects a j0_2 and an o2_2.
     */
    constructor(first: Any?, second: Any?, kind: Int) {
        this.kind = kind
        this.first = first
        this.second = second
    }

    constructor(gartaBexAPI: AppServices, context: Context) {
        // Kind 4 pairs the services object with a Context, the pair resolve reads the theme name
        // and the theme key strings from.
        kind = 4
        first = gartaBexAPI
        second = context
    }

    constructor(first: String?, second: Callback?) {
        kind = 0
        this.first = first
        this.second = second
    }

    /**
     * Compares the theme name case-insensitively against six string resources in order; the first
     * match picks a style family, and the predicates then pick the role within it. For example,
     * with the winter key selected, R.style.Theme_TrueBlue_Home passes isHomeStyle and comes back
     * as R.style.Theme_Winter_Home, while R.style.Theme_Classic_Registration comes back as
     * R.style.Theme_Holiday_Registration.
     */
    fun resolve(
        themeStyle: Int,
    ): Int {
        val gartaBexAPI = first as AppServices
        val context = second as Context
        val themeName = gartaBexAPI.settingsStore.themeName
        // Starts as the input, so an id that none of the predicates lists is returned unchanged.
        var resolvedId = themeStyle

        // A when without a subject stops at its first true branch. Once a theme key matches, an
        // unrecognised style keeps the input id, and the TrueBlue branches further down are not
        // consulted.
        when {
            themeName.equals(context.getString(R.string.theme_key_eclipse), ignoreCase = true) -> {
                when {
                    themeStyle.isRegistrationStyle() -> resolvedId = R.style.Theme_Black_Registration
                    themeStyle.isHomeStyle() -> resolvedId = R.style.Theme_Black_Home
                    themeStyle.isBaseStyle() -> resolvedId = R.style.Theme_Black
                    themeStyle.isActionBarStyle() -> resolvedId = R.style.Theme_Black_ActionBar
                    themeStyle.isComposeActivityStyle() -> resolvedId = R.style.Theme_Black_ActionBar_ComposeActivity
                    themeStyle.isTranslucentOverlayStyle() -> resolvedId = R.style.Theme_Black_Actionbar_Translucent_Overlay
                    themeStyle.isFindGifActivityStyle() -> resolvedId = R.style.Theme_Black_ActionBar_FindGifActivity
                    themeStyle.isProfileStyle() -> resolvedId = R.style.Theme_Black_Profile
                    themeStyle.isInviteStyle() -> resolvedId = R.style.Theme_Black_Invite
                    else -> {
                    }
                }
            }

            themeName.equals(context.getString(R.string.theme_key_daylight), ignoreCase = true) -> {
                when {
                    themeStyle.isRegistrationStyle() -> resolvedId = R.style.Theme_GartaBex_Registration
                    themeStyle.isHomeStyle() -> resolvedId = R.style.Theme_GartaBex_Home
                    themeStyle.isBaseStyle() -> resolvedId = R.style.Theme_GartaBex
                    themeStyle.isActionBarStyle() -> resolvedId = R.style.Theme_GartaBex_ActionBar
                    themeStyle.isComposeActivityStyle() -> resolvedId = R.style.Theme_GartaBex_ActionBar_ComposeActivity
                    themeStyle.isTranslucentOverlayStyle() -> resolvedId = R.style.Theme_GartaBex_Actionbar_Translucent_Overlay
                    themeStyle.isFindGifActivityStyle() -> resolvedId = R.style.Theme_GartaBex_ActionBar_FindGifActivity
                    themeStyle.isProfileStyle() -> resolvedId = R.style.Theme_GartaBex_Profile
                    themeStyle.isInviteStyle() -> resolvedId = R.style.Theme_GartaBex_Invite
                    else -> {
                    }
                }
            }

            themeName.equals(context.getString(R.string.theme_key_textplus), ignoreCase = true) -> {
                when {
                    themeStyle.isRegistrationStyle() -> resolvedId = R.style.Theme_Classic_Registration
                    themeStyle.isHomeStyle() -> resolvedId = R.style.Theme_Classic_Home
                    themeStyle.isBaseStyle() -> resolvedId = R.style.Theme_Classic
                    themeStyle.isActionBarStyle() -> resolvedId = R.style.Theme_Classic_ActionBar
                    themeStyle.isComposeActivityStyle() -> resolvedId = R.style.Theme_Classic_ActionBar_ComposeActivity
                    themeStyle.isTranslucentOverlayStyle() -> resolvedId = R.style.Theme_Classic_Actionbar_Translucent_Overlay
                    themeStyle.isFindGifActivityStyle() -> resolvedId = R.style.Theme_Classic_ActionBar_FindGifActivity
                    themeStyle.isProfileStyle() -> resolvedId = R.style.Theme_Classic_Profile
                    themeStyle.isInviteStyle() -> resolvedId = R.style.Theme_Classic_Invite
                    else -> {
                    }
                }
            }

            themeName.equals(context.getString(R.string.theme_key_halloween), ignoreCase = true) -> {
                when {
                    themeStyle.isRegistrationStyle() -> resolvedId = R.style.Theme_Halloween_Registration
                    themeStyle.isHomeStyle() -> resolvedId = R.style.Theme_Halloween_Home
                    themeStyle.isBaseStyle() -> resolvedId = R.style.Theme_Halloween
                    themeStyle.isActionBarStyle() -> resolvedId = R.style.Theme_Halloween_ActionBar
                    themeStyle.isComposeActivityStyle() -> resolvedId = R.style.Theme_Halloween_ActionBar_ComposeActivity
                    themeStyle.isTranslucentOverlayStyle() -> resolvedId = R.style.Theme_Halloween_Actionbar_Translucent_Overlay
                    themeStyle.isFindGifActivityStyle() -> resolvedId = R.style.Theme_Halloween_ActionBar_FindGifActivity
                    themeStyle.isProfileStyle() -> resolvedId = R.style.Theme_Halloween_Profile
                    themeStyle.isInviteStyle() -> resolvedId = R.style.Theme_Halloween_Invite
                    else -> {
                    }
                }
            }

            // Registration maps to the Holiday registration style, which is also the id
            // isRegistrationStyle lists where the other predicates list a Winter style.
            themeName.equals(context.getString(R.string.theme_key_winter), ignoreCase = true) -> {
                when {
                    themeStyle.isRegistrationStyle() -> resolvedId = R.style.Theme_Holiday_Registration
                    themeStyle.isHomeStyle() -> resolvedId = R.style.Theme_Winter_Home
                    themeStyle.isBaseStyle() -> resolvedId = R.style.Theme_Winter
                    themeStyle.isActionBarStyle() -> resolvedId = R.style.Theme_Winter_ActionBar
                    themeStyle.isComposeActivityStyle() -> resolvedId = R.style.Theme_Winter_ActionBar_ComposeActivity
                    themeStyle.isTranslucentOverlayStyle() -> resolvedId = R.style.Theme_Winter_Actionbar_Translucent_Overlay
                    themeStyle.isFindGifActivityStyle() -> resolvedId = R.style.Theme_Winter_ActionBar_FindGifActivity
                    themeStyle.isProfileStyle() -> resolvedId = R.style.Theme_Winter_Profile
                    themeStyle.isInviteStyle() -> resolvedId = R.style.Theme_Winter_Invite
                    else -> {
                    }
                }
            }

            // None of the predicates lists a Valentine id, so a Valentine style passed back into
            // resolve keeps its value.
            themeName.equals(context.getString(R.string.theme_key_valentine), ignoreCase = true) -> {
                when {
                    themeStyle.isRegistrationStyle() -> resolvedId = R.style.Theme_Valentine_Registration
                    themeStyle.isHomeStyle() -> resolvedId = R.style.Theme_Valentine_Home
                    themeStyle.isBaseStyle() -> resolvedId = R.style.Theme_Valentine
                    themeStyle.isActionBarStyle() -> resolvedId = R.style.Theme_Valentine_ActionBar
                    themeStyle.isComposeActivityStyle() -> resolvedId = R.style.Theme_Valentine_ActionBar_ComposeActivity
                    themeStyle.isTranslucentOverlayStyle() -> resolvedId = R.style.Theme_Valentine_Actionbar_Translucent_Overlay
                    themeStyle.isFindGifActivityStyle() -> resolvedId = R.style.Theme_Valentine_ActionBar_FindGifActivity
                    themeStyle.isProfileStyle() -> resolvedId = R.style.Theme_Valentine_Profile
                    themeStyle.isInviteStyle() -> resolvedId = R.style.Theme_Valentine_Invite
                    else -> {
                    }
                }
            }

            // These branches are reached only when the theme name matches none of the six keys;
            // the style then maps straight to the TrueBlue family by its role.
            themeStyle.isRegistrationStyle() -> resolvedId = R.style.Theme_TrueBlue_Registration
            themeStyle.isHomeStyle() -> resolvedId = R.style.Theme_TrueBlue_Home
            themeStyle.isBaseStyle() -> resolvedId = R.style.Theme_TrueBlue
            themeStyle.isActionBarStyle() -> resolvedId = R.style.Theme_TrueBlue_ActionBar
            themeStyle.isComposeActivityStyle() -> resolvedId = R.style.Theme_TrueBlue_ActionBar_ComposeActivity
            themeStyle.isTranslucentOverlayStyle() -> resolvedId = R.style.Theme_TrueBlue_Actionbar_Translucent_Overlay
            themeStyle.isFindGifActivityStyle() -> resolvedId = R.style.Theme_TrueBlue_ActionBar_FindGifActivity
            themeStyle.isProfileStyle() -> resolvedId = R.style.Theme_TrueBlue_Profile
            themeStyle.isInviteStyle() -> resolvedId = R.style.Theme_TrueBlue_Invite
            else -> {
            }
        }

        return resolvedId
    }

    /**
     * Completes the task source stored by the kind-3 constructor with the sign-in result, which
     * may be null, then calls t_2.a with the stored Context. TaskCompletionSource.setResult throws
     * if the task has already completed, so each instance can deliver one result at most.
     */
    override fun onSuccess(result: Any?) {
        val authResult = result as AuthResult?
        @Suppress("UNCHECKED_CAST")
        (first as TaskCompletionSource<AuthResult?>).setResult(authResult)
        t_2.a(second as Context)
    }

    /**
     * Neither branch checks that kind matches the constructor used, so first and second must
     * already hold what the chosen branch casts them to.
     */
    override fun zza(): Any? {
        when (kind) {
            1 -> {
                // Applies an asset pack session update delivered in a bundle.
                val tracker = first as a1_2
                val bundle = second as Bundle
                // Bundle.getInt returns 0 for a missing key, so a bundle without a session id
                // returns false before the tracker is touched.
                val sessionId = bundle.getInt("session_id")
                if (sessionId == 0) {
                    return false
                }
                // A session id already in tracker.e is updated in place; an unseen id is rebuilt
                // from the bundle in the else branch below.
                if (tracker.e.containsKey(sessionId)) {
                    val session = tracker.d(sessionId)
                    // The status key is built by BundleKeys.packKey from session.c.a, so it reads
                    // the entry written under that name.
                    val newStatus = bundle.getInt(BundleKeys.packKey("status", session.c.a))
                    val pack = session.c
                    val oldStatus = pack.d
                    // When v0.c accepts the old and new status pair, the bundle's status is
                    // dropped and the message is logged. The stored status then chooses one of
                    // three r2_2 calls on tracker.b.zza(); a stored status other than 4, 5 or 6
                    // gets the log line alone.
                    if (v0.c(oldStatus, newStatus)) {
                        a1_2.g.a("Found stale update for session %s with status %d.", sessionId, oldStatus)
                        val stalePack = session.c
                        val packName = stalePack.a
                        when (stalePack.d) {
                            4 -> (tracker.b.zza() as r2_2).a(sessionId, packName)
                            5 -> (tracker.b.zza() as r2_2).zzi(sessionId)
                            6 -> (tracker.b.zza() as r2_2).c(Arrays.asList(packName))
                        }
                    } else {
                        // The new status is stored before v0.d is checked, so the record keeps it
                        // whichever branch follows.
                        pack.d = newStatus
                        if (v0.d(newStatus)) {
                            // When v0.d accepts the status, tracker.c is called with the session
                            // id and tracker.c.a with session.c.a, and the chunk flags are left
                            // alone.
                            tracker.c(sessionId)
                            tracker.c.a(session.c.a)
                        } else {
                            @Suppress("UNCHECKED_CAST")
                            for (slice in pack.f as List<y0_2>) {
                                val intents = bundle.getParcelableArrayList<Intent>(
                                    BundleKeys.sliceKey("chunk_intents", session.c.a, slice.a)
                                )
                                if (intents != null) {
                                    for (index in 0 until intents.size) {
                                        if (intents[index] != null && intents[index].data != null) {
                                            (slice.d[index] as u0_2).a = true
                                        }
                                    }
                                }
                            }
                        }
                    }
                } else {
                    // Rebuilds the unseen session entirely from the bundle, with every key formed
                    // from the name returned by a1_2.f. Missing long and int entries read as 0.
                    val packName = a1_2.f(bundle)
                    val version = bundle.getLong(BundleKeys.packKey("pack_version", packName))
                    val versionTag = bundle.getString(BundleKeys.packKey("pack_version_tag", packName), "")
                    val status = bundle.getInt(BundleKeys.packKey("status", packName))
                    val totalBytes = bundle.getLong(BundleKeys.packKey("total_bytes_to_download", packName))
                    val sliceIds = bundle.getStringArrayList(BundleKeys.packKey("slice_ids", packName))
                    val slices = ArrayList<y0_2>()
                    // A missing slice id list is treated as empty, which gives a pack with no
                    // slices.
                    for (sliceId in sliceIds ?: Collections.emptyList<String>()) {
                        val intents = bundle.getParcelableArrayList<Intent>(
                            BundleKeys.sliceKey("chunk_intents", packName, sliceId)
                        ) ?: Collections.emptyList<Intent>()
                        val chunks = ArrayList<u0_2>()
                        for (intent in intents) {
                            // Adds one chunk per intent slot, built with true for a non-null
                            // intent, so the chunk count equals the list size, nulls included.
                            chunks.add(u0_2(intent != null))
                        }
                        val hash = bundle.getString(BundleKeys.sliceKey("uncompressed_hash_sha256", packName, sliceId))
                        val size = bundle.getLong(BundleKeys.sliceKey("uncompressed_size", packName, sliceId))
                        val patchFormat = bundle.getInt(BundleKeys.sliceKey("patch_format", packName, sliceId), 0)
                        // At most one of the two format arguments is non-zero. A patch format of 2
                        // gives y0_2(sliceId, hash, size, chunks, 0, 2) without reading
                        // compression_format. A patch format of 0 reads compression_format, which
                        // defaults to 0, and passes 0 as the patch format.
                        val slice = if (patchFormat != 0) {
                            y0_2(sliceId, hash, size, chunks, 0, patchFormat)
                        } else {
                            val compressionFormat =
                                bundle.getInt(BundleKeys.sliceKey("compression_format", packName, sliceId), 0)
                            y0_2(sliceId, hash, size, chunks, compressionFormat, 0)
                        }
                        slices.add(slice)
                    }
                    val pack = w0_2(packName, version, status, totalBytes, slices, versionTag)
                    // The record takes app_version_code from the bundle, 0 when absent, and is
                    // stored under the session id, so the next bundle for that id takes the update
                    // path above.
                    val session = x0_2(sessionId, bundle.getInt("app_version_code"), pack)
                    tracker.e.put(sessionId, session)
                }
                // True for any non-zero session id, whether the record was added or updated, and
                // also when the bundle's status was dropped.
                return true
            }

            else -> {
                // Creates the extractor and makes sure the extraction services are enabled.
                val result = (first as j0_2).zza()
                // first supplies the value that becomes the extractor, and second supplies the
                // Context. The cast to j2_2 happens before either b0_2 call, so a wrong type fails
                // before any component is touched.
                val context = (second as o2_2).a()
                val extractor = result as j2_2
                // b0_2.a runs with the package manager for each of the two service component names
                // under the app's own package, in this order. Only then is the extractor passed to
                // q2_2.r0 and returned.
                b0_2.a(
                    context.packageManager,
                    ComponentName(
                        context.packageName,
                        "com.google.android.play.core.assetpacks.AssetPackExtractionService"
                    )
                )
                b0_2.a(
                    context.packageManager,
                    ComponentName(
                        context.packageName,
                        "com.google.android.play.core.assetpacks.ExtractionForegroundService"
                    )
                )
                q2_2.r0(extractor)
                return extractor
            }
        }
    }

    /**
     * Each predicate is a member extension on Int, so it can be called only inside this class or
     * with an instance as receiver. Each one is true exactly for the six ids it lists. This one
     * lists the Holiday registration style where the other predicates list a Winter style.
     */
    fun Int.isRegistrationStyle(): Boolean {
        return this == R.style.Theme_Black_Registration ||
                this == R.style.Theme_GartaBex_Registration ||
                this == R.style.Theme_Classic_Registration ||
                this == R.style.Theme_Halloween_Registration ||
                this == R.style.Theme_Holiday_Registration ||
                this == R.style.Theme_TrueBlue_Registration
    }

    /**
     * Lists six base styles with no Valentine entry. resolve checks it third, after the
     * registration and home predicates.
     */
    fun Int.isBaseStyle(): Boolean {
        return this == R.style.Theme_Black ||
                this == R.style.Theme_GartaBex ||
                this == R.style.Theme_Classic ||
                this == R.style.Theme_Halloween ||
                this == R.style.Theme_Winter ||
                this == R.style.Theme_TrueBlue
    }

    /**
     * Lists the six action bar styles. resolve checks it after the base predicate and before the
     * compose activity predicate.
     */
    fun Int.isActionBarStyle(): Boolean {
        return this == R.style.Theme_Black_ActionBar ||
                this == R.style.Theme_GartaBex_ActionBar ||
                this == R.style.Theme_Classic_ActionBar ||
                this == R.style.Theme_Halloween_ActionBar ||
                this == R.style.Theme_Winter_ActionBar ||
                this == R.style.Theme_TrueBlue_ActionBar
    }

    /**
     * Lists the six compose activity styles, one per family in the same family order as the
     * predicates above.
     */
    fun Int.isComposeActivityStyle(): Boolean {
        return this == R.style.Theme_Black_ActionBar_ComposeActivity ||
                this == R.style.Theme_GartaBex_ActionBar_ComposeActivity ||
                this == R.style.Theme_Classic_ActionBar_ComposeActivity ||
                this == R.style.Theme_Halloween_ActionBar_ComposeActivity ||
                this == R.style.Theme_Winter_ActionBar_ComposeActivity ||
                this == R.style.Theme_TrueBlue_ActionBar_ComposeActivity
    }

    /**
     * Lists the six translucent overlay styles, all spelled with Actionbar rather than ActionBar,
     * matching the ids resolve assigns.
     */
    fun Int.isTranslucentOverlayStyle(): Boolean {
        return this == R.style.Theme_Black_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_GartaBex_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_Classic_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_Halloween_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_Winter_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_TrueBlue_Actionbar_Translucent_Overlay
    }

    /**
     * Lists the six find gif activity styles; resolve maps any of them to the find gif activity
     * style of the selected family.
     */
    fun Int.isFindGifActivityStyle(): Boolean {
        return this == R.style.Theme_Black_ActionBar_FindGifActivity ||
                this == R.style.Theme_GartaBex_ActionBar_FindGifActivity ||
                this == R.style.Theme_Classic_ActionBar_FindGifActivity ||
                this == R.style.Theme_Halloween_ActionBar_FindGifActivity ||
                this == R.style.Theme_Winter_ActionBar_FindGifActivity ||
                this == R.style.Theme_TrueBlue_ActionBar_FindGifActivity
    }

    /**
     * Lists the six home styles, including the Winter one that resolve assigns under the winter
     * key.
     */
    fun Int.isHomeStyle(): Boolean {
        return this == R.style.Theme_Black_Home ||
                this == R.style.Theme_GartaBex_Home ||
                this == R.style.Theme_Classic_Home ||
                this == R.style.Theme_Halloween_Home ||
                this == R.style.Theme_Winter_Home ||
                this == R.style.Theme_TrueBlue_Home
    }

    /**
     * Lists the six profile styles; a profile id from any listed family is moved to the selected
     * family's profile style.
     */
    fun Int.isProfileStyle(): Boolean {
        return this == R.style.Theme_Black_Profile ||
                this == R.style.Theme_GartaBex_Profile ||
                this == R.style.Theme_Classic_Profile ||
                this == R.style.Theme_Halloween_Profile ||
                this == R.style.Theme_Winter_Profile ||
                this == R.style.Theme_TrueBlue_Profile
    }

    /**
     * Lists the same six families in a different order. The order has no effect, since a match on
     * any one listed id returns true.
     */
    fun Int.isInviteStyle(): Boolean {
        return this == R.style.Theme_Black_Invite ||
                this == R.style.Theme_GartaBex_Invite ||
                this == R.style.Theme_Halloween_Invite ||
                this == R.style.Theme_Classic_Invite ||
                this == R.style.Theme_Winter_Invite ||
                this == R.style.Theme_TrueBlue_Invite
    }
}
