package com.gartabex.network.responses;

/**
 * The attributes stored for a user: {"userAttributes": {"userAttributes": [{"name", "value"}]}}.
 */
public class UserAttributesResponse extends Response<UserAttributesResponse.UserAttributesBody> {

    public UserAttributesResponse() {
        super(UserAttributesBody.class);
    }

    public static class UserAttributesBody {
        private UserAttributes userAttributes;

        public UserAttributes getUserAttributes() {
            return userAttributes;
        }
    }

    public static class UserAttributes {
        private Attribute[] userAttributes;

        public Attribute[] getUserAttributes() {
            return userAttributes;
        }
    }

    public static class Attribute {
        private String name;
        private String value;

        public String getName() {
            return name;
        }

        public String getValue() {
            return value;
        }
    }
}
