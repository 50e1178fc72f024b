/*
 * Describes a serializable authentication token exposing access token, refresh token, user id and
 * an error.
 */
package com.zalnomex.core.authentication;

import com.zalnomex.core.gfycatapi.pojo.ErrorMessage;

import java.io.Serializable;

public interface Token extends Serializable {
    long serialVersionUID = 2394850107646685071L;
    /**
     * Acts as a null object for "no token": all three string getters return null, and getError
     * reports code "NoToken" as a new ErrorMessage on each call, so compare tokens to this
     * constant by identity.
     */
    Token NO_TOKEN = new Token() {
        @Override
        public String getAccessToken() {
            return null;
        }

        @Override
        public ErrorMessage getError() {
            return new ErrorMessage("NoToken", "NoToken");
        }

        @Override
        public String getRefreshToken() {
            return null;
        }

        @Override
        public String getUserid() {
            return null;
        }

        @Override
        public String toString() {
            return "NO_TOKEN";
        }
    };

    String getAccessToken();
    String getUserid();
    String getRefreshToken();
    ErrorMessage getError();
}
