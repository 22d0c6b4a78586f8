/*
 * Maps Category objects to rows of the CATEGORY SQLite table and back for greenDAO. Properties
 * gives each column an ordinal, which is at once its position in the CREATE TABLE statement, its
 * cursor offset in the read methods and, plus one, its parameter index in bindValues, so all four
 * must change together. Writes go through a bindValues overload that fills a reused statement.
 * Reads either build a new entity or refresh an existing one from a cursor row starting at a given
 * offset. The key is the text LOCAL_ID column, not SQLite's rowid.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.Category;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CATEGORY".
 */
public class CategoryDao extends AbstractDao<Category, String> {

    /**
     * Table name as used in SQL; createTable and dropTable write the same name literally rather
     * than reading this constant.
     */
    public static final String TABLENAME = "CATEGORY";

    /**
     * Properties of entity Category.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The true flag marks localId as the primary key, and its String type is why the DAO's key
         * type is String. Ordinal 0 means column offset+0 when reading and parameter 1 when
         * binding.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        /**
         * Primitive long, int and double properties map to NOT NULL columns and are bound and read
         * without null checks, since they cannot carry null.
         */
        public final static Property SysCategoryId = new Property(1, long.class, "sysCategoryId", false, "SYS_CATEGORY_ID");
        public final static Property UserGuid = new Property(2, String.class, "userGuid", false, "USER_GUID");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property ColorHex = new Property(4, String.class, "colorHex", false, "COLOR_HEX");
        public final static Property IconId = new Property(5, long.class, "iconId", false, "ICON_ID");
        public final static Property TagNames = new Property(6, String.class, "tagNames", false, "TAG_NAMES");
        public final static Property Attribute = new Property(7, int.class, "attribute", false, "ATTRIBUTE");
        public final static Property AccountBookId = new Property(8, String.class, "accountBookId", false, "ACCOUNT_BOOK_ID");
        public final static Property LocalParentId = new Property(9, String.class, "localParentId", false, "LOCAL_PARENT_ID");
        public final static Property Sort = new Property(10, String.class, "sort", false, "SORT");
        public final static Property UpdateDate = new Property(11, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property SyncTimestamp = new Property(12, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        public final static Property IsDelete = new Property(13, int.class, "isDelete", false, "IS_DELETE");
        public final static Property DataStatus = new Property(14, int.class, "dataStatus", false, "DATA_STATUS");
        /**
         * The last ordinal is 15, so a row spans sixteen columns and the read methods touch
         * offset+0 through offset+15.
         */
        public final static Property BudgetAmount = new Property(15, double.class, "budgetAmount", false, "BUDGET_AMOUNT");
    }


    /**
     * Builds the DAO from a config alone, with no DaoSession attached.
     */
    public CategoryDao(DaoConfig config) {
        super(config);
    }
    
    /**
     * Used when the DAO is created for a DaoSession, which is passed on to the base class.
     */
    public CategoryDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS and leaves an
        // existing table as it is; with false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must match the Property ordinals; each trailing comment gives the
        // ordinal and field that the column stands for.
        db.execSQL("CREATE TABLE " + constraint + "\"CATEGORY\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"SYS_CATEGORY_ID\" INTEGER NOT NULL ," + // 1: sysCategoryId
                "\"USER_GUID\" TEXT," + // 2: userGuid
                "\"NAME\" TEXT," + // 3: name
                "\"COLOR_HEX\" TEXT," + // 4: colorHex
                "\"ICON_ID\" INTEGER NOT NULL ," + // 5: iconId
                "\"TAG_NAMES\" TEXT," + // 6: tagNames
                "\"ATTRIBUTE\" INTEGER NOT NULL ," + // 7: attribute
                "\"ACCOUNT_BOOK_ID\" TEXT," + // 8: accountBookId
                "\"LOCAL_PARENT_ID\" TEXT," + // 9: localParentId
                "\"SORT\" TEXT," + // 10: sort
                "\"UPDATE_DATE\" TEXT," + // 11: updateDate
                "\"SYNC_TIMESTAMP\" TEXT," + // 12: syncTimestamp
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 13: isDelete
                "\"DATA_STATUS\" INTEGER NOT NULL ," + // 14: dataStatus
                "\"BUDGET_AMOUNT\" REAL NOT NULL );"); // 15: budgetAmount
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CATEGORY\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Category entity) {
        // Clearing first is needed because greenDAO reuses statements: a null string field below
        // is simply not bound, so without this it would keep the previous entity's value instead
        // of becoming NULL.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            // Parameter indices are one-based, so ordinal 0 binds at 1. A null localId leaves
            // parameter 1 NULL, which the NOT NULL primary key column rejects.
            stmt.bindString(1, localId);
        }
        // Primitive fields are bound unconditionally because they cannot be null.
        stmt.bindLong(2, entity.getSysCategoryId());
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(3, userGuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String colorHex = entity.getColorHex();
        if (colorHex != null) {
            stmt.bindString(5, colorHex);
        }
        stmt.bindLong(6, entity.getIconId());
 
        String tagNames = entity.getTagNames();
        if (tagNames != null) {
            stmt.bindString(7, tagNames);
        }
        stmt.bindLong(8, entity.getAttribute());
 
        String accountBookId = entity.getAccountBookId();
        if (accountBookId != null) {
            stmt.bindString(9, accountBookId);
        }
 
        String localParentId = entity.getLocalParentId();
        if (localParentId != null) {
            stmt.bindString(10, localParentId);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(11, sort);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(12, updateDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(13, syncTimestamp);
        }
        stmt.bindLong(14, entity.getIsDelete());
        stmt.bindLong(15, entity.getDataStatus());
        // budgetAmount, ordinal 15, is the sixteenth and last parameter.
        stmt.bindDouble(16, entity.getBudgetAmount());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Category entity) {
        // Same binding as the DatabaseStatement overload, but on a raw Android SQLiteStatement.
        // The two must stay identical, or the stored values would depend on which statement type
        // greenDAO uses.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
        stmt.bindLong(2, entity.getSysCategoryId());
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(3, userGuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
 
        String colorHex = entity.getColorHex();
        if (colorHex != null) {
            stmt.bindString(5, colorHex);
        }
        stmt.bindLong(6, entity.getIconId());
 
        String tagNames = entity.getTagNames();
        if (tagNames != null) {
            stmt.bindString(7, tagNames);
        }
        stmt.bindLong(8, entity.getAttribute());
 
        String accountBookId = entity.getAccountBookId();
        if (accountBookId != null) {
            stmt.bindString(9, accountBookId);
        }
 
        String localParentId = entity.getLocalParentId();
        if (localParentId != null) {
            stmt.bindString(10, localParentId);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(11, sort);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(12, updateDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(13, syncTimestamp);
        }
        stmt.bindLong(14, entity.getIsDelete());
        stmt.bindLong(15, entity.getDataStatus());
        stmt.bindDouble(16, entity.getBudgetAmount());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column, at the row's starting offset, and returns null for a NULL
        // LOCAL_ID.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Category readEntity(Cursor cursor, int offset) {
        // The offset lets the category columns start partway into a wider row, as in a join. For
        // example, with offset 3 localId comes from column 3 and budgetAmount from column 18. TEXT
        // columns are null-checked, while the NOT NULL numeric columns are read directly.
        Category entity = new Category( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.getLong(offset + 1), // sysCategoryId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userGuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // colorHex
            cursor.getLong(offset + 5), // iconId
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // tagNames
            cursor.getInt(offset + 7), // attribute
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // accountBookId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // localParentId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sort
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // updateDate
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // syncTimestamp
            cursor.getInt(offset + 13), // isDelete
            cursor.getInt(offset + 14), // dataStatus
            cursor.getDouble(offset + 15) // budgetAmount
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Category entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same column mapping
        // as the constructor-based read, so a cached entity can be refreshed without creating a
        // new object.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSysCategoryId(cursor.getLong(offset + 1));
        entity.setUserGuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setColorHex(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setIconId(cursor.getLong(offset + 5));
        entity.setTagNames(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAttribute(cursor.getInt(offset + 7));
        entity.setAccountBookId(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setLocalParentId(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSort(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUpdateDate(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setSyncTimestamp(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setIsDelete(cursor.getInt(offset + 13));
        entity.setDataStatus(cursor.getInt(offset + 14));
        entity.setBudgetAmount(cursor.getDouble(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Category entity, long rowId) {
        // The rowId that SQLite returns is ignored. The key is the caller-supplied localId, so it
        // is returned unchanged and nothing is written back to the entity.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Category entity) {
        // Returns null for a null entity instead of dereferencing it.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override    
    public boolean hasKey(Category entity) {
        // An entity counts as keyed exactly when its localId is non-null.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true lets greenDAO run UPDATE statements for Category entities.
        return true;
    }
    
}
