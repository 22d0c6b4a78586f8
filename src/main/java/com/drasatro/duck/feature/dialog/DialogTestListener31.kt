/*
 * Sends a nullable Book, wrapped as text, to the toast helper.
 */
package com.drasatro.duck.feature.dialog

import com.drasatro.duck.data.model.Book
import com.drasatro.duck.util.toast

val DialogTestListener31: (t: Book?) -> Unit = {
    toast(DialogTestListener31Text(it))
}
