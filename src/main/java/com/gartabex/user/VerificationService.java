/*
 * Declares enums naming verification kinds, request steps, a reset-password outcome and request
 * errors. The interface adds no methods to those of ConnectivityListener.
 */
package com.gartabex.user;

import app.services.ConnectivityListener;

public interface VerificationService extends  ConnectivityListener {

   enum VerificationType {
        EMAIL, PHONE, EMAIL_CODE
    }

    enum VerificationRequest {
        REQUEST_CODE, VERIFY_CODE, DELETE_CODE
    }

    enum VerificationResetPassword {
        SUCCESSFUL
    }


    enum VerificationErrorRequest {
        CONNECTIVITY,
        CONFLICT,
        SERVER_ERROR,
        WRONG_CODE,
        DATA_ALREADY_PRESENT,
        INVALID_EMAIL
    }
}
