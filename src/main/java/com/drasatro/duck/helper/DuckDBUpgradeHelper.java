/*
 * Migrates the greenDAO database schema, one static step per schema version. Each step either adds
 * columns to existing tables with ALTER TABLE ... ADD and a default, or creates new tables through
 * the DAO's createTable. Column names come from the DAO Properties so they match the generated
 * entities. Steps depend on earlier ones: upgrade_10 alters CAPITAL_ACCOUNT, created in upgrade_2,
 * and upgrade_13 alters SKIN_BEAN, created in upgrade_12, so they must run in ascending order.
 * hasColumn lets a step skip a column that is already there.
 */
package com.drasatro.duck.helper;

import com.drasatro.duck.data.greendao.BillDao;
import com.drasatro.duck.data.greendao.BillTagDao;
import com.drasatro.duck.data.greendao.BookDao;
import com.drasatro.duck.data.greendao.CapitalAccountDao;
import com.drasatro.duck.data.greendao.CapitalAmountUpdateRecordBeanDao;
import com.drasatro.duck.data.greendao.CapitalBindBookDao;
import com.drasatro.duck.data.greendao.CategoryDao;
import com.drasatro.duck.data.greendao.EnclosureDao;
import com.drasatro.duck.data.greendao.ImportFileDao;
import com.drasatro.duck.data.greendao.SkinBeanDao;
import com.drasatro.duck.data.greendao.SkinFreeBeanDao;
import com.drasatro.duck.data.greendao.TBankDao;
import com.drasatro.duck.data.greendao.TIconDao;
import com.drasatro.duck.data.greendao.WidgetBeanDao;
import com.drasatro.duck.data.greendao.WishBeanDao;
import com.drasatro.duck.data.greendao.WishPartBeanDao;

import android.database.Cursor;

import org.greenrobot.greendao.database.Database;

public class DuckDBUpgradeHelper {

    public static void upgrade_2(Database db) {
        // Existing BILL rows get the empty string in each new TEXT column, and new numeric columns
        // default to 0.
        db.execSQL("ALTER TABLE BILL"
                + " ADD " + BillDao.Properties.CapitalAccountId.columnName + " TEXT DEFAULT \"\"");
        db.execSQL("ALTER TABLE BILL"
                + " ADD " + BillDao.Properties.TransferFrom.columnName + " TEXT DEFAULT \"\"");
        db.execSQL("ALTER TABLE BILL"
                + " ADD " + BillDao.Properties.TransferTo.columnName + " TEXT DEFAULT \"\"");

        // 添加账本预算信息
        db.execSQL("ALTER TABLE CATEGORY"
                + " ADD " + CategoryDao.Properties.BudgetAmount.columnName + " REAL DEFAULT 0");
        db.execSQL("ALTER TABLE BOOK"
                + " ADD " + BookDao.Properties.BudgetAmount.columnName + " REAL DEFAULT 0");
        db.execSQL("ALTER TABLE BOOK"
                + " ADD " + BookDao.Properties.BudgetCycle.columnName + " INTEGER DEFAULT 0");

        db.execSQL("ALTER TABLE TICON"
                + " ADD " + TIconDao.Properties.Type.columnName + " INTEGER DEFAULT 1");
        db.execSQL("ALTER TABLE TICON"
                + " ADD " + TIconDao.Properties.ColorHex.columnName + " TEXT DEFAULT \"\"");

        // Passing false issues a plain CREATE TABLE, which fails if the table already exists. The
        // later steps that pass true add IF NOT EXISTS.
        CapitalAccountDao.createTable(db, false);
        CapitalBindBookDao.createTable(db, false);
        CapitalAmountUpdateRecordBeanDao.createTable(db, false);
        TBankDao.createTable(db, false);
    }

    public static void upgrade_3(Database db) {
        ImportFileDao.createTable(db, false);
    }

    public static void upgrade_4(Database db) {
        db.execSQL("ALTER TABLE BOOK"
                + " ADD " + BookDao.Properties.BudgetJson.columnName + " TEXT DEFAULT \"\"");
        db.execSQL("ALTER TABLE BOOK"
                + " ADD " + BookDao.Properties.BudgetUpdateDate.columnName + " TEXT DEFAULT \"\"");
        db.execSQL("ALTER TABLE BOOK"
                + " ADD " + BookDao.Properties.UpdateStatus.columnName + " INTEGER DEFAULT 0");
    }

