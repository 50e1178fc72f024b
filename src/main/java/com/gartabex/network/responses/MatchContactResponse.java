package com.gartabex.network.responses;

/**
 * The users found for an e-mail address or phone number: an array of MatchContact.
 */
public class MatchContactResponse extends Response<MatchContactResponse.MatchContact[]> {

    public static final String MATCH_TYPE_EMAIL = "email";
    public static final String MATCH_TYPE_TPTN = "tptn";

    public MatchContactResponse() {
        super(MatchContact[].class);
    }

    public static class MatchContact {
        /**
         * How the value matched: MATCH_TYPE_EMAIL, MATCH_TYPE_TPTN or a phone number.
         */
        private String type;
        private String value;
        private Persona persona;

        public String getType() {
            return type;
        }

        public String getValue() {
            return value;
        }

        public Persona getPersona() {
            return persona;
        }
    }

    /**
     * A persona as the backend describes it.
     */
    public static class Persona {
        private String id;
        private String jid;
        private String firstName;
        private String lastName;
        private String displayName;
        private String avatarUrl;
        private String lastSeen;
        private String sex;
        private String handle;

        public String getId() {
            return id;
        }

        public String getJid() {
            return jid;
        }

        public String getFirstName() {
            return firstName;
        }

        public String getLastName() {
            return lastName;
        }

        public String getDisplayName() {
            return displayName;
        }

        public String getAvatarUrl() {
            return avatarUrl;
        }

        public String getLastSeen() {
            return lastSeen;
        }

        public String getSex() {
            return sex;
        }

        public String getHandle() {
            return handle;
        }
    }
}
