/*
 * Implements unsigned 32- and 64-bit arithmetic on signed Int and Long. Comparison flips the sign
 * bit so that unsigned order matches signed order. Int division and remainder widen to Long masked
 * to the low 32 bits. Long division and remainder halve the dividend to get an approximate
 * quotient, then correct it by one step. Conversions to String and Double split the value so the
 * top bit is never read as a sign.
 */
@file:JvmName("i_2")

package l

import kotlin.PublishedApi

@PublishedApi
internal fun Int.a(other: Int): Int = (this xor 0x80000000.toInt()).compareTo(other xor 0x80000000.toInt())

@PublishedApi
internal fun b(dividend: Int, divisor: Int): Int =
    (dividend.toLong() and 0xFFFFFFFFL).floorDiv(divisor.toLong() and 0xFFFFFFFFL).toInt()

@PublishedApi
internal fun c(dividend: Int, divisor: Int): Int =
    (dividend.toLong() and 0xFFFFFFFFL).rem(divisor.toLong() and 0xFFFFFFFFL).toInt()

@PublishedApi
internal fun Long.e(other: Long): Int = (this xor Long.MIN_VALUE).compareTo(other xor Long.MIN_VALUE)

@PublishedApi
internal fun f(dividend: Long, divisor: Long): Long {
    if (divisor < 0) {
        // A negative divisor is at least 2^63 as an unsigned value, so the quotient can only be 0
        // or 1.
        return if (dividend.e(divisor) < 0) 0L else 1L
    }
    if (dividend >= 0) return dividend / divisor
    // Approximate the quotient and remainder
    var quotient = (dividend ushr 1) / divisor shl 1
    val rem = dividend - quotient * divisor
    // Correct the approximation
    quotient += if (rem.e(divisor) < 0) 0L else 1L
    return quotient
}

@PublishedApi
internal fun g(dividend: Long, divisor: Long): Long {
    if (divisor < 0) {
        return if (dividend.e(divisor) < 0) dividend else dividend - divisor
    }
    if (dividend >= 0) return dividend % divisor
    // Approximate the quotient and remainder
    val quotient = (dividend ushr 1) / divisor shl 1
    val rem = dividend - quotient * divisor
    // Correct the approximation
    return rem - if (rem.e(divisor) < 0) 0L else divisor
}

fun Long.i(): String = j(10)

fun Long.j(radix: Int): String {
    if (this >= 0) return java.lang.Long.toString(this, l.u.a.checkRadix(radix))
    // Example: -1L in radix 10 gives quotient 1844674407370955160 and rem 15, which is corrected
    // to 5 with quot 1844674407370955161, printed as 18446744073709551615.
    val quotient = (this ushr 1) / radix.toLong() shl 1
    var rem = this - quotient * radix
    var quot = quotient
    if (rem >= radix) {
        rem -= radix
        ++quot
    }
    return java.lang.Long.toString(quot, l.u.a.checkRadix(radix)) + java.lang.Long.toString(rem, l.u.a.checkRadix(radix))
}


@PublishedApi
internal fun Int.d(): Double = (this and 0x7fffffff).toDouble() + (this ushr 31 shl 30).toDouble() * 2

@PublishedApi
internal fun Long.h(): Double = (this ushr 11).toDouble() * 2048.0 + (this and 0x7ff).toDouble()
