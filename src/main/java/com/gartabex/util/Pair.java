/*
 * Holds two final values of any types, set once by the constructor, and compares, hashes and
 * prints them field by field with null allowed in either.
 */
package com.gartabex.util;

/**
 * An immutable pair of two values.
 */
public final class Pair<A, B> {

    public final A first;
    public final B second;

    public Pair(final A first, final B second) {
        this.first = first;
        this.second = second;
    }

    @Override
    public final boolean equals(final Object o) {
        if (o instanceof Pair) {
            final Pair that = (Pair) o;

            // Each side matches when both are null or when equals holds. The raw Pair check lets
            // pairs with other type arguments compare equal by value.
            return (this.first == null && that.first == null || this.first != null && this.first
                    .equals(that.first))
                    && (this.second == null && that.second == null || this.second != null
                            && this.second.equals(that.second));
        }

        return false;
    }

    @Override
    public final int hashCode() {
        // Each null case gets its own offset. For example, hashes 3 and 5 give 3*17+5 = 56.
        if (first == null) {
            return (second == null) ? 0 : second.hashCode() + 1;
        } else if (second == null) {
            return first.hashCode() + 2;
        } else {
            return first.hashCode() * 17 + second.hashCode();
        }
    }

    @Override
    public final String toString() {
        return new StringBuilder("Pair[")
                .append(first).append(",").append(second).append("]").toString();
    }

}
