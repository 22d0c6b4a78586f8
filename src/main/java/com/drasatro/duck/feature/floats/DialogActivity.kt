/*
 * Hosts a transparent activity whose only job is to show one float dialog, chosen by the integer
 * "type" extra that start and getWidgetIntent put on the intent. loadData reads that extra and
 * opens the matching dialog. The activity is finished by a back press or by the bill-look dialog's
 * callback.
 */
package com.drasatro.duck.feature.floats

import android.content.Context
import android.content.Intent
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.feature.dialog.dialogs.FloatDialog

class DialogActivity : BaseActivity2() {

    override fun getLayoutId(): Int
        = R.layout.activity_transparent

    override fun isSkinable() = false
    override fun isToolbarSkinable() = false
    override fun isStatusBarSkinable() = false

    override fun initListener() {

    }

    override fun loadData() {
        // A missing extra reads as 0, which is DIALOG_BILL_EDIT. Any other unmatched value shows
        // no dialog and leaves the activity open.
        when (intent.getIntExtra("type", 0)) {
            DIALOG_BILL_EDIT -> {
                FloatDialog.showCategoryDialog(this)
            }
            DIALOG_BILL_LOOK -> {
                FloatDialog.showBillLookDialog(this){
                    finish()
                }
            }
        }
    }

    override fun onBackPressedSupport() {
        BILL_LOOK_SHOW = false
        finish()
    }

    companion object {

        const val DIALOG_BILL_EDIT = 0
        const val DIALOG_BILL_LOOK = 1

        var BILL_LOOK_SHOW = false

        @JvmStatic
        fun start(context: Context, type: Int = DIALOG_BILL_EDIT) {
            val intent = Intent(context, DialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            // NEW_TASK lets this start from a non-activity context, such as the application
            // context FloatManager passes. Combined with MULTIPLE_TASK, each launch gets its own
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            intent.putExtra("type", type)
            context.startActivity(intent)
        }

        /**
         * Builds the same intent as start but returns it unstarted, so the caller decides how to
         * fire it.
         */
        fun getWidgetIntent(context: Context, type: Int = DIALOG_BILL_EDIT): Intent {
            val intent = Intent(context, DialogActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_MULTIPLE_TASK)
            intent.putExtra("type", type)
            return intent
        }
    }
}
