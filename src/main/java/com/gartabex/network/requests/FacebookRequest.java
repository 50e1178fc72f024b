package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;
import com.gartabex.user.UserService;

/**
 * Request to perform a login with {@link com.gartabex.user.UserService} authentication providers.
 */
public class FacebookRequest extends GartabexRequest<FacebookRequest.Login> {

    /**
     * Create a new FacebookRequest.
     *
     * @param facebookLoginUrl The url for the request.
     * @param method           The method to use for the request.
     * @param email            the email of the user.
     * @param password         the password of the user.
     */
    public FacebookRequest(String facebookLoginUrl, String method, String email, String password) {
        // Always uses the GARTABEX provider with email and password, a plain-text flag of true and
        // no custom headers.
        super(facebookLoginUrl, method, new Login(email, password, UserService.AuthenticationProvider.GARTABEX), true, null);
    }

    /**
     * Creates a get request to use on a renewal authentication type of login. Does not invalid previous session.
     *
     * @param facebookLoginUrl the url to get the session for.
     * @param method           the method to use.
     */
    public FacebookRequest(String facebookLoginUrl, String method) {
        // Two-argument form with no body, used for the renewal login.
        super(facebookLoginUrl, method);
    }

    /**
     * Object to be set as request body.
     */
    protected static class Login {

        /**
         * The authentic provider for the login.
         */
        @SerializedName("oauth_provider")
        private String authenticationProvider;

        /**
         * The authentication token of the user.
         */
        @SerializedName("code")
        private String authenticationToken;

        /**
         * The email of the user.
         */
        private String email;

        /**
         * The password of the user.
         */
        private String password;

        /**
         * Create a new Login with the given parameters.
         *
         * @param email                  the email of the user.
         * @param password               the password of the user.
         * @param socialNetworkProvider the authentication provider chosen for the login.
         */
        private Login(String email, String password, UserService.AuthenticationProvider socialNetworkProvider) {
            // Leaves authenticationToken null, so "code" carries no value in this form.
            this.email = email;
            this.password = password;
            // Sends the enum constant's name() under "oauth_provider", so renaming the constant
            // changes the wire value. A null provider throws NullPointerException.
            this.authenticationProvider = socialNetworkProvider.name();
        }

        /**
         * Create a new Login with the given parameters.
         *
         * @param authToken              the authentication token of the user.
         * @param socialNetworkProvider the authentication provider chosen for the login.
         */
        private Login(String authToken, UserService.AuthenticationProvider socialNetworkProvider) {
            // Token form: email and password stay null, and the token goes out under "code".
            this.authenticationProvider = socialNetworkProvider.name();
            this.authenticationToken = authToken;
        }
    }
}
