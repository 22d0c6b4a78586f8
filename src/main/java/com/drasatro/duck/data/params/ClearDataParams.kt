/*
 * Carries one integer type; data-class equality ignores fields inherited from VersionParams.
 */
package com.drasatro.duck.data.params

data class ClearDataParams(
    var type: Int
) : VersionParams()
