/*
 * Holds one notification's content, recipient, type and status values as plain fields, all
 * declared var so an instance can be changed in place.
 */
package com.drasatro.duck.data.model

/**
 * Generated equals, hashCode and copy use all thirteen fields, so changing any of them changes
 * equality and hash.
 */
data class Notification(var isReaded: Int,
                             var id: Int,
                             var title: String,
                             var content: String,
                             var createDate: String,
                             var toUserGuid: String,
                             var dataTo: Int,
                             var type: Int,
                             var url: String,
                             var payStatus: Int,
                             var theUUID: String,
                             var public1: Int,
                             var public2: String

)
