/*
 * Encodes bytes to padded Base64 text using a caller-supplied 64-entry alphabet, such as either of
 * the two defined here. Full 3-byte groups become 4 characters, and a 1- or 2-byte tail is padded
 * with '=' to a full group of four.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.base64

import okio.ByteString

class Base642 {
    companion object {
        @JvmField
        val STANDARD_ALPHABET: ByteArray = ByteString.d("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/").data

        @JvmField
        val URL_SAFE_ALPHABET: ByteArray = ByteString.d("ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789-_").data

        @JvmStatic
        fun encode(input: ByteArray, map: ByteArray): String {
            // Every 3 input bytes, or part of them, take 4 characters; 4 bytes give ((4+2)/3)*4 =
            // 8.
            val output = ByteArray(((input.size + 2) / 3) * 4)
            var i = 0
            var inIndex = 0
            // Largest multiple of 3 within the input; 7 bytes give 6, leaving a 1-byte tail.
            val mainEnd = input.size - input.size % 3
            while (inIndex < mainEnd) {
                val b0 = input[inIndex++].toInt() and 0xFF
                val b1 = input[inIndex++].toInt() and 0xFF
                val b2 = input[inIndex++].toInt() and 0xFF
                
                // Splits 24 bits into four 6-bit indexes: 0x4D 0x61 0x6E give 19, 22, 5 and 46.
                output[i++] = map[b0 shr 2]
                output[i++] = map[(b0 and 0x03 shl 4) or (b1 shr 4)]
                output[i++] = map[(b1 and 0x0F shl 2) or (b2 shr 6)]
                output[i++] = map[b2 and 0x3F]
            }

            val remaining = input.size - mainEnd
            when (remaining) {
                1 -> {
                    // One byte gives 6+2 bits; the 2 leftover bits are shifted up with zero fill,
                    // so 0x4D gives indexes 19 and 16.
                    val b0 = input[inIndex].toInt() and 0xFF
                    output[i++] = map[b0 shr 2]
                    output[i++] = map[(b0 and 0x03 shl 4)]
                    output[i++] = '='.code.toByte()
                    output[i++] = '='.code.toByte()
                }
                2 -> {
                    val b0 = input[inIndex++].toInt() and 0xFF
                    val b1 = input[inIndex].toInt() and 0xFF
                    output[i++] = map[b0 shr 2]
                    output[i++] = map[(b0 and 0x03 shl 4) or (b1 shr 4)]
                    output[i++] = map[b1 and 0x0F shl 2]
                    output[i++] = '='.code.toByte()
                }
            }
            return String(output, kotlin.text.a_2.b)
        }
    }
}
