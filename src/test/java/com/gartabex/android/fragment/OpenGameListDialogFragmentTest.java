package com.gartabex.android.fragment;

import static backend.TestBackend.await;
import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.contacts.ContactManager;
import app.conversations.ConversationController;
import app.messaging.XmppMessageWrapper;

import backend.BackendServer;
import backend.TestBackend;
import backend.messaging.MessagingEndpoints;

import com.gartabex.android.AppHost;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.messaging.GameService;
import com.lorlavel.textplus.R;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import telnolor.jaxmpp.core.client.BareJID;
import telnolor.jaxmpp.core.client.JID;
import telnolor.jaxmpp.core.client.xmpp.modules.game.GameModule;
import telnolor.jaxmpp.core.client.xmpp.stanzas.GameMessage;
import telnolor.jaxmpp.core.client.xmpp.stanzas.StanzaType;
import telnolor.jaxmpp.j2se.ConnectionConfiguration;
import telnolor.jaxmpp.j2se.Jaxmpp;

/**
 * The photo game's open-games list: an invite that reached the user over the messaging
 * replacement is listed for its conversation, and Play hands the game to the conversation.
 */
@RunWith(RobolectricTestRunner.class)
public class OpenGameListDialogFragmentTest {

    /** The conversation screen's side: it gets the chosen game as an activity result. */
    public static class ConversationSide extends Fragment {
        Intent chosen;

        @Override
        public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
            chosen = data;
        }
    }

    private static BackendServer server;
    private static int messagingPort;

    @BeforeClass
    public static void startServers() throws Exception {
        server = TestBackend.start();
        messagingPort = server.module(MessagingEndpoints.class).messagingServer().getPort();
    }

    @AfterClass
    public static void stopServers() {
        TestBackend.stop(server);
    }

    @Test
    public void aReceivedInviteIsListedAndPlayHandsItToTheConversation() throws Exception {
        TestBackend.accounts(server).addAccount("gail", "secret6");
        TestBackend.signIn("gail", "secret6");
        ConversationController controller = (ConversationController) hub().getConversationController();
        controller.foreground = true;
        controller.sendQueuedMessages(hub().getUserService().getUser().getCurrentPersona());
        await(((XmppMessageWrapper) controller.messageWrapper)::isConnected);
        GameService games = hub().getGameService();

        Jaxmpp bob = new Jaxmpp();
        bob.getConnectionConfiguration().setServer("127.0.0.1");
        bob.getConnectionConfiguration().setPort(messagingPort);
        bob.getConnectionConfiguration().setConnectionType(ConnectionConfiguration.ConnectionType.socket);
        bob.getProperties().setUserProperty("userBareJid", BareJID.bareJIDInstance("bob@app.example"));
        bob.getProperties().setUserProperty("password", "token-bob");
        bob.getModulesManager().register(new GameModule());
        bob.login(true);
        ContactMethod player = ((ContactManager) hub().getContactService())
                .getOrCreateContactMethod(null, "bob@app.example", ContactMethod.ContactMethodType.JID, null, null);
        Conversation conversation = controller.getOrCreateConversation(player);
        try {
            GameMessage invite = GameMessage.create();
            invite.setTo(JID.jidInstance("gail@app.example"));
            invite.setType(StanzaType.chat);
            invite.setGameData(GameMessage.Action.INVITE, "RISKYPIC", "s-77", server.baseUrl() + "md/media/m1", "k-77");
            invite.getChildrenNS(GameMessage.XML_NAME, GameMessage.XMLNS).setAttribute(GameMessage.ASSET_TYPE, "Game");
            invite.getChildrenNS(GameMessage.XML_NAME, GameMessage.XMLNS).setAttribute(GameMessage.MIME_TYPE, "image/jpeg");
            bob.getModule(GameModule.class).sendGameMessage(invite);
            await(() -> games.getOpenGames("RISKYPIC", conversation.getId()).size() == 1);
        } finally {
            bob.disconnect(true, true);
        }

        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ConversationSide side = new ConversationSide();
        activity.getSupportFragmentManager().beginTransaction().add(side, "conversation").commitNow();
        OpenGameListDialogFragment.newInstance(conversation.getId(), "conversation")
                .showNow(activity.getSupportFragmentManager(), "open_games");
        OpenGameListDialogFragment dialog = (OpenGameListDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("open_games");
        RecyclerView list = dialog.getView().findViewById(R.id.open_games_list);
        await(() -> list.getChildCount() > 0);
        View row = list.getChildAt(0);
        assertEquals(View.VISIBLE, row.findViewById(R.id.open_game_play_button).getVisibility());
        assertTrue(((TextView) dialog.getView().findViewById(R.id.open_games_description)).getText().toString().endsWith("1"));

        AppHost.tap(row.findViewById(R.id.open_game_play_button));

        assertEquals("s-77", side.chosen.getStringExtra(OpenGameListDialogFragment.RESULT_SESSION_ID));
    }
}
