/*
 * Gives every screen that extends it a shared lifecycle, a loading dialog, back handling and a
 * tag-driven skinning engine. onCreate sets the bar modes, runs the subclass hooks in a fixed
 * order, wires the back button and installs a layout listener. That listener skins newly visible
 * views and hooks quick-adapter lists so their rows are skinned on every bind. The loading dialog
 * is built on first show; the loading helpers show it, then end with a success or failure
 * animation that dismisses it and runs the caller's callback. Skin changes arrive as EventSkin
 * events, which re-skin the whole view tree and rebind lists, and coroutines started here run in a
 * MainScope that onDestroy cancels.
 */
package com.drasatro.duck.base

import android.animation.Animator
import android.animation.ValueAnimator
import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.util.Log
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.children
import androidx.recyclerview.widget.RecyclerView

import butterknife.ButterKnife
import butterknife.Unbinder

import com.airbnb.lottie.LottieAnimationView
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.setBindViewHolderListener
import com.drasatro.duck.R
import com.drasatro.duck.common.UserHelper
import com.drasatro.duck.data.model.ResultBean
import com.drasatro.duck.data.model.Skinable
import com.drasatro.duck.dialog.TDialog
import com.drasatro.duck.dialog.TDialogManager
import com.drasatro.duck.event.EventSkin
import com.drasatro.duck.feature.bill.edit.BillEditActivity3
import com.drasatro.duck.feature.floats.DialogActivity
import com.drasatro.duck.feature.skin.SkinBgView
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.feature.skin.SkinManager.loadSkinBackground
import com.drasatro.duck.feature.skin.SkinManager.loadSkinColor
import com.drasatro.duck.feature.user.privacy.GesturePwdActivity
import com.drasatro.duck.feature.user.privacy.NumberPwdActivity
import com.drasatro.duck.helper.RemindHelper
import com.drasatro.duck.manager.HttpUser
import com.drasatro.duck.manager.SyncManager2
import com.drasatro.duck.manager.WishSyncManager
import com.drasatro.duck.util.BarUtils
import com.drasatro.duck.util.KeyboardUtils
import com.drasatro.duck.util.TLog
import com.drasatro.duck.util.drawable
import com.drasatro.duck.util.dpF
import com.drasatro.duck.util.selectorTint
import com.drasatro.duck.util.string
import com.drasatro.duck.util.tint
import com.drasatro.duck.util.ext.statusBarHeight
import com.drasatro.duck.widget.keyboard.CalcKeyboard
import com.github.mmin18.widget.RealtimeBlurView
import com.umeng.analytics.MobclickAgent

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import me.yokeyword.fragmentation.SupportActivity
import me.yokeyword.fragmentation.anim.DefaultVerticalAnimator
import me.yokeyword.fragmentation.anim.FragmentAnimator

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Implements CoroutineScope by delegating to MainScope(), so launch calls here run on the main
 * thread and are all cancelled by the cancel() in onDestroy. Subclasses must supply getLayoutId;
 * the other open hooks default to no-ops or fixed true/false flags.
 */
abstract class BaseActivity2 : SupportActivity(), CoroutineScope by MainScope() {
    companion object {
        const val TAG = "BaseActivity2"
        /**
         * Lives in the companion, so one value is shared by every activity instance in the
         * process. onResume sets it to true before the login sync and lock-screen check, so that
         * work runs on the first resume and is skipped on later ones until some other code sets it
         * back to false.
         */
        var IS_ACTIVE = false
    }

    /**
     * Fragments pushed through the fragmentation library animate vertically in every subclass that
     * does not override this.
     */
    override fun onCreateFragmentAnimator(): FragmentAnimator {
        return DefaultVerticalAnimator()
    }

    /**
     * One-shot back interceptor: onBackPressedSupport calls it, and when it returns true the press
     * is consumed and the listener is cleared, so the next press falls through to the normal
     * checks.
     */
    var interruptListener: (() -> Boolean)? = null

    /**
     * Built once by initLoadingDialog on the first showLoadingDialog and reused afterwards; while
     * it is still null, dismissDialogStatus returns without doing anything.
     */
    private var loadingDialog: TDialog? = null
    /**
     * Filled from the dialog layout in the covert callback; both stay null until the dialog is
     * built, so every use goes through ?. calls.
     */
    private var loadingLottieView: LottieAnimationView? = null
    private var loadingTvMessage: TextView? = null
    /**
     * Set only when isButterKnife returns true; onDestroy unbinds it.
     */
    private var unbinder: Unbinder? = null

