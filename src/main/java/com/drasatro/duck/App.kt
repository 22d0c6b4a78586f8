package com.drasatro.duck

import android.app.Activity
import android.content.Context
import com.drasatro.developer.DeveloperManager
import com.drasatro.duck.base.BaseApplication
import com.drasatro.duck.data.greendao.BillDao
import com.drasatro.duck.data.greendao.BillTagDao
import com.drasatro.duck.data.greendao.BookDao
import com.drasatro.duck.data.greendao.CapitalAccountDao
import com.drasatro.duck.data.greendao.CapitalAmountUpdateRecordBeanDao
import com.drasatro.duck.data.greendao.CapitalBindBookDao
import com.drasatro.duck.data.greendao.CategoryDao
import com.drasatro.duck.data.greendao.DaoMaster
import com.drasatro.duck.data.greendao.DaoSession
import com.drasatro.duck.data.greendao.DuckDBOpenHelper
import com.drasatro.duck.data.greendao.EnclosureDao
import com.drasatro.duck.data.greendao.ImportFileDao
import com.drasatro.duck.data.greendao.SkinBeanDao
import com.drasatro.duck.data.greendao.SkinFreeBeanDao
import com.drasatro.duck.data.greendao.TBankDao
import com.drasatro.duck.data.greendao.TBookDao
import com.drasatro.duck.data.greendao.TCategoryDao
import com.drasatro.duck.data.greendao.TIconDao
import com.drasatro.duck.data.greendao.WidgetBeanDao
import com.drasatro.duck.data.greendao.WishBeanDao
import com.drasatro.duck.data.greendao.WishPartBeanDao
import com.drasatro.duck.data.model.Bill
import com.drasatro.duck.data.model.BillTag
import com.drasatro.duck.data.model.Book
import com.drasatro.duck.data.model.CapitalAccount
import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean
import com.drasatro.duck.data.model.CapitalBindBook
import com.drasatro.duck.data.model.Category
import com.drasatro.duck.data.model.Enclosure
import com.drasatro.duck.data.model.SkinBean
import com.drasatro.duck.data.model.SkinFreeBean
import com.drasatro.duck.data.model.TBank
import com.drasatro.duck.data.model.TBook
import com.drasatro.duck.data.model.TCategory
import com.drasatro.duck.data.model.TIcon
import com.drasatro.duck.data.model.WidgetBean
import com.drasatro.duck.data.model.WishPartBean
import com.drasatro.duck.feature.crash.CrashActivity
import com.drasatro.duck.feature.skin.SkinManager
import com.drasatro.duck.imgsel.ISNav
import com.drasatro.duck.manager.NotificationManager
import com.drasatro.duck.util.DuckUtils
import com.drasatro.duck.util.TLog
import com.tencent.mmkv.MMKV
import org.greenrobot.greendao.database.Database

/**
 * The application: opens the greenDAO database, hands out its DAOs, and runs the start-up work.
 * Kotlin callers read `App.context`, `App.app` and `App.billDao` as properties and Java callers
 * the static getters, so each property keeps its getter under its own JVM name. The members that
 * BaseApplication holds as instance methods are reached from Kotlin through the companion only.
 */
class App : BaseApplication() {

    lateinit var database: Database
    lateinit var daoSession: DaoSession

    override fun onCreate() {
        super.onCreate()
        instance = this
        MMKV.initialize(this)
        database = DuckDBOpenHelper(this, DB_NAME).writableDb
        daoSession = DaoMaster(database).newSession()

        // A crash shows the stack trace screen of the developer tools.
        Thread.setDefaultUncaughtExceptionHandler { _, throwable ->
            TLog.e(TAG, "uncaught: $throwable")
            CrashActivity.show(this, throwable)
        }

        NotificationManager.init()
        DeveloperManager.getInstance().init(
            this, Bill::class.java, Book::class.java, Category::class.java, BillTag::class.java,
            CapitalAccount::class.java, CapitalBindBook::class.java, CapitalAmountUpdateRecordBean::class.java,
            Enclosure::class.java, SkinBean::class.java, SkinFreeBean::class.java, WidgetBean::class.java,
            WishPartBean::class.java, TBook::class.java, TCategory::class.java, TIcon::class.java, TBank::class.java
        )
        ISNav.getInstance().init(DuckImageLoader)
        SkinManager.init()
        DuckUtils.load()
    }

