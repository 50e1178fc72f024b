// Stand-in for Firebase Authentication's signed-in user (com.google.firebase.auth.FirebaseUser).
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.Collections;
import java.util.List;

public class FirebaseUser implements UserInfo {

    private final String uid;
    private final String providerId;
    private final String email;
    private int tokens;

    FirebaseUser(String uid, String providerId, String email) {
        this.uid = uid;
        this.providerId = providerId;
        this.email = email;
    }

    public String getUid() {
        return uid;
    }

    @Override
    public String getProviderId() {
        return providerId;
    }

    public String getEmail() {
        return email;
    }

    public List<? extends UserInfo> getProviderData() {
        return Collections.singletonList(this);
    }

    synchronized String nextToken() {
        return "firebase:" + uid + ":" + (++tokens);
    }

    /** A new ID token each time (forceRefresh or not); a signed-out user's token fails. */
    public Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (FirebaseAuth.getInstance().getCurrentUser() != this) {
            return Tasks.forException(new FirebaseAuthInvalidUserException("ERROR_USER_NOT_FOUND", "user is signed out"));
        }
        return Tasks.forResult(new GetTokenResult(nextToken()));
    }
}
