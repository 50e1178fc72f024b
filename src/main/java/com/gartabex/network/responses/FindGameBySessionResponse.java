/*
 * Result of looking up a game by session. The constructor gives Response the GameSessionBody class
 * as the body type. The body adds a conversation id and an "updated" number to the usual game and
 * session ids. The String fields are null when their keys are absent, while updated falls back to
 * 0.
 */
package com.gartabex.network.responses;

import com.google.gson.annotations.SerializedName;

public class FindGameBySessionResponse extends Response<FindGameBySessionResponse.GameSessionBody> {
    public FindGameBySessionResponse() {
        super(GameSessionBody.class);
    }

    public static class GameSessionBody {
        @SerializedName("conversationID")
        public String conversationID;
        @SerializedName("gameID")
        public String gameID;
        @SerializedName("jid")
        public String jid;
        @SerializedName("sessionID")
        public String sessionID;
        @SerializedName("state")
        public String state;
        /**
         * Primitive long, so a missing or null "updated" reads as 0 and not as null.
         */
        @SerializedName("updated")
        public long updated;
        @SerializedName("userID")
        public String userID;

        public String getConversationID() {
            return this.conversationID;
        }

        public String getGameID() {
            return this.gameID;
        }

        public String getJid() {
            return this.jid;
        }

        public String getSessionID() {
            return this.sessionID;
        }

        public String getState() {
            return this.state;
        }

        public long getUpdated() {
            return this.updated;
        }

        public String getUserID() {
            return this.userID;
        }
    }
}