    /**
     * Configures the TDialog by hand against this activity's window, then inflates the loading
     * layout and keeps its animation and message views for later updates.
     */
    private fun initLoadingDialog() {
        loadingDialog = TDialog(this)
            .apply {
                when (context) {
                    is Activity -> {
                        // Taken only when the dialog's context is an Activity; the fields below
                        // point the dialog at this activity's window and decor view.
                        init = true

                        KeyboardUtils.hideSoftInput(this@BaseActivity2)
                        window = this@BaseActivity2.window
                        decorView = window.decorView // DecorView
                        decorRootView = decorView.rootView as ViewGroup
                        // A clickable root consumes taps, so touches land on the dialog instead of
                        // the screen under it.
                        rootView = ConstraintLayout(context).apply {
                            isClickable = true
                        }
                        navigationSpace = View(context).apply {
                            id = android.R.id.empty
                        }
                        setGravity(Gravity.CENTER)
                        // Not cancelable, so the dialog closes only through dismissLoadingDialog
                        // or at the end of a status animation.
                        setCancelable(false)

                        // In night mode a dim amount that is still exactly 0.4 is raised to 0.6;
                        // any other value is left as set.
                        if (SkinManager.isNightMode() && background.dimAmount == 0.4f) {
                            background.dimAmount = 0.6f
                        }

                        if (useCalcKeyboard) {
                            setCalcKeyboard(CalcKeyboard(context))
                        }
                    }
                }
            }
            .covert(R.layout.dialog_loading) {
                loadingLottieView = getView(R.id.lottie_view)
                loadingTvMessage = getView(R.id.tv_message)
            }
    }


    /**
     * Works on an already-fetched result: it shows the "…中" dialog and at once swaps it for the
     * status animation, success when the receiver is non-null and failure when it is null. For
     * example, text "保存" shows "保存中", then "保存成功" or "保存失败". The callback gets result only on
     * success, after the animation ends and the dialog is dismissed.
     */
    fun <T> ResultBean<T>?.packLoadingDialog(
        text: String,
        successListener: ((T) -> Unit)? = null
    ) {
        showLoadingDialog("${text}中")
        if (this != null) {
            dismissDialogStatus(1, "${text}成功") {
                successListener?.invoke(result)
            }
        } else {
            dismissDialogStatus(2, "${text}失败")
        }
    }

    /**
     * Suspending variant: shows the dialog on Main, runs block on Default, then switches back to
     * Main for the status animation, because views are only touched on the main thread. A null
     * bean counts as failure, and the success callback runs on Main after the animation ends.
     */
    suspend fun <T> loading(
        text: String,
        block: suspend () -> ResultBean<T>?,
        successListener: ((T) -> Unit)? = null
    ) {
        withContext(Dispatchers.Main) {
            showLoadingDialog("${text}中")
        }
        withContext(Dispatchers.Default) {
            // block runs on a Default-dispatcher thread, so it must not touch views.
            val bean = block()
            if (bean == null) {
                withContext(Dispatchers.Main) {
                    dismissDialogStatus(2, "${text}失败")
                }
            } else {
                withContext(Dispatchers.Main) {
                    dismissDialogStatus(1, "${text}成功") {
                        successListener?.invoke(bean.result)
                    }
                }
            }
        }
    }

    /**
     * Ends without a status animation. If TDialogManager already reports a dialog on this
     * activity, only the message text changes, and without the "中" suffix; otherwise the dialog is
     * shown with the suffix. It is then dismissed right away, and the callback runs with result
     * only when the receiver is non-null.
     */
    fun <T> ResultBean<T>?.packLoadingNoDismissStatusDialog(
        text: String,
        successListener: ((T) -> Unit)? = null
    ) {
        if (TDialogManager.hasDialogShowing(this@BaseActivity2)) {
            setLoadingText(text)
        } else {
            showLoadingDialog("${text}中")
        }
        // run returns the callback's Unit, not null, so the elvis branch runs only when the
        // receiver itself is null; either way the dismiss happens exactly once.
        this?.run {
            dismissLoadingDialog()
            successListener?.invoke(result)
        } ?: dismissLoadingDialog()
    }

