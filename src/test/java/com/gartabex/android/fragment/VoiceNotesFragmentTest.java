package com.gartabex.android.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.util.concurrent.CopyOnWriteArrayList;

import app.conversations.ChatSession;
import app.messaging.XmppMessageWrapper;
import com.gartabex.android.AppHost;
import com.gartabex.android.activity.HomeActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class VoiceNotesFragmentTest {

    @BeforeClass
    public static void startServers() throws Exception {
        ChatSession.start("ann", "bob");
    }

    @AfterClass
    public static void stopServers() {
        ChatSession.stop();
    }

    private static void touch(View view, int action, float x) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, 10, 0));
    }

    /**
     * In the conversation bob started with ann, opened from her inbox: the attachment tray's voice
     * item (the microphone allowed) opens the voice notes; sliding away while holding cancels:
     * nothing is sent, the voice notes stay.
     */
    @Test
    public void slidingAwayCancelsTheNote() {
        HomeActivity home = ChatSession.signIn("ann");
        XmppMessageWrapper bob = ChatSession.peer("bob@app.example", new CopyOnWriteArrayList<>());
        ConversationFragment screen = ChatSession.openFromInbox(home, bob, "bob@app.example", "ann@app.example", "say it out loud");
        Activity activity = screen.requireActivity();

        AppHost.tap(screen.attachmentButton);
        String voice = screen.getString(R.string.voice_message);
        ChatSession.await(() -> AppHost.texts(activity).contains(voice));
        tapMenuItem(screen.getChildFragmentManager().findFragmentByTag(MultiMediaMenuFragment.TAG), voice);
        // the user allows the microphone when the app asks
        ChatSession.await(() -> AppHost.follow(activity, 100) == activity && voiceNotes(screen) != null && voiceNotes(screen).getView() != null);
        View flipper = voiceNotes(screen).getView().findViewById(R.id.voice_notes_viewFlipper);

        touch(flipper, MotionEvent.ACTION_DOWN, 400);
        touch(flipper, MotionEvent.ACTION_MOVE, 200);
        touch(flipper, MotionEvent.ACTION_UP, 200);
        AppHost.idleMoment();

        assertTrue(voiceNotes(screen).isAdded());
        assertEquals(1, ChatSession.controller().findConversationById(screen.conversation.getId()).getMessages().size());
    }

    private static Fragment voiceNotes(ConversationFragment screen) {
        return screen.getChildFragmentManager().findFragmentByTag(VoiceNotesFragment.TAG);
    }

    /** Turns the tray's pages until one shows the item that reads label, and taps it. */
    private static void tapMenuItem(Fragment menu, String label) {
        ViewPager pages = menu.getView().findViewById(R.id.multimedia_menu_viewPager);
        for (int page = 0; page < pages.getAdapter().getCount(); page++) {
            pages.setCurrentItem(page, false);
            AppHost.idleMoment();
            for (int i = 0; i < pages.getChildCount(); i++) {
                // the page shown
                GridView grid = pages.getChildAt(i).getLeft() == pages.getScrollX() ? pages.getChildAt(i).findViewById(R.id.multimedia_message_gridView) : null;
                for (int item = 0; grid != null && item < grid.getChildCount(); item++) {
                    TextView name = grid.getChildAt(item).findViewById(R.id.multimedia_item_textView);
                    if (label.equals(name.getText().toString())) {
                        AppHost.tap(grid.getChildAt(item));
                        return;
                    }
                }
            }
        }
        throw new AssertionError("no " + label + " in the attachment tray");
    }
}
