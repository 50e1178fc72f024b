package com.gartabex.data.impl;

/**
 * The body that renames a persona.
 */
public class UpdateNamePersonaImpl {

    private final String firstName;
    private final String lastName;

    public UpdateNamePersonaImpl(String firstName, String lastName) {
        this.firstName = firstName;
        this.lastName = lastName;
    }
}
