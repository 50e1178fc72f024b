package firebase;

import android.content.Context;

import com.google.firebase.FirebaseApp;

/**
 * Brings up the default Firebase app.
 */
public final class FirebaseManager {

    private FirebaseManager() {
    }

    public static FirebaseApp initialize(Context context) {
        return FirebaseApp.initializeApp(context);
    }
}
