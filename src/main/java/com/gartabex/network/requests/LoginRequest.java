package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;
import com.gartabex.user.UserService;

/**
 * Request to perform a standard email and password login with GartaBex.
 */
public class LoginRequest extends GartabexRequest<LoginRequest.Login> {

    /**
     * Create a new LoginRequest.
     *
     * @param loginUrl the url for the request.
     * @param method   the method to use for the request.
     * @param email    the email of the user.
     * @param password the password of the user.
     */
    public LoginRequest(String loginUrl, String method, String email, String password) {
        // Three-argument form with no plain-text flag or headers, unlike FacebookRequest. The
        // provider is always GARTABEX.
        super(loginUrl, method, new Login(email, password, UserService.AuthenticationProvider.GARTABEX));
    }

    /**
     * Creates a get request to use on a renewal authentication type of login. Does not invalid previous session.
     *
     * @param loginUrl the url for the request.
     * @param method   the method to use.
     */
    public LoginRequest(String loginUrl, String method) {
        // Two-argument form with no body, used for the renewal login.
        super(loginUrl, method);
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
            // Email and password are sent as given. authenticationToken stays null.
            this.email = email;
            this.password = password;
            // The provider goes out as its enum name() under "oauth_provider". A null provider
            // throws NullPointerException.
            this.authenticationProvider = socialNetworkProvider.name();
        }

        /**
         * Create a new Login with the given parameters.
         *
         * @param authToken              the authentication token of the user.
         * @param socialNetworkProvider the authentication provider chosen for the login.
         */
        private Login(String authToken, UserService.AuthenticationProvider socialNetworkProvider) {
            // Token form: "code" holds the token, and email and password stay null.
            this.authenticationProvider = socialNetworkProvider.name();
            this.authenticationToken = authToken;
        }
    }
}