    /**
     * Builds the dialog on first use, then resets it to the looping loading animation and the new
     * text even when it is already visible. A second call while a status animation plays therefore
     * switches back to looping; only the show call is skipped when the dialog is already showing.
     */
    fun showLoadingDialog(text: String = "加载中") {
        if (loadingDialog == null) {
            initLoadingDialog()
        }

        loadingLottieView?.setAnimation("loading.json")
        loadingTvMessage?.text = text
        loadingLottieView?.speed = 1f
        loadingLottieView?.repeatCount = ValueAnimator.INFINITE

        if (loadingDialog?.isShowing == true) {
            return
        }
        loadingDialog?.show()
    }

    /**
     * Changes the message without touching the animation or visibility; it has no effect before
     * the dialog is built.
     */
    fun setLoadingText(text: String) {
        loadingTvMessage?.text = text
    }

    fun dismissLoadingDialog() {
        loadingDialog?.dismiss()
    }

    /**
     * Status 1 plays the success animation and any other value plays the failure one. The
     * animation runs once at double speed; when it ends, the dialog is dismissed and then listener
     * runs. When no dialog was ever built, the method returns without calling listener.
     */
    fun dismissDialogStatus(status: Int, text: String, listener: (() -> Unit)? = null) {
        if (loadingDialog == null) return

        loadingTvMessage?.text = text
        if (status == 1) {
            loadingLottieView?.setAnimation("success.json")
        } else {
            loadingLottieView?.setAnimation("failed.json")
        }
        loadingLottieView?.speed = 2f
        loadingLottieView?.repeatCount = 0
        loadingLottieView?.playAnimation()
        // Old listeners are removed first, so the end callback of an earlier call cannot dismiss
        // the dialog again or run a stale listener.
        loadingLottieView?.removeAllAnimatorListeners()
        loadingLottieView?.addAnimatorListener(object : Animator.AnimatorListener {
            override fun onAnimationRepeat(animation: Animator) {
            }

            // Fires once because repeatCount is 0; listener runs after the dismissal.
            override fun onAnimationEnd(animation: Animator) {
                loadingDialog?.dismiss()
                listener?.invoke()
            }

            override fun onAnimationCancel(animation: Animator) {
            }

            override fun onAnimationStart(animation: Animator) {
            }
        })
    }


    override fun getChangingConfigurations(): Int {
        return super.getChangingConfigurations()
    }

    /**
     * Layout passed to setContentView in onCreate, before initView runs.
     */
    protected abstract fun getLayoutId(): Int

    protected open fun initView() {}

    protected open fun initData() {}

    protected open fun loadData() {}

    protected open fun isInLaunch() = true

    protected open fun onCreateBefore() {}

    /**
     * When true, ButterKnife binds this activity right after setContentView.
     */
    protected open fun isButterKnife() = false

    protected open fun isRegisterEventBus() = false

    /**
     * Runs after the toolbar back button finishes the activity or after the default back handling;
     * it is not called when back is interrupted.
     */
    protected open fun onBack() {}

    /**
     * Returning true stops both the toolbar back button and the system back from going further.
     */
    protected open fun interruptBack() = false

    /**
     * When false, loadSkin(), loadChildSkin and skin events do nothing, but the layout listener
     * still calls loadSkin(View) directly.
     */
    protected open fun isSkinable() = true

    /**
     * When false, the status and navigation bars always get light mode, whatever the night-mode
     * setting is.
     */
    protected open fun isStatusBarSkinable() = true

    /**
     * When false, the back icon keeps its own color instead of being tinted with textLevel1.
     */
    protected open fun isToolbarSkinable() = true

