/*
 * Error type thrown for operations left unimplemented, with a default message.
 */
package l

class e_2(message:String="An operation is not implemented.") : Error(message)
