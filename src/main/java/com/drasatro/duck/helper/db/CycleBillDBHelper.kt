/*
 * Declares an empty singleton object in the db helper package.
 */
package com.drasatro.duck.helper.db

object CycleBillDBHelper
