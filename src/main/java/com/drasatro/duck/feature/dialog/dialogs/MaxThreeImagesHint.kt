/*
 * Supplies the fixed hint text that limits image selection to three images.
 */
package com.drasatro.duck.feature.dialog.dialogs

object MaxThreeImagesHint : () -> String {
    override fun invoke(): String {
        return "最多选择3张图片"
    }
}
