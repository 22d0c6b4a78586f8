/*
 * Exception that carries only a message and adds no fields or behavior.
 */
package com.drasatro.duck.exception

class LeadJumpException(message: String) : Exception(message)
