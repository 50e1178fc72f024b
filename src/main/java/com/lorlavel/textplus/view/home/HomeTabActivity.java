package com.lorlavel.textplus.view.home;

import com.lorlavel.tplib.model.TextPlusAPI;
import com.lorlavel.tplib.view.home.BaseHomeActivity;

/**
 * The old app's tabbed home. Its badges count the unread chat and community posts the pushes
 * brought.
 */
public class HomeTabActivity extends BaseHomeActivity {

    public int convoBadge;
    public int communityBadge;

    public void initTabBadges() {
        convoBadge = unread(app.getTextPlusAPI().getCachedConversations());
        communityBadge = unread(app.getTextPlusAPI().getCachedCommunities());
    }

    private static int unread(java.util.List<TextPlusAPI.CachedConvo> convos) {
        int count = 0;
        for (TextPlusAPI.CachedConvo convo : convos) {
            count += convo.unread;
        }
        return count;
    }
}