    /**
     * Skin reload and bar modes are set before super.onCreate. After that the order is
     * onCreateBefore, event-bus registration, content view, the optional ButterKnife bind,
     * initView, initData and loadData, then the toolbar views, initListener, the layout listener
     * and onLoadSkin.
     */
    @SuppressLint("RestrictedApi", "CheckResult")
    override fun onCreate(savedInstanceState: Bundle?) {

        SkinManager.reloadSkin()
        BarUtils.transparentStatusBar(this)
        if (isStatusBarSkinable()) {
            BarUtils.setStatusBarLightMode(this, !SkinManager.isNightMode())
            BarUtils.setNavBarLightMode(this, !SkinManager.isNightMode())
        } else {
            BarUtils.setStatusBarLightMode(this, true)
            BarUtils.setNavBarLightMode(this, true)
        }

        onCreateBefore()
        super.onCreate(savedInstanceState)
        // Registered for every subclass, so onEventSkin receives skin changes; onDestroy
        // unregisters.
        EventBus.getDefault().register(this)

        setContentView(getLayoutId())
        if (isButterKnife()) {
            unbinder = ButterKnife.bind(this)
        }
        initView()
        initData()
        loadData()

        // When the layout has a view with this id, its height is set to the status bar height,
        // because the status bar was made transparent above.
        findViewById<View>(com.drasatro.developer.R.id.status_bar)?.let {
            it.layoutParams.height = statusBarHeight()
        }

        // The back icon finishes the activity and then calls onBack, unless interruptBack returns
        // true.
        findViewById<ImageView>(com.drasatro.developer.R.id.iv_back)?.let {
            if (isToolbarSkinable()) {
                it.drawable.tint(SkinManager.textLevel1())
            }
            it.setOnClickListener {
                if (interruptBack()) {
                    return@setOnClickListener
                }
                finish()
                onBack()
            }
        }

        initListener()


        // Runs on every layout pass for the whole activity lifetime. Each view is skinned at most
        // once, and a view that is not visible is retried on a later pass. Each RecyclerView is
        // hooked once per adapter, so its item views are re-skinned on every bind, recycled ones
        // included.
        val skinnedViews = mutableSetOf<View>()
        // Keyed by RecyclerView and compared by identity, so setting a new adapter on the same
        // list hooks it again, while the same adapter is hooked only once.
        val skinnedRecyclers = mutableMapOf<RecyclerView, RecyclerView.Adapter<*>>()
        var loadTime = 0L
        window.decorView.viewTreeObserver.addOnGlobalLayoutListener {
            if (System.currentTimeMillis() - loadTime > -1L) {
                loadTime = System.currentTimeMillis()

                // getChildren reports every view, groups included, with isEnd true, and groups
                // also with isEnd false. So the first branch skins views of every kind, while the
                // second branch sees only groups such as RecyclerView.
                window.decorView.getChildren { isEnd, v ->
                    if (isEnd) {
                        if (v.visibility == View.VISIBLE && !skinnedViews.contains(v)) {
                            loadSkin(v)
                            skinnedViews.add(v)
                        }
                    } else {
                        if (v is RecyclerView) {
                            val adapter = v.adapter
                            if (adapter is BaseQuickAdapter<*, *> && skinnedRecyclers[v] !== adapter) {
                                skinnedRecyclers[v] = adapter
                                if (adapter is BaseQuickAdapter<*, *>) {
                                    // The bind listener walks each row's view tree and skins every
                                    // view in it, so rebinds after notifyDataSetChanged pick up
                                    // the current colors.
                                    adapter.setBindViewHolderListener {
                                        it.itemView.getChildren { isEnd, v ->
                                            if (isEnd) {
                                                loadSkin(v)
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                Log.e(TAG, "----------- 不足300毫秒")
            }
        }

        // Subclass hook after the first setup; onEventSkin also calls it after each skin change.
        onLoadSkin()
    }

    open protected fun initListener() {
    }


    open protected fun onLoadSkin() {
    }

    /**
     * Page tracking with MobclickAgent is paired with the call in onPause. The block below does
     * nothing for a logged-out user. For a logged-in user it refreshes the user info, starts the
     * syncs and, unless this is DialogActivity or BillEditActivity3, opens a lock screen.
     */
    @SuppressLint("CheckResult")
    override fun onResume() {
        super.onResume()
        MobclickAgent.onResume(this)

        if (!IS_ACTIVE) {
            IS_ACTIVE = true
            launch {
                if (!UserHelper.getInstance().isLogin()) {
                    return@launch
                }
                // The user is read before the network calls, so the lock check uses the locally
                // stored passwords.
                val user = UserHelper.getInstance().getUser()

                HttpUser.userInfo()
                SyncManager2.start(true)
                WishSyncManager.start(true)
                RemindHelper.suspendSync()
                // Compares exact class names, so a subclass of either activity does not match and
                // still gets the lock screen.
                if (this@BaseActivity2.javaClass.name == DialogActivity::class.java.name || this@BaseActivity2.javaClass.name == BillEditActivity3::class.java.name) {
                    return@launch
                }
                // A non-empty number password wins over a gesture password. At most one lock
                // screen is started, and it appears with no transition animation.
                user.privacyPwd?.takeIf { it.isNotEmpty() }?.let {
                    NumberPwdActivity.start(this@BaseActivity2, false)
                    overridePendingTransition(0, 0)
                    return@launch
                }
                user.gesturePwd?.takeIf { it.isNotEmpty() }?.let {
                    GesturePwdActivity.start(this@BaseActivity2, false)
                    overridePendingTransition(0, 0)
                    return@launch
                }
            }
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        TDialogManager.release()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
    }

    /**
     * Back is handled in this order: a dialog shown through TDialogManager is popped first, then
     * the one-shot interruptListener runs, then interruptBack is checked. Only when none of these
     * consumes the press does the library default run, followed by onBack.
     */
    override fun onBackPressedSupport() {
        if (TDialogManager.hasDialogShowing(this)) {
            TDialogManager.pop(this)
            return
        }
        if (interruptListener?.invoke() == true) {
            interruptListener = null
            return
        }
        if (interruptBack()) {
            return
        }
        super.onBackPressedSupport()
        onBack()
    }

    /**
     * cancel() stops any coroutine from onResume that is still running in this activity's scope.
     */
    override fun onDestroy() {
        super.onDestroy()
        unbinder?.unbind()
        EventBus.getDefault().unregister(this)
        cancel()
    }


    /**
     * 清理旧的Fragment
     */
    protected open fun clearOldFragment() {
        // Removes every fragment in a single transaction, skipping null entries; an empty list
        // returns early. commitNowAllowingStateLoss runs the transaction at once and does not
        // throw after the state has been saved.
        val fragments = supportFragmentManager.fragments
        if (fragments.isNullOrEmpty()) {
            return
        }
        supportFragmentManager.beginTransaction().let {
            fragments.forEach { fragment ->
                fragment?.let { it1 -> it.remove(it1) }
            }
            it.commitNowAllowingStateLoss()
        }
    }


    /**
     * Post-order walk: the children of a ViewGroup are visited first, then the group is reported
     * twice, first with false and then with true, while a plain view is reported once with true.
     * For example, a FrameLayout holding one TextView yields (true, TextView), (false,
     * FrameLayout), (true, FrameLayout).
     */
    fun View.getChildren(listener: (Boolean, View) -> Unit) {
        if (this is ViewGroup) {
            children.forEach { v ->
                v.getChildren { isEnd, item ->
                    listener(isEnd, item)
                }
            }
            listener(false, this)
            listener(true, this)
        } else {
            listener(true, this)
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventSkin(event: EventSkin) {
        if (!isSkinable()) return

        if (isStatusBarSkinable()) {
            BarUtils.setStatusBarLightMode(this, !SkinManager.isNightMode())
            BarUtils.setNavBarLightMode(this, !SkinManager.isNightMode())
        } else {
            BarUtils.setStatusBarLightMode(this, true)
            BarUtils.setNavBarLightMode(this, true)
        }

        TLog.e(TAG, "EventSkin--------> $this")

        // Re-skins every view in the window, not just the views the layout listener has not
        // reached yet.
        loadSkin()

        // notifyDataSetChanged rebinds the quick-adapter rows, and the bind listener installed by
        // the layout listener re-skins them.
        window.decorView.getChildren { isEnd, v ->
            if (!isEnd && v is RecyclerView) {
                if (v.adapter is BaseQuickAdapter<*, *>) {
                    v.adapter?.notifyDataSetChanged()
                }
            }
        }

        onLoadSkin()
    }

    protected open fun loadSkin() {
        if (!isSkinable()) return
        window.decorView.getChildren { isEnd, v ->
            if (isEnd) {
                loadSkin(v)
            }
        }
    }

    /**
     * Passes every callback on to loadSkin, so each group under view is skinned twice, once per
     * report.
     */
    open fun loadChildSkin(view: View) {
        if (!isSkinable()) return
        view.getChildren { _, v ->
            loadSkin(v)
        }
    }

    /**
     * Skinable views only get the theme-light color and skip everything below. Other views get
     * EditText and blur handling first, then a branch picked by comparing the view's tag with the
     * skin tag strings. A view whose tag matches none of them is left unchanged, and a branch that
     * casts throws if its tag sits on a view of another type.
     */
    open fun loadSkin(it: View) {
        if (it is Skinable) {
            it.loadSkin(SkinManager.colorThemeLight())
        } else {
            if (it is EditText) {
                try {
                    if (isSkinable()) {
                        it.setHintTextColor(SkinManager.textLevel8())
                    }
                    // Sets TextView's cursor drawable field to shape_cursor through reflection;
                    // any exception in this block, a missing field included, is caught and
                    // ignored.
                    val field = TextView::class.java.getDeclaredField("mCursorDrawableRes")
                    field.isAccessible = true
                    field.set(it, R.drawable.shape_cursor)
                } catch (e: Exception) {
                }
            }

            if (it is RealtimeBlurView) {
                // Background type 0 gets an unblurred panel with a white-tinted background, and
                // any other type blurs at 20 dp; both use blurColor as the overlay.
                if (SkinManager.skinBean.bgType == 0) {
                    it.background = drawable(R.drawable.shape_white).tint(SkinManager.white())
                    it.setBlurRadius(0F)
                    it.setOverlayColor(SkinManager.blurColor())
                } else {
                    it.setBlurRadius(20.dpF)
                    it.setOverlayColor(SkinManager.blurColor())
                }
            }

            // The tag is compared with equals, so a null or non-string tag matches no branch.
            when (it.tag) {
                string(R.string.skin_image_src_background) -> {
                    (it as ImageView).loadSkinBackground()
                }
                string(R.string.skin_image_src_tint_theme_light) -> {
                    (it as ImageView).apply {
                        val drawable = drawable
                        setImageDrawable(drawable?.tint(SkinManager.colorThemeLight()))
                    }
                }
                // Only the drawable for the selected state is tinted.
                string(R.string.skin_image_src_selector_state_selected_theme_light) -> {
                    TLog.e(
                        TAG,
                        "skin_image_src_selector_state_selected_theme_light"
                    )
                    (it as ImageView).drawable.selectorTint(
                        intArrayOf(
                            android.R.attr.state_selected
                        )
                    ) { drawable ->
                        drawable.tint(
                            SkinManager.colorThemeLight()
                        )
                    }
                }
                string(R.string.skin_background_theme_light) -> {
                    it.background.tint(SkinManager.colorThemeLight())
                }
                string(R.string.skin_text_theme_light) -> {
                    (it as TextView).setTextColor(SkinManager.colorThemeLight())
                }
                string(R.string.skin_text_theme_dark) -> {
                    it.loadSkinColor(SkinManager.colorThemeDark())
                }
                string(R.string.skin_custom_view_theme_light) -> {
                    (it as Skinable).loadSkin(SkinManager.colorThemeLight())
                }
                string(R.string.skin_card_background) -> {
                    // Image views have their drawable tinted; other views have their background
                    // tinted and assigned back.
                    if (it is ImageView) {
                        it.drawable.tint(SkinManager.colorCardBackground())
                    } else {
                        it.background = it.background.tint(SkinManager.colorCardBackground())
                    }
                }
                string(R.string.skin_image_alpha) -> {
                    (it as ImageView).alpha = 0.6f
                }
                string(R.string.skin_text_and_background_theme_light) -> {
                    it.loadSkinColor(SkinManager.colorThemeLight())
                    it.background = it.background.tint(SkinManager.colorThemeLight())
                }
                string(R.string.skin_background) -> {
                    // The view takes the current background type and value from skinBean.
                    val view = it as SkinBgView
                    view.bgType = SkinManager.skinBean.bgType
                    view.bgValue = SkinManager.skinBean.bgValue
                }
                string(R.string.skin_switch_tint_theme_light) -> {
                }
                string(R.string.skin_text_level_1) -> {
                    it.loadSkinColor(SkinManager.textLevel1())
                }
                string(R.string.skin_text_level_2) -> {
                    it.loadSkinColor(SkinManager.textLevel2())
                }
                string(R.string.skin_text_level_3) -> {
                    it.loadSkinColor(SkinManager.textLevel3())
                }
                string(R.string.skin_text_level_4) -> {
                    it.loadSkinColor(SkinManager.textLevel4())
                }
                string(R.string.skin_text_level_5) -> {
                    it.loadSkinColor(SkinManager.textLevel5())
                }
                string(R.string.skin_text_level_6) -> {
                    it.loadSkinColor(SkinManager.textLevel6())
                }
                string(R.string.skin_text_level_7) -> {
                    it.loadSkinColor(SkinManager.textLevel7())
                }
                string(R.string.skin_text_level_8) -> {
                    it.loadSkinColor(SkinManager.textLevel8())
                }
                string(R.string.skin_text_level_9) -> {
                    it.loadSkinColor(SkinManager.textLevel9())
                }
                string(R.string.skin_text_black_t3) -> {
                    it.loadSkinColor(SkinManager.textBlackT3())
                }
                string(R.string.skin_text_level_4_and_hint) -> {
                    (it as TextView).also {
                        it.setTextColor(SkinManager.textLevel4())
                        it.setHintTextColor(SkinManager.textLevel4())
                    }
                }

                // The ?. call leaves views without a background untouched, here and in the
                // background branches that follow.
                string(R.string.skin_point) -> {
                    it.background?.tint(SkinManager.point())
                }
                string(R.string.skin_bg_base) -> {
                    it.background?.tint(SkinManager.bgBase())
                }
                string(R.string.skin_bg_card) -> {
                    it.background?.tint(SkinManager.bgCard())
                }
                string(R.string.skin_bg_mask) -> {
                    it.background?.tint(SkinManager.bgMask())
                }
                string(R.string.skin_bg_button_1) -> {
                    it.background?.tint(SkinManager.bgButton1())
                }
                string(R.string.skin_bg_button_2) -> {
                    it.background?.tint(SkinManager.bgButton2())
                }
                string(R.string.skin_bg_surface_base) -> {
                    it.background?.tint(SkinManager.bgSurfaceBase())
                }
                string(R.string.skin_bg_on_body_base_1) -> {
                    it.background?.tint(SkinManager.bgOnBodyBase1())
                }
                string(R.string.skin_bg_label) -> {
                    it.background?.tint(SkinManager.bgLabel())
                }
                string(R.string.skin_bg_on_body_base_2) -> {
                    it.background?.tint(SkinManager.bgOnBodyBase2())
                }
                string(R.string.skin_bg_icon_unselected_1) -> {
                    it.background?.tint(SkinManager.bgIconUnselected1())
                }
                string(R.string.skin_bg_icon_unselected_2) -> {
                    it.background?.tint(SkinManager.bgIconUnselected2())
                }
                string(R.string.skin_bg_icon_selected) -> {
                    it.background?.tint(SkinManager.bgIconSelected())
                }
                string(R.string.skin_bg_icon_none) -> {
                    it.background?.tint(SkinManager.bgIconNone())
                }
                string(R.string.skin_bg_account_more) -> {
                    it.background?.tint(SkinManager.accountMore())
                }
                string(R.string.skin_solid_point) -> {
                    it.background?.tint(SkinManager.solidPoint())
                }
                string(R.string.skin_line_1) -> {
                    it.background?.tint(SkinManager.line1())
                }
                string(R.string.skin_line_2) -> {
                    it.background?.tint(SkinManager.line2())
                }
                string(R.string.skin_none) -> {
                    it.background?.tint(SkinManager.none())
                }
                string(R.string.skin_white) -> {
                    it.background?.tint(SkinManager.white())
                }
                string(R.string.skin_black) -> {
                    it.loadSkinColor(SkinManager.black())
                }
                string(R.string.skin_button_choose) -> {
                    it.background?.tint(SkinManager.buttonChoose())
                }
                string(R.string.skin_text_on_bg) -> {
                    it.loadSkinColor(SkinManager.textOnBg())
                }

                string(R.string.skin_background_text_on_bg) -> {
                    it.background?.tint(SkinManager.textOnBg())
                }
                // This branch and several below call background without ?., so a view with one of
                // these tags needs a background.
                string(R.string.skin_text_level_1_and_skin_card_background) -> {
                    it.loadSkinColor(SkinManager.textLevel1())
                    it.background.tint(SkinManager.colorCardBackground())
                }
                string(R.string.skin_text_level_1_and_bg_card) -> {
                    it.loadSkinColor(SkinManager.textLevel1())
                    it.background.tint(SkinManager.bgCard())
                }
                string(R.string.skin_text_level_4_and_skin_card_background) -> {
                    it.loadSkinColor(SkinManager.textLevel4())
                    it.background.tint(SkinManager.colorCardBackground())
                }
                string(R.string.skin_text_level_1_and_skin_bg_button_1) -> {
                    it.loadSkinColor(SkinManager.textLevel1())
                    it.background?.tint(SkinManager.bgButton1())
                }
                string(R.string.skin_text_level_1_and_skin_bg_button_2) -> {
                    it.loadSkinColor(SkinManager.textLevel1())
                    it.background?.tint(SkinManager.bgButton2())
                }

                // The image is tinted with the theme-light color and its background with
                // text-on-bg.
                string(R.string.skin_image_src_tint_theme_light_and_text_on_bg) -> {
                    (it as ImageView).also {
                        it.setImageDrawable(it.drawable.tint(SkinManager.colorThemeLight()))
                        it.background.setTint(SkinManager.textOnBg())
                    }
                }
                string(R.string.skin_background_theme_light_and_text_on_bg) -> {
                    it.loadSkinColor(SkinManager.textOnBg())
                    it.background.tint(SkinManager.colorThemeLight())
                }
                string(R.string.skin_text_level_6_and_skin_bg_label) -> {
                    it.loadSkinColor(SkinManager.textLevel6())
                    it.background.tint(SkinManager.bgLabel())
                }
                string(R.string.skin_text_level_6_and_button_1) -> {
                    it.loadSkinColor(SkinManager.textLevel6())
                    it.background.tint(SkinManager.bgButton1())
                }
                string(R.string.skin_background_theme_light_and_white) -> {
                    it.loadSkinColor(SkinManager.white())
                    it.background.tint(SkinManager.colorThemeLight())
                }
                string(R.string.skin_color_selector_black_yellow) -> {
                    (it as TextView).also {
                        it.setTextColor(SkinManager.color_selector_black_yellow())
                    }
                }
                string(R.string.skin_color_selector_yellow_gray) -> {
                    (it as TextView).also {
                        it.setTextColor(SkinManager.color_selector_yellow_gray())
                    }
                }

                // These selector branches replace the background outright with a drawable from
                // SkinManager instead of tinting the existing one.
                string(R.string.skin_selector_keyboard_calc) -> {
                    it.loadSkinColor(SkinManager.textLevel1())
                    it.background = SkinManager.selector_keyboard_calc()
                }
                string(R.string.skin_selector_trend_tab) -> {
                    it.background = SkinManager.selector_trend_tab()
                }
                string(R.string.skin_selector_trend_tab_and_selector_666666_333333) -> {
                    it.background = SkinManager.selector_trend_tab()
                    (it as TextView).also {
                        it.setTextColor(SkinManager.color_selector_666666_333333())
                    }
                }
                string(R.string.skin_selector_trend_tab_and_selector_confirm_yellow_gray2) -> {
                    it.background = SkinManager.selector_trend_tab()
                    (it as TextView).also {
                        it.setTextColor(SkinManager.color_selector_confirm_yellow_gray2())
                    }
                }
                string(R.string.skin_selector_confirm_yellow_round) -> {
                    it.background = SkinManager.selector_confirm_yellow_round()
                    (it as TextView).also {
                        it.setTextColor(SkinManager.textOnBg())
                    }
                }
                string(R.string.skin_selector_checkbox3) -> {
                    it.background = SkinManager.selector_checkbox3()
                }
                string(R.string.skin_background_theme_light_night_gone) -> {
                    // Night mode uses a fixed translucent dark tint; otherwise the theme-light
                    // color.
                    if (SkinManager.isNightMode()) {
                        it.background.setTint(0xBA000000.toInt())
                    } else {
                        it.background.setTint(SkinManager.colorThemeLight())
                    }
                }
                string(R.string.skin_night_tint_theme_light_light_text_level_2) -> {
                    // The text color switches with the mode: theme-light at night and textLevel2
                    // by day.
                    if (SkinManager.isNightMode()) {
                        it.loadSkinColor(SkinManager.colorThemeLight())
                    } else {
                        it.loadSkinColor(SkinManager.textLevel2())
                    }
                }
            }
        }
    }
}
