/*
 * Bundles phone and code strings with an integer type, extending VersionParams.
 */
package com.drasatro.duck.data.params

data class PhoneCodeParams(
    var phone: String,
    var code: String,
    var type: Int
) : VersionParams()
