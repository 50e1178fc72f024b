/*
 * Takes all its input from the shared ClientSessionManager and ignores the intent's contents. The
 * user service decides whether to run, the database supplies conversations and then each
 * conversation's messages, and the contact manager is passed to both loads. Work runs on the
 * IntentService worker thread, one conversation at a time, and returns nothing to the caller.
 */
package com.gartabex.android.services;

import android.app.Application;
import android.app.IntentService;
import android.content.Intent;
import android.text.TextUtils;

import com.gartabex.android.BaseGartabexApplication;
import com.gartabex.android.GartaBexApplication;
import com.gartabex.android.database.ConversationDatabase;
import com.gartabex.data.Conversation;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.util.LogHelper;

import app.account.UserServiceImpl;
import app.ads4.ContactMethodUtil;
import app.core.ClientSessionManager;

import java.util.ArrayList;
import java.util.Objects;

/**
 * Hands every cached message of the current persona's conversations to
 * ContactMethodUtil.indexMessage. It runs only under GartaBexApplication with at least one
 * persona.
 */
public class GartabexIndexService extends IntentService {

    public GartabexIndexService() {
        super("GartabexIndexService");
    }

    @Override
    public final void onHandleIntent(Intent intent) {
        Application application = getApplication();
        // Declared as the base type but set only for GartaBexApplication; for any other
        // application it stays null and the method does nothing.
        BaseGartabexApplication gartaBexApp = null;

        if (application instanceof GartaBexApplication) {
            gartaBexApp = (GartaBexApplication) application;
        }

        if (gartaBexApp != null) {
            ClientSessionManager appComponents = gartaBexApp
                    .appComponents;
            UserServiceImpl userService = appComponents.userService;

            // A logged-out user returns here, before currentUser is read.
            if (userService.isLoggedIn()) {
                LogHelper.logDebug();
            } else {
                LogHelper.logDebug();
                return;
            }
            User user = userService
                    .currentUser;
            Persona currentPersona = user
                    .getCurrentPersona();
            // A null result from loadConversations skips the whole loop.
            ArrayList<Conversation> allConvs = ((ConversationDatabase)appComponents
                    .database).loadConversations(
                            currentPersona,
                            appComponents.contactManager);
            if (allConvs != null) {
                for (Conversation conv : allConvs) {
                    String convId = null;
                    // If getId throws, the error is logged, convId stays null, and the empty check
                    // below skips that conversation instead of aborting the run.
                    try {
                        convId = conv.getId();
                    } catch (RuntimeException e) {
                        LogHelper.logError();
                    }
                    if (TextUtils.isEmpty(convId)) {
                        continue;
                    }
                    ArrayList<Message> allMessages = ((ConversationDatabase)appComponents
                            .database).loadMessages(
                                    convId,
                                    user,
                                    appComponents.contactManager, false);
                    // Conversations with no messages, whether the result is null or empty, are
                    // skipped without indexing.
                    if (allMessages == null || allMessages.size() <= 0) {
                        continue;
                    }

                    for (Message msg : allMessages) {

                        // Null entries in the message list are skipped; all other messages are
                        // indexed together with their conversation and the user.
                        if (msg != null) {
                            Objects.toString(msg.getContent());
                            LogHelper.logDebug();
                            ContactMethodUtil.indexMessage(
                                    msg, conv, user);
                        }
                    }
                }
            }
        }
    }
}
