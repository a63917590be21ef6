/*
 * Declares a stateless singleton object named g_2 with no members.
 */
package l

object g_2
