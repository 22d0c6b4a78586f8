package com.drasatro.duck.feature.dialog.dialogs

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.MultiTransformation
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.request.RequestOptions
import com.drasatro.duck.base.BaseActivity2
import com.drasatro.duck.data.model.WishBean
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.feature.wish.WishDataManager
import com.drasatro.duck.helper.db.WishDBHelper
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.imgsel.config.ISListConfig
import com.drasatro.duck.util.getDp
import com.drasatro.duck.util.gone
import jp.wasabeef.glide.transformations.RoundedCornersTransformation

/**
 * The picked image path (delivered by the host's onActivityResult, request code 100) becomes the
 * wish's fileName; WishEditDialogBinder.save copies and compresses it. The preview shows it with
 * the same rounded crop as a stored image.
 */
internal fun imageSelectedHandler(bean: WishBean, context: BaseActivity2, imageView: ImageView, deleteImg: ImageView) =
    { path: String ->
        bean.fileName = path
        Glide.with(context)
            .load(path)
            .apply(RequestOptions().transform(MultiTransformation(CenterCrop(), RoundedCornersTransformation(4.getDp(), 0))))
            .into(imageView)
        deleteImg.gone(false)
    }

/** Drops the wish's image; the change is kept only when the wish is saved. */
internal fun deleteImageHandler(bean: WishBean, deleteImg: ImageView, imageView: ImageView) = { _: View ->
    bean.fileName = null
    imageView.setImageDrawable(null)
    deleteImg.gone(true)
}

internal fun closeHandler(dialog: TDialog) = { _: View ->
    dialog.dismiss()
}

/** tvSave is the delete button, shown only when editing an existing wish. */
internal fun saveHandler(wishBean: WishBean?, dialog: TDialog) = { _: View ->
    wishBean?.let {
        WishDBHelper.delete(it)
        WishDataManager.getInstance().dispatchData()
    }
    dialog.dismiss()
}

/** Opens the image list; the host activity hands the result to imageSelectedHandler. */
internal fun pickImageHandler(context: BaseActivity2, isConfig: ISListConfig) = { _: View ->
    ISNav.getInstance().toListActivity(context, isConfig, 100)
}

/**
 * Saves the wish, then opens the savings-box choice for it. The cached preview of this wish is
 * dropped so the list reloads the image that was just saved.
 */
internal fun addPlanHandler(
    bean: WishBean, instance: WishDataManager, context: BaseActivity2,
    etName: EditText, etAmount: EditText, dialog: TDialog
) = { _: View ->
    instance.wishBitmap.remove(bean.localId)
    WishEditDialogBinder.save(context, etName, etAmount, bean, dialog, false)
}

/** Saves the wish and closes the dialog. */
internal fun okHandler(context: BaseActivity2, etName: EditText, etAmount: EditText, bean: WishBean, dialog: TDialog) =
    { _: View ->
        WishEditDialogBinder.save(context, etName, etAmount, bean, dialog, true)
    }
