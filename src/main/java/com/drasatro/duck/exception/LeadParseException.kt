/*
 * Exception with no state beyond the message passed to Exception.
 */
package com.drasatro.duck.exception

class LeadParseException(message: String) : Exception(message)
