package com.google.android.apps.chrometophone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

/** The share screen sends the link found in shared text and closes without showing anything. */
@RunWith(RobolectricTestRunner.class)
public class ShareLinkActivityTest {

    @Test
    public void aSharedTextSendsItsLinkAndTheScreenCloses() {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareLinkActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "Look at this https://news.example/story?id=4");

        ShareLinkActivity screen = Robolectric.buildActivity(ShareLinkActivity.class, share).setup().get();

        assertEquals("https://news.example/story?id=4", ShareLink.getInstance(screen).sentLinks.get(0));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aLinkFollowedByWordsSendsTheLinkAlone() {
        Intent share = new Intent(RuntimeEnvironment.getApplication(), ShareLinkActivity.class)
                .setAction(Intent.ACTION_SEND).setType("text/plain")
                .putExtra(Intent.EXTRA_TEXT, "https://news.example/story?id=4 shared via News");

        List<String> sent = ShareLink.getInstance(RuntimeEnvironment.getApplication()).sentLinks;
        int before = sent.size();

        Robolectric.buildActivity(ShareLinkActivity.class, share).setup();

        assertEquals("https://news.example/story?id=4", sent.remove(before));
    }
}
