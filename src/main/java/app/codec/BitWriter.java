/*
 * Writes values of any bit width into a ByteBuffer, most significant bit first, counting from the
 * position the buffer had at construction.
 */
package app.codec;

import java.nio.Buffer;
import java.nio.ByteBuffer;

public final class BitWriter {
    public int bitPosition = 0;

    // Bit pos is relative to the buffer position at construction
    public int baseOffset;
    public ByteBuffer buffer;

    public BitWriter(ByteBuffer buffer) {
        this.buffer = buffer;
        baseOffset = buffer.position();
    }

    public final void writeBits(int value, int numBits) {
        int remaining = 8 - (bitPosition % 8);
        if (numBits <= remaining) {
            int oldData = buffer.get((bitPosition / 8) + baseOffset);
            oldData = 0xFF & oldData;

            // Bits are added, not masked in, so the target bits must start at zero and value must
            // fit in numBits; e.g. 5 in 3 bits at bit 0 gives 0xA0.
            int newData = oldData + (value << (remaining - numBits));
            buffer.put((bitPosition / 8) + baseOffset, (byte)newData);
            bitPosition += numBits;
        } else {
            // A value crossing a byte boundary is split: 6 bits at bit 5 put value>>3 in this byte
            // and value&7 in the next, leaving bitPosition 11 and position base+2.
            int rightWidth = numBits - remaining;
            writeBits(value >> rightWidth, remaining);

            int mask = (1 << rightWidth) - 1;
            writeBits(value & mask, rightWidth);
        }

        // Make sure the buffer position is updated, too
        ((Buffer) buffer).position((bitPosition / 8) + baseOffset + (bitPosition % 8 > 0 ? 1 : 0));
    }
}
