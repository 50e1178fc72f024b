package com.gartabex.android.interfaces;

import com.gartabex.data.GameMessage;

/**
 * The conversation screen's side of the photo game's chat rows and popups: it answers an invite,
 * shows a game's pictures and plays a game again.
 */
public interface ConversationInterface {

    void onAcceptGameInvite(GameMessage message);

    void onViewGame(GameMessage message, boolean isReplay);

    void onReplayGame(GameMessage message);
}
