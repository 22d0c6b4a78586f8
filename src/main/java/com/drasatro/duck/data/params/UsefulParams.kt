/*
 * Holds a single integer helperId, with VersionParams as its base class.
 */
package com.drasatro.duck.data.params

data class UsefulParams(
    var helperId: Int
) : VersionParams()
