/*
 * Collects static byte and number helpers, a main-thread poster and a small free list of Segment
 * objects, and also acts as a factory through several interfaces: a dependency factory that passes
 * two resolved dependencies to LanguageIdentifierImpl.a_2, a binder-to-service adapter, a Gson
 * ObjectConstructor and an identity Int mapping. The segment pool is shared process-wide through
 * companion fields. obtainSegment and recycleSegment both lock on Companion, so the list head and
 * poolSize always change together.
 */
package app.util

import android.content.Context
import android.os.Handler
import android.os.IBinder
import android.os.IInterface
import android.os.Looper

import app.base64.Segment
import app.common.SharedConstants
import app.components.DependencyContainer
import app.components.DependencyFactory
import app.components.DependencyResolver
import app.languageid.LanguageIdentifierDependency
import app.metadata.NameTable

import com.google.android.play.core.assetpacks.v_2
import com.google.android.play.core.internal.b_2
import com.google.android.play.core.internal.l_2
import com.google.gson.internal.LinkedTreeMap
import com.google.gson.internal.ObjectConstructor
import com.google.mlkit.common.sdkinternal.d_2
import com.google.mlkit.nl.languageid.internal.LanguageIdentifierImpl

import kotlin.reflect.jvm.internal.impl.descriptors.i_2
import kotlin.reflect.jvm.internal.impl.renderer.DescriptorRenderer
import kotlin.reflect.jvm.internal.impl.types.i0_2

import kotlinx.coroutines.internal.r_2

class AppHelper : v_2, ObjectConstructor<Any>, l_2, DependencyFactory {

    companion object {
        @JvmField
        val instanceJ: AppHelper = AppHelper()

        @JvmStatic
        fun appendLine(str: String, sb: StringBuilder): StringBuilder {
            sb.append(str)
            sb.append('\n')
            return sb
        }

        @JvmStatic
        fun readClassId(nameTable: NameTable, index: Int): kotlin.reflect.jvm.internal.impl.name.b_2 {
            return kotlin.reflect.jvm.internal.impl.name.b_2.f(nameTable.getQualifiedClassName(index), nameTable.isLocalClassName(index))
        }

        @JvmStatic
        fun readName(nameTable: NameTable, index: Int): kotlin.reflect.jvm.internal.impl.name.f_2 {
            return kotlin.reflect.jvm.internal.impl.name.f_2.g(nameTable.getString(index))
        }

        @JvmStatic
        @Synchronized
        fun runOnMainThread(runnable: Runnable) {
            // Created lazily on first use; the method's lock on the companion keeps two threads
            // from creating separate handlers.
            if (mainHandler == null) {
                mainHandler = Handler(Looper.getMainLooper())
            }
            mainHandler!!.post(runnable)
        }

        @JvmStatic
        fun requireSegment(data: Any?): r_2? {
            // The NO_SEGMENT sentinel is rejected; anything else is cast unchecked, so null passes
            // through as null.
            if (data === SharedConstants.NO_SEGMENT) {
                throw IllegalStateException("Does not contain segment".toString())
            }
            return data as r_2?
        }

        /**
         * Throws with the operation name and both operands in the message when the caller's
         * overflow check came out false.
         */
        @JvmStatic
        fun checkOverflowInt(condition: Boolean, s: String, x: Int, y: Int): Unit {
            if (!condition)
                throw ArithmeticException("overflow: $s($x, $y)")
        }

        @JvmStatic
        fun checkOverflowLong(condition: Boolean, s: String, x: Long, y: Long): Unit {
            if (!condition)
                throw ArithmeticException("overflow: $s($x, $y)")
        }

        @JvmStatic
        fun checkRoundingNecessary(condition: Boolean): Unit {
            if (!condition)
                throw ArithmeticException("mode was UNNECESSARY, but rounding was necessary")
        }

        @JvmStatic
        fun checkOffsetAndCount(size: Long, offset: Long, byteCount: Long) {
            // offset or byteCount is negative when either sign bit is set, and comparing size -
            // offset avoids the overflow that offset + byteCount could hit; size 10, offset 4,
            // byteCount 7 throws because 6 < 7.
            if (offset or byteCount < 0 || offset > size || size - offset < byteCount) {
                throw ArrayIndexOutOfBoundsException("size=$size offset=$offset byteCount=$byteCount")
            }
        }

        @JvmStatic
        fun describeType(i0: i0_2): String {
            var sb = StringBuilder()
            appendLine("type: ${i0}", sb)
            appendLine("hashCode: ${i0.hashCode()}", sb)
            appendLine("javaClass: ${i0.javaClass.canonicalName}", sb)
            // Follows the chain from c() through b_5() until null, adding a name line and a class
            // line per step.
            var kotlinDescriptor: i_2? = i0.c()
            while (kotlinDescriptor != null) {
                appendLine("fqName: ${DescriptorRenderer.a.K(kotlinDescriptor)}", sb)
                appendLine("javaClass: ${kotlinDescriptor.javaClass.canonicalName}", sb)
                kotlinDescriptor = kotlinDescriptor.b_5()
            }
            return sb.toString()
        }

        @JvmStatic
        fun reverseBytes(i: Int): Int {
            // Reverses the byte order, so 0x12345678 becomes 0x78563412; ushr keeps the top byte
            // from sign-extending.
            return ((i and 0xFF) shl 24) or ((i and 0xFF00) shl 8) or ((i and 0xFF0000) ushr 8) or ((i and -0x1000000).ushr(
                24
            ))
        }

        @JvmStatic
        fun roundUpToPowerOfTwo(i: Int): Int {
            // Smallest power of two not below i, for i from 1 to 2^30: 5 gives 1 shl (32 - 29) =
            // 8, and 8 stays 8 because 7 also has 29 leading zeros.
            return 1 shl (32 - Integer.numberOfLeadingZeros(i - 1))
        }

        @JvmStatic
        fun regionMatches(a: ByteArray, aOffset: Int, b: ByteArray, bOffset: Int, byteCount: Int): Boolean {
            // No bounds checks, so the caller keeps both ranges within their arrays; a byteCount
            // of 0 returns true.
            for (index in 0 until byteCount) {
                if (a[aOffset + index] != b[bOffset + index]) {
                    return false
                }
            }
            return true
        }

        @JvmStatic
        fun toHexByte(b: Byte): String {
            return String(
                charArrayOf(
                    SharedConstants.HEX_DIGITS[b.toInt() shr 4 and 0xf],
                    SharedConstants.HEX_DIGITS[b.toInt() and 0xf]
                )
            )
        }

        @JvmField
        var appContext: Context? = null
        @JvmField
        var segmentPool: Segment? = null
        @JvmField
        var poolSize: Long = 0L
        @JvmField
        val instanceF = AppHelper()
        @JvmField
        val instanceG = AppHelper()
        @JvmField
        val instanceH = AppHelper()
        @JvmField
        var mainHandler: Handler? = null
    }

