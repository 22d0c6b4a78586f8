/*
 * Edit screen for a shared book: start opens it with a bare Intent, and initListener wires the
 * operation-record link to ShareBookOptRecordActivity and the add-member icon to the invite
 * dialog.
 */
package com.drasatro.duck.feature.sharebook

import android.content.Context
import android.content.Intent

import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.dialog.dialogs.ShareBookDialog

import kotlinx.android.synthetic.main.activity_share_book_edit.*

class ShareBookEditActivity : BaseActivity2() {
    companion object{
        @JvmStatic
        fun start(context: Context) {
            context.startActivity(Intent(context, ShareBookEditActivity::class.java));
        }
    }
    override fun initListener() {
        tv_opt_record.setOnClickListener {
            ShareBookOptRecordActivity.start(this)
        }
        tv_delete.setOnClickListener {

        }
        iv_add_member.setOnClickListener {
            ShareBookDialog.showInviteDialog(this)
        }
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_share_book_edit
    }
}
