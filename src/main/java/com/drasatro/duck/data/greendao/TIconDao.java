/*
 * Reads and writes TIcon objects in the SQLite table TICON through greenDAO's AbstractDao, keyed
 * by a nullable Long id stored as _id. Schema SQL comes from createTable and dropTable. bindValues
 * fills insert and update statements, and readKey and readEntity rebuild entities from cursor rows
 * starting at a caller-supplied offset. All nine columns are matched by position only, so ordinal,
 * CREATE TABLE order, bind index (ordinal plus one) and cursor index (offset plus ordinal) must
 * change together. Three fields are int columns declared NOT NULL, while the five text fields and
 * the id may be null.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.TIcon;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TICON".
 */
public class TIconDao extends AbstractDao<TIcon, Long> {

    /**
     * Has to stay the same as the TICON literal inside createTable and dropTable.
     */
    public static final String TABLENAME = "TICON";

    /**
     * Properties of entity TIcon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * Id alone is the primary key, and its boxed type allows null before insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property TypeName = new Property(1, String.class, "typeName", false, "TYPE_NAME");
        public final static Property IconUrl = new Property(2, String.class, "iconUrl", false, "ICON_URL");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
        public final static Property IsEnable = new Property(4, int.class, "isEnable", false, "IS_ENABLE");
        public final static Property Sort = new Property(5, int.class, "sort", false, "SORT");
        public final static Property SyncTimestamp = new Property(6, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        /**
         * Type, like IsEnable and Sort, is declared with int.class, so its column is NOT NULL and
         * it is bound without a null check.
         */
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
        /**
         * ColorHex is last at ordinal 8, which gives bind index 9 and cursor position offset plus
         * 8.
         */
        public final static Property ColorHex = new Property(8, String.class, "colorHex", false, "COLOR_HEX");
    }


    public TIconDao(DaoConfig config) {
        super(config);
    }
    
    public TIconDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true gives CREATE TABLE IF NOT EXISTS "TICON" (...), which leaves an
        // existing table untouched.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TICON\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"TYPE_NAME\" TEXT," + // 1: typeName
                "\"ICON_URL\" TEXT," + // 2: iconUrl
                "\"CREATE_DATE\" TEXT," + // 3: createDate
                "\"IS_ENABLE\" INTEGER NOT NULL ," + // 4: isEnable
                "\"SORT\" INTEGER NOT NULL ," + // 5: sort
                "\"SYNC_TIMESTAMP\" TEXT," + // 6: syncTimestamp
                "\"TYPE\" INTEGER NOT NULL ," + // 7: type
                "\"COLOR_HEX\" TEXT);"); // 8: colorHex
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists false gives DROP TABLE "TICON", which errors if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TICON\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TIcon entity) {
        // The statement object is reused, so without clearing, a null field such as iconUrl would
        // keep the value bound for the prior icon.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // An unbound index 1 means _id is NULL in the insert, and SQLite then chooses a new
            // rowid.
            stmt.bindLong(1, id);
        }
 
        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(2, typeName);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
        // isEnable and sort, ordinals 4 and 5, go to indexes 5 and 6 and are always bound because
        // their columns reject NULL.
        stmt.bindLong(5, entity.getIsEnable());
        stmt.bindLong(6, entity.getSort());
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(7, syncTimestamp);
        }
        // Index 8 takes type, and the nullable colorHex after it fills the last slot, 9.
        stmt.bindLong(8, entity.getType());
 
        String colorHex = entity.getColorHex();
        if (colorHex != null) {
            stmt.bindString(9, colorHex);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TIcon entity) {
        // Duplicates the DatabaseStatement overload for Android's SQLiteStatement, and the two
        // must bind identical indexes.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String typeName = entity.getTypeName();
        if (typeName != null) {
            stmt.bindString(2, typeName);
        }
 
        String iconUrl = entity.getIconUrl();
        if (iconUrl != null) {
            stmt.bindString(3, iconUrl);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
        stmt.bindLong(5, entity.getIsEnable());
        stmt.bindLong(6, entity.getSort());
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(7, syncTimestamp);
        }
        stmt.bindLong(8, entity.getType());
 
        String colorHex = entity.getColorHex();
        if (colorHex != null) {
            stmt.bindString(9, colorHex);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Returns the key at offset, or null when _id is NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TIcon readEntity(Cursor cursor, int offset) {
        // With offset 0 the row is read from positions 0 to 8 in ordinal order, so type is column
        // 7 and colorHex column 8. Every text column maps NULL to null.
        TIcon entity = new TIcon( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // typeName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // iconUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createDate
            cursor.getInt(offset + 4), // isEnable
            cursor.getInt(offset + 5), // sort
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // syncTimestamp
            cursor.getInt(offset + 7), // type
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // colorHex
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TIcon entity, int offset) {
        // Sets all nine fields, id included, on an entity the caller already holds, using the same
        // positions as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTypeName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setIconUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsEnable(cursor.getInt(offset + 4));
        entity.setSort(cursor.getInt(offset + 5));
        entity.setSyncTimestamp(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
        entity.setColorHex(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected final Long updateKeyAfterInsert(TIcon entity, long rowId) {
        // The key is the SQLite rowid, so an entity inserted without an id takes the new one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TIcon entity) {
        // A null entity gives null instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TIcon entity) {
        // Unlike getKey, a null entity throws NullPointerException here.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True permits the base class to assign the id after insert and to refresh existing
        // instances via their setters.
        return true;
    }
    
}
