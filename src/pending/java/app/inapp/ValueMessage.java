/*
 * Defines a protobuf-lite message with one int field, numbered 1 and stored in value_, which stays
 * 0 unless set. A single shared default instance is created and registered in the static
 * initializer. The protobuf runtime calls the dispatch method k for new instances, builders,
 * message metadata, the default instance and a lazily created parser.
 */
package app.inapp;

import com.google.protobuf.GeneratedMessageLite;
import com.google.protobuf.Parser;
import com.google.protobuf.RawMessageInfo;
import com.google.protobuf.l0_2;

public final class ValueMessage extends GeneratedMessageLite<ValueMessage, ValueMessage.Builder> implements l0_2 {

    private final static ValueMessage DEFAULT_INSTANCE;
    private int value_;

    static {
        DEFAULT_INSTANCE = new ValueMessage();

        // Registration lets the protobuf runtime look up the default instance by class before any
        // parser or builder exists.
        GeneratedMessageLite.registerDefaultInstance(ValueMessage.class, DEFAULT_INSTANCE);
    }

    public static final int VALUE_FIELD_NUMBER = 1;
    /**
     * Volatile so that a parser published by one thread is seen fully built by others in the
     * double-checked lock below.
     */
    private volatile static Parser<ValueMessage> PARSER;

    public final static ValueMessage defaultInstance() {
        return DEFAULT_INSTANCE;
    }

    public static ValueMessage getDefaultInstance() {
        return DEFAULT_INSTANCE;
    }

    /**
     * Each runtime request maps to one case; a request with no case throws
     * UnsupportedOperationException.
     */
    @Override
    public final Object k(final GeneratedMessageLite.MethodToInvoke methodToInvoke) {
        switch (methodToInvoke) {
            case NEW_MUTABLE_INSTANCE:
                return new ValueMessage();
            case NEW_BUILDER:
                return new ValueMessage.Builder();
            case BUILD_MESSAGE_INFO:
                // Names the Java field backing field 1, which the runtime uses to read and write
                // value_.
                final var objects = new Object[]{"value_"};
                return new RawMessageInfo(DEFAULT_INSTANCE, "", objects);
            case GET_DEFAULT_INSTANCE:
                return DEFAULT_INSTANCE;
            case GET_PARSER:
                Parser<ValueMessage> parser = PARSER;
                if (parser == null) {
                    // The second null check inside the lock ensures only one parser is ever
                    // created, even when several threads race here.
                    synchronized (ValueMessage.class) {
                        parser = PARSER;
                        if (parser == null) {
                            parser = new GeneratedMessageLite.DefaultInstanceBasedParser<ValueMessage>(DEFAULT_INSTANCE);

                            PARSER = parser;
                        }
                    }
                }
                return parser;
            case GET_MEMOIZED_IS_INITIALIZED:
                // Always reports 1, meaning initialized, so no required-field check ever fails for
                // this message.
                return (byte) 1;
            case SET_MEMOIZED_IS_INITIALIZED:
                // Nothing is stored, since the initialized state is fixed.
                return null;
            default:
                throw new UnsupportedOperationException();
        }
    }

    public final int getValue() {
        // Returns 0 for the default instance or any message where the field was never set.
        return value_;
    }

    public final static class Builder extends GeneratedMessageLite.Builder<ValueMessage, Builder> implements l0_2 {

        public Builder() {
            // Every builder starts from the shared default instance, so a fresh builder holds
            // value 0.
            super(ValueMessage.defaultInstance());
        }
    }
}
