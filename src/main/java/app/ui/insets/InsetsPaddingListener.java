/*
 * Pads a view by the system window insets on the bottom and the horizontal sides. Left and right
 * insets are mapped onto start and end padding by layout direction, and the adjusted padding is
 * then applied to the view.
 */
package app.ui.insets;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowInsetsCompat;

import com.google.android.material.internal.ViewUtils;

public final class InsetsPaddingListener implements ViewUtils.OnApplyWindowInsetsListener {

    @Override
    public final @NonNull WindowInsetsCompat onApplyWindowInsets(
        View view,
        final @NonNull WindowInsetsCompat insets,
        final @NonNull ViewUtils.RelativePadding padding
    ) {
        // Only the bottom inset is added here; the top inset is left out entirely.
        padding.bottom += insets.getSystemWindowInsetBottom();

        // In right-to-left layouts the start edge is on the right, so the right inset must feed
        // start padding.
        final var rtl = (ViewCompat.getLayoutDirection(view) == ViewCompat.LAYOUT_DIRECTION_RTL);

        final var left = insets.getSystemWindowInsetLeft();
        final var right = insets.getSystemWindowInsetRight();

        // Example: LTR, left inset 24 and start padding 16 give start 40; in RTL the right inset
        // is added instead.
        padding.start += (rtl ? right : left);

        padding.end += (rtl ? left : right);

        padding.applyToView(view);

        // The insets are returned unchanged, so later listeners and child views still receive
        // them.
        return insets;
    }
}
