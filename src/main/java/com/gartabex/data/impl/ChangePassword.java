package com.gartabex.data.impl;

/**
 * The body of a password change.
 */
public class ChangePassword {

    private final String oldPassword;
    private final String newPassword;
    private final String confirmPassword;

    public ChangePassword(String oldPassword, String newPassword, String confirmPassword) {
        this.oldPassword = oldPassword;
        this.newPassword = newPassword;
        this.confirmPassword = confirmPassword;
    }
}
