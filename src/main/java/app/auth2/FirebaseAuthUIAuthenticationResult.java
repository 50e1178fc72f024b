/*
 * Immutable pair of an integer result code and an optional FirebaseUI IdpResponse, with hashCode
 * and toString built from both.
 */
package app.auth2;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.firebase.ui.auth.IdpResponse;

public final class FirebaseAuthUIAuthenticationResult {
    @Nullable
    public final IdpResponse idpResponse;
    @NonNull
    public final Integer resultCode;

    public FirebaseAuthUIAuthenticationResult(@NonNull Integer resultCode, @Nullable IdpResponse idpResponse) {
        this.idpResponse = idpResponse;
        this.resultCode = resultCode;
    }

    @Override
    public int hashCode() {
        // A null idpResponse contributes 0, while resultCode is dereferenced directly and must be
        // non-null. Example: a null response with code 1 gives 31 * 0 + 1 = 1.
        int result = (idpResponse != null) ? idpResponse.hashCode() : 0;
        result = 31 * result + resultCode.hashCode();
        return result;
    }

    @Override
    public String toString() {
        return "FirebaseAuthUIAuthenticationResult{" +
                "idpResponse=" + idpResponse +
                ", resultCode='" + resultCode +
                '}';
    }
}
