/*
 * Tracks the state of game sessions for the logged-in user by combining server responses, game
 * messages from conversations and a local database cache. Invite, accept, update, status and
 * replay calls go to NetworkService, and their results are folded into the in-memory gameSessions
 * map through updateGameState. updateGameState also decides which sessions count as open games and
 * may write the session to the database. Message and conversation callbacks feed incoming
 * GameMessages into the same path on the executor, and opening a conversation fetches server
 * status unless that conversation is marked up to date. The database cache is loaded lazily, at
 * most once per instance, before sessions are read or written, and most results reach
 * GameListeners on the UI thread through UIHandler.
 */
package com.gartabex.messaging.impl;

import com.google.gson.Gson;
import com.gartabex.analytics.NPAnalyticsWrapper;
import com.gartabex.contacts.ContactsService;
import com.gartabex.data.ContactMethod;
import com.gartabex.data.Conversation;
import com.gartabex.data.GameMessage;
import com.gartabex.data.GameSession;
import com.gartabex.data.Message;
import com.gartabex.data.Persona;
import com.gartabex.data.User;
import com.gartabex.database.DatabaseWrapper;
import com.gartabex.exceptions.GartabexAuthorizationException;
import com.gartabex.messaging.GameListener;
import com.gartabex.messaging.GameService;
import com.gartabex.messaging.MessageListener;
import com.gartabex.network.NetworkService;
import com.gartabex.network.UrlHelper;
import com.gartabex.network.responses.AcceptGameResponse;
import com.gartabex.network.responses.FindGameBySessionResponse;
import com.gartabex.network.responses.GetGamesStatusResponse;
import com.gartabex.network.responses.InviteGameResponse;
import com.gartabex.network.responses.Response;
import com.gartabex.network.responses.UpdateGameResponse;
import com.gartabex.npi.GartaBexAPI;
import com.gartabex.npi.UIHandler;
import com.gartabex.storage.StorageWrapper;
import com.gartabex.user.AuthenticationListener;
import com.gartabex.user.UserService;
import com.gartabex.util.JidUtil;
import com.gartabex.util.Logger;
import com.gartabex.util.Util;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;

/**
 * Acts as its own authentication, app-state and message listener, but of those callbacks only the
 * conversation-list, message, deletion and conversation-opened ones do work; the rest are empty.
 */
public class GameServiceImpl implements GameService, AuthenticationListener, GartaBexAPI.StateChangeListener, MessageListener
{
    private static final String TAG = "GameServiceImpl";

    // This is a comma separated list of conversation IDs that are up to date
    // We use this to keep current on games, sort of naively
    // Currently it keeps up to the latest 10 conversations
    private static final String KEY_SESSIONS_FOR_CONVERSATION_UP_TO_DATE = "KEY_SESSIONS_FOR_CONVERSATION_UP_TO_DATE";
    /**
     * The constructor prefixes this with a backslash before passing it to String.split, so the
     * regex matches a literal comma.
     */
    private static final char KEY_SESSIONS_FOR_CONVERSATION_UP_TO_DATE_DELIM = ',';

    /**
     * storageWrapper and databaseWrapper are null-checked in several places, so the service still
     * runs without persistence, apart from the message lookup inside updateGameState.
     */
    private UserService userService;
    private ContactsService contactsService;
    private StorageWrapper storageWrapper;
    private ExecutorService executorService;
    private NetworkService networkService;
    private final NPAnalyticsWrapper npAnalyticsWrapper;
    private final DatabaseWrapper databaseWrapper;
    private UrlHelper urlHelper;
    private final UIHandler uiHandler;

    private final List<GameListener> gameListeners;

    /**
     * Keyed by session ID; each value is the live GameSession that updateGameState mutates in
     * place, so changes show up for every later reader of the map.
     */
    private final Map<String, GameSession> gameSessions;
    /**
     * Volatile because it is read outside any lock, both as a fast exit in the lazy loaders and in
     * onConversationsListUpdated.
     */
    private volatile boolean gameSessionsLoadedFromCache;
    /**
     * Maps session ID to the GameMessage that carries the media data needed to continue the game;
     * only updateGameState adds entries, and conversation deletion removes them.
     */
    private final Map<String, GameMessage> openGames;

    // TODO: Clean up this data structure if large
    private final List<String> upToDateConversations;
    /**
     * Not persisted; it holds the conversations marked up to date in this instance and not
     * marked stale since.
     */
    private final Set<String> upToDateConversationsThisInstance;

    /**
     * Every collection is wrapped as synchronized, but iterating over them still needs an explicit
     * lock on the wrapper, which getOpenGames, setConversationUpToDate and
     * onConversationsDeletedResult take.
     */
    public GameServiceImpl(ExecutorService executorService, UserService userService, ContactsService contactsService,
                           StorageWrapper storageWrapper, NetworkService networkService,
                           NPAnalyticsWrapper npAnalyticsWrapper, DatabaseWrapper databaseWrapper, UrlHelper urlHelper,
                           UIHandler uiHandler) {
        this.userService = userService;
        this.contactsService = contactsService;
        this.storageWrapper = storageWrapper;
        this.executorService = executorService;
        this.networkService = networkService;
        this.npAnalyticsWrapper = npAnalyticsWrapper;
        this.databaseWrapper = databaseWrapper;
        this.urlHelper = urlHelper;
        this.uiHandler = uiHandler;

        // We synchronize on these lists
        gameListeners = Collections.synchronizedList(new ArrayList<GameListener>());
        gameSessions = Collections.synchronizedMap(new HashMap<String, GameSession>());
        openGames = Collections.synchronizedMap(new HashMap<String, GameMessage>());
        upToDateConversations = Collections.synchronizedList(new ArrayList<String>());
        upToDateConversationsThisInstance = Collections.synchronizedSet(new HashSet<String>());

        // Load up from user settings
        Logger.debug(TAG, "is Logged in " + userService.getLoggedInUser());
        // The service registers itself for authentication events, but every authentication
        // callback below ignores them.
        userService.registerAuthenticationListener(this);
        if (storageWrapper != null) {
            // Restores the conversation IDs persisted by setConversationUpToDate, oldest first, so
            // they count as up to date before any network fetch in this run.
            String saveValue = storageWrapper.getStringValue(KEY_SESSIONS_FOR_CONVERSATION_UP_TO_DATE);
            if (saveValue != null) {
                try {
                    String[] result = saveValue.split("\\" + KEY_SESSIONS_FOR_CONVERSATION_UP_TO_DATE_DELIM);
                    upToDateConversations.addAll(Arrays.asList(result));
                } catch (Exception ignored) {
                    // ignored
                }
            }
        }
    }

