/*
 * Maps BillTag objects to the BILL_TAG table for greenDAO, keyed by the caller-set string localId.
 * Properties, createTable, both bindValues and both readEntity share one 14-column order: field n
 * is table column n, statement parameter n + 1 and cursor column offset + n. Adding a column means
 * editing all six places in step. Text fields may be null; dataStatus, attribute and isDelete are
 * primitive ints, NOT NULL and always written.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.BillTag;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BILL_TAG".
 */
public class BillTagDao extends AbstractDao<BillTag, String> {

    /**
     * Must match the quoted table name in createTable and dropTable.
     */
    public static final String TABLENAME = "BILL_TAG";

    /**
     * Properties of entity BillTag.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * The sole key property, read by readKey at offset + 0.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * DataStatus and Attribute sit at ordinals 3 and 4, before the remaining text fields, so
         * they bind at parameters 4 and 5.
         */
        public final static Property DataStatus = new Property(3, int.class, "dataStatus", false, "DATA_STATUS");
        public final static Property Attribute = new Property(4, int.class, "attribute", false, "ATTRIBUTE");
        public final static Property ColorHex = new Property(5, String.class, "colorHex", false, "COLOR_HEX");
        /**
         * Sort is TEXT, so ordering on it compares strings: "10" comes before "9".
         */
        public final static Property Sort = new Property(6, String.class, "sort", false, "SORT");
        public final static Property AccountBookId = new Property(7, String.class, "accountBookId", false, "ACCOUNT_BOOK_ID");
        /**
         * GroupName is a plain text value on each tag; no separate group table is mapped here.
         */
        public final static Property GroupName = new Property(8, String.class, "groupName", false, "GROUP_NAME");
        public final static Property UpdateDate = new Property(9, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property CreateDate = new Property(10, String.class, "createDate", false, "CREATE_DATE");
        public final static Property SyncTimestamp = new Property(11, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        /**
         * IsDelete is an int column of its own, separate from DataStatus; the DAO stores both
         * without interpreting either.
         */
        public final static Property IsDelete = new Property(12, int.class, "isDelete", false, "IS_DELETE");
        /**
         * The last ordinal, 13, so the table has 14 columns and bindValues uses parameters 1 to
         * 14.
         */
        public final static Property LocalParentId = new Property(13, String.class, "localParentId", false, "LOCAL_PARENT_ID");
    }


    public BillTagDao(DaoConfig config) {
        super(config);
    }
    
    public BillTagDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true yields CREATE TABLE IF NOT EXISTS "BILL_TAG", which leaves an existing
        // table alone.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // LOCAL_ID and the three int columns are the only NOT NULL columns.
        db.execSQL("CREATE TABLE " + constraint + "\"BILL_TAG\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"NAME\" TEXT," + // 2: name
                "\"DATA_STATUS\" INTEGER NOT NULL ," + // 3: dataStatus
                "\"ATTRIBUTE\" INTEGER NOT NULL ," + // 4: attribute
                "\"COLOR_HEX\" TEXT," + // 5: colorHex
                "\"SORT\" TEXT," + // 6: sort
                "\"ACCOUNT_BOOK_ID\" TEXT," + // 7: accountBookId
                "\"GROUP_NAME\" TEXT," + // 8: groupName
                "\"UPDATE_DATE\" TEXT," + // 9: updateDate
                "\"CREATE_DATE\" TEXT," + // 10: createDate
                "\"SYNC_TIMESTAMP\" TEXT," + // 11: syncTimestamp
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 12: isDelete
                "\"LOCAL_PARENT_ID\" TEXT);"); // 13: localParentId
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BILL_TAG\"";
        db.execSQL(sql);
    }

    /**
     * Parameters are 1-based: colorHex, ordinal 5, binds at 6, and localParentId, ordinal 13,
     * binds at 14.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, BillTag entity) {
        // Clearing matters because null text fields are skipped: without it, a reused statement
        // would keep the previous tag's value for a null name or colorHex.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        // A null localId stays unbound, and the NOT NULL key column rejects the row.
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
        // The int fields have no null check; a tag with isDelete 0 stores 0.
        stmt.bindLong(4, entity.getDataStatus());
        stmt.bindLong(5, entity.getAttribute());
 
        String colorHex = entity.getColorHex();
        if (colorHex != null) {
            stmt.bindString(6, colorHex);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(7, sort);
        }
 
        String accountBookId = entity.getAccountBookId();
        if (accountBookId != null) {
            stmt.bindString(8, accountBookId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(9, groupName);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(10, updateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(11, createDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(12, syncTimestamp);
        }
        // isDelete binds at 13, between syncTimestamp at 12 and localParentId at 14.
        stmt.bindLong(13, entity.getIsDelete());
 
        String localParentId = entity.getLocalParentId();
        if (localParentId != null) {
            stmt.bindString(14, localParentId);
        }
    }

    /**
     * The same binding for the platform SQLiteStatement; both overloads must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, BillTag entity) {
        // Cleared for the same reason as in the other overload.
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
        stmt.bindLong(4, entity.getDataStatus());
        stmt.bindLong(5, entity.getAttribute());
 
        String colorHex = entity.getColorHex();
        if (colorHex != null) {
            stmt.bindString(6, colorHex);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(7, sort);
        }
 
        String accountBookId = entity.getAccountBookId();
        if (accountBookId != null) {
            stmt.bindString(8, accountBookId);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(9, groupName);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(10, updateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(11, createDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(12, syncTimestamp);
        }
        stmt.bindLong(13, entity.getIsDelete());
 
        String localParentId = entity.getLocalParentId();
        if (localParentId != null) {
            stmt.bindString(14, localParentId);
        }
    }

    /**
     * Returns localId from offset + 0, or null for a NULL cell.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Builds a tag from columns offset + 0 to offset + 13; with offset 14, localParentId comes
     * from column 27.
     */
    @Override
    public BillTag readEntity(Cursor cursor, int offset) {
        // Text columns turn NULL into null; the three int columns are read directly.
        BillTag entity = new BillTag( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // dataStatus
            cursor.getInt(offset + 4), // attribute
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // colorHex
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // sort
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // accountBookId
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // groupName
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // updateDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // createDate
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // syncTimestamp
            cursor.getInt(offset + 12), // isDelete
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // localParentId
        );
        return entity;
    }

    /**
     * Refreshes an existing tag in place with the same offsets as the constructing version.
     */
    @Override
    public void readEntity(Cursor cursor, BillTag entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDataStatus(cursor.getInt(offset + 3));
        // Attribute at offset + 4 mirrors parameter 5 in bindValues.
        entity.setAttribute(cursor.getInt(offset + 4));
        entity.setColorHex(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSort(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setAccountBookId(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setGroupName(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setUpdateDate(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setCreateDate(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSyncTimestamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        // isDelete, ordinal 12, is read from offset + 12; localParentId after it is the last
        // column.
        entity.setIsDelete(cursor.getInt(offset + 12));
        entity.setLocalParentId(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }

    @Override
    protected final String updateKeyAfterInsert(BillTag entity, long rowId) {
        // The key is the caller-assigned localId, so the rowId SQLite generates on insert is ignored.
        return entity.getLocalId();
    }

    /**
     * A null entity gives null; otherwise this returns localId, which may be null.
     */
    @Override
    public String getKey(BillTag entity) {
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /**
     * Reads the entity with no null check, unlike getKey; true only when localId is set.
     */
    @Override
    public boolean hasKey(BillTag entity) {
        return entity.getLocalId() != null;
    }

    /**
     * Declares BillTag objects updateable to the base class; the setter-based readEntity fills an
     * existing object.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
