/*
 * Stores TCategory objects in the SQLite table TCATEGORY via greenDAO's AbstractDao, with a
 * nullable Long id as the _id key. The eleven columns are laid out once in Properties and
 * createTable. They are then repeated by position in the bindValues overloads for writing and in
 * readKey and readEntity for reading, with bind index equal to ordinal plus one and cursor index
 * equal to offset plus ordinal. Six fields are primitives held in NOT NULL INTEGER columns and are
 * always bound. Name, colorHex, createDate and syncTimestamp are nullable text, and the id is
 * nullable until SQLite assigns a rowid on insert.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.TCategory;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TCATEGORY".
 */
public class TCategoryDao extends AbstractDao<TCategory, Long> {

    /**
     * Kept equal to the TCATEGORY literal in the SQL of createTable and dropTable.
     */
    public static final String TABLENAME = "TCATEGORY";

    /**
     * Properties of entity TCategory.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * Of the eleven properties only Id carries the primary-key flag. Its Long type permits
         * null for a category not yet inserted.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ColorHex = new Property(2, String.class, "colorHex", false, "COLOR_HEX");
        /**
         * IconId is a primitive long while the other numeric fields are int. Its column is still
         * an SQLite INTEGER, which holds 64-bit values.
         */
        public final static Property IconId = new Property(3, long.class, "iconId", false, "ICON_ID");
        public final static Property Sort = new Property(4, int.class, "sort", false, "SORT");
        public final static Property CreateDate = new Property(5, String.class, "createDate", false, "CREATE_DATE");
        public final static Property Attribute = new Property(6, int.class, "attribute", false, "ATTRIBUTE");
        public final static Property FormworkId = new Property(7, int.class, "formworkId", false, "FORMWORK_ID");
        public final static Property IsEnable = new Property(8, int.class, "isEnable", false, "IS_ENABLE");
        public final static Property IsChoose = new Property(9, int.class, "isChoose", false, "IS_CHOOSE");
        /**
         * SyncTimestamp has the highest ordinal, 10, so it is bound at index 11 and read from
         * offset plus 10. A column added after it would take ordinal 11.
         */
        public final static Property SyncTimestamp = new Property(10, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
    }


    public TCategoryDao(DaoConfig config) {
        super(config);
    }
    
    public TCategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true produces CREATE TABLE IF NOT EXISTS "TCATEGORY" (...), which lets the
        // call be repeated without an error when the table exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TCATEGORY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"COLOR_HEX\" TEXT," + // 2: colorHex
                "\"ICON_ID\" INTEGER NOT NULL ," + // 3: iconId
                "\"SORT\" INTEGER NOT NULL ," + // 4: sort
                "\"CREATE_DATE\" TEXT," + // 5: createDate
                "\"ATTRIBUTE\" INTEGER NOT NULL ," + // 6: attribute
                "\"FORMWORK_ID\" INTEGER NOT NULL ," + // 7: formworkId
                "\"IS_ENABLE\" INTEGER NOT NULL ," + // 8: isEnable
                "\"IS_CHOOSE\" INTEGER NOT NULL ," + // 9: isChoose
                "\"SYNC_TIMESTAMP\" TEXT);"); // 10: syncTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists false produces DROP TABLE "TCATEGORY", which errors when no such table exists.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TCATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TCategory entity) {
        // Reused statements keep old bindings. Clearing is what makes a null colorHex or
        // createDate reach the row as NULL instead of the previous category's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // A null id leaves index 1 unbound, and on insert SQLite then assigns a fresh rowid to
            // the INTEGER PRIMARY KEY.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String colorHex = entity.getColorHex();
        if (colorHex != null) {
            stmt.bindString(3, colorHex);
        }
        // Indexes 4 and 5 hold iconId and sort, ordinals 3 and 4. Both are primitive and bound
        // every time to satisfy NOT NULL.
        stmt.bindLong(4, entity.getIconId());
        stmt.bindLong(5, entity.getSort());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
        // attribute, formworkId, isEnable and isChoose fill indexes 7 to 10 from ordinals 6 to 9,
        // all bound unconditionally.
        stmt.bindLong(7, entity.getAttribute());
        stmt.bindLong(8, entity.getFormworkId());
        stmt.bindLong(9, entity.getIsEnable());
        stmt.bindLong(10, entity.getIsChoose());
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            // Index 11 is the last placeholder, and a null syncTimestamp stays unbound and is
            // stored as NULL.
            stmt.bindString(11, syncTimestamp);
        }
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TCategory entity) {
        // Same field order and null checks as the DatabaseStatement version, for Android's
        // SQLiteStatement; keep both in step.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String colorHex = entity.getColorHex();
        if (colorHex != null) {
            stmt.bindString(3, colorHex);
        }
        stmt.bindLong(4, entity.getIconId());
        stmt.bindLong(5, entity.getSort());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
        stmt.bindLong(7, entity.getAttribute());
        stmt.bindLong(8, entity.getFormworkId());
        stmt.bindLong(9, entity.getIsEnable());
        stmt.bindLong(10, entity.getIsChoose());
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(11, syncTimestamp);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key sits at the first position of the entity's columns, so offset alone locates it.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TCategory readEntity(Cursor cursor, int offset) {
        // Each argument reads offset plus its ordinal. With offset 0, attribute comes from column
        // 6 and isChoose from column 9, and text columns map NULL to null.
        TCategory entity = new TCategory( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // colorHex
            cursor.getLong(offset + 3), // iconId
            cursor.getInt(offset + 4), // sort
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createDate
            cursor.getInt(offset + 6), // attribute
            cursor.getInt(offset + 7), // formworkId
            cursor.getInt(offset + 8), // isEnable
            cursor.getInt(offset + 9), // isChoose
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10) // syncTimestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TCategory entity, int offset) {
        // Fills a caller's entity in place rather than allocating, reading the same eleven
        // positions as the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setColorHex(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconId(cursor.getLong(offset + 3));
        entity.setSort(cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAttribute(cursor.getInt(offset + 6));
        entity.setFormworkId(cursor.getInt(offset + 7));
        entity.setIsEnable(cursor.getInt(offset + 8));
        entity.setIsChoose(cursor.getInt(offset + 9));
        entity.setSyncTimestamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
     }

    @Override
    protected final Long updateKeyAfterInsert(TCategory entity, long rowId) {
        // The key is the SQLite rowid, so an entity inserted without an id takes the new one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TCategory entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TCategory entity) {
        // Dereferences entity without a check, so it must not be null.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True allows the base class to set the id after insert and to refresh loaded instances
        // through their setters.
        return true;
    }
    
}