    companion object {
        private const val TAG = "App"
        const val DB_NAME = "duck.db"

        private lateinit var instance: App

        @get:JvmName("app")
        val app: App get() = instance

        @get:JvmName("context")
        val context: Context get() = instance

        @JvmStatic
        fun getApp(): App = instance

        @JvmStatic
        fun getContext(): Context = instance

        @JvmStatic
        fun getAppContext(): Context = instance.applicationContext

        @JvmStatic
        fun currentActivity(): Activity = BaseApplication.currentActivity()

        fun finishActivity(cls: Class<out Activity?>?) = instance.finishActivity(cls)

        fun finishActivityWithout(cls: Class<out Activity?>?) = instance.finishActivityWithout(cls)

        fun returnToBack() = instance.returnToBack()

        fun exitApp() = instance.exitApp()

        private val session: DaoSession get() = instance.daoSession

        @get:JvmName("billDao")
        val billDao: BillDao get() = session.billDao

        @get:JvmName("bookDao")
        val bookDao: BookDao get() = session.bookDao

        @get:JvmName("categoryDao")
        val categoryDao: CategoryDao get() = session.categoryDao

        @get:JvmName("billTagDao")
        val billTagDao: BillTagDao get() = session.billTagDao

        @get:JvmName("enclosureDao")
        val enclosureDao: EnclosureDao get() = session.enclosureDao

        @get:JvmName("wishPartBeanDao")
        val wishPartBeanDao: WishPartBeanDao get() = session.wishPartBeanDao

        @JvmStatic
        fun getBillDao(): BillDao = session.billDao

        @JvmStatic
        fun getBillTagDao(): BillTagDao = session.billTagDao

        @JvmStatic
        fun getBookDao(): BookDao = session.bookDao

        @JvmStatic
        fun getCategoryDao(): CategoryDao = session.categoryDao

        @JvmStatic
        fun getCapitalAccountDao(): CapitalAccountDao = session.capitalAccountDao

        @JvmStatic
        fun getCapitalBindBookDao(): CapitalBindBookDao = session.capitalBindBookDao

        @JvmStatic
        fun getCapitalAmountUpdateRecordBeanDao(): CapitalAmountUpdateRecordBeanDao =
            session.capitalAmountUpdateRecordBeanDao

        @JvmStatic
        fun getEnclosureDao(): EnclosureDao = session.enclosureDao

        @JvmStatic
        fun getImportFileDao(): ImportFileDao = session.importFileDao

        @JvmStatic
        fun getSkinBeanDao(): SkinBeanDao = session.skinBeanDao

        @JvmStatic
        fun getSkinFreeBeanDao(): SkinFreeBeanDao = session.skinFreeBeanDao

        @JvmStatic
        fun getWidgetBeanDao(): WidgetBeanDao = session.widgetBeanDao

        @JvmStatic
        fun getWishBeanDao(): WishBeanDao = session.wishBeanDao

        @JvmStatic
        fun getWishPartBeanDao(): WishPartBeanDao = session.wishPartBeanDao

        @JvmStatic
        fun getTBookDao(): TBookDao = session.tBookDao

        @JvmStatic
        fun getTCategory(): TCategoryDao = session.tCategoryDao

        @JvmStatic
        fun getTIconDao(): TIconDao = session.tIconDao

        @JvmStatic
        fun getTBankDao(): TBankDao = session.tBankDao
    }
}
