/*
 * Maps WishBean objects to rows of the WISH_PART-free WISH_BEAN SQLite table for greenDAO, using
 * the caller-assigned string localId as primary key. The twelve columns in createTable share one
 * order with the Properties ordinals, the bind parameters in both bindValues methods and the
 * cursor indices in readEntity. A change to any of them must be mirrored in the others. amount is
 * stored as REAL, status and dataStatus as INTEGER, and everything else as TEXT stored exactly as
 * the bean holds it, dates and sort included. Saving runs through bindValues and loading through
 * readEntity, which either constructs a bean or refills an existing one.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.WishBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WISH_BEAN".
 */
public class WishBeanDao extends AbstractDao<WishBean, String> {

    /**
     * createTable and dropTable write this name out literally, so renaming the table means editing
     * them as well.
     */
    public static final String TABLENAME = "WISH_BEAN";

    /**
     * Properties of entity WishBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * LocalId is the only primary-key property. As a worked example, SyncTimestamp is ordinal
         * 11, read from cursor column offset+11 and bound as parameter 12.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * amount is a primitive double. It is stored as REAL NOT NULL and read with getDouble, so
         * it is never null and defaults to 0.0.
         */
        public final static Property Amount = new Property(3, double.class, "amount", false, "AMOUNT");
        public final static Property FileName = new Property(4, String.class, "fileName", false, "FILE_NAME");
        public final static Property StoragePlanJson = new Property(5, String.class, "storagePlanJson", false, "STORAGE_PLAN_JSON");
        /**
         * status and dataStatus are primitive ints stored as INTEGER NOT NULL. No range or meaning
         * is enforced here.
         */
        public final static Property Status = new Property(6, int.class, "status", false, "STATUS");
        public final static Property DataStatus = new Property(7, int.class, "dataStatus", false, "DATA_STATUS");
        /**
         * sort is TEXT, so ordering on SORT compares strings. For example, "10" sorts before "9".
         */
        public final static Property Sort = new Property(8, String.class, "sort", false, "SORT");
        /**
         * createDate, updateDate and syncTimestamp are plain TEXT with no parsing or format check.
         * Ordering on them is string order.
         */
        public final static Property CreateDate = new Property(9, String.class, "createDate", false, "CREATE_DATE");
        public final static Property UpdateDate = new Property(10, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property SyncTimestamp = new Property(11, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
    }


    public WishBeanDao(DaoConfig config) {
        super(config);
    }
    
    public WishBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The column order here is the cursor layout that readKey and readEntity index into. The
        // NOT NULL columns are exactly the primitive fields plus the key.
        db.execSQL("CREATE TABLE " + constraint + "\"WISH_BEAN\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"NAME\" TEXT," + // 2: name
                "\"AMOUNT\" REAL NOT NULL ," + // 3: amount
                "\"FILE_NAME\" TEXT," + // 4: fileName
                "\"STORAGE_PLAN_JSON\" TEXT," + // 5: storagePlanJson
                "\"STATUS\" INTEGER NOT NULL ," + // 6: status
                "\"DATA_STATUS\" INTEGER NOT NULL ," + // 7: dataStatus
                "\"SORT\" TEXT," + // 8: sort
                "\"CREATE_DATE\" TEXT," + // 9: createDate
                "\"UPDATE_DATE\" TEXT," + // 10: updateDate
                "\"SYNC_TIMESTAMP\" TEXT);"); // 11: syncTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists decides whether dropping a missing table fails or does nothing.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WISH_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WishBean entity) {
        // Clearing matters for a reused statement. Null String fields are skipped below, and
        // without the clear they would keep the previous row's value instead of becoming SQL NULL.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            // If localId is null, parameter 1 stays NULL and the insert violates the NOT NULL
            // primary key.
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        // bindDouble keeps the full double value in the REAL column, so getDouble reads back the
        // same number.
        stmt.bindDouble(4, entity.getAmount());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }
 
        String storagePlanJson = entity.getStoragePlanJson();
        if (storagePlanJson != null) {
            stmt.bindString(6, storagePlanJson);
        }
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getDataStatus());
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(9, sort);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(10, createDate);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(11, updateDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(12, syncTimestamp);
        }
    }

    /**
     * Mirrors the DatabaseStatement overload on Android's SQLiteStatement. Both must bind ordinal
     * n-1 to parameter n in the same way.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WishBean entity) {
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }
        stmt.bindDouble(4, entity.getAmount());
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(5, fileName);
        }
 
        String storagePlanJson = entity.getStoragePlanJson();
        if (storagePlanJson != null) {
            stmt.bindString(6, storagePlanJson);
        }
        stmt.bindLong(7, entity.getStatus());
        stmt.bindLong(8, entity.getDataStatus());
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(9, sort);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(10, createDate);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(11, updateDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(12, syncTimestamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column and maps a NULL cell to null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * offset is where this entity's twelve columns start in the cursor. With offset 0, LOCAL_ID is
     * column 0 and SYNC_TIMESTAMP is column 11. String columns pass through isNull so NULL becomes
     * null, while amount, status and dataStatus are read directly because the schema forbids NULL
     * there.
     */
    @Override
    public WishBean readEntity(Cursor cursor, int offset) {
        WishBean entity = new WishBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getDouble(offset + 3), // amount
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // fileName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // storagePlanJson
            cursor.getInt(offset + 6), // status
            cursor.getInt(offset + 7), // dataStatus
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // sort
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // createDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // updateDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11) // syncTimestamp
        );
        return entity;
    }

    /**
     * Refills an existing bean through setters in the same column order, replacing every field
     * including localId.
     */
    @Override
    public void readEntity(Cursor cursor, WishBean entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAmount(cursor.getDouble(offset + 3));
        entity.setFileName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setStoragePlanJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStatus(cursor.getInt(offset + 6));
        entity.setDataStatus(cursor.getInt(offset + 7));
        entity.setSort(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setCreateDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setUpdateDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSyncTimestamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
     }

    @Override
    protected final String updateKeyAfterInsert(WishBean entity, long rowId) {
        // The key is the caller-assigned localId, so the rowId SQLite generates on insert is ignored.
        return entity.getLocalId();
    }

    @Override
    public String getKey(WishBean entity) {
        // Gives null for a null entity rather than throwing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WishBean entity) {
        // Any non-null localId, including an empty string, counts as having a key.
        return entity.getLocalId() != null;
    }

    /**
     * Marks WishBean as changeable in place, which the setter-based readEntity overload relies on.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
