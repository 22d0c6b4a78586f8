/*
 * Maps TBank objects to rows of the SQLite table TBANK for greenDAO's AbstractDao, keyed by a
 * nullable Long id held in column _id. createTable and dropTable issue the schema SQL. On writes
 * the base class hands a compiled statement to bindValues, and on reads it calls readKey and
 * readEntity with a cursor offset. The Properties ordinals, the CREATE TABLE column order, the
 * bind indexes (ordinal plus one) and the cursor positions (offset plus ordinal) must all agree,
 * so a new column has to be added at the same position in every one of them.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.TBank;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBANK".
 */
public class TBankDao extends AbstractDao<TBank, Long> {

    /**
     * Must stay equal to the quoted table name in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "TBANK";

    /**
     * Properties of entity TBank.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, property name, primary-key flag and column name. Only
         * Id is flagged as the key, and its boxed Long type lets an unsaved entity carry null.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        /**
         * Primitive types such as long and int mark columns that are created NOT NULL and bound
         * without a null check. Boxed and String types mark nullable TEXT or key columns.
         */
        public final static Property IconId = new Property(2, long.class, "iconId", false, "ICON_ID");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
        public final static Property SyncTimestamp = new Property(4, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        public final static Property IsEnable = new Property(5, int.class, "isEnable", false, "IS_ENABLE");
        public final static Property PinYin = new Property(6, String.class, "pinYin", false, "PIN_YIN");
        public final static Property Sort = new Property(7, int.class, "sort", false, "SORT");
        public final static Property IsCommon = new Property(8, int.class, "isCommon", false, "IS_COMMON");
    }


    public TBankDao(DaoConfig config) {
        super(config);
    }
    
    public TBankDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS "TBANK" (, so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBANK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"ICON_ID\" INTEGER NOT NULL ," + // 2: iconId
                "\"CREATE_DATE\" TEXT," + // 3: createDate
                "\"SYNC_TIMESTAMP\" TEXT," + // 4: syncTimestamp
                "\"IS_ENABLE\" INTEGER NOT NULL ," + // 5: isEnable
                "\"PIN_YIN\" TEXT," + // 6: pinYin
                "\"SORT\" INTEGER NOT NULL ," + // 7: sort
                "\"IS_COMMON\" INTEGER NOT NULL );"); // 8: isCommon
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false this is plain DROP TABLE "TBANK", which fails in SQLite when the
        // table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBANK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TBank entity) {
        // Statements are reused across entities, so clearing first makes every skipped null field
        // bind as SQL NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are one-based, so ordinal 0 goes to index 1. A null id leaves _id
            // unbound, and SQLite then picks a new rowid for the INTEGER PRIMARY KEY on insert.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        // iconId is a primitive long and its column is NOT NULL, so it is bound every time with no
        // null check.
        stmt.bindLong(3, entity.getIconId());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(5, syncTimestamp);
        }
        stmt.bindLong(6, entity.getIsEnable());
 
        String pinYin = entity.getPinYin();
        if (pinYin != null) {
            stmt.bindString(7, pinYin);
        }
        stmt.bindLong(8, entity.getSort());
        stmt.bindLong(9, entity.getIsCommon());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TBank entity) {
        // Binds the same values at the same indexes as the DatabaseStatement overload, for
        // Android's SQLiteStatement. The two must be edited together, or rows would differ
        // depending on which statement type is used.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
        stmt.bindLong(3, entity.getIconId());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(5, syncTimestamp);
        }
        stmt.bindLong(6, entity.getIsEnable());
 
        String pinYin = entity.getPinYin();
        if (pinYin != null) {
            stmt.bindString(7, pinYin);
        }
        stmt.bindLong(8, entity.getSort());
        stmt.bindLong(9, entity.getIsCommon());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is the position of _id within the cursor row, which lets a query put other
        // columns first. A NULL key yields null, not 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TBank readEntity(Cursor cursor, int offset) {
        // Each argument reads offset plus its ordinal. For example, pinYin comes from column 6
        // with offset 0 and from column 9 with offset 3.
        TBank entity = new TBank( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.getLong(offset + 2), // iconId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // syncTimestamp
            cursor.getInt(offset + 5), // isEnable
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // pinYin
            cursor.getInt(offset + 7), // sort
            cursor.getInt(offset + 8) // isCommon
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TBank entity, int offset) {
        // Refills an existing instance through its setters instead of building a new one, reading
        // the same positions as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconId(cursor.getLong(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setSyncTimestamp(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIsEnable(cursor.getInt(offset + 5));
        entity.setPinYin(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSort(cursor.getInt(offset + 7));
        entity.setIsCommon(cursor.getInt(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(TBank entity, long rowId) {
        // The key is the SQLite rowid, so an entity inserted without an id takes the new one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TBank entity) {
        // A null entity yields null rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TBank entity) {
        // Unlike getKey, this dereferences entity, so a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base class write the key back after insert and refresh loaded
        // instances through the setters, as the three-argument readEntity does.
        return true;
    }
    
}
