/*
 * Exception pairing its message with an integer errorCode, declared var so catchers can read or
 * reassign it.
 */
package com.drasatro.duck.exception

class UserException (message: String, var errorCode: Int) : Exception(message)
