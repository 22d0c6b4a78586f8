/*
 * Picks a new sort key for a dragged item so it lands between its neighbours without renumbering
 * the list.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Sortable

object Sort {

  val TAG = "Sort"

  const val SORT_LIMIT = 100_000

  fun dragEnd(list: List<Sortable>, startPos: Int, endPos: Int): String {
    return if (endPos == 0) {
      (list[0].sort?.toLong()?.minus(SORT_LIMIT)).toString()
    } else if (endPos == list.size - 1) {
      (list[list.size - 1].sort?.toLong()?.plus(SORT_LIMIT)).toString()
    } else {
      var sortA:Long
      var sortB:Long
      // Moving up uses the keys at endPos-1 and endPos, and moving down uses those at endPos and
      // endPos+1. With keys 100 and 300 the midpoint is 200.
      if (startPos > endPos) {
        sortA = list[endPos - 1].sort!!.toLong()
        sortB = list[endPos].sort!!.toLong()
      } else {
        sortA = list[endPos].sort!!.toLong()
        sortB = list[endPos + 1].sort!!.toLong()
      }
      if (sortA >= sortB) {  //相邻两项之间已无可用的中间值
        return sortA.toString()
      }
      ((sortB - sortA) / 2 + sortA).toString()
    }
  }
}
