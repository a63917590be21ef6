@file:JvmName("b")

package l

import kotlin.SinceKotlin

/**
 * Adds [exception] as suppressed by this throwable, unless both are the same instance.
 */
@SinceKotlin("1.1")
fun Throwable.a(exception: Throwable) {
    // Skips adding a throwable as suppressed by itself.
    if (this !== exception) {
        l.m.a.a.addSuppressed(this, exception)
    }
}