    fun obtainSegment(): Segment {
        synchronized(Companion)
        {
            val segment = segmentPool
            // Pops the head of the singly linked pool and unlinks it before handing it out.
            if (segment != null) {
                segmentPool = segment.next
                segment.next = null
                poolSize -= 8192L
                return segment
            }
        }
        // An empty pool allocates a fresh Segment outside the lock.
        return Segment()
    }

    fun recycleSegment(segment: Segment) {
        // Only segments already detached from any list may be pooled.
        require(segment.next == null && segment.prev == null) { "Failed requirement." }
        // Shared segments are dropped instead of pooled.
        if (!segment.shared) {
            synchronized(Companion)
            {
                // Caps the pool at 65536 bytes, counted as 8192 per segment, so eight fit: at
                // 57344 one more is accepted, and at 65536 the segment is dropped.
                if (poolSize + 8192 <= 65536) {
                    poolSize += 8192L
                    segment.next = segmentPool
                    // pos and limit reset to 0 so a reused segment starts empty.
                    segment.pos = 0
                    segment.limit = 0
                    segmentPool = segment
                }
            }
        }
    }

    override fun create(container: DependencyContainer): Any {
        // The container must be a DependencyResolver or this cast throws; both dependencies are
        // fetched from it by class.
        val resolver = container as DependencyResolver
        return LanguageIdentifierImpl.a_2(
            resolver.get(LanguageIdentifierDependency::class.java),
            resolver.get(d_2::class.java)
        )
    }

    override fun zza(binder: IBinder?): Any? {
        b_2.c
        val service: com.google.android.play.core.internal.c_2?
        if (binder == null) {
            service = null
        } else {
            // An in-process service is returned as is; otherwise an a_2 is built around the remote
            // binder, and a null binder yields null.
            val local: IInterface? = binder.queryLocalInterface("com.google.android.play.core.inappreview.protocol.IInAppReviewService")
            service = if (local is com.google.android.play.core.internal.c_2)
                local
            else
                com.google.android.play.core.internal.a_2(binder)
        }
        return service
    }

    override fun construct(): Any {
        // Each call returns a new map, so no two objects share one.
        return LinkedTreeMap<Any, Any>()
    }

    override fun zza(data: Int): Int {
        // Returns the input unchanged.
        return data
    }

}
