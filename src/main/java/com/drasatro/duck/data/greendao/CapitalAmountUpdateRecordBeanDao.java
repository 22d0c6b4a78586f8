/*
 * Maps CapitalAmountUpdateRecordBean objects to rows of a nine-column SQLite table for greenDAO's
 * AbstractDao, keyed by a string localId that the caller assigns. createTable and dropTable manage
 * the schema. The two bindValues overloads copy an entity into statement parameters 1 to 9, and
 * the readEntity methods copy cursor columns offset+0 to offset+8 back out. Properties, the CREATE
 * statement, the bind positions and the cursor reads all rely on one shared column order, so
 * adding or moving a field means changing every one of them together. getKey, hasKey and
 * updateKeyAfterInsert all treat localId as the row's identity.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.CapitalAmountUpdateRecordBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CAPITAL_AMOUNT_UPDATE_RECORD_BEAN".
 */
public class CapitalAmountUpdateRecordBeanDao extends AbstractDao<CapitalAmountUpdateRecordBean, String> {

    /**
     * createTable and dropTable write this table name out literally instead of reading the
     * constant, so renaming the table means editing all three places.
     */
    public static final String TABLENAME = "CAPITAL_AMOUNT_UPDATE_RECORD_BEAN";

    /**
     * Properties of entity CapitalAmountUpdateRecordBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key. It is bound at statement parameter 1 and read at cursor
         * column offset+0, because statement parameters count from 1 while cursor columns count
         * from 0.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        /**
         * A primitive double cannot be null, so the column is declared NOT NULL and bindValues
         * binds it without a null check.
         */
        public final static Property Amount = new Property(2, double.class, "amount", false, "AMOUNT");
        public final static Property CapitalAccountId = new Property(3, String.class, "capitalAccountId", false, "CAPITAL_ACCOUNT_ID");
        public final static Property Type = new Property(4, int.class, "type", false, "TYPE");
        public final static Property ServerCreateDate = new Property(5, String.class, "serverCreateDate", false, "SERVER_CREATE_DATE");
        public final static Property CreateDate = new Property(6, String.class, "createDate", false, "CREATE_DATE");
        public final static Property SyncTimestamp = new Property(7, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        public final static Property DataStatus = new Property(8, int.class, "dataStatus", false, "DATA_STATUS");
    }


    public CapitalAmountUpdateRecordBeanDao(DaoConfig config) {
        super(config);
    }
    
    public CapitalAmountUpdateRecordBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the SQL becomes CREATE TABLE IF NOT EXISTS, so calling it when the
        // table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAPITAL_AMOUNT_UPDATE_RECORD_BEAN\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"AMOUNT\" REAL NOT NULL ," + // 2: amount
                "\"CAPITAL_ACCOUNT_ID\" TEXT," + // 3: capitalAccountId
                "\"TYPE\" INTEGER NOT NULL ," + // 4: type
                "\"SERVER_CREATE_DATE\" TEXT," + // 5: serverCreateDate
                "\"CREATE_DATE\" TEXT," + // 6: createDate
                "\"SYNC_TIMESTAMP\" TEXT," + // 7: syncTimestamp
                "\"DATA_STATUS\" INTEGER NOT NULL );"); // 8: dataStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAPITAL_AMOUNT_UPDATE_RECORD_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CapitalAmountUpdateRecordBean entity) {
        // greenDAO reuses compiled statements between rows, and a null field below skips its bind.
        // Clearing first makes that parameter NULL instead of keeping the previous entity's value.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        // A null localId leaves parameter 1 NULL, and the NOT NULL primary key then makes SQLite
        // reject the insert.
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
        stmt.bindDouble(3, entity.getAmount());
 
        String capitalAccountId = entity.getCapitalAccountId();
        if (capitalAccountId != null) {
            stmt.bindString(4, capitalAccountId);
        }
        // The int type is widened to long for bindLong, and readEntity narrows it again with
        // getInt.
        stmt.bindLong(5, entity.getType());
 
        String serverCreateDate = entity.getServerCreateDate();
        if (serverCreateDate != null) {
            stmt.bindString(6, serverCreateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(7, createDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(8, syncTimestamp);
        }
        stmt.bindLong(9, entity.getDataStatus());
    }

    /**
     * Runs the same binding sequence as the DatabaseStatement overload, but on Android's raw
     * SQLiteStatement. A change to one overload must be copied to the other, or the two write
     * paths will store different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CapitalAmountUpdateRecordBean entity) {
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
        stmt.bindDouble(3, entity.getAmount());
 
        String capitalAccountId = entity.getCapitalAccountId();
        if (capitalAccountId != null) {
            stmt.bindString(4, capitalAccountId);
        }
        stmt.bindLong(5, entity.getType());
 
        String serverCreateDate = entity.getServerCreateDate();
        if (serverCreateDate != null) {
            stmt.bindString(6, serverCreateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(7, createDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(8, syncTimestamp);
        }
        stmt.bindLong(9, entity.getDataStatus());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the localId column and returns null when it is SQL NULL, so a key can be
        // taken from a row without building the whole entity.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CapitalAmountUpdateRecordBean readEntity(Cursor cursor, int offset) {
        // Arguments go in constructor order, which matches the column order. offset lets the same
        // code read an entity that starts later in a wider cursor; for example, with offset 9 it
        // reads columns 9 through 17. The double and int columns are read without isNull checks
        // because the schema declares them NOT NULL.
        CapitalAmountUpdateRecordBean entity = new CapitalAmountUpdateRecordBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.getDouble(offset + 2), // amount
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // capitalAccountId
            cursor.getInt(offset + 4), // type
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // serverCreateDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // createDate
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // syncTimestamp
            cursor.getInt(offset + 8) // dataStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CapitalAmountUpdateRecordBean entity, int offset) {
        // Overwrites every field of an existing instance in place, using the same columns as the
        // constructor-based readEntity, so the two methods must stay in step.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAmount(cursor.getDouble(offset + 2));
        entity.setCapitalAccountId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setType(cursor.getInt(offset + 4));
        entity.setServerCreateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCreateDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setSyncTimestamp(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setDataStatus(cursor.getInt(offset + 8));
     }

    @Override
    protected final String updateKeyAfterInsert(CapitalAmountUpdateRecordBean entity, long rowId) {
        // The key is the caller-assigned localId, so the rowId SQLite generates on insert is ignored.
        return entity.getLocalId();
    }

    @Override
    public String getKey(CapitalAmountUpdateRecordBean entity) {
        // A null entity yields a null key here, whereas hasKey below dereferences its argument and
        // would throw NullPointerException on null.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CapitalAmountUpdateRecordBean entity) {
        // An entity without a localId counts as keyless, and greenDAO's save uses this to choose
        // between insert and update.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