    public static void upgrade_5(Database db) {
        WidgetBeanDao.createTable(db, false);
    }

    public static void upgrade_6(Database db) {
        EnclosureDao.createTable(db, false);
    }

    public static void upgrade_7(Database db) {
        db.execSQL("ALTER TABLE BILL"
                + " ADD " + BillDao.Properties.LocalParentId.columnName + " TEXT DEFAULT \"\"");
    }

    public static void upgrade_8(Database db) {
        db.execSQL("ALTER TABLE CATEGORY"
                + " ADD " + CategoryDao.Properties.LocalParentId.columnName + " TEXT DEFAULT \"\"");
    }

    public static void upgrade_9(Database db) {
        // true makes table creation a no-op when BILL_TAG already exists. The ALTER that follows
        // has no such guard.
        BillTagDao.createTable(db, true);
        db.execSQL("ALTER TABLE BILL"
                + " ADD " + BillDao.Properties.TagIds.columnName + " TEXT DEFAULT \"\"");
    }

    public static void upgrade_10(Database db) {
        // upgrade_2 creates CAPITAL_ACCOUNT from the current DAO, which may already include this column.
        if (!hasColumn(db, "CAPITAL_ACCOUNT", CapitalAccountDao.Properties.IsHide.columnName)) {
            db.execSQL("ALTER TABLE CAPITAL_ACCOUNT"
                    + " ADD " + CapitalAccountDao.Properties.IsHide.columnName + " INTEGER DEFAULT 0");
        }
    }

    private static boolean hasColumn(Database db, String table, String column) {
        Cursor cursor = db.rawQuery("PRAGMA table_info(" + table + ")", null);
        try {
            int nameIndex = cursor.getColumnIndex("name");
            while (cursor.moveToNext()) {
                if (column.equalsIgnoreCase(cursor.getString(nameIndex))) {
                    return true;
                }
            }
            return false;
        } finally {
            cursor.close();
        }
    }

    public static void upgrade_11(Database db) {
        // IF NOT EXISTS keeps this step from failing when the wish tables are already present.
        WishBeanDao.createTable(db, true);
        WishPartBeanDao.createTable(db, true);
    }

    public static void upgrade_12(Database db) {
        SkinBeanDao.createTable(db, true);
    }

    public static void upgrade_13(Database db) {
        // The table is created before the try, so a failure here is not caught.
        SkinFreeBeanDao.createTable(db, true);
        // All ALTERs share one try block. If one throws, the ones after it are skipped and the
        // exception is dropped, so this step itself never fails.
        try {
            db.execSQL("ALTER TABLE BOOK"
                    + " ADD " + BookDao.Properties.Image.columnName + " TEXT DEFAULT \"\"");
            db.execSQL("ALTER TABLE SKIN_BEAN"
                    + " ADD " + SkinBeanDao.Properties.SyncTimestamp.columnName + " TEXT DEFAULT \"\"");
            db.execSQL("ALTER TABLE SKIN_BEAN"
                    + " ADD " + SkinBeanDao.Properties.GroupName.columnName + " TEXT DEFAULT \"\"");
            db.execSQL("ALTER TABLE SKIN_BEAN"
                    + " ADD " + SkinBeanDao.Properties.FreeRequest.columnName + " TEXT DEFAULT \"\"");
            db.execSQL("ALTER TABLE SKIN_BEAN"
                    + " ADD " + SkinBeanDao.Properties.CreateDate.columnName + " TEXT DEFAULT \"\"");
            db.execSQL("ALTER TABLE SKIN_BEAN"
                    + " ADD " + SkinBeanDao.Properties.IsEnable.columnName + " INTEGER DEFAULT 0");
            db.execSQL("ALTER TABLE SKIN_BEAN"
                    + " ADD " + SkinBeanDao.Properties.ShareCode.columnName + " TEXT DEFAULT \"\"");
        } catch (Exception e) {}
    }
}
