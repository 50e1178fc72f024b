/*
 * Two-variant type with nested Enabled and Disabled subclasses, each exposing a shared INSTANCE;
 * the public constructors still allow new instances, so compare by type rather than identity.
 */
package com.elnezo.cuebiqsdk.sdk2.models;

public abstract class Collection {

    public Collection() {}

    public static final class Enabled extends Collection {
        public static final Collection.Enabled INSTANCE = new Collection.Enabled();

        public Enabled() {
            super();
        }
    }

    public static final class Disabled extends Collection {
        public static final Collection.Disabled INSTANCE = new Collection.Disabled();

        public Disabled() {
            super();
        }
    }
}
