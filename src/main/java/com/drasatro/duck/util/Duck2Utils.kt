/*
 * Remembers, for each account book, the last expense and the last income capital account in
 * SPUtils, each under its own key as one string of bookId:capitalId entries joined by #. Saving
 * rewrites that whole string, and reading returns an id only while CapitalBindBookDBHelper still
 * reports it bound to the book.
 */
package com.drasatro.duck.util

import com.drasatro.duck.helper.CapitalBindBookDBHelper

object Duck2Utils {

    const val TAG = "Duck2Utils"

    /**
     * Rebuilds the entry list: a matching entry is replaced, or dropped when capitalId is null or
     * empty, and a book not yet stored is appended; e.g. stored b1:c1#b2:c2 with (b1, null)
     * becomes b2:c2, and with (b3, c3) becomes b1:c1#b2:c2#b3:c3.
     */
    private fun saveAccount(key : String, bookId: String, capitalId: String?){
        val ret: String = SPUtils.get(getContext(),key,"")as String
        TLog.e(TAG,"saveExpenseAccount-before:$ret")
        var flag = false
        var list = mutableListOf<Pair<String,String?>>()
        ret.split("#").filter { it.isNotEmpty() }.forEach {
            val item = it.split(":")
            if (item[0] == bookId){
                if (capitalId.isNullOrEmpty()){ // 该账本没有被关联
                    // do nothing
                }else{
                    list.add(bookId to capitalId)
                }
                flag = true
            }else {
                list.add(item[0] to item[1])
            }
        }
        if (!flag){ // 记录中还没有该账本
            if (!capitalId.isNullOrEmpty()){
                list.add(bookId to capitalId)
            }
        }
        val save = list.joinToString(separator = "#") { "${it.first}:${it.second}" }
        TLog.e(TAG,"saveExpenseAccount-before:$save")

        SPUtils.put(getContext(),key,save)
    }

    fun saveExpenseAccount(bookId: String, capitalId: String?){
        saveAccount("current_capital_account",bookId,capitalId)
    }

    fun saveIncomeAccount(bookId: String, capitalId: String?){
        saveAccount("current_income_capital_account",bookId,capitalId)
    }

    /**
     * Returns the capital part of the first entry whose book part matches; every stored entry must
     * contain a colon, since item[1] is read directly.
     */
    private fun getAccountId(key : String, bookId : String):String?{
        val res = SPUtils.get(getContext(),key,"") as String
        res.split("#").filter { it.isNotEmpty() }.forEach {
            val item = it.split(":")
            if (item[0] == bookId){
                return item[1]
            }
        }
        return null
    }

    fun getExpenseAccountId(bookId: String):String?{
        val id = getAccountId("current_capital_account",bookId)
        // An id saved earlier may no longer be bound to the book, so it is checked before use and
        // null is returned in its place.
        return if (id == null || !CapitalBindBookDBHelper.isBound(bookId, id))
            null else id
    }

    fun getIncomeAccountId(bookId: String):String?{
        val id = getAccountId("current_income_capital_account",bookId)
        return if (id == null || !CapitalBindBookDBHelper.isBound(bookId, id))
            null else id
    }
}
