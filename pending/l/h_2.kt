/*
 * Singleton whose only behavior is rendering itself as the text kotlin.Unit.
 */
package l

object h_2{
    override fun toString(): String {
        return "kotlin.Unit"
    }
}
