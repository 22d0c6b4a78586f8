/*
 * Carries a signInDate string; platForm becomes 2 when the caller omits it.
 */
package com.drasatro.duck.data.params

data class TestSignInParams(
    var signInDate: String,
    var platForm: Int = 2
) : VersionParams()
