/*
 * Maps CapitalAccount objects to rows of the SQLite table CAPITAL_ACCOUNT through greenDAO's
 * AbstractDao, keyed by the text column LOCAL_ID. Each field's ordinal in Properties is also its
 * column position in createTable. It is one less than its statement parameter index in both
 * bindValues overloads, and it is its distance from offset in readKey and both readEntity
 * overloads, so these must all change together. Saving runs an entity through bindValues into a
 * prepared statement; loading runs a cursor row through readEntity into a new or an existing
 * CapitalAccount. The key is taken from the entity, not from SQLite.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.CapitalAccount;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CAPITAL_ACCOUNT".
*/
public class CapitalAccountDao extends AbstractDao<CapitalAccount, String> {

    /**
     * Must match the table name written literally in createTable and dropTable; neither refers to
     * this constant.
     */
    public static final String TABLENAME = "CAPITAL_ACCOUNT";

    /**
     * Properties of entity CapitalAccount.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property marked as primary key; its String type is why the DAO is
         * declared with a String key and readKey reads offset + 0.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * iconId and bankId are the two long-typed properties here; they use bindLong and getLong,
         * whereas int properties are read with getInt.
         */
        public final static Property IconId = new Property(3, long.class, "iconId", false, "ICON_ID");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property CreditJson = new Property(5, String.class, "creditJson", false, "CREDIT_JSON");
        /**
         * The only floating-point property: a REAL NOT NULL column written with bindDouble and
         * read with getDouble.
         */
        public final static Property Amount = new Property(6, double.class, "amount", false, "AMOUNT");
        public final static Property Remarks = new Property(7, String.class, "remarks", false, "REMARKS");
        public final static Property BankId = new Property(8, long.class, "bankId", false, "BANK_ID");
        public final static Property IsInAll = new Property(9, int.class, "isInAll", false, "IS_IN_ALL");
        public final static Property Sort = new Property(10, String.class, "sort", false, "SORT");
        public final static Property SyncTimestamp = new Property(11, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        public final static Property ServerCreateDate = new Property(12, String.class, "serverCreateDate", false, "SERVER_CREATE_DATE");
        public final static Property UpdateDate = new Property(13, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property CreateDate = new Property(14, String.class, "createDate", false, "CREATE_DATE");
        public final static Property Public1 = new Property(15, int.class, "public1", false, "PUBLIC1");
        public final static Property Public2 = new Property(16, String.class, "public2", false, "PUBLIC2");
        public final static Property DataStatus = new Property(17, int.class, "dataStatus", false, "DATA_STATUS");
        /**
         * Highest ordinal, 18, so there are 19 columns and 19 statement parameters.
         */
        public final static Property IsHide = new Property(18, int.class, "isHide", false, "IS_HIDE");
    }


    /**
     * Builds the DAO from a configuration alone; the overload below also passes a DaoSession to
     * the base class.
     */
    public CapitalAccountDao(DaoConfig config) {
        super(config);
    }

    public CapitalAccountDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true adds IF NOT EXISTS, so the call is harmless when CAPITAL_ACCOUNT
        // already exists; false makes it fail in that case.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order must follow the Properties ordinals: AMOUNT is the seventh column, ordinal
        // 6, bound at parameter 7 and read at offset + 6.
        db.execSQL("CREATE TABLE " + constraint + "\"CAPITAL_ACCOUNT\" (" +
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"NAME\" TEXT," + // 2: name
                "\"ICON_ID\" INTEGER NOT NULL ," + // 3: iconId
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"CREDIT_JSON\" TEXT," + // 5: creditJson
                "\"AMOUNT\" REAL NOT NULL ," + // 6: amount
                "\"REMARKS\" TEXT," + // 7: remarks
                "\"BANK_ID\" INTEGER NOT NULL ," + // 8: bankId
                "\"IS_IN_ALL\" INTEGER NOT NULL ," + // 9: isInAll
                "\"SORT\" TEXT," + // 10: sort
                "\"SYNC_TIMESTAMP\" TEXT," + // 11: syncTimestamp
                "\"SERVER_CREATE_DATE\" TEXT," + // 12: serverCreateDate
                "\"UPDATE_DATE\" TEXT," + // 13: updateDate
                "\"CREATE_DATE\" TEXT," + // 14: createDate
                "\"PUBLIC1\" INTEGER NOT NULL ," + // 15: public1
                "\"PUBLIC2\" TEXT," + // 16: public2
                "\"DATA_STATUS\" INTEGER NOT NULL ," + // 17: dataStatus
                "\"IS_HIDE\" INTEGER NOT NULL );"); // 18: isHide
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // ifExists true adds IF EXISTS, so dropping a missing table does nothing instead of
        // raising an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAPITAL_ACCOUNT\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CapitalAccount entity) {
        // Clears earlier bindings because null String fields below are simply not bound; a reused
        // statement would otherwise write the previous account's value where this one has null.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        // A null localId leaves parameter 1 NULL, which PRIMARY KEY NOT NULL rejects, so the key
        // must be set before saving.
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
        // Parameter indexes run one above the ordinals since SQLite counts parameters from 1:
        // iconId is ordinal 3 and binds at 4.
        stmt.bindLong(4, entity.getIconId());
        stmt.bindLong(5, entity.getType());
 
        String creditJson = entity.getCreditJson();
        if (creditJson != null) {
            stmt.bindString(6, creditJson);
        }
        // amount is the only value bound as a double; the int and long fields all go through
        // bindLong.
        stmt.bindDouble(7, entity.getAmount());
 
        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(8, remarks);
        }
        stmt.bindLong(9, entity.getBankId());
        stmt.bindLong(10, entity.getIsInAll());
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(11, sort);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(12, syncTimestamp);
        }
 
        String serverCreateDate = entity.getServerCreateDate();
        if (serverCreateDate != null) {
            stmt.bindString(13, serverCreateDate);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(14, updateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(15, createDate);
        }
        stmt.bindLong(16, entity.getPublic1());
 
        String public2 = entity.getPublic2();
        if (public2 != null) {
            stmt.bindString(17, public2);
        }
        stmt.bindLong(18, entity.getDataStatus());
        // isHide, ordinal 18, fills the last parameter, 19; the statement must have exactly that
        // many placeholders in Properties order.
        stmt.bindLong(19, entity.getIsHide());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, CapitalAccount entity) {
        // Same bindings as the DatabaseStatement overload, for the platform SQLiteStatement type;
        // an edit to one overload must be copied to the other.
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
        stmt.bindLong(4, entity.getIconId());
        stmt.bindLong(5, entity.getType());
 
        String creditJson = entity.getCreditJson();
        if (creditJson != null) {
            stmt.bindString(6, creditJson);
        }
        stmt.bindDouble(7, entity.getAmount());
 
        String remarks = entity.getRemarks();
        if (remarks != null) {
            stmt.bindString(8, remarks);
        }
        stmt.bindLong(9, entity.getBankId());
        stmt.bindLong(10, entity.getIsInAll());
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(11, sort);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(12, syncTimestamp);
        }
 
        String serverCreateDate = entity.getServerCreateDate();
        if (serverCreateDate != null) {
            stmt.bindString(13, serverCreateDate);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(14, updateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(15, createDate);
        }
        stmt.bindLong(16, entity.getPublic1());
 
        String public2 = entity.getPublic2();
        if (public2 != null) {
            stmt.bindString(17, public2);
        }
        stmt.bindLong(18, entity.getDataStatus());
        stmt.bindLong(19, entity.getIsHide());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset + 0, where offset is the first of this entity's
        // columns in the row; NULL gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public CapitalAccount readEntity(Cursor cursor, int offset) {
        // Reads the 19 columns from offset in ordinal order into the CapitalAccount constructor by
        // position, so argument order must match its parameters. With offset 3, for example,
        // amount is read from column 9 and isHide from column 21.
        CapitalAccount entity = new CapitalAccount(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getLong(offset + 3), // iconId
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // creditJson
            cursor.getDouble(offset + 6), // amount
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // remarks
            cursor.getLong(offset + 8), // bankId
            cursor.getInt(offset + 9), // isInAll
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // sort
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // syncTimestamp
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // serverCreateDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // updateDate
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // createDate
            cursor.getInt(offset + 15), // public1
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // public2
            cursor.getInt(offset + 17), // dataStatus
            cursor.getInt(offset + 18) // isHide
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, CapitalAccount entity, int offset) {
        // Refills every field of an existing CapitalAccount from the row, with the same columns
        // and null handling as the constructing overload, so changes must be made in both.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIconId(cursor.getLong(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setCreditJson(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setAmount(cursor.getDouble(offset + 6));
        entity.setRemarks(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBankId(cursor.getLong(offset + 8));
        entity.setIsInAll(cursor.getInt(offset + 9));
        entity.setSort(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setSyncTimestamp(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setServerCreateDate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setUpdateDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setCreateDate(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setPublic1(cursor.getInt(offset + 15));
        entity.setPublic2(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setDataStatus(cursor.getInt(offset + 17));
        entity.setIsHide(cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(CapitalAccount entity, long rowId) {
        // rowId is ignored because the key is the text localId the entity already carries, so the
        // returned key equals the one it had before the insert.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(CapitalAccount entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(CapitalAccount entity) {
        // Unlike getKey, this calls a method on entity directly, so it needs a non-null entity; a
        // null localId means the account has no key.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Constant true, so any base-class behaviour gated on this flag is enabled for every
        // CapitalAccount.
        return true;
    }
    
}
