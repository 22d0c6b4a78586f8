/*
 * Carries one integer notificationId to identify a notice, extending VersionParams.
 */
package com.drasatro.duck.data.params

data class DeleteNoticeParams(
    var notificationId: Int
) : VersionParams()
