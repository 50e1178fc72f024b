/*
 * A c_2 subclass identified by the single int predefined, which equality, hash and string form all
 * use alone.
 */
package app.codec;

public final class SLConfigDescriptor extends com.google.common.hash.c_2 {
    public int predefined;

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        // The exact class check means an object of any other class is never equal, even a c_2
        // subclass.
        if (o == null || getClass() != o.getClass()) return false;

        SLConfigDescriptor that = (SLConfigDescriptor) o;

        return predefined == that.predefined;
    }

    @Override
    public int hashCode() {
        // Returning the field itself keeps hashCode consistent with equals.
        return predefined;
    }

    @Override
    public String toString() {
        return "SLConfigDescriptor{" +
                "predefined=" + predefined +
                '}';
    }
}
