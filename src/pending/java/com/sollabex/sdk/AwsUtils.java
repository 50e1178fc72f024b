package com.sollabex.sdk;

import android.content.Context;
import android.util.Log;

import com.amazonaws.AmazonClientException;
import com.amazonaws.auth.CognitoCachingCredentialsProvider;
import com.amazonaws.mobileconnectors.cognito.CognitoSyncManager;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoDevice;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.CognitoUserSession;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.AuthenticationDetails;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.ChallengeContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.continuations.MultiFactorAuthenticationContinuation;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.exceptions.CognitoNotAuthorizedException;
import com.amazonaws.mobileconnectors.cognitoidentityprovider.handlers.AuthenticationHandler;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.regions.Regions;
import com.amazonaws.services.cognitoidentityprovider.model.InvalidParameterException;
import com.wirelessregistry.observersdk.data.Settings;

import java.util.HashMap;
import java.util.Map;

/*** Drop-in class for adding the AWS Kinesis client to project.
 */
public class AwsUtils {

    public static String KENESIS_IDENTITY_POOL_ID = "us-west-2:YOUR_IDENTITY_POOL_ID";
    private static final String KINESIS_DIRECTORY = "TWINE_KINESIS_STORAGE";
    /**
     * This field is static, so the first writeToKinesis call from any instance builds it. Later
     * calls reuse it with the first caller's context.
     */
    private static CognitoCachingCredentialsProvider credentialsProvider;
    private CognitoUserSession cipSession = null;
    private AwsAuthProvider developerProvider;
    private static CognitoSyncManager syncClient;

    private void defineCredentialsProvider(Context context) {
        developerProvider = new AwsAuthProvider("TWINE", KENESIS_IDENTITY_POOL_ID, Regions.US_WEST_2, context);
        credentialsProvider = new CognitoCachingCredentialsProvider(
                context, // context
                developerProvider, Regions.US_WEST_2);
    }

    /**
     * The handler's onSuccess is called directly on the calling thread with cipSession. No network
     * sign-in happens here.
     */
    public void getSession(AuthenticationHandler authenticationHandler) {
        if (authenticationHandler == null) {
            // A null handler throws instead of returning quietly, since there would be nowhere to
            // report failure.
            throw new InvalidParameterException("callback is null");
        }

        try {
            // Exceptions thrown inside the handler's own onSuccess are routed back to its
            // onFailure.
            authenticationHandler.onSuccess(cipSession, null);
        } catch (InvalidParameterException e) {
            authenticationHandler.onFailure(e);
        } catch (final CognitoNotAuthorizedException e) {
            // ignored, not reported to the handler
        } catch (final Exception e) {
            authenticationHandler.onFailure(e);
        }
    }

    /**
     * This merges into the existing logins, so other providers' tokens are kept. The same
     * providerName overwrites its previous token.
     */
    public void addLogins(String providerName, String oidcToken) {
        Map<String, String> logins = credentialsProvider.getLogins();
        if (logins == null) {
            logins = new HashMap<String, String>();
        }
        logins.put(providerName, oidcToken);
        credentialsProvider.setLogins(logins);
    }

    /**
     * This always returns true. Submit errors only reach the log, so callers cannot use the result
     * to retry.
     */
    public boolean writeToKinesis(final String messageType, final String jsonRecord, final Context context, final String cognitoPoolIdentityId, final String jwtToken) {
        Log.d("wr-sdk-debug", "write-to-kensis");

        if (credentialsProvider == null) {
            Log.d("wr-sdk-debug", "credentials provider is null");
            defineCredentialsProvider(context);
        }

        Log.d("wr-sdk-debug", "pre-user session");
        getSession(new AuthenticationHandler() {

            @Override
            public void onSuccess(CognitoUserSession userSession, CognitoDevice newDevice) {
                Log.d("wr-sdk-debug", "session successfully initiated");

                Map<String, String> logins = new HashMap<String, String>();
                // Records are persisted under the app's private KINESIS_DIRECTORY before
                // submission.
                KinesisRecorder recorder = new KinesisRecorder(context.getDir(KINESIS_DIRECTORY, 0), Regions.US_WEST_2, credentialsProvider);
                Log.d("wr-sdk-debug", "session successfully initiated");

                String stream = Settings.buildFromSharedPreferences(context).getStream(messageType);
                // A stream configured for the message type wins. Otherwise the lowercased type is
                // used, e.g. "EVENT" becomes "event".
                String saveTo = stream != null ? stream : messageType.toLowerCase();
                Log.d("wr-sdk-debug", "JSON record: " + jsonRecord + " saved. Stream is : " + stream);
                Log.d("wr-sdk-debug", "messageType is: " + messageType);
                Log.d("wr-sdk-debug", "token is set: " + (credentialsProvider.getToken() != null));

                recorder.saveRecord(jsonRecord, saveTo);

                try {
                    // This submits every record saved in the directory, not only the one just
                    // added.
                    recorder.submitAllRecords();
                } catch (AmazonClientException ace) {
                    Log.d(Util.DEBUG, "Could not submit [" + messageType + "] record to kinesis stream [" + saveTo + "], got error: " + ace.getMessage());
                }

                Log.d(Util.DEBUG, "Successfully submitted [" + messageType + "] record to [" + saveTo + "] stream.");
            }

            @Override
            public void getAuthenticationDetails(AuthenticationContinuation authenticationContinuation,
                                                 String userId) {

                // The jwtToken is supplied as the password for the given user.
                AuthenticationDetails authDetails = new AuthenticationDetails(userId,
                        jwtToken, null);
                authenticationContinuation.setAuthenticationDetails(authDetails);
                authenticationContinuation.continueTask();
            }

            @Override
            public void getMFACode(MultiFactorAuthenticationContinuation continuation) {

            }

            @Override
            public void authenticationChallenge(ChallengeContinuation continuation) {

            }

            @Override
            public void onFailure(Exception exception) {
                Log.d(Util.DEBUG, "Could not submit [" + messageType + "] record to kinesis stream [" + messageType.toLowerCase() + "], got error: " + exception.getMessage());
            }
        });


        return true;
    }
}
