/*
 * Shows a full-screen mock page for a SkinBean passed in the launch Intent. start puts the skin
 * under the "entity" key, loadData reads it back and styles the SkinPagePreview, and a tap on the
 * preview closes the screen.
 */
package com.drasatro.duck.feature.skin

import android.content.Context
import android.content.Intent
import com.drasatro.duck.R
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.SkinBean
import kotlin.jvm.JvmStatic

class SkinPreviewActivity : BaseActivity2() {

    companion object {
        @JvmStatic
        fun start(context: Context, entity: SkinBean) {

            context.startActivity(
                    Intent(context, SkinPreviewActivity::class.java)
                            .putExtra("entity", entity)
            )
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_skin_preview
    }

    override fun loadData() {

        // If the extra is missing, the preview is left in its unstyled layout.
        intent.getParcelableExtra<SkinBean>("entity")?.let {

            findViewById<SkinPagePreview>(R.id.skin_page_preview).loadData(it)
        }

    }

    override fun initListener() {

        // The preview fills the screen, so a tap anywhere on it finishes the activity.
        findViewById<SkinPagePreview>(R.id.skin_page_preview).setOnClickListener { finish() }
    }
}
