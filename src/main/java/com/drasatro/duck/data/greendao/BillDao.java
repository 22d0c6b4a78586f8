/*
 * Maps Bill objects to the BILL table for greenDAO, keyed by the caller-set string localId rather
 * than SQLite's row id. One column order runs through the class: Properties gives each field an
 * ordinal, createTable declares the columns in that order, both bindValues write field n into
 * statement parameter n + 1, and both readEntity methods read field n from cursor column offset +
 * n. Adding or moving a column therefore means changing all six places together. Text fields may
 * be null, while the int and double fields are primitives and are always written.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.Bill;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BILL".
 */
public class BillDao extends AbstractDao<Bill, String> {

    /**
     * The table name greenDAO uses for its generated SQL; it must match the quoted name in
     * createTable and dropTable.
     */
    public static final String TABLENAME = "BILL";

    /**
     * Properties of entity Bill.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * The only primary key property; ordinal 0 also makes it cursor column offset + 0, which
         * readKey reads.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        public final static Property CategoryId = new Property(2, String.class, "categoryId", false, "CATEGORY_ID");
        public final static Property AccountBookId = new Property(3, String.class, "accountBookId", false, "ACCOUNT_BOOK_ID");
        /**
         * A primitive double, so the column is REAL NOT NULL and bindValues writes it without a
         * null check.
         */
        public final static Property Amount = new Property(4, double.class, "amount", false, "AMOUNT");
        /**
         * Attribute, ordinal 5, binds at parameter 6 and is read from cursor column offset + 5.
         */
        public final static Property Attribute = new Property(5, int.class, "attribute", false, "ATTRIBUTE");
        public final static Property ServerCreateDate = new Property(6, String.class, "serverCreateDate", false, "SERVER_CREATE_DATE");
        public final static Property UpdateDate = new Property(7, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property CreateDate = new Property(8, String.class, "createDate", false, "CREATE_DATE");
        public final static Property Remarks = new Property(9, String.class, "remarks", false, "REMARKS");
        /**
         * Images is one TEXT value per bill; this class does no splitting or joining of it.
         */
        public final static Property Images = new Property(10, String.class, "images", false, "IMAGES");
        /**
         * Kept as TEXT rather than a number, so comparisons on this column follow SQLite's text
         * rules.
         */
        public final static Property SyncTimestamp = new Property(11, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        public final static Property Public1 = new Property(12, int.class, "public1", false, "PUBLIC1");
        public final static Property Public2 = new Property(13, String.class, "public2", false, "PUBLIC2");
        /**
         * CapitalAccountId, TransferFrom and TransferTo are plain text columns; the table declares
         * no foreign key on them.
         */
        public final static Property CapitalAccountId = new Property(14, String.class, "capitalAccountId", false, "CAPITAL_ACCOUNT_ID");
        public final static Property TransferFrom = new Property(15, String.class, "transferFrom", false, "TRANSFER_FROM");
        public final static Property TransferTo = new Property(16, String.class, "transferTo", false, "TRANSFER_TO");
        /**
         * An int like attribute and public1: NOT NULL in the table and always bound.
         */
        public final static Property DataStatus = new Property(17, int.class, "dataStatus", false, "DATA_STATUS");
        public final static Property LocalParentId = new Property(18, String.class, "localParentId", false, "LOCAL_PARENT_ID");
        /**
         * The last ordinal, 19, so the table has 20 columns and bindValues uses parameters 1 to
         * 20.
         */
        public final static Property TagIds = new Property(19, String.class, "tagIds", false, "TAG_IDS");
    }


    public BillDao(DaoConfig config) {
        super(config);
    }
    
    public BillDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement starts CREATE TABLE IF NOT EXISTS "BILL" and does
        // nothing when the table exists; with false, an existing table makes execSQL fail.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order matches the Properties ordinals noted at each line end; only LOCAL_ID and
        // the primitive columns carry NOT NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"BILL\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"CATEGORY_ID\" TEXT," + // 2: categoryId
                "\"ACCOUNT_BOOK_ID\" TEXT," + // 3: accountBookId
                "\"AMOUNT\" REAL NOT NULL ," + // 4: amount
                "\"ATTRIBUTE\" INTEGER NOT NULL ," + // 5: attribute
                "\"SERVER_CREATE_DATE\" TEXT," + // 6: serverCreateDate
                "\"UPDATE_DATE\" TEXT," + // 7: updateDate
                "\"CREATE_DATE\" TEXT," + // 8: createDate
                "\"REMARKS\" TEXT," + // 9: remarks
                "\"IMAGES\" TEXT," + // 10: images
                "\"SYNC_TIMESTAMP\" TEXT," + // 11: syncTimestamp
                "\"PUBLIC1\" INTEGER NOT NULL ," + // 12: public1
                "\"PUBLIC2\" TEXT," + // 13: public2
                "\"CAPITAL_ACCOUNT_ID\" TEXT," + // 14: capitalAccountId
                "\"TRANSFER_FROM\" TEXT," + // 15: transferFrom
                "\"TRANSFER_TO\" TEXT," + // 16: transferTo
                "\"DATA_STATUS\" INTEGER NOT NULL ," + // 17: dataStatus
                "\"LOCAL_PARENT_ID\" TEXT," + // 18: localParentId
                "\"TAG_IDS\" TEXT);"); // 19: tagIds
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BILL\"";
        db.execSQL(sql);
    }

    /**
     * SQLite parameters are 1-based, so each field binds at its ordinal plus one: amount, ordinal
     * 4, goes to parameter 5.
     */
    @Override
    protected final void bindValues(DatabaseStatement stmt, Bill entity) {
        // Clears the previous entity's values first, because a null text field is skipped and its
        // parameter stays unbound, which SQLite stores as NULL. Without the clear, a skipped field
        // would keep the last entity's value.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        // A null localId leaves parameter 1 unbound, so the NOT NULL primary key rejects the row.
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
 
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(3, categoryId);
        }
 
        String accountBookId = entity.getAccountBookId();
        if (accountBookId != null) {
            stmt.bindString(4, accountBookId);
        }
        // Primitives are always bound; a Bill with amount 0 stores 0.0, never NULL.
        stmt.bindDouble(5, entity.getAmount());
        stmt.bindLong(6, entity.getAttribute());
 
        String serverCreateDate = entity.getServerCreateDate();
        if (serverCreateDate != null) {
            stmt.bindString(7, serverCreateDate);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(8, updateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(9, createDate);
        }
 
        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(10, remarks);
        }
 
        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(11, images);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(12, syncTimestamp);
        }
        // public1, ordinal 12, binds at 13 with no null check.
        stmt.bindLong(13, entity.getPublic1());
 
        String public2 = entity.getPublic2();
        if (public2 != null) {
            stmt.bindString(14, public2);
        }
 
        String capitalAccountId = entity.getCapitalAccountId();
        if (capitalAccountId != null) {
            stmt.bindString(15, capitalAccountId);
        }
 
        String transferFrom = entity.getTransferFrom();
        if (transferFrom != null) {
            stmt.bindString(16, transferFrom);
        }
 
        String transferTo = entity.getTransferTo();
        if (transferTo != null) {
            stmt.bindString(17, transferTo);
        }
        // dataStatus binds at 18, between text parameters 17 and 19, following ordinal 17 plus
        // one.
        stmt.bindLong(18, entity.getDataStatus());
 
        String localParentId = entity.getLocalParentId();
        if (localParentId != null) {
            stmt.bindString(19, localParentId);
        }
 
        String tagIds = entity.getTagIds();
        if (tagIds != null) {
            stmt.bindString(20, tagIds);
        }
    }

    /**
     * The same binding for the platform SQLiteStatement type; any change to one overload has to be
     * made to the other.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Bill entity) {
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
 
        String categoryId = entity.getCategoryId();
        if (categoryId != null) {
            stmt.bindString(3, categoryId);
        }
 
        String accountBookId = entity.getAccountBookId();
        if (accountBookId != null) {
            stmt.bindString(4, accountBookId);
        }
        stmt.bindDouble(5, entity.getAmount());
        stmt.bindLong(6, entity.getAttribute());
 
        String serverCreateDate = entity.getServerCreateDate();
        if (serverCreateDate != null) {
            stmt.bindString(7, serverCreateDate);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(8, updateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(9, createDate);
        }
 
        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(10, remarks);
        }
 
        String images = entity.getImages();
        if (images != null) {
            stmt.bindString(11, images);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(12, syncTimestamp);
        }
        stmt.bindLong(13, entity.getPublic1());
 
        String public2 = entity.getPublic2();
        if (public2 != null) {
            stmt.bindString(14, public2);
        }
 
        String capitalAccountId = entity.getCapitalAccountId();
        if (capitalAccountId != null) {
            stmt.bindString(15, capitalAccountId);
        }
 
        String transferFrom = entity.getTransferFrom();
        if (transferFrom != null) {
            stmt.bindString(16, transferFrom);
        }
 
        String transferTo = entity.getTransferTo();
        if (transferTo != null) {
            stmt.bindString(17, transferTo);
        }
        stmt.bindLong(18, entity.getDataStatus());
 
        String localParentId = entity.getLocalParentId();
        if (localParentId != null) {
            stmt.bindString(19, localParentId);
        }
 
        String tagIds = entity.getTagIds();
        if (tagIds != null) {
            stmt.bindString(20, tagIds);
        }
    }

    /**
     * The key sits in the first entity column, so this returns localId, or null when the cell is
     * NULL.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * Reads each field at offset plus its ordinal: with offset 0 tagIds is column 19, and with
     * offset 5 it is column 24.
     */
    @Override
    public Bill readEntity(Cursor cursor, int offset) {
        // Text columns map NULL to null through isNull; the int and double columns are read
        // directly.
        Bill entity = new Bill( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // categoryId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // accountBookId
            cursor.getDouble(offset + 4), // amount
            cursor.getInt(offset + 5), // attribute
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // serverCreateDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // updateDate
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // createDate
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // remarks
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // images
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // syncTimestamp
            cursor.getInt(offset + 12), // public1
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // public2
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // capitalAccountId
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // transferFrom
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // transferTo
            cursor.getInt(offset + 17), // dataStatus
            cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18), // localParentId
            cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19) // tagIds
        );
        return entity;
    }

    /**
     * Overwrites an existing Bill with the row's values, using the same offset arithmetic as the
     * constructing version.
     */
    @Override
    public void readEntity(Cursor cursor, Bill entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setCategoryId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setAccountBookId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        // Amount, attribute, public1 and dataStatus are read straight from the cursor with no null
        // check, matching their NOT NULL columns.
        entity.setAmount(cursor.getDouble(offset + 4));
        entity.setAttribute(cursor.getInt(offset + 5));
        entity.setServerCreateDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setUpdateDate(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setCreateDate(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setRemarks(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setImages(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSyncTimestamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setPublic1(cursor.getInt(offset + 12));
        entity.setPublic2(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCapitalAccountId(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setTransferFrom(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setTransferTo(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDataStatus(cursor.getInt(offset + 17));
        entity.setLocalParentId(cursor.isNull(offset + 18) ? null : cursor.getString(offset + 18));
        // tagIds, ordinal 19, is the last column read; a column added after it would be read at
        // offset + 20.
        entity.setTagIds(cursor.isNull(offset + 19) ? null : cursor.getString(offset + 19));
     }

    @Override
    protected final String updateKeyAfterInsert(Bill entity, long rowId) {
        // The key is the caller-assigned localId, so the rowId SQLite generates on insert is ignored.
        return entity.getLocalId();
    }

    /**
     * Gives null for a null entity, and otherwise the localId, which may itself be null.
     */
    @Override
    public String getKey(Bill entity) {
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /**
     * Unlike getKey, this reads the entity without a null check, so callers pass a non-null Bill;
     * it is true only when localId is set.
     */
    @Override
    public boolean hasKey(Bill entity) {
        return entity.getLocalId() != null;
    }

    /**
     * Declares Bill objects updateable to the base class; the setter-based readEntity above is
     * what fills an existing object.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
