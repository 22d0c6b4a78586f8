/*
 * Marker type adding no members to MultiItemEntity, so each implementer still supplies the
 * itemType that multi-type list adapters use.
 */
package com.drasatro.duck.data.model

import com.chad.library.adapter.base.entity.MultiItemEntity

interface IRTAmount : MultiItemEntity
