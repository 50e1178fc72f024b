package com.sollabex.sdk;

import android.content.Context;
import android.util.Log;

import com.amazonaws.auth.AWSAbstractCognitoDeveloperIdentityProvider;
import com.amazonaws.regions.Regions;

import org.json.JSONException;
import org.json.JSONObject;

public class AwsAuthProvider extends AWSAbstractCognitoDeveloperIdentityProvider {

    public String token = "";
    public final static String developerProvider = "login.twinedata.sdk";

    private Context context;

    /**
     * The context is kept for building and posting the auth request on each refresh.
     */
    public AwsAuthProvider(String accountId,
                           String identityPoolId, Regions region, Context context) {
        super(accountId, identityPoolId, region);
        this.context = context;
    }

    @Override
    public String refresh() {
        Log.d("wr-sdk-debug", "refresh called");
        // The old token is cleared before fetching, so a failed fetch leaves no stale token
        // behind.
        setToken(null);
        return twineCall();
    }

    public String twineCall() {
        Log.d("wr-sdk-debug", "twine call started");
        Util util = new Util();
        String jsonString = util.postJson("authEndpoint", util.getAuthJson(context), context, util.getAuthToken(context));
        
        // This is the fallback identity if the response has no IdentityId.
        String userId = getIdentityId();
        JSONObject jsonResponse = new JSONObject();
        try {
            jsonResponse = new JSONObject(jsonString == null ? "" : jsonString);
            Log.d("wr-sdk-debug", "json response parsed");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // If the response has no Token, the empty string is stored and passed to update.
        String stringToken = "";
        try {
            Log.d("wr-sdk-debug", "trying token");
            stringToken = jsonResponse.getString("Token");
            Log.d("wr-sdk-debug", "Token has been converted to String");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            userId = jsonResponse.getString("IdentityId");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        Log.d("wr-sdk-debug", "new token set");
        this.token = stringToken;
        // This passes the fetched identity and token to the base provider, which the caching
        // credentials provider reads from.
        update(userId, stringToken);
        return stringToken;

    }

    @Override
    public String getToken() {
        return this.token;
    }

    @Override
    public String getIdentityId() {
        Log.d("wr-sdk-debug", "get identity id called");
        return "us-west-2:YOUR_IDENTITY_POOL_ID";
    }

    @Override
    public String getProviderName() {
        // This name is the login key under which the token is registered with the identity pool.
        return developerProvider;
    }

}
