// Stand-in for ML Kit smart reply's generator (ML Kit's on-device model is native and not served
// on Maven Central). Replies come from the conversation's messages: the newest one must be a
// remote user's; a question gets yes/no answers, a greeting or thanks gets its usual answer,
// anything else plain acknowledgements. Text that is not in Latin script is "not supported".
package com.google.mlkit.nl.smartreply;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.Closeable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;

public class SmartReplyGenerator implements Closeable {

    private final Executor executor;

    SmartReplyGenerator(Executor executor) {
        this.executor = executor;
    }

    /** Suggests on the executor; the task completes on the main thread, where listeners run as in Play services. */
    public Task<SmartReplySuggestionResult> suggestReplies(List<TextMessage> conversation) {
        List<TextMessage> messages = new ArrayList<>(conversation);
        TaskCompletionSource<SmartReplySuggestionResult> source = new TaskCompletionSource<>();
        executor.execute(() -> {
            SmartReplySuggestionResult result = suggest(messages);
            new Handler(Looper.getMainLooper()).post(() -> source.setResult(result));
        });
        return source.getTask();
    }

    static SmartReplySuggestionResult suggest(List<TextMessage> messages) {
        TextMessage newest = null;
        for (TextMessage message : messages) {
            if (newest == null || message.getTimestampMillis() >= newest.getTimestampMillis()) {
                newest = message;
            }
        }
        if (newest == null || newest.isLocalUser() || newest.getMessageText() == null
                || newest.getMessageText().trim().isEmpty()) {
            return new SmartReplySuggestionResult(SmartReplySuggestionResult.STATUS_NO_REPLY, new ArrayList<>());
        }
        String text = newest.getMessageText().trim();
        if (!isLatinScript(text)) {
            return new SmartReplySuggestionResult(SmartReplySuggestionResult.STATUS_NOT_SUPPORTED_LANGUAGE, new ArrayList<>());
        }
        String lower = text.toLowerCase(Locale.ROOT);
        List<String> replies;
        if (lower.startsWith("thank") || lower.startsWith("thx")) {
            replies = Arrays.asList("You're welcome", "No problem", "Anytime");
        } else if (lower.matches("^(hi|hello|hey|good (morning|afternoon|evening))\\b.*")) {
            replies = Arrays.asList("Hi!", "Hello", "Hey, how are you?");
        } else if (lower.endsWith("?")) {
            replies = Arrays.asList("Yes", "No", "I'm not sure");
        } else {
            replies = Arrays.asList("OK", "Sounds good", "Got it");
        }
        List<SmartReplySuggestion> suggestions = new ArrayList<>();
        for (String reply : replies) {
            suggestions.add(new SmartReplySuggestion(reply));
        }
        return new SmartReplySuggestionResult(SmartReplySuggestionResult.STATUS_SUCCESS, suggestions);
    }

    private static boolean isLatinScript(String text) {
        for (int i = 0; i < text.length(); i++) {
            Character.UnicodeScript script = Character.UnicodeScript.of(text.codePointAt(i));
            if (script != Character.UnicodeScript.LATIN && script != Character.UnicodeScript.COMMON
                    && script != Character.UnicodeScript.INHERITED) {
                return false;
            }
        }
        return true;
    }

    @Override
    public void close() {
    }
}
