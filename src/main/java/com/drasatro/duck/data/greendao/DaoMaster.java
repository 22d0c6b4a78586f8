/*
 * Sets up the greenDAO schema, version 14, for eighteen entity DAOs and hands out sessions over
 * it. The static createAllTables and dropAllTables run each DAO's own createTable or dropTable,
 * and OpenHelper calls createAllTables when the database file is first created. DevOpenHelper
 * handles any version change by dropping every table and recreating it empty, so stored rows are
 * lost. A DaoMaster instance registers every DAO class, so that the base class builds one
 * DaoConfig per DAO in daoConfigMap. Each DaoSession it creates is built from that map and the
 * same database.
 */
package com.drasatro.duck.data.greendao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import org.greenrobot.greendao.AbstractDaoMaster;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseOpenHelper;
import org.greenrobot.greendao.database.StandardDatabase;
import org.greenrobot.greendao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 14): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to the open helper, which compares it with the version stored in the database file to
     * choose between onCreate and onUpgrade. Raising it triggers onUpgrade on databases created at
     * an older version.
     */
    public static final int SCHEMA_VERSION = 14;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(Database db, boolean ifNotExists) {
        // ifNotExists applies to every table alike; with false, any table already present makes
        // the call fail partway through the list.
        BillDao.createTable(db, ifNotExists);
        BillTagDao.createTable(db, ifNotExists);
        BookDao.createTable(db, ifNotExists);
        CapitalAccountDao.createTable(db, ifNotExists);
        CapitalAmountUpdateRecordBeanDao.createTable(db, ifNotExists);
        CapitalBindBookDao.createTable(db, ifNotExists);
        CategoryDao.createTable(db, ifNotExists);
        EnclosureDao.createTable(db, ifNotExists);
        ImportFileDao.createTable(db, ifNotExists);
        SkinBeanDao.createTable(db, ifNotExists);
        SkinFreeBeanDao.createTable(db, ifNotExists);
        TBankDao.createTable(db, ifNotExists);
        TBookDao.createTable(db, ifNotExists);
        TCategoryDao.createTable(db, ifNotExists);
        TIconDao.createTable(db, ifNotExists);
        WidgetBeanDao.createTable(db, ifNotExists);
        WishBeanDao.createTable(db, ifNotExists);
        WishPartBeanDao.createTable(db, ifNotExists);
    }
	
    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(Database db, boolean ifExists) {
        // Passing ifExists true lets this run over a database that lacks some of these tables.
        BillDao.dropTable(db, ifExists);
        BillTagDao.dropTable(db, ifExists);
        BookDao.dropTable(db, ifExists);
        CapitalAccountDao.dropTable(db, ifExists);
        CapitalAmountUpdateRecordBeanDao.dropTable(db, ifExists);
        CapitalBindBookDao.dropTable(db, ifExists);
        CategoryDao.dropTable(db, ifExists);
        EnclosureDao.dropTable(db, ifExists);
        ImportFileDao.dropTable(db, ifExists);
        SkinBeanDao.dropTable(db, ifExists);
        SkinFreeBeanDao.dropTable(db, ifExists);
        TBankDao.dropTable(db, ifExists);
        TBookDao.dropTable(db, ifExists);
        TCategoryDao.dropTable(db, ifExists);
        TIconDao.dropTable(db, ifExists);
        WidgetBeanDao.dropTable(db, ifExists);
        WishBeanDao.dropTable(db, ifExists);
        WishPartBeanDao.dropTable(db, ifExists);
    }
    
    /**
     * Ties Android's open helper to SCHEMA_VERSION and creates the tables on first open. Being
     * abstract, it is used through a subclass such as DevOpenHelper.
     */
    public static abstract class OpenHelper extends DatabaseOpenHelper {
        public OpenHelper(Context context, String name) {
            super(context, name, SCHEMA_VERSION);
        }

        public OpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(Database db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is used because onCreate runs only for a database that has no tables yet.
            createAllTables(db, false);
        }
    }
    
    /** WARNING: Drops all table on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name) {
            super(context, name);
        }

        public DevOpenHelper(Context context, String name, SQLiteDatabase.CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(Database db, int oldVersion, int newVersion) {
            // Worked case: a file stored at version 13, opened with SCHEMA_VERSION 14, logs the
            // change, drops all eighteen tables and recreates them empty.
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // ifExists is true because an older schema may not contain every table dropped here.
            dropAllTables(db, true);
            // Recreates the tables through the same path as a fresh database.
            onCreate(db);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        // Wraps the raw Android database in greenDAO's Database interface and delegates to the
        // other constructor.
        this(new StandardDatabase(db));
    }
    
    public DaoMaster(Database db) {
        super(db, SCHEMA_VERSION);
        // Each registration lets the base class build a DaoConfig keyed by DAO class. A DAO left
        // out here gets no entry in daoConfigMap.
        registerDaoClass(BillDao.class);
        registerDaoClass(BillTagDao.class);
        registerDaoClass(BookDao.class);
        registerDaoClass(CapitalAccountDao.class);
        registerDaoClass(CapitalAmountUpdateRecordBeanDao.class);
        registerDaoClass(CapitalBindBookDao.class);
        registerDaoClass(CategoryDao.class);
        registerDaoClass(EnclosureDao.class);
        registerDaoClass(ImportFileDao.class);
        registerDaoClass(SkinBeanDao.class);
        registerDaoClass(SkinFreeBeanDao.class);
        registerDaoClass(TBankDao.class);
        registerDaoClass(TBookDao.class);
        registerDaoClass(TCategoryDao.class);
        registerDaoClass(TIconDao.class);
        registerDaoClass(WidgetBeanDao.class);
        registerDaoClass(WishBeanDao.class);
        registerDaoClass(WishPartBeanDao.class);
    }
    
    public DaoSession newSession() {
        // Session scope caches loaded entities per key, so repeated loads of the same row within
        // one session return the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }
    
    public DaoSession newSession(IdentityScopeType type) {
        // Lets the caller pick the identity scope, for example None to skip that cache.
        return new DaoSession(db, type, daoConfigMap);
    }
    
    /**
     * Calls {@link #createAllTables(Database, boolean)} in {@link OpenHelper#onCreate(Database)} with {@code ifNotExists=false}.
     * WARNING: Drops all table on Upgrade! Use only during development.
     */
    public static DaoSession newDevSession(Context context, String name) {
        // Each call builds a new helper, master and session. getWritableDb opens the file and runs
        // onCreate or the dropping onUpgrade as needed.
        Database db = new DevOpenHelper(context, name).getWritableDb();
        DaoMaster daoMaster = new DaoMaster(db);
        return daoMaster.newSession();
    }
    
}
