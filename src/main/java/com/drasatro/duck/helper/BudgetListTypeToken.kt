/*
 * Subclass that captures the generic List<Budget2> type for Gson deserialization.
 */
package com.drasatro.duck.helper

import com.drasatro.duck.data.model.Budget2
import com.google.gson.reflect.TypeToken

class BudgetListTypeToken : TypeToken<List<Budget2>>()
