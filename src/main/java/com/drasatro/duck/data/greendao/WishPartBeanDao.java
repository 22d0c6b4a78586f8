/*
 * Maps WishPartBean objects to rows of the WISH_PART_BEAN SQLite table for greenDAO, keyed by the
 * caller-assigned string localId. Its column order differs from the other bean tables: dataStatus
 * is second, followed by the user, date and wish-link columns, and then fragmentIndex and amount.
 * That order is shared by createTable, the Properties ordinals, both bindValues methods and
 * readEntity, and must be kept identical across all of them. Beans are written by copying getters
 * into numbered parameters and read back by constructor or by setters.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.WishPartBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WISH_PART_BEAN".
 */
public class WishPartBeanDao extends AbstractDao<WishPartBean, String> {

    /**
     * createTable and dropTable write out the same table name literally rather than using this
     * constant.
     */
    public static final String TABLENAME = "WISH_PART_BEAN";

    /**
     * Properties of entity WishPartBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * LocalId is the sole primary key. For example, FragmentIndex is ordinal 6, read at cursor
         * column offset+6 and bound to parameter 7.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        /**
         * dataStatus is a primitive int stored as INTEGER NOT NULL at ordinal 1. Its bind is
         * therefore bindLong at parameter 2, directly after the key.
         */
        public final static Property DataStatus = new Property(1, int.class, "dataStatus", false, "DATA_STATUS");
        public final static Property UserGuid = new Property(2, String.class, "userGuid", false, "USER_GUID");
        public final static Property CreateDate = new Property(3, String.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(4, String.class, "updateDate", false, "UPDATE_DATE");
        /**
         * LOCAL_WISH_ID is plain TEXT with no foreign-key clause, so nothing in this table checks
         * it against another table.
         */
        public final static Property LocalWishId = new Property(5, String.class, "localWishId", false, "LOCAL_WISH_ID");
        public final static Property FragmentIndex = new Property(6, int.class, "fragmentIndex", false, "FRAGMENT_INDEX");
        /**
         * amount is a primitive double stored as REAL NOT NULL, so it reads back as 0.0 rather
         * than null when never set.
         */
        public final static Property Amount = new Property(7, double.class, "amount", false, "AMOUNT");
        public final static Property DateTime = new Property(8, String.class, "dateTime", false, "DATE_TIME");
        public final static Property SyncTimestamp = new Property(9, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
    }


    public WishPartBeanDao(DaoConfig config) {
        super(config);
    }
    
    public WishPartBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The primitive fields and the key are NOT NULL; the other String fields are nullable
        // TEXT. The trailing comments give each column's ordinal.
        db.execSQL("CREATE TABLE " + constraint + "\"WISH_PART_BEAN\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"DATA_STATUS\" INTEGER NOT NULL ," + // 1: dataStatus
                "\"USER_GUID\" TEXT," + // 2: userGuid
                "\"CREATE_DATE\" TEXT," + // 3: createDate
                "\"UPDATE_DATE\" TEXT," + // 4: updateDate
                "\"LOCAL_WISH_ID\" TEXT," + // 5: localWishId
                "\"FRAGMENT_INDEX\" INTEGER NOT NULL ," + // 6: fragmentIndex
                "\"AMOUNT\" REAL NOT NULL ," + // 7: amount
                "\"DATE_TIME\" TEXT," + // 8: dateTime
                "\"SYNC_TIMESTAMP\" TEXT);"); // 9: syncTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails if the table is missing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WISH_PART_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WishPartBean entity) {
        // Clearing first makes every skipped null String below bind as SQL NULL instead of keeping
        // a value from an earlier use of this statement.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            // A null localId leaves parameter 1 NULL, which the NOT NULL primary key refuses on
            // insert.
            stmt.bindString(1, localId);
        }
        stmt.bindLong(2, entity.getDataStatus());
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(3, userGuid);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(5, updateDate);
        }
 
        String localWishId = entity.getLocalWishId();
        if (localWishId != null) {
            stmt.bindString(6, localWishId);
        }
        // fragmentIndex and amount are bound without null checks because they are primitives.
        stmt.bindLong(7, entity.getFragmentIndex());
        stmt.bindDouble(8, entity.getAmount());
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(9, dateTime);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(10, syncTimestamp);
        }
    }

    /**
     * Repeats the DatabaseStatement bindings on Android's SQLiteStatement. A change to one
     * overload must be made in the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WishPartBean entity) {
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
        stmt.bindLong(2, entity.getDataStatus());
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(3, userGuid);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(4, createDate);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(5, updateDate);
        }
 
        String localWishId = entity.getLocalWishId();
        if (localWishId != null) {
            stmt.bindString(6, localWishId);
        }
        stmt.bindLong(7, entity.getFragmentIndex());
        stmt.bindDouble(8, entity.getAmount());
 
        String dateTime = entity.getDateTime();
        if (dateTime != null) {
            stmt.bindString(9, dateTime);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(10, syncTimestamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads the key column alone and turns a NULL cell into null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * offset marks the first of this entity's ten columns. With offset 0, LOCAL_ID is column 0 and
     * SYNC_TIMESTAMP is column 9. NOT NULL columns use getInt or getDouble directly, and the rest
     * are guarded by isNull.
     */
    @Override
    public WishPartBean readEntity(Cursor cursor, int offset) {
        WishPartBean entity = new WishPartBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.getInt(offset + 1), // dataStatus
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // userGuid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // createDate
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // updateDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // localWishId
            cursor.getInt(offset + 6), // fragmentIndex
            cursor.getDouble(offset + 7), // amount
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // dateTime
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9) // syncTimestamp
        );
        return entity;
    }

    /**
     * Refills an existing bean through setters in column order, replacing all ten fields including
     * localId.
     */
    @Override
    public void readEntity(Cursor cursor, WishPartBean entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setDataStatus(cursor.getInt(offset + 1));
        entity.setUserGuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCreateDate(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setUpdateDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setLocalWishId(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setFragmentIndex(cursor.getInt(offset + 6));
        entity.setAmount(cursor.getDouble(offset + 7));
        entity.setDateTime(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setSyncTimestamp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
     }

    @Override
    protected final String updateKeyAfterInsert(WishPartBean entity, long rowId) {
        // The key is the caller-assigned localId, so the rowId SQLite generates on insert is ignored.
        return entity.getLocalId();
    }

    @Override
    public String getKey(WishPartBean entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WishPartBean entity) {
        // Any non-null localId counts as a key, including an empty string.
        return entity.getLocalId() != null;
    }

    /**
     * Declares the entity changeable in place, consistent with the setter-based readEntity
     * overload above.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
