package com.drasatro.duck.util.ext

import org.greenrobot.greendao.AbstractDao
import org.greenrobot.greendao.Property

/**
 * Each name is followed by a space, so the next clause can be appended directly.
 */
fun StringBuilder.select(vararg cols: Property): StringBuilder {
  append("SELECT ")
  for (i in cols.indices) {
    append(cols[i].columnName + " ")
  }
  return this
}

/**
 * Table names also end with a space, for chaining after select.
 */
fun <T : AbstractDao<*, *>> StringBuilder.from(vararg tables: T): StringBuilder {
  append("FROM ")
  for (i in tables.indices) {
    append(tables[i].tablename + " ")
  }
  return this
}

fun StringBuilder.where() {

}
