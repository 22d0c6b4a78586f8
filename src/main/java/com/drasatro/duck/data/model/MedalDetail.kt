/*
 * Immutable record of one medal's text, icon URLs and award details; every field except
 * medalRankTip is non-null.
 */
package com.drasatro.duck.data.model

data class MedalDetail(
    val isGet: String,
    val medalCode: String,
    val name: String,
    val medalDescribe: String,
        val iconUrl: String,
        val lockIconUrl: String,
        val limitJson: String,
        val getDate: String,
        val medalRankTip: String?,
        val getPerTip: String

)
