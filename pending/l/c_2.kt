/*
 * Exposes a static accessor returning the fixed Kotlin version 1.7.10.
 */
package l

import kotlin.KotlinVersion
import kotlin.jvm.JvmStatic

object c_2 {
    /**
     * Returns Kotlin version 1.7.10.
     */
    @JvmStatic
    fun a(): KotlinVersion = KotlinVersion(1, 7, 10)
}
