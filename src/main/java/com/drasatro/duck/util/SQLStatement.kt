/*
 * Declares SQLStatement as an object with no members.
 */
package com.drasatro.duck.util

object SQLStatement
