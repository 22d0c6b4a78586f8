package com.drasatro.duck

import android.app.Activity
import android.appwidget.AppWidgetManager
import android.content.ComponentName
import android.content.Intent
import android.content.pm.PackageManager
import android.content.pm.Signature
import android.graphics.Rect
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.AbsListView
import android.widget.HorizontalScrollView
import android.widget.ScrollView
import android.widget.EditText
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.RecyclerView
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.feature.main.MainActivity
import com.drasatro.duck.helper.CategoryDBHelper
import com.drasatro.duck.helper.db.CategoryDBHelper2
import com.drasatro.duck.manager.StaticDataManager
import kotlinx.coroutines.runBlocking
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import org.xmlpull.v1.XmlPullParser
import java.time.Duration
import java.util.UUID

/** The steps the job tests share: the installed app, waits, taps, what a screen shows, the screen a tap starts. */
object JobKit {
    /** An installed app is signed; the user calls hash its certificate (DuckUtils.getSHA1). */
    fun signApp() {
        val app = RuntimeEnvironment.getApplication()
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).signatures =
            arrayOf(Signature(ByteArray(64) { it.toByte() }))
    }

    /** The loaded data (books, categories, bills) read again from the database. */
    fun reload() = runBlocking { StaticDataManager.getInstance().init().join() }

    /** A book's categories, name to attribute (1 expense, 2 income), as its template would give it. */
    fun addCategories(book: Book, vararg categories: Pair<String, Int>) {
        categories.forEach { (label, attr) ->
            CategoryDBHelper.insert(Category().apply {
                localId = UUID.randomUUID().toString()
                accountBookId = book.localId
                name = label
                attribute = attr
                iconId = 1
                colorHex = "#FFB74D"
                localParentId = ""
                isDelete = 0
            })
        }
        reload()
    }

    /** A category of [book], saved as the category editor saves it. */
    fun addCategory(book: Book, name: String, attribute: Int): Category = Category().also {
        it.localId = UUID.randomUUID().toString()
        it.name = name
        it.attribute = attribute
        it.accountBookId = book.localId
        it.colorHex = "F9AA71"
        it.localParentId = ""
        CategoryDBHelper2.insert(it)
    }

    /** MainActivity as the log-in screen starts it for a user who signed in on this device (MainActivity.start). */
    fun afterLogIn(): Intent = Intent(RuntimeEnvironment.getApplication(), MainActivity::class.java)
        .putExtra("is_change_login", true)

    /** The start (the launcher screen), with what it posts run. */
    fun launch(): MainActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        return main
    }

    /** The start on its Mine tab. */
    fun openMineTab(): MainActivity = launch().also { it.tap(R.id.ll_3) }

    // Waits: the app's calls go out on other threads and come back on the main looper.

    /** Lets the screen's coroutines (main and background) run out. */
    fun idle() = repeat(20) {
        ShadowLooper.idleMainLooper()
        Thread.sleep(10)
    }

    /** Runs the main looper until [cond] holds or 15 s pass (a count of turns ran out early on a slow machine). */
    fun idleUntil(cond: () -> Boolean): Boolean = until(15_000, cond)

    /** Runs the main looper until [condition] holds or [millis] pass, then once more; whether it held. */
    fun until(millis: Long = 15_000, condition: () -> Boolean): Boolean {
        val end = System.currentTimeMillis() + millis
        var held = condition()
        while (!held && System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            Thread.sleep(20)
            held = condition()
        }
        ShadowLooper.idleMainLooper()
        return held
    }

    /** Runs the main looper for [millis] (the app's calls to the stand-in come back meanwhile). */
    fun settle(millis: Long) {
        until(millis) { false }
    }

    /** Runs the main looper until [cond] holds; fails after 15 s, naming [what] and the last message. */
    fun waitFor(what: String, cond: () -> Boolean) {
        repeat(750) {
            ShadowLooper.idleMainLooper()
            if (cond()) return
            Thread.sleep(20)
        }
        throw AssertionError("timed out: $what (last message: ${lastToast()})")
    }

    /** Moves the main looper's clock on by [millis], running what falls due. */
    fun idleFor(millis: Long) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis))

    /** Moves the main looper's clock on 50 ms at a time until [done]; fails after 15 s with "no [what]". */
    fun until(what: String, done: () -> Boolean) {
        val end = System.currentTimeMillis() + 15_000
        while (!done()) {
            check(System.currentTimeMillis() < end) { "no $what" }
            Thread.sleep(20)
            idleFor(50)
        }
    }

    /** Runs the main looper (its clock too) until [done]: the calls go out on other threads. */
    fun awaitUntil(done: () -> Boolean) {
        repeat(400) {
            idleFor(50)
            if (done()) return
            Thread.sleep(25)
        }
        throw AssertionError("timed out; last toast: " + lastToast())
    }

    // Taps and keys.

    /**
     * Checks that a finger can reach [view] on the phone screen: shown, with a size, and within the window on the
     * screen, or inside a scrolling parent that is.
     */
    fun reachable(view: View): View {
        ShadowLooper.idleMainLooper()
        if (view.rootView.isLayoutRequested && view.rootView.width > 0) laidOut(view)
        val name = try { view.resources.getResourceEntryName(view.id) } catch (e: Exception) { view.javaClass.simpleName }
        check(view.isShown) { "$name is not shown" }
        check(view.width > 0 && view.height > 0) { "$name has no size (${view.width}x${view.height})" }
        val metrics = view.resources.displayMetrics
        val screen = Rect(0, 0, minOf(view.rootView.width, metrics.widthPixels), minOf(view.rootView.height, metrics.heightPixels))
        fun onScreen(v: View): Boolean {
            val at = IntArray(2).also { v.getLocationInWindow(it) }
            return v.width > 0 && v.height > 0 && Rect.intersects(screen, Rect(at[0], at[1], at[0] + v.width, at[1] + v.height))
        }
        var parent = view.parent as? View
        while (parent != null && !scrolls(parent)) parent = parent.parent as? View
        check(if (parent != null) onScreen(parent) else onScreen(view) && view.getGlobalVisibleRect(Rect())) {
            "$name lies off the screen (at ${IntArray(2).also { view.getLocationInWindow(it) }.toList()}, ${view.width}x${view.height})"
        }
        return view
    }

    private fun scrolls(v: View) = v is ScrollView || v is NestedScrollView || v is RecyclerView || v is AbsListView ||
        v is HorizontalScrollView || v.javaClass.simpleName.contains("ViewPager")

    /** A finger's tap on a view that takes clicks, once [reachable] holds, and what it posts run. */
    fun click(view: View) {
        reachable(view).performClick()
        ShadowLooper.idleMainLooper()
    }

    /** A finger's short tap, for views that read touches rather than clicks, once [reachable] holds. */
    fun tap(view: View, x: Float = 1f, y: Float = 1f) {
        reachable(view)
        val t = SystemClock.uptimeMillis()
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0))
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0))
    }

    /** A click on the view with [id] in the window (dialogs included), and what it posts run. */
    fun Activity.tap(id: Int) = click(window.decorView.findViewById<View>(id)!!)

    fun Activity.type(id: Int, text: String) = (reachable(window.decorView.findViewById<EditText>(id)!!) as EditText).setText(text)

    /** Keys of the bill keyboard. */
    fun type(activity: Activity, keys: String) = keys.forEach {
        val id = when (it) {
            '.' -> R.id.tv_point
            '+' -> R.id.tv_add
            '-' -> R.id.tv_minus
            else -> activity.resources.getIdentifier("tv_$it", "id", activity.packageName)
        }
        click(activity.findViewById<View>(id)!!)
    }

    /**
     * The home add button, as a finger taps it (it reads touches); it checks the book's categories off the main thread
     * first, then opens the editor or shows a message or a dialog: that is awaited.
     */
    fun tapAdd(activity: Activity) {
        val decor = activity.window.decorView as ViewGroup
        val (layers, toasts) = decor.childCount to ShadowToast.shownToastCount()
        tap(activity.findViewById(R.id.float_button)!!, 5f, 5f)
        until("the editor or a message") {
            shadowOf(activity).peekNextStartedActivity() != null || decor.childCount != layers || ShadowToast.shownToastCount() != toasts
        }
    }

    /**
     * A launcher's tap on a view of a home-screen widget, the widget laid out at its provider's minimum size
     * (appwidget-provider minWidth/minHeight): the view must be shown inside it with a size. The screen it starts.
     */
    fun tapWidget(widgetId: Int, viewId: Int): Intent {
        val app = RuntimeEnvironment.getApplication()
        val host = shadowOf(AppWidgetManager.getInstance(app))
        val provider = ComponentName(app, host.getAppWidgetProviderFor(widgetId).javaClass)
        val xml = app.resources.getXml(app.packageManager.getReceiverInfo(provider, PackageManager.GET_META_DATA)
            .metaData.getInt(AppWidgetManager.META_DATA_APPWIDGET_PROVIDER))
        while (xml.next() != XmlPullParser.START_TAG) continue
        val size = app.resources.obtainAttributes(xml, intArrayOf(android.R.attr.minWidth, android.R.attr.minHeight))
        val (w, h) = size.getDimensionPixelSize(0, 0) to size.getDimensionPixelSize(1, 0)
        size.recycle()
        val root = host.getViewFor(widgetId)
        root.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, w, h)
        val view = root.findViewById<View>(viewId)!!
        val name = app.resources.getResourceEntryName(viewId)
        var (x, y) = 0 to 0
        var v = view
        while (true) {
            check(v.visibility == View.VISIBLE) { "$name is not shown" }
            if (v === root) break
            x += v.left
            y += v.top
            v = v.parent as View
        }
        check(view.width > 0 && view.height > 0 && x >= 0 && y >= 0 && x + view.width <= w && y + view.height <= h) {
            "$name lies outside the ${w}x$h widget (at $x,$y, ${view.width}x${view.height})"
        }
        view.performClick()
        ShadowLooper.idleMainLooper()
        return shadowOf(app).nextStartedActivity
    }

    // What the screen shows.

    /** The message of the last toast (the app shows its own toast view when notifications are allowed). */
    fun lastToast(): String? {
        ShadowLooper.idleMainLooper()
        val toast = ShadowToast.getLatestToast() ?: return null
        return toast.view?.findViewById<TextView>(R.id.tv_message)?.text?.toString() ?: ShadowToast.getTextOfLatestToast()
    }

    /** The view and all below it. */
    fun views(view: View): List<View> =
        listOf(view) + if (view is ViewGroup) (0 until view.childCount).flatMap { views(view.getChildAt(it)) } else emptyList()

    /** The words shown below [view]. */
    fun texts(view: View): List<String> = views(view).filter { it is TextView && it.isShown }.map { (it as TextView).text.toString() }

    /** The words below [view], hidden ones too. */
    fun allTexts(view: View): List<String> = views(view).filterIsInstance<TextView>().map { it.text.toString() }

    fun shows(activity: Activity, text: String) = texts(activity.window.decorView).any { it.contains(text) }

    /** The view in the activity's window (dialogs included) that shows this text. */
    fun viewWithText(activity: Activity, text: String): View =
        views(activity.window.decorView).firstOrNull { it is TextView && it.isShown && it.text.toString() == text }
            ?: error("no view shows \"$text\"")

    /** The list row (a RecyclerView item) that shows this text. */
    fun rowWithText(activity: Activity, text: String): View {
        var v = viewWithText(activity, text)
        while (v.parent !is RecyclerView) v = v.parent as View
        return v
    }

    /** A view of the dialog shown last (TDialog adds itself to the decor view). */
    fun dialogView(activity: Activity, id: Int): View {
        val decor = activity.window.decorView as ViewGroup
        return (decor.childCount - 1 downTo 0).firstNotNullOf { decor.getChildAt(it).findViewById<View>(id) }
    }

    /** Lays the screen out again after its list changed (the frame that would do it is not run here). */
    fun laidOut(v: View) {
        val root = v.rootView
        root.measure(View.MeasureSpec.makeMeasureSpec(root.width, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(root.height, View.MeasureSpec.EXACTLY))
        root.layout(0, 0, root.width, root.height)
    }

    // The screen a tap started, built as the system builds it.

    /** The started screen, built at once; the crash screen, started by the app's crash handler, fails with its throwable. */
    fun <T : Activity> next(from: Activity, cls: Class<T>): T {
        val intent: Intent = shadowOf(from).nextStartedActivity ?: error("nothing was started")
        (intent.getSerializableExtra("message") as? Throwable)?.let { throw AssertionError("the app crashed", it) }
        check(intent.component?.className == cls.name) { "started ${intent.component?.className}" }
        return Robolectric.buildActivity(cls, intent).setup().get()
    }

    /** The started screen once it is started, and its first work run out. */
    fun <T : Activity> follow(from: Activity, cls: Class<T>): T {
        idleUntil { shadowOf(from).peekNextStartedActivity() != null }
        return next(from, cls).also { idle() }
    }

    /** The started screen, whatever it is, once it is started (within [waitFor]'s time). */
    @Suppress("UNCHECKED_CAST")
    fun <T : Activity> follow(from: Activity): T {
        var started: Intent? = null
        waitFor("a started screen") { shadowOf(from).peekNextStartedActivity()?.also { started = it } != null }
        return next(from, Class.forName(started!!.component!!.className) as Class<T>).also { ShadowLooper.idleMainLooper() }
    }
}
