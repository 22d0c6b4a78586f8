/*
 * No-op callback taking a list of androidx Int/String pairs and ignoring it.
 */
package com.drasatro.duck.feature.dialog

import androidx.core.util.Pair

val DialogTestListener36 = { it: List<Pair<Int, String>> -> }
