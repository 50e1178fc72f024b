package com.gartabex.data;

import java.util.List;

/**
 * Where a password reset can be sent: the phone numbers and e-mail addresses of the account.
 */
public class MigrationResetPassword {

    private final List<String> recoverResults;

    public MigrationResetPassword(List<String> recoverResults) {
        this.recoverResults = recoverResults;
    }

    public List<String> getRecoverResults() {
        return recoverResults;
    }
}
