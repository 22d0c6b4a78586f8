/*
 * Message-only exception whose text is handed straight to Exception.
 */
package com.drasatro.duck.exception

class OverCountException(message: String) : Exception(message)
