@file:JvmName("d_2")

package l

import kotlin.Lazy
import kotlin.lazy

/**
 * Creates a new synchronized [Lazy] that uses the specified initialization function [initializer].
 */
fun <T> a(initializer: () -> T): Lazy<T> = lazy(initializer)
