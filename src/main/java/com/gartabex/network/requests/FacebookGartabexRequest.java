/*
 * Builds a login request whose body is a Login object. The four-argument constructor fills Login
 * with email and password and passes true and null on to GartabexRequest. The two-argument
 * constructor passes only the url and method.
 */
package com.gartabex.network.requests;

import com.google.gson.annotations.SerializedName;
import com.gartabex.user.UserService;

public class FacebookGartabexRequest extends GartabexRequest<FacebookGartabexRequest.Login> {
    public FacebookGartabexRequest(String url, String method, String email, String password) {
        // Email and password login. The provider is always GARTABEX here, whatever the class name
        // says.
        super(url, method, new Login(email, password, UserService.AuthenticationProvider.GARTABEX), true, null);
    }

    public FacebookGartabexRequest(String url, String method) {
        super(url, method);
    }

    /**
     * Either pair of fields is filled, depending on the constructor used, and the other pair stays
     * null.
     */
    protected static class Login {
        @SerializedName("oauth_provider")
        public String authenticationProvider;
        @SerializedName("code")
        public String authenticationToken;
        public String email;
        public String password;

        /**
         * The token form sends the token under the JSON key "code" and leaves email and password
         * null.
         */
        public Login(String authenticationToken, UserService.AuthenticationProvider provider) {
            // name() gives the enum constant's name, e.g. GARTABEX gives "GARTABEX" for
            // oauth_provider. A null provider throws NullPointerException here.
            this.authenticationProvider = provider.name();
            this.authenticationToken = authenticationToken;
        }

        /**
         * The credential form leaves authenticationToken null. The email and password fields have
         * no annotation, so they serialize under their own field names.
         */
        public Login(String email, String password, UserService.AuthenticationProvider provider) {
            this.email = email;
            this.password = password;
            this.authenticationProvider = provider.name();
        }
    }
}
