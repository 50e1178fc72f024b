/*
 * Builds a themed Context for views that honour a materialThemeOverlay attribute. The overlay is
 * read from the attributes or default style; when one is found and the source context is not
 * already themed with it, the source is wrapped in a ContextThemeWrapper. An explicit theme from
 * the same attributes is then reapplied on top of the overlay.
 */
package app.ui.theme;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;

import androidx.annotation.AttrRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.annotation.StyleRes;
import androidx.appcompat.view.ContextThemeWrapper;

import com.lorlavel.textplus.R;

public final class MaterialThemeWrapper {

    /**
     * Index 0 is the platform theme attribute and index 1 the app theme attribute;
     * createThemeWrapper prefers index 0 and falls back to index 1.
     */
    public static final int[] themeAttrs = {
        android.R.attr.theme,
        R.attr.theme,
    };

    public static final int[] overlayAttrs = {
        com.lorlavel.textplus.R.attr.materialThemeOverlay,
    };

    @NonNull
    public static Context createThemeWrapper(
        @NonNull Context source,
        final @Nullable AttributeSet attrs,
        final @AttrRes int defStyleAttr,
        final @StyleRes int defStyleRes
    ) {
        // Reading with defStyleAttr and defStyleRes lets the overlay come from a style as well as
        // from inline XML.
        final TypedArray overlayAttributes = source.obtainStyledAttributes(attrs, overlayAttrs, defStyleAttr, defStyleRes);
        final var overlay = overlayAttributes.getResourceId(0, 0);
        overlayAttributes.recycle();
        // Skips wrapping when the source already carries this overlay, so repeated inflation does
        // not stack the same wrapper again and again.
        final var hasOverlay = (
            (source instanceof ContextThemeWrapper) && ((ContextThemeWrapper) source).getThemeResId() == overlay
        );

        // With no overlay (resource id 0) the source context is returned untouched.
        if (overlay != 0 && !hasOverlay) {
            final var wrapper = new ContextThemeWrapper(source, overlay);

            // The theme attributes are read from the original context, not from the wrapper.
            final TypedArray themeAttributes = source.obtainStyledAttributes(attrs, themeAttrs);
            var themeId = themeAttributes.getResourceId(0, 0);
            final var fallback = themeAttributes.getResourceId(1, 0);
            themeAttributes.recycle();

            // Example: android:theme unset (0) and app theme set to some style, so that style is
            // used.
            if (themeId == 0) {
                themeId = fallback;
            }

            if (themeId != 0) {
                // Passing true forces the explicit theme's values to override what the overlay
                // set.
                wrapper.getTheme().applyStyle(themeId, true);
            }

            return wrapper;
        }

        return source;
    }
}
