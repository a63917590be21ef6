@file:JvmName("a")

package l

// Successful result wrapping the value of l.l.d.a.a(), created once when the class loads.
private val a: Result<Any> = Result.success(l.l.d.a.a())

/**
 * Returns the same instance on every call.
 */
fun a(): Result<Any> = a
