package app.theme

import android.content.Context
import app.services.AppServices
import com.lorlavel.textplus.R

/**
 * Resolves a theme style id to the matching style of the theme the user selected.
 */
class ThemeStyleResolver {
    @JvmField
    val kind: Int

    @JvmField
    val first: Any?

    @JvmField
    val second: Any?

    constructor(gartaBexAPI: AppServices, context: Context) {
        // Instances built here are meant for resolve, which casts first to AppServices and second
        // to Context.
        kind = 4
        first = gartaBexAPI
        second = context
    }

    fun resolve(
        themeStyle: Int,
    ): Int {
        val gartaBexAPI = first as AppServices
        val context = second as Context
        val themeName = gartaBexAPI.crashReporter.themeName
        var resolvedId = themeStyle

        // The theme keys are tested in order and the first case-insensitive match wins. If the
        // selected key matches none of them, the final group maps to the TrueBlue styles. Any id
        // that none of the predicates list is returned unchanged. For example, Theme_Black_Home
        // with the winter key selected becomes Theme_Winter_Home.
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

            themeName.equals(context.getString(R.string.theme_key_winter), ignoreCase = true) -> {
                when {
                    // Under the winter key, a registration style resolves to
                    // Theme_Holiday_Registration, which is the id isRegistrationStyle lists for
                    // that slot.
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

            // These branches are reached only when no theme key above matched, so every listed
            // style falls back to its TrueBlue counterpart.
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
     * Each predicate lists exactly one id per theme, six in all. Valentine ids appear in none of
     * them, so a Valentine id passed to resolve is returned unchanged. A style id should appear in
     * at most one predicate, because resolve takes the first predicate that matches.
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
     * Adding a theme means adding its id to every predicate and adding a branch to resolve.
     * Otherwise its styles are neither recognised as input nor produced as output.
     */
    fun Int.isBaseStyle(): Boolean {
        return this == R.style.Theme_Black ||
                this == R.style.Theme_GartaBex ||
                this == R.style.Theme_Classic ||
                this == R.style.Theme_Halloween ||
                this == R.style.Theme_Winter ||
                this == R.style.Theme_TrueBlue
    }

    fun Int.isActionBarStyle(): Boolean {
        return this == R.style.Theme_Black_ActionBar ||
                this == R.style.Theme_GartaBex_ActionBar ||
                this == R.style.Theme_Classic_ActionBar ||
                this == R.style.Theme_Halloween_ActionBar ||
                this == R.style.Theme_Winter_ActionBar ||
                this == R.style.Theme_TrueBlue_ActionBar
    }

    fun Int.isComposeActivityStyle(): Boolean {
        return this == R.style.Theme_Black_ActionBar_ComposeActivity ||
                this == R.style.Theme_GartaBex_ActionBar_ComposeActivity ||
                this == R.style.Theme_Classic_ActionBar_ComposeActivity ||
                this == R.style.Theme_Halloween_ActionBar_ComposeActivity ||
                this == R.style.Theme_Winter_ActionBar_ComposeActivity ||
                this == R.style.Theme_TrueBlue_ActionBar_ComposeActivity
    }

    fun Int.isTranslucentOverlayStyle(): Boolean {
        return this == R.style.Theme_Black_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_GartaBex_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_Classic_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_Halloween_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_Winter_Actionbar_Translucent_Overlay ||
                this == R.style.Theme_TrueBlue_Actionbar_Translucent_Overlay
    }

    fun Int.isFindGifActivityStyle(): Boolean {
        return this == R.style.Theme_Black_ActionBar_FindGifActivity ||
                this == R.style.Theme_GartaBex_ActionBar_FindGifActivity ||
                this == R.style.Theme_Classic_ActionBar_FindGifActivity ||
                this == R.style.Theme_Halloween_ActionBar_FindGifActivity ||
                this == R.style.Theme_Winter_ActionBar_FindGifActivity ||
                this == R.style.Theme_TrueBlue_ActionBar_FindGifActivity
    }

    fun Int.isHomeStyle(): Boolean {
        return this == R.style.Theme_Black_Home ||
                this == R.style.Theme_GartaBex_Home ||
                this == R.style.Theme_Classic_Home ||
                this == R.style.Theme_Halloween_Home ||
                this == R.style.Theme_Winter_Home ||
                this == R.style.Theme_TrueBlue_Home
    }

    fun Int.isProfileStyle(): Boolean {
        return this == R.style.Theme_Black_Profile ||
                this == R.style.Theme_GartaBex_Profile ||
                this == R.style.Theme_Classic_Profile ||
                this == R.style.Theme_Halloween_Profile ||
                this == R.style.Theme_Winter_Profile ||
                this == R.style.Theme_TrueBlue_Profile
    }

    fun Int.isInviteStyle(): Boolean {
        return this == R.style.Theme_Black_Invite ||
                this == R.style.Theme_GartaBex_Invite ||
                this == R.style.Theme_Halloween_Invite ||
                this == R.style.Theme_Classic_Invite ||
                this == R.style.Theme_Winter_Invite ||
                this == R.style.Theme_TrueBlue_Invite
    }
}
