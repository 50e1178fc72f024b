// Stand-in for ML Kit smart reply's suggestion: one reply text.
package com.google.mlkit.nl.smartreply;

public class SmartReplySuggestion {

    private final String text;

    public SmartReplySuggestion(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
