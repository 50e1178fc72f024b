/*
 * Stores up to ten integer settings by id, with a bit mask recording which ids were set. set
 * ignores ids of 10 or more.
 */
package http2;

public final class Settings {
    public int presentFlags;
    public final int[] values = new int[10];

    public final Settings set(int id, int value) {
        if (id >= this.values.length) {
            return this;
        } else {
            this.presentFlags |= 1 << id;
            this.values[id] = value;
            return this;
        }
    }

    public final boolean isSet(int id) {
        return (1 << id & this.presentFlags) != 0;
    }
}
