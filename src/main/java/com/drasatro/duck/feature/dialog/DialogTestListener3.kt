/*
 * Shows a nullable Book's name through toast via its text provider.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.util.toast

val DialogTestListener3 = { it: Book? -> toast(DialogTestListener3Text(it)) }
