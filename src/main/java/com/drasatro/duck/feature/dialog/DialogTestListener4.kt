/*
 * Shows a non-null TBook's name through toast via its text provider.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.util.toast

val DialogTestListener4 = { it: TBook -> toast(DialogTestListener4Text(it)) }
