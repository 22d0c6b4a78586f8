package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2

// Hidden when di lies in 1..index; shown only from si onward.
fun Budget2.Group.show(index: Int): Boolean {
    // Example: si=2, di=5 shows for index 2–4. A di of 0 or less never hides.
    return di !in 1..index && si <= index
}
