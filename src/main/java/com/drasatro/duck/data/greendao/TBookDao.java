/*
 * Persists TBook objects in the SQLite table TBOOK through greenDAO's AbstractDao, keyed by a
 * nullable Long id stored in _id. The static createTable and dropTable run the schema SQL. The two
 * bindValues overloads copy an entity's fields into an insert or update statement, and readKey and
 * the two readEntity methods turn a cursor row back into an entity. All of these share the eight
 * columns by position only, so a field's Properties ordinal, CREATE TABLE order, bind index
 * (ordinal plus one) and cursor index (offset plus ordinal) must move together.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.TBook;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "TBOOK".
 */
public class TBookDao extends AbstractDao<TBook, Long> {

    /**
     * Must match the quoted TBOOK literal in createTable and dropTable.
     */
    public static final String TABLENAME = "TBOOK";

    /**
     * Properties of entity TBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * Id is the only property flagged as primary key. Being a boxed Long, it can be null
         * before the first insert.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property ImgUrl = new Property(2, String.class, "imgUrl", false, "IMG_URL");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
        /**
         * isEnable takes ordinal 4 here, ahead of syncTimestamp. Its column, bind and cursor
         * positions therefore differ from TBank's layout and cannot be copied between the two
         * DAOs.
         */
        public final static Property IsEnable = new Property(4, int.class, "isEnable", false, "IS_ENABLE");
        public final static Property SyncTimestamp = new Property(5, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        public final static Property ThemeColor = new Property(6, String.class, "themeColor", false, "THEME_COLOR");
        /**
         * The int type makes Sort, like IsEnable, a NOT NULL column that is always bound.
         */
        public final static Property Sort = new Property(7, int.class, "sort", false, "SORT");
    }


    public TBookDao(DaoConfig config) {
        super(config);
    }
    
    public TBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // For example, ifNotExists true yields CREATE TABLE IF NOT EXISTS "TBOOK" (...), which
        // SQLite skips when the table already exists.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"TBOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY ," + // 0: id
                "\"NAME\" TEXT," + // 1: name
                "\"IMG_URL\" TEXT," + // 2: imgUrl
                "\"CREATE_DATE\" TEXT," + // 3: createDate
                "\"IS_ENABLE\" INTEGER NOT NULL ," + // 4: isEnable
                "\"SYNC_TIMESTAMP\" TEXT," + // 5: syncTimestamp
                "\"THEME_COLOR\" TEXT," + // 6: themeColor
                "\"SORT\" INTEGER NOT NULL );"); // 7: sort
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Passing ifExists false yields plain DROP TABLE "TBOOK", which fails if the table is
        // absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TBOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, TBook entity) {
        // The statement is reused from call to call. Clearing makes each unbound slot NULL, so a
        // null name, imgUrl or other text field never inherits the last entity's value.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            // Index 1 is _id. Leaving it unbound for a null id lets SQLite assign the next rowid,
            // which updateKeyAfterInsert then stores on the entity.
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
        // Index 5 is isEnable, ordinal 4. Primitives are bound unconditionally because their
        // columns are NOT NULL.
        stmt.bindLong(5, entity.getIsEnable());
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(6, syncTimestamp);
        }
 
        String themeColor = entity.getThemeColor();
        if (themeColor != null) {
            stmt.bindString(7, themeColor);
        }
        stmt.bindLong(8, entity.getSort());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, TBook entity) {
        // Mirrors the DatabaseStatement overload line for line, so any change to one binding must
        // be made in both.
        stmt.clearBindings();
 
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }
 
        String imgUrl = entity.getImgUrl();
        if (imgUrl != null) {
            stmt.bindString(3, imgUrl);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
        stmt.bindLong(5, entity.getIsEnable());
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(6, syncTimestamp);
        }
 
        String themeColor = entity.getThemeColor();
        if (themeColor != null) {
            stmt.bindString(7, themeColor);
        }
        stmt.bindLong(8, entity.getSort());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset, returning null for a NULL _id rather than 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }    

    @Override
    public TBook readEntity(Cursor cursor, int offset) {
        // With offset 0, themeColor comes from column 6 and sort from column 7. A caller that puts
        // two columns first passes offset 2, which shifts them to 8 and 9.
        TBook entity = new TBook( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // imgUrl
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createDate
            cursor.getInt(offset + 4), // isEnable
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // syncTimestamp
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // themeColor
            cursor.getInt(offset + 7) // sort
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TBook entity, int offset) {
        // Overwrites every field of an existing entity, the id included, from the same positions
        // used by the constructor form.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setImgUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIsEnable(cursor.getInt(offset + 4));
        entity.setSyncTimestamp(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setThemeColor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSort(cursor.getInt(offset + 7));
     }

    @Override
    protected final Long updateKeyAfterInsert(TBook entity, long rowId) {
        // The key is the SQLite rowid, so an entity inserted without an id takes the new one.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TBook entity) {
        // Tolerates a null entity by returning null.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(TBook entity) {
        // Requires a non-null entity; a null argument throws NullPointerException.
        return entity.getId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        // True lets the base class write the key back after insert and refresh loaded entities
        // through the setters.
        return true;
    }
    
}
