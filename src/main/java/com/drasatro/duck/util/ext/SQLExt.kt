package com.drasatro.duck.util.ext

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property

/**
 * Names are separated by commas and the last is followed by a space, so the next clause can be
 * appended directly.
 */
fun StringBuilder.select(vararg cols: Property): StringBuilder {
  append("SELECT ")
  for (i in cols.indices) {
    append(cols[i].columnName + if (i < cols.size - 1) ", " else " ")
  }
  return this
}

/**
 * Table names are also separated by commas and end with a space, for chaining after select.
 */
fun <T : AbstractDao<*, *>> StringBuilder.from(vararg tables: T): StringBuilder {
  append("FROM ")
  for (i in tables.indices) {
    append(tables[i].tablename + if (i < tables.size - 1) ", " else " ")
  }
  return this
}

fun StringBuilder.where() {

}