    /**
     * Asynchronous wrapper: it skips the executor hop when the cache is already loaded or the
     * executor can no longer accept work.
     */
    private void lazyLoadGameSessionsFromLocalCache() {
        // We don't want to hit here if not necessary
        if (gameSessionsLoadedFromCache || executorService.isShutdown()) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                lazyLoadGameSessionsFromLocalCacheSync();
            }
        });
    }

    /**
     * Double-checked load: the volatile flag gives a cheap early exit, and the second check under
     * the gameSessions lock makes only one thread load. The flag is set before the database read,
     * so the load is tried at most once per instance.
     */
    private void lazyLoadGameSessionsFromLocalCacheSync() {
        if (gameSessionsLoadedFromCache) return;
        synchronized (gameSessions) {
            if (!gameSessionsLoadedFromCache) {
                gameSessionsLoadedFromCache = true;
                if (databaseWrapper != null) {
                    // Get all game sessions from the Database
                    final Map<String, GameSession> sessions = databaseWrapper.getAllGameSession();
                    // Each stored session is passed through updateGameState without inferring
                    // state from messages, which only rebuilds openGames from stored messages
                    // before the sessions enter the map.
                    for (GameSession session : sessions.values()) {
                        // Update their game state
                        updateGameState(session, false);
                    }
                    gameSessions.putAll(sessions);
                }
            }
        }
    }

    /**
     * Sessions whose game failed to parse (null Game) are never written, which matches
     * updateGameState ignoring them.
     */
    private void saveGameSession(GameSession gameSession) {
        if (gameSession == null || gameSession.getGame() == null) return; // Bad data
        if (databaseWrapper != null) {
            databaseWrapper.saveGameSession(gameSession);
        }
    }

    /**
     * Blocks on the network, so callers are expected to run it off the UI thread. It returns the
     * new session ID, or null when any argument is missing or the request fails; a failure also
     * notifies listeners of onGameInviteFailed.
     */
    @Override
    public String getGameInvite(GameMessage gameMessage, ContactMethod inviter, ContactMethod invitee) {
        String gameId = gameMessage.getGameId();
        String mediaUrl = gameMessage.getImageUrl();
        String mediaKey = gameMessage.getMediaKey();
        String sessionID;
        if (Util.isEmpty(gameId) || inviter == null || invitee == null || Util.isEmpty(mediaKey) ||
                Util.isEmpty(mediaUrl)) {
            sessionID = null;
        }
        else {
            InviteGameResponse inviteGameResponse = null;
            // The invitee is sent as its JID, while the inviter is sent by its raw address.
            final String inviteeAddress = JidUtil.getJid(invitee);
            try {
                inviteGameResponse = networkService.inviteGameRequest(
                        gameId,
                        inviter.getAddress(),
                        inviteeAddress,
                        mediaUrl,
                        mediaKey);
            } catch (GartabexAuthorizationException e) {
                userService.logout();
                Logger.error(TAG, e);
            }
            // A GartabexAuthorizationException leaves the response null after logging out, so it
            // ends up here as an ordinary failure.
            if (inviteGameResponse == null || !urlHelper.isSuccessful(inviteGameResponse)) {
                reportGameInviteFailed(gameId);
                sessionID = null;
            }
            else {
                // Loads the database cache first so the new session is added to a populated map
                // rather than being overwritten by a later bulk putAll.
                lazyLoadGameSessionsFromLocalCacheSync();
                sessionID = inviteGameResponse.getResponseBody().getSessionID();
                // User ID of the logged in user, empty if nobody is logged in
                final String userId;
                // The session records the logged-in user's ID, or an empty string when nobody is
                // logged in, since the invite itself does not depend on a login.
                if (userService.getLoggedInUser() != null) {
                    userId = userService.getLoggedInUser().getUserId();
                } else {
                    userId = "";
                }
                // Contact methods of both participants
                final ArrayList<ContactMethod> conversationContactMethod = new ArrayList<ContactMethod>();
                conversationContactMethod.add(inviter);
                conversationContactMethod.add(invitee);
                // Generate the conversation ID from the sorted contact methods
                final String conversationId = sortAndGenerateConversationId(conversationContactMethod);
                // The inviter always starts in AWAITING_ACCEPTANCE, and the session's timestamp is
                // the local clock at the time of the invite.
                GameSession newGameSessionFromInvite = new GameSession(sessionID, userId,
                        conversationId, inviter.getAddress(),
                        GameService.Game.fromString(gameId), GameService.GameState.AWAITING_ACCEPTANCE,
                        System.currentTimeMillis());
                // When we open these, call for updated data since we did an action
                setConversationUpToDate(conversationId, false);
                // Update the list of games
                gameSessions.put(sessionID, newGameSessionFromInvite);
                Logger.debug(TAG, "Invited for new session: " + sessionID);
                // Also try to save to database
                boolean savedToDatabase = updateGameState(newGameSessionFromInvite, false, gameMessage, true);
                if (!savedToDatabase) {
                    saveGameSession(newGameSessionFromInvite);
                }

                // Report to tracking
                final HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("game_sessionid", sessionID);
                parameters.put("gameid", gameId);
                parameters.put("threadid", conversationId);
                // JidUtil classifies the invitee address, and the result only decides which
                // optional recipient field goes into the analytics event.
                int contactMethodType = JidUtil.getJidType(inviteeAddress);
                if (contactMethodType == 0 && invitee.getPersona() != null) {
                    parameters.put("recipientpersona", invitee.getPersona().getId());
                } else if (contactMethodType == 1) {
                    parameters.put("recipienttn", JidUtil.formatJidNodeAsPstn(inviteeAddress));
                }
                npAnalyticsWrapper.buildLogEvent("gameInvite", parameters);
                reportGameInviteSuccess(gameId, sessionID);
            }
        }
        return sessionID;
    }

    /**
     * Returns true only when the server accepts and echoes back the same session ID, compared
     * without case. On success it also starts an asynchronous status fetch so the local session
     * picks up the server's new state.
     */
    @Override
    public boolean getGameAccept(String gameId, String sessionId, String senderUrl, String senderKey,
                                 String conversationId) {
        boolean accepted = false;
        // conversationId is not validated, because it is only used as an analytics parameter.
        if (!Util.isEmpty(gameId) && !Util.isEmpty(sessionId) && !Util.isEmpty(senderUrl)
                && !Util.isEmpty(senderKey)) {
            AcceptGameResponse acceptGameResponse = null;
            try {
                acceptGameResponse = networkService.acceptGameRequest(gameId, sessionId, senderUrl, senderKey);
            } catch (GartabexAuthorizationException e) {
                userService.logout();
                Logger.error(TAG, e);
            }
            if (acceptGameResponse == null || !urlHelper.isSuccessful(acceptGameResponse)) {
                reportGameAcceptFailed(gameId, sessionId);
            }
            else {
                Logger.debug(TAG, "Accepted session: " + sessionId);
                fetchGameStatusBySessionId(gameId, sessionId);
                reportGameAcceptSuccess(gameId, sessionId);
                final HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("game_sessionid", sessionId);
                parameters.put("gameid", gameId);
                parameters.put("threadid", conversationId);
                npAnalyticsWrapper.buildLogEvent("gameAccept", parameters);
                // Runs after listeners were told of success, so a mismatched echoed ID can make
                // this return false even though onGameAcceptSent was already posted.
                accepted = acceptGameResponse.getResponseBody().getSessionID().equalsIgnoreCase(sessionId);
            }
        }
        return accepted;
    }

    /**
     * Fire-and-forget: the result only shows up in gameSessions and openGames, and nothing is
     * reported to listeners from here.
     */
    @Override
    public void fetchGameStatusBySessionId(final String gameId, final String sessionId) {
        // We can just keep this status fetch in the background since we'll report when updating game status
        if (executorService.isShutdown()) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                fetchGameStatusBySessionIdSync(gameId, sessionId);
            }
        });
    }

    /**
     * Replaces any cached session with a new object parsed from the server response, so earlier
     * references to the old GameSession no longer see updates.
     */
    @Override
    public void fetchGameStatusBySessionIdSync(String gameId, String sessionId) {
        Logger.debug(TAG, "Fetching status for session: " + sessionId);
        FindGameBySessionResponse findGameBySessionResponse = null;
        try {
            findGameBySessionResponse = networkService.findGameBySession(gameId, sessionId);
        } catch (GartabexAuthorizationException e) {
            userService.logout();
            Logger.error(TAG, e);
        }
        if (findGameBySessionResponse != null && urlHelper.isSuccessful(findGameBySessionResponse)) {
            lazyLoadGameSessionsFromLocalCacheSync();
            // All three fields are required because parseGameSession keys the map by session ID
            // and maps the game ID to a Game; a response missing any of them leaves the cache
            // unchanged.
            if (findGameBySessionResponse.getResponseBody() != null &&
                    findGameBySessionResponse.getResponseBody().getGameID() != null &&
                    findGameBySessionResponse.getResponseBody().getSessionID() != null) {
                GameSession gameSession = parseGameSession(findGameBySessionResponse.getResponseBody());
                Logger.debug(TAG,  "Fetched status for session " + gameSession.getSessionId() + ": Updated: "
                        + gameSession.getUpdated() + " " + gameSession.getGameState());
                // Try to update from the database
                boolean savedToDatabase = updateGameState(gameSession, false);
                if (!savedToDatabase) {
                    // If we didn't have to save, go and save
                    saveGameSession(gameSession);
                }
                gameSessions.put(gameSession.getSessionId(), gameSession);
            }
        }
    }

    private void getGamesStatus(final String gameId, final String conversationId) {
        // We can just keep this status fetch in the background since we'll report when updating game status
        if(executorService.isShutdown()) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                getGamesStatusSync(gameId, conversationId);
            }
        });
    }

    /**
     * Lists every session of one game within one conversation and caches each of them, the same
     * way a single fetchGameStatusBySessionIdSync does.
     */
    private void getGamesStatusSync(String gameId, String conversationId) {
        lazyLoadGameSessionsFromLocalCacheSync();
        Logger.debug(TAG, "Fetching status for all games in conversation: " + conversationId);
        GetGamesStatusResponse getGameStatusResponse = null;
        try {
            getGameStatusResponse = networkService.getGamesStatus(gameId, conversationId);
        } catch (GartabexAuthorizationException e) {
            userService.logout();
            Logger.error(TAG, e);
        }
        if (getGameStatusResponse != null && !Util.isEmpty(getGameStatusResponse.getResponseBody())
                && urlHelper.isSuccessful(getGameStatusResponse)) {
            // The conversation is marked up to date as soon as a non-empty successful body
            // arrives, before parsing, so onConversationOpened will not fetch it again while it
            // stays marked.
            setConversationUpToDate(conversationId, true);
            final Gson gson = new Gson();
            // The response body is a JSON string holding an array of the same session bodies that
            // a single-session lookup returns.
            FindGameBySessionResponse.GameSessionBody[] gameSessionBodies =
                    gson.fromJson(getGameStatusResponse.getResponseBody(),
                            FindGameBySessionResponse.GameSessionBody[].class);
            Logger.debug(TAG, "Fetched " + gameSessionBodies.length + " game sessions in conversation: "
                    + conversationId);
            for (FindGameBySessionResponse.GameSessionBody gameSessionBody : gameSessionBodies) {
                GameSession gameSession =  parseGameSession(gameSessionBody);
                // Try to update from the database
                boolean savedToDatabase = updateGameState(gameSession, false);
                if (!savedToDatabase) {
                    // If we didn't have to save, go and save
                    saveGameSession(gameSession);
                }
                // Update our current data structure
                gameSessions.put(gameSession.getSessionId(), gameSession);
            }
        }
    }

    /**
     * Game and GameState are mapped from their server strings by fromString; an unrecognised game
     * yields a session that saveGameSession and updateGameState both ignore.
     */
    private GameSession parseGameSession(FindGameBySessionResponse.GameSessionBody gameSessionBody) {
        return new GameSession(gameSessionBody.getSessionID(),
                gameSessionBody.getUserID(),
                gameSessionBody.getConversationID(),
                gameSessionBody.getJid(),
                GameService.Game.fromString(gameSessionBody.getGameID()),
                GameService.GameState.fromString(gameSessionBody.getState()),
                gameSessionBody.getUpdated());
    }

    /**
     * Asynchronous wrapper that turns the boolean result of updateGameStatusSync into either
     * onGameUpdatedSuccess or onGameUpdateFailed on the UI thread.
     */
    @Override
    public void updateGameStatus(final GameMessage gameMessage) {
        if (executorService.isShutdown()) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                boolean isSuccessful = updateGameStatusSync(gameMessage);
                if (isSuccessful) {
                    reportGameUpdateSuccess(gameMessage.getGameId(), gameMessage.getSessionId());
                } else {
                    reportGameUpdateFailed(gameMessage.getGameId(), gameMessage.getSessionId());
                }
            }
        });
    }

    /**
     * Sends the state implied by the message's action to the server. It fails without any network
     * call when the action maps to no state, for example an action outside COMPLETED, ACCEPT,
     * INVITE and NUDGE.
     */
    @Override
    public boolean updateGameStatusSync(GameMessage gameMessage) {
        boolean success = true;
        // Fault tolerance, lazy load if we have to
        lazyLoadGameSessionsFromLocalCacheSync();
        String serverState = translateActionString(gameMessage);
        if (Util.isEmpty(serverState)) {
            success = false;
        }
        else {
            UpdateGameResponse updateGameResponse = null;
            try {
                // Requires a logged-in user with a current persona, since the updating participant
                // is identified by that persona's JID address.
                updateGameResponse = networkService.updateGame(gameMessage.getGameId(),
                        gameMessage.getSessionId(),
                        userService.getLoggedInUser().getCurrentPersona().getJidContactMethod().getAddress(),
                        serverState);
            } catch (GartabexAuthorizationException e) {
                userService.logout();
                Logger.error(TAG, e);
            }
            if (updateGameResponse == null || !urlHelper.isSuccessful(updateGameResponse)) {
                success = false;
            } else {
                // Update our local cache
                GameSession gameSession = gameSessions.get(gameMessage.getSessionId());
                // A cached session is forced to CONCLUDED at once, whatever state was sent, and
                // its conversation is marked stale so the next open refetches the server view.
                if (gameSession != null) {
                    // Set state to concluded, this will allow for immediate updating to the UI
                    gameSession.setGameState(GameService.GameState.CONCLUDED);
                    setConversationUpToDate(gameMessage.getConversationId(), false);
                }
                else {
                    // We probably don't have the local cache then for the game, try fetching it
                    fetchGameStatusBySessionIdSync(gameMessage.getGameId(), gameMessage.getSessionId());
                    gameSession = gameSessions.get(gameMessage.getSessionId());
                }
                if (gameSession != null) {
                    // Try to update from the database
                    boolean savedToDatabase = updateGameState(gameSession, false, gameMessage, true);
                    if (!savedToDatabase) {
                        // If we didn't have to save, go and save
                        saveGameSession(gameSession);
                    }
                }
                // Report the completed game to tracking
                final HashMap<String, String> parameters = new HashMap<String, String>();
                parameters.put("game_sessionid", gameMessage.getSessionId());
                parameters.put("gameid", gameMessage.getGameId());
                parameters.put("threadid", gameMessage.getConversationId());
                npAnalyticsWrapper.buildLogEvent("gameComplete", parameters);
            }
        }
        return success;
    }

    /**
     * Non-blocking: it returns the cached state at once, or null when the session or its state is
     * unknown. In the null case the answer arrives later through onGameStatusFetched or
     * onGameStatusFailed.
     */
    @Override
    public GameState getGameState(final String gameId, final String sessionId) {
        GameState gameState = null;
        final GameSession gameSession = gameSessions.get(sessionId);
        if (gameSession != null && gameSession.getGameState() != null) {
            gameState = gameSession.getGameState();
        }
        else {
            // We couldn't report a game status, attempt to get the status but report async
            if (!executorService.isShutdown()) {
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        // The cache is loaded inside the task before checking again, because the
                        // first lookup may have run before the database sessions were in the map.
                        lazyLoadGameSessionsFromLocalCacheSync();
                        GameSession gameSession = gameSessions.get(sessionId);
                        if (gameSession == null || gameSession.getGameState() == null) {
                            fetchGameStatusBySessionIdSync(gameId, sessionId);
                        }
                        // A session present but with a null state is still reported as fetched,
                        // with a null state.
                        if (gameSessions.containsKey(sessionId)) {
                            reportGameStatus(gameSessions.get(sessionId).getGameState());
                        } else {
                            reportGameStatusFailed();
                        }
                    }
                });
            }
        }

        return gameState;
    }

    /**
     * Try to update a state from the database and returns true if it was saved
     */
    private boolean updateGameState(GameSession session, boolean inferStateFromMessage) {
       return updateGameState(session, inferStateFromMessage, null, false);
    }

    /**
     * Try to update a state from the database and the given message and returns true if it was saved
     */
    private boolean updateGameState(GameSession session, boolean inferStateFromMessage,
                                    GameMessage newGameMessage, boolean isNewestMessageForSession) {
        boolean savedToDatabase = false;
        // Whether the session is still an open game
        boolean isOpenGame = false;
        if (session.getGame() == null) {
            // The session is bad, shouldn't have been here, nothing is saved and open games are left untouched
            return savedToDatabase;
        }
        else if (session.getGameState() == GameState.CONCLUDED) {
            // The game is concluded, so it is not an open game
            isOpenGame = false;
        }
        else {
            // We if need to find a new message and we are not sure that this is the most current
            // e.g. from a complete call and we are not isNewestMessageForSession
            if (newGameMessage == null || (!isNewestMessageForSession)) {
                // Then try to compare with another message based on its time stamp
                GameMessage existingGameMessage = null;
                // Find the game message
                String messageId = databaseWrapper.findGameMessageBySessionId(session.getSessionId());
                if (messageId != null) {
                    Message message = databaseWrapper.getMessage(messageId, contactsService);
                    if (message instanceof GameMessage) {
                        existingGameMessage = (GameMessage) message;
                    }
                }
                // If we have a game message and any of
                // We don't have a new message
                // The existing message is at least as recent as the new message
                if (existingGameMessage != null && (newGameMessage == null ||
                        existingGameMessage.getTimestamp() >= newGameMessage.getTimestamp())) {
                    newGameMessage = existingGameMessage;
                }
            }

            // Update values to the most updated status of the game
            if (newGameMessage != null) {
                // Inference is only requested by the message-driven path; server and invite paths
                // pass false so server state is never overwritten here.
                if (inferStateFromMessage) {
                    Persona currentPersona = null;
                    if (userService.isLoggedIn()) {
                        currentPersona = userService.getLoggedInUser().getCurrentPersona();
                    }
                    // Authorship is decided by comparing the persona references with ==, and when
                    // nobody is logged in currentPersona is null.
                    boolean isSentFromMe = currentPersona == newGameMessage.getAuthor().getPersona();
                    GameService.GameState state = translateActionToState(newGameMessage.getAction(), isSentFromMe);
                    // An action with no mapping yields null, which can clear a previously known
                    // state and then makes the session not open below.
                    if (session.getGameState() != state) {
                        Logger.debug(TAG, "Got new state " + state  + " for game session: "+ session.getSessionId());
                        session.setGameState(state);
                        // If we need to update the conversation, then we have no idea where its loaded or not
                        setConversationUpToDate(session.getConversationId(), false);
                        // We have a new state, save to the database
                        saveGameSession(session);
                        savedToDatabase = true;
                    }
                }
                // If our state is open then ensure other data is available
                if (session.getGameState() == null || session.getGameState() == GameState.CONCLUDED) {
                    isOpenGame = false;
                }
                else {
                    // We need to have a state that is not concluded, and other items to progress the game
                    isOpenGame = true;
                }
                if (isOpenGame) {
                    if (session.getGameState() == GameState.IN_PLAY) {
                        // An IN_PLAY game stays open only if the chosen message is an ACCEPT
                        // carrying non-empty media key, image URL, receiver key and receiver URL.
                        if (newGameMessage.getAction() != GameMessage.Action.ACCEPT
                                || newGameMessage.getMediaKey() == null
                                || newGameMessage.getMediaKey().length() == 0
                                || newGameMessage.getImageUrl() == null
                                || newGameMessage.getImageUrl().length() == 0
                                || newGameMessage.getReceiverKey() == null
                                || newGameMessage.getReceiverKey().length() == 0
                                || newGameMessage.getReceiverUrl() == null
                                || newGameMessage.getReceiverUrl().length() == 0) {
                            // Bad data
                            isOpenGame = false;
                        }
                    }
                    // Invited needs the media data only
                    else if (session.getGameState() == GameState.INVITED) {
                        if (newGameMessage.getMediaKey() == null
                                || newGameMessage.getMediaKey().length() == 0
                                || newGameMessage.getImageUrl() == null
                                || newGameMessage.getImageUrl().length() == 0) {
                            // Bad data
                            isOpenGame = false;
                        }
                    }
                }
            }
        }

        // When no message was found, isOpenGame stays false, so a non-concluded session without
        // any message is dropped from openGames.
        if (!isOpenGame) {
            openGames.remove(session.getSessionId());
        }
        else {
            openGames.put(session.getSessionId(), newGameMessage);
        }

        return savedToDatabase;
    }

    /**
     * Returns a new list, empty when either ID is null, holding the open-game messages of one game
     * in one conversation, newest first.
     */
    @Override
    public List<GameMessage> getOpenGames(String gameId, String conversationId) {
        // Subset the openGames that we have in our map
        List<GameMessage> list = new ArrayList<GameMessage>();
        if (gameId != null && conversationId != null) {
            // Iterating a synchronized map's values requires holding the map's own lock, otherwise
            // a concurrent put from the executor could break the loop.
            synchronized (openGames) {
                for (GameMessage message : openGames.values()) {
                    if (gameId.equals(message.getGameId())
                            && conversationId.equals(message.getConversationId())) {
                        list.add(message);
                    }
                }
            }
        }

        // Sort our open games by descending
        Collections.sort(list, new Comparator<GameMessage>() {
            @Override
            public int compare(GameMessage o1, GameMessage o2) {
                long x = o1.getTimestamp();
                long y = o2.getTimestamp();
                // Descending by timestamp; for example, timestamps 100, 300 and 200 come out as
                // 300, 200, 100. Comparing explicitly instead of subtracting avoids long-to-int
                // overflow.
                return (x > y) ? -1 : ((x == y) ? 0 : 1);
            }
        });

        return list;
    }

    /**
     * Asynchronous wrapper that reports the result of replayGameSync as onGameReplaySuccess or
     * onGameReplayFailed.
     */
    @Override
    public void replayGame(final String gameId, final String sessionId) {
        if (executorService.isShutdown()) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                boolean success = replayGameSync(gameId, sessionId);
                if (success) {
                    reportGameReplaySuccess(gameId, sessionId);
                } else {
                    reportGameReplayFailed(gameId, sessionId);
                }
            }
        });
    }

    @Override
    public boolean replayGameSync(String gameId, String sessionId) {
        Response response = null;
        try {
            response = networkService.replayGame(gameId, sessionId);
        } catch (GartabexAuthorizationException e) {
            userService.logout();
            Logger.error(TAG, e);
        }
        // Success means any 2xx status, so 204 counts and 300 does not; an authorization failure
        // leaves the response null, which counts as failure.
        return (response != null && response.getResponseCode() >= 200 && response.getResponseCode() < 300);
    }

    private void updateGameSessionForMessages(final List<GameMessage> gameMessages, final boolean fromHistory) {
        // Update the messages
        if (executorService.isShutdown()) return;
        executorService.execute(new Runnable() {
            @Override
            public void run() {
                updateGameSessionForMessagesSync(gameMessages, fromHistory);
            }
        });

    }
    /**
     * Runs each game message through updateGameState; messages without a session ID are skipped,
     * and the cache is loaded before the first real lookup.
     */
    private void updateGameSessionForMessagesSync(final List<GameMessage> gameMessages, final boolean fromHistory) {
        for (GameMessage gameMessage : gameMessages) {
            if (gameMessage == null || gameMessage.getSessionId() == null) {
                continue;
            }
            lazyLoadGameSessionsFromLocalCacheSync();
            GameSession gameSession = gameSessions.get(gameMessage.getSessionId());
            if (gameSession != null) {
                // Update the data associated in this session
                updateGameState(gameSession, true, gameMessage, false);
            }
            else {
                // Create the game session
                GameSession newGameSession = new GameSession(gameMessage.getSessionId(),
                        null, gameMessage.getConversationId(), null,
                        GameService.Game.fromString(gameMessage.getGameId()), null,
                        System.currentTimeMillis());
                // If we need to update the conversation, then we have no idea where its loaded or not
                setConversationUpToDate(gameMessage.getConversationId(), false);
                // Try to update from the database
                boolean savedToDatabase = updateGameState(newGameSession, true, gameMessage, false);
                if (!savedToDatabase) {
                    // If we didn't have to save, go and save
                    saveGameSession(newGameSession);
                }
                // Add to our local cache
                gameSessions.put(gameMessage.getSessionId(), newGameSession);
                // If fromHistory, also attempt to update the session so that we get the correct user associated
                // (unless fromHistory, assume that only new data is parsed)
                if (fromHistory) {
                    fetchGameStatusBySessionId(gameMessage.getGameId(), gameMessage.getSessionId());
                }
            }
        }
    }

    /**
     * Maps message actions to session states: COMPLETED to CONCLUDED, ACCEPT to IN_PLAY, and
     * INVITE or NUDGE to AWAITING_ACCEPTANCE for the sender or INVITED for the recipient; any
     * other action gives null.
     */
    private GameService.GameState translateActionToState(GameMessage.Action action, boolean isSentFromMe) {
        final GameState state;
        switch (action) {
            case COMPLETED:
                state = GameState.CONCLUDED;
                break;
            case ACCEPT:
                state = GameState.IN_PLAY;
                break;
            case INVITE:
                state = (isSentFromMe ? GameState.AWAITING_ACCEPTANCE : GameState.INVITED);
                break;
            case NUDGE:
                state = (isSentFromMe ? GameState.AWAITING_ACCEPTANCE : GameState.INVITED);
                break;
            default:
                state = null;
                break;
        }
        return state;
    }

    /**
     * Produces the state string sent to the server by updateGameStatusSync, using the same sender
     * test as updateGameState; null means the action has no state.
     */
    private String translateActionString(GameMessage gameMessage) {
        String noState = null;
        Persona currentPersona = null;
        if (userService.isLoggedIn()) {
            currentPersona = userService.getLoggedInUser().getCurrentPersona();
        }
        boolean isSentFromMe = currentPersona == gameMessage.getAuthor().getPersona();
        final GameState state = translateActionToState(gameMessage.getAction(), isSentFromMe);
        return state != null ? state.toString() : noState;
    }

    /**
     * Save conversation data indicating whether we are up to date
     */
    private void setConversationUpToDate(final String conversationId, final boolean upToDate) {
        if (conversationId == null) return;

        boolean removed = upToDateConversations.remove(conversationId);
        if (upToDate) {
            upToDateConversations.add(conversationId);
            // Marking a conversation false later clears it from the per-instance set as well, so
            // getConversationUpToDate reports it stale again.
            upToDateConversationsThisInstance.add(conversationId);
        } else {
            upToDateConversationsThisInstance.remove(conversationId);
        }
        // Did we remove or add something
        if (removed || upToDate) {
            String saveValue = "";
            synchronized (upToDateConversations) {
                // Only save up to the last 10 items
                for (int i = Math.max(0, upToDateConversations.size() - 10); i < upToDateConversations.size(); i++) {
                    if (saveValue.length() == 0) {
                        saveValue = upToDateConversations.get(i);
                    } else {
                        saveValue = saveValue + KEY_SESSIONS_FOR_CONVERSATION_UP_TO_DATE_DELIM
                                + upToDateConversations.get(i);
                    }
                }
            }

            if (storageWrapper != null) {
                storageWrapper.saveStringValue(KEY_SESSIONS_FOR_CONVERSATION_UP_TO_DATE, saveValue);
            }
        }
    }

    /**
     * A null ID counts as up to date, so onConversationOpened never fetches for it. IDs restored
     * from storage count as up to date even if they were not confirmed in this run.
     */
    private boolean getConversationUpToDate(final String conversationId) {
        return conversationId == null || upToDateConversationsThisInstance.contains(conversationId)
                || upToDateConversations.contains(conversationId);
    }

    /**
     * Each reporter iterates over a copy of the listener list, so a listener can unregister inside
     * its callback. Each callback is posted to the UI thread as its own Runnable.
     */
    void reportGameInviteSuccess(final String gameId, final String sessionId) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The Game is resolved from its string inside the posted Runnable, so the
                    // conversion happens on the UI thread.
                    gameListener.onGameInviteSent(GameService.Game.fromString(gameId), sessionId);
                }
            });
        }
    }

    void reportGameAcceptSuccess(final String gameId, final String sessionId) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameAcceptSent(GameService.Game.fromString(gameId), sessionId);
                }
            });
        }
    }

    void reportGameInviteFailed(final String gameId) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameInviteFailed(GameService.Game.fromString(gameId));
                }
            });
        }
    }

    void reportGameAcceptFailed(final String gameId, final String gameSession) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameAcceptFailed(GameService.Game.fromString(gameId), gameSession);
                }
            });
        }
    }

    void reportGameUpdateSuccess(final String gameId, final String gameSession) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameUpdatedSuccess(GameService.Game.fromString(gameId), gameSession);
                }
            });
        }
    }

    void reportGameUpdateFailed(final String gameId, final String gameSession) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameUpdateFailed(GameService.Game.fromString(gameId), gameSession);
                }
            });
        }
    }

    /**
     * Unlike the other reporters, this one carries only the state, without the game or session ID
     * it belongs to.
     */
    private void reportGameStatus(final GameState gameState) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameStatusFetched(gameState);
                }
            });
        }
    }

    private void reportGameReplaySuccess(final String gameId, final String sessionId) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameReplaySuccess(GameService.Game.fromString(gameId), sessionId);
                }
            });
        }
    }

    private void reportGameReplayFailed(final String gameId, final String sessionId) {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameReplayFailed(GameService.Game.fromString(gameId), sessionId);
                }
            });
        }
    }

    /**
     * Posted when the background lookup in getGameState still finds no session in the map.
     */
    private void reportGameStatusFailed() {
        for (final GameListener gameListener : new ArrayList<GameListener>(gameListeners)) {
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    gameListener.onGameStatusFailed();
                }
            });
        }
    }

    /**
     * The contains check and the add happen under the list's lock together, so the same listener
     * cannot be registered twice even from two threads.
     */
    @Override
    public void registerGameListener(GameListener gameListener) {
        synchronized (gameListeners) {
            if(!gameListeners.contains(gameListener)) {
                this.gameListeners.add(gameListener);
            }
        }
    }

    /**
     * Removal is guarded the same way; unregistering a listener that was never registered does
     * nothing.
     */
    @Override
    public void unregisterGameListener(GameListener gameListener) {
        synchronized (gameListeners) {
            if(gameListeners.contains(gameListener)) {
                this.gameListeners.remove(gameListener);
            }
        }
    }

    @Override
    public void onLoginSuccess(User user, boolean wasThereUserRegistration, boolean wasUserMigrated) {
        // Ignored
    }

    @Override
    public void onLoginFailed(int errorCode) {
        // Ignored
    }

    @Override
    public void onLoggedOut(User user, int reason) {
        // Ignored
    }

    @Override
    public void onRegistrationSuccess() {
        // Ignored
    }

    @Override
    public void onRegistrationFailed(int errorCode) {
        // Ignored
    }

    @Override
    public void changedToBackground() {
        // Ignored
    }

    @Override
    public void changedToBackgroundWithDelay() {
        // Ignored
    }

    @Override
    public void changedToForeground() {
        // Ignored
    }

    @Override
    public void changedToForegroundFromDelayed() {
        // Ignored
    }

    /**
     * Once the cache is loaded this does nothing. Until then it waits 500 ms on the UI handler and
     * then schedules the load on the executor, so the database read never runs on the UI thread.
     */
    @Override
    public void onConversationsListUpdated() {
        if (!gameSessionsLoadedFromCache) {
            // Delay the load by 500 ms to give the message service time to work
            uiHandler.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    lazyLoadGameSessionsFromLocalCache();
                }
            }, 500);
        }
    }

    /**
     * An edited message is handled the same way as a new one, as a live message that does not
     * trigger a server refetch.
     */
    @Override
    public void onMessageUpdated(Conversation conversation, Message message) {
        if (message instanceof GameMessage) {
            updateGameSessionForMessages(Collections.singletonList((GameMessage) message), false);
        }
    }

    @Override
    public void onConversationUpdated(Conversation conversation) {
        // Ignored
    }

    @Override
    public void onConversationAdded(Conversation conversation) {
        // Ignored
    }

    @Override
    public void onConversationTypeChanged(Conversation conversation, int newConversationType) {
        // Ignored
    }

    @Override
    public void onConversationTopicChanged(Conversation conversation, String newTopic) {
        // Ignored
    }

    /**
     * Only open games and the up-to-date mark are cleared; the deleted conversation's sessions
     * stay in gameSessions and the database. notDeletedConversations is not used.
     */
    @Override
    public void onConversationsDeletedResult(List<String> deletedConversations,
                                             List<String> notDeletedConversations) {
        // Remove all of the open games associated with each deleted conversation
        for (String conversationId : deletedConversations) {
            int count = 0;
            // Marking the conversation stale means a conversation with the same ID that is opened
            // later fetches server status again.
            setConversationUpToDate(conversationId, false);
            synchronized (openGames) {
                // Removing through the values iterator under the map's lock is the way to delete
                // during iteration without a ConcurrentModificationException.
                for (Iterator<GameMessage> i = openGames.values().iterator(); i.hasNext();) {
                    GameMessage openGame = i.next();
                    if (conversationId.equals(openGame.getConversationId())) {
                        // Remove from open games
                        count++;
                        i.remove();
                    }
                }
            }
            if (count > 0) {
                Logger.debug(TAG, "Removed " + count + " open games from conversation: " + conversationId);
            }
        }
    }

    @Override
    public void onPersonaHasLeftConversation(Conversation conversation, Persona persona) {
        // Ignored
    }

    @Override
    public void onMembersAdded(Conversation conversation) {
        // Ignored
    }

    @Override
    public void onMembersRemoved(Conversation conversation) {
        // Ignored
    }

    @Override
    public void onTypingChanged(Conversation conversation, ContactMethod contactMethod, boolean isTypingStarted) {
        // Ignored
    }

    @Override
    public void onSendMessageSuccess(Conversation conversation, Message message,
                                     HashMap<String, String> cookieHashMap) {
        // Ignored
    }

    @Override
    public void onSendMessageFailed(Conversation conversation, Message message, int errorCode) {
        // Ignored
    }

    @Override
    public void onSendMessagePolicyViolation(Conversation conversation, Message message, int errorCode,
                                             String entitlementMissingText, String entitlementMissingCode) {
        // Ignored
    }

    @Override
    public void onSendGroupMessagePolicyViolation(Conversation conversation,
                                                  Message message,
                                                  final int errorCode,
                                                  final List<String> phoneNumberList,
                                                  final String phoneNumbersRawString) {
        // Ignored
    }

    @Override
    public void onSendGroupMessageNptnAllocationPolicyViolation(final Conversation conversation,
                                                                final String conversationId,
                                                                final Conversation updatedConversation,
                                                                final String updatedConversationId,
                                                                final String messageId,
                                                                final List<String> failTNJidList,
                                                                final int reason,
                                                                final String errorText) {
        // Ignored
    }

    /**
     * Collects only the GameMessages from a fetched batch; the list is created lazily, so a batch
     * without any game messages schedules no executor work.
     */
    @Override
    public void onMessagesFetched(Conversation conversation, List<Message> newMessages, int numMessagesFetched) {
        List<GameMessage> gameMessages = null;
        for (Message message : newMessages) {
            // We may have many game states
            if (message instanceof GameMessage) {
                if (gameMessages == null) {
                    gameMessages = new ArrayList<GameMessage>();
                }
                gameMessages.add((GameMessage) message);
            }
        }
        if (gameMessages != null) {
            // Fetched messages are marked as history, so any session first seen here also gets a
            // server refetch.
            updateGameSessionForMessages(gameMessages, true);
        }
    }

    /**
     * Live messages create or update sessions without a server round trip.
     */
    @Override
    public void onMessageReceived(Conversation conversation, Message message) {
        if (message instanceof GameMessage) {
            updateGameSessionForMessages(Collections.singletonList((GameMessage) message), false);
        }
    }

    @Override
    public void onTptnSuccessfullyAllocated() {
        // Ignored
    }

    @Override
    public void onTptnFailed(int reason) {
        // Ignored
    }

    /**
     * Only RISKYPIC sessions are refreshed when a conversation opens, and the fetch is skipped
     * while the conversation counts as up to date.
     */
    @Override
    public void onConversationOpened(Conversation conversation) {
        // We now have the conversation, update the states
        if (conversation != null && !getConversationUpToDate(conversation.getId())) {
            getGamesStatus(GameService.Game.RISKYPIC.toString(), conversation.getId());
        }
    }

    // Sorts the contact methods by JID and returns the MD5 hash of the concatenated JIDs
    public static String sortAndGenerateConversationId(List<ContactMethod> contactMethods) {
        Collections.sort(contactMethods, new Comparator<ContactMethod>() {
            @Override
            public int compare(ContactMethod o1, ContactMethod o2) {
                String o1jid = JidUtil.getJid(o1);
                String o2jid = JidUtil.getJid(o2);
                String lhs = o1jid;
                String rhs = o2jid;
                final int retVal;
                // Null JIDs sort after all others, but any null JID makes the loop below throw, so
                // the ordering of nulls only matters for how far the sort gets first.
                if (lhs == null) {
                    retVal = (rhs == null) ? 0 : 1;
                } else if (rhs == null) {
                    retVal = -1;
                } else {
                    retVal = lhs.compareToIgnoreCase(rhs);
                }
                return retVal;
            }
        });

        // The JIDs are joined with no separator before hashing.
        StringBuffer sb = new StringBuffer();
        for (ContactMethod contactMethod : contactMethods) {
            String contactJid = JidUtil.getJid(contactMethod);
            if (contactJid == null) {
                throw new RuntimeException("Contact method found that has no JID(JID == null) " + contactMethod);
            }
            sb.append(contactJid);
        }
        return Util.md5Hash(sb.toString());
    }
}
