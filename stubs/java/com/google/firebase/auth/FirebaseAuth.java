// Stand-in for Firebase Authentication (com.google.firebase.auth.FirebaseAuth): one signed-in user
// kept in memory. The sign-in stand-ins (FirebaseUI's KickoffActivity, Google sign-in) sign users
// in through signIn; ID tokens are "firebase:<uid>:<n>", which the backend replacement accepts.
package com.google.firebase.auth;

import android.app.Activity;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public class FirebaseAuth {

    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private FirebaseUser currentUser;

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public synchronized FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Signs in the user of a social provider (what the provider's sign-in screen ends with). */
    public synchronized AuthResult signIn(String uid, String providerId, String email) {
        currentUser = new FirebaseUser(uid, providerId, email);
        return new AuthResult(currentUser, null);
    }

    public Task<AuthResult> signInWithCredential(AuthCredential credential) {
        if (credential instanceof GoogleAuthCredential && ((GoogleAuthCredential) credential).getIdToken() != null) {
            String idToken = ((GoogleAuthCredential) credential).getIdToken();
            AuthResult result = signIn("google-" + Integer.toHexString(idToken.hashCode()), "google.com", null);
            return Tasks.forResult(new AuthResult(result.getUser(), credential));
        }
        return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_INVALID_CREDENTIAL", "credential is not valid"));
    }

    /** A sign-in started by startActivityForSignInWithProvider that is still running; none here. */
    public Task<AuthResult> getPendingAuthResult() {
        return null;
    }

    /** The provider's sign-in completes at once for a stand-in account of that provider. */
    public Task<AuthResult> startActivityForSignInWithProvider(Activity activity, OAuthProvider provider) {
        String providerId = provider.getProviderId();
        AuthResult result = signIn(providerId.replace('.', '-') + "-user", providerId, null);
        OAuthCredential credential = new OAuthCredential(providerId, result.getUser().nextToken());
        return Tasks.forResult(new AuthResult(result.getUser(), credential));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
