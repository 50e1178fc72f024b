// Stand-in for ML Kit smart reply's result: a status and the suggested replies.
package com.google.mlkit.nl.smartreply;

import java.util.Collections;
import java.util.List;

public class SmartReplySuggestionResult {

    public static final int STATUS_SUCCESS = 0;
    public static final int STATUS_NOT_SUPPORTED_LANGUAGE = 1;
    public static final int STATUS_NO_REPLY = 2;

    private final int status;
    private final List<SmartReplySuggestion> suggestions;

    public SmartReplySuggestionResult(int status, List<SmartReplySuggestion> suggestions) {
        this.status = status;
        this.suggestions = Collections.unmodifiableList(suggestions);
    }

    public int getStatus() {
        return status;
    }

    public List<SmartReplySuggestion> getSuggestions() {
        return suggestions;
    }
}
