package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.gartabex.android.AppHost;
import com.lorlavel.textplus.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The top-up streak screen counts up from the earlier streak, then shows its line; close leaves it. */
@RunWith(RobolectricTestRunner.class)
public class StreakFragmentTest {

    @Test
    public void theStreakCountsUpAndCloseLeaves() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        StreakFragment fragment = new StreakFragment();
        Bundle args = new Bundle();
        args.putInt("BUNDLE_STREAK_KEY", 3);
        fragment.setArguments(args);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment, "streak").commitNow();
        View view = fragment.getView();

        assertEquals("3", ((TextView) view.findViewById(R.id.old_streak_count_textView)).getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView count = view.findViewById(R.id.new_streak_count_textView);
        assertEquals("4", count.getText().toString());
        assertEquals(View.VISIBLE, view.findViewById(R.id.body_streak_textView).getVisibility());

        AppHost.tap(view.findViewById(R.id.close_button));
        assertTrue(activity.isFinishing());
    }
}
