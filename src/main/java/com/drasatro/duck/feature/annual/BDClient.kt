/*
 * Wraps a single mutable access token string as a data class.
 */
package com.drasatro.duck.feature.annual

data class BDClient (
        var access_token: String
)
