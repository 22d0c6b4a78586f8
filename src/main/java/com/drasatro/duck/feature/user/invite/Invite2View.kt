/*
 * Shows notice rows taken from one string. setData splits the string on the #DUCK# marker and
 * hands the pieces to the adapter, so an empty string still gives one empty row.
 */
package com.drasatro.duck.feature.user.invite

import android.view.LayoutInflater
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2

class Invite2View(val context_: BaseActivity2) : ConstraintLayout(context_) {

    val adapter: InviteMustKnowRVAdapter by lazy {
        InviteMustKnowRVAdapter()
    }


    init {
        LayoutInflater.from(context_).inflate(R.layout.fragment_invite_2, this, true)

        findViewById<RecyclerView>(R.id.recycler_view).adapter = adapter

    }

    fun setData(str: String) {
        adapter.setNewInstance(str.split("#DUCK#").toMutableList())
    }
}
