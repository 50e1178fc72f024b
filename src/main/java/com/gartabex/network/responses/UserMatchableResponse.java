package com.gartabex.network.responses;

import com.google.gson.annotations.SerializedName;

/**
 * The user's matchables with their links: {"_embedded": {"matchables": [...]}}.
 */
public class UserMatchableResponse extends Response<UserMatchableResponse.UserMatchableBody> {

    public UserMatchableResponse() {
        super(UserMatchableBody.class);
    }

    public static class UserMatchableBody {
        @SerializedName("_embedded")
        private Matchables matchables;

        public Matchables getMatchables() {
            return matchables;
        }
    }

    public static class Matchables {
        private Matchable[] matchables;

        public Matchable[] getMatchables() {
            return matchables;
        }
    }

    public static class Matchable {
        private String value;
        @SerializedName("_links")
        private Links links;

        public String getValue() {
            return value;
        }

        public Links getLinks() {
            return links;
        }
    }

    public static class Links {
        private Link self;

        public Link getSelf() {
            return self;
        }
    }

    public static class Link {
        @SerializedName("href")
        private String reference;

        public String getReference() {
            return reference;
        }
    }
}
