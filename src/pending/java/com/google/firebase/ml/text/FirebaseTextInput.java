/*
 * Immutable holder for the text passed to a smart-reply request. Its Builder rejects null or empty
 * text at construction, so build never has to check it again.
 */
package com.google.firebase.ml.text;

import androidx.annotation.NonNull;

import com.google.android.gms.common.internal.Preconditions;

public class FirebaseTextInput {
    private final String text;

    public static final class Builder {
        private String text;

        public Builder(@NonNull String text) {
            this.text = Preconditions.checkNotEmpty(text);
        }

        public final FirebaseTextInput build() {
            return new FirebaseTextInput(this.text);
        }
    }

    private FirebaseTextInput(String text) {
        this.text = text;
    }

    /**
     * Package-private, so only classes in this package read the text, as FirebaseSmartReply.reply
     * does.
     */
    final String getText() {
        return this.text;
    }
}
