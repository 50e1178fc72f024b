package com.gartabex.android.services;

import static backend.TestBackend.hub;
import static org.junit.Assert.assertEquals;

import android.content.Intent;

import app.contacts.ContactManager;
import app.conversations.ConversationController;

import backend.BackendServer;
import backend.TestBackend;

import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.google.firebase.appindexing.FirebaseAppIndex;
import com.google.firebase.appindexing.Indexable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/** The index service puts the signed-in user's cached text messages into the app index. */
@RunWith(RobolectricTestRunner.class)
public class GartabexIndexServiceTest {

    private static BackendServer server;

    @BeforeClass
    public static void startBackend() throws IOException {
        server = TestBackend.start();
    }

    @AfterClass
    public static void stopBackend() {
        server.stop();
    }

    @Test
    public void aCachedMessageIsIndexedUnderItsConversationLink() {
        TestBackend.accounts(server).addAccount("ivan", "secret7");
        TestBackend.signIn("ivan", "secret7");
        ConversationController conversations = (ConversationController) hub().getConversationController();
        ContactMethod friend = ((ContactManager) hub().getContactService())
                .getOrCreateContactMethod(null, "+12025550177", ContactMethod.ContactMethodType.PSTN_MOBILE, null, null);
        Conversation conversation = conversations.getOrCreateConversation(friend);
        Message message = ConversationController.createIncomingMessage(conversations, "m-1", conversation.getId(),
                "+12025550177@phone.messages.example", "See you at noon");
        ((ConversationDatabase) hub().getDatabase()).saveMessagesAndConversations(Collections.singletonList(message),
                Collections.singletonList(conversation), hub().getUserService().getLoggedInUser());

        Robolectric.buildIntentService(GartabexIndexService.class).get().onHandleIntent(new Intent());

        List<Indexable> indexed = FirebaseAppIndex.getInstance().getIndexed();
        assertEquals(1, indexed.size());
        assertEquals("See you at noon", indexed.get(0).getName());
        assertEquals("gartabex-link://conversation/" + conversation.getId() + "/m-1", indexed.get(0).getUrl());
    }
}
