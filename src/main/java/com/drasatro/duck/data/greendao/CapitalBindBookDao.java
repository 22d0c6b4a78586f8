/*
 * Maps CapitalBindBook objects to rows of an eight-column SQLite table through greenDAO's
 * AbstractDao, using a caller-assigned string localId as the primary key. Writing goes through the
 * two bindValues overloads, which fill statement parameters 1 to 8. Reading goes through readKey
 * and the two readEntity methods, which take cursor columns offset+0 to offset+7. Those positions,
 * the Properties ordinals and the CREATE statement share one column order and must change
 * together. Every column except localId and dataStatus may hold NULL.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.CapitalBindBook;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "CAPITAL_BIND_BOOK".
 */
public class CapitalBindBookDao extends AbstractDao<CapitalBindBook, String> {

    /**
     * The CREATE and DROP statements repeat this name as a literal, so a rename must touch the
     * constant and both statements.
     */
    public static final String TABLENAME = "CAPITAL_BIND_BOOK";

    /**
     * Properties of entity CapitalBindBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        /**
         * AccountbookId is a plain nullable TEXT column with no uniqueness or foreign-key
         * constraint in createTable. The same accountbook and capital account ids can therefore
         * appear together in several rows under different localIds.
         */
        public final static Property AccountbookId = new Property(2, String.class, "accountbookId", false, "ACCOUNTBOOK_ID");
        public final static Property CapitalAccountId = new Property(3, String.class, "capitalAccountId", false, "CAPITAL_ACCOUNT_ID");
        public final static Property ServerCreateDate = new Property(4, String.class, "serverCreateDate", false, "SERVER_CREATE_DATE");
        public final static Property CreateDate = new Property(5, String.class, "createDate", false, "CREATE_DATE");
        public final static Property SyncTimestamp = new Property(6, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        /**
         * dataStatus is the only primitive field. It is the only column besides the key that is
         * declared NOT NULL, and the only one bound without a null check.
         */
        public final static Property DataStatus = new Property(7, int.class, "dataStatus", false, "DATA_STATUS");
    }


    public CapitalBindBookDao(DaoConfig config) {
        super(config);
    }
    
    public CapitalBindBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // Passing false omits IF NOT EXISTS, so creating over an existing table raises an SQL
        // error instead of doing nothing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"CAPITAL_BIND_BOOK\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"ACCOUNTBOOK_ID\" TEXT," + // 2: accountbookId
                "\"CAPITAL_ACCOUNT_ID\" TEXT," + // 3: capitalAccountId
                "\"SERVER_CREATE_DATE\" TEXT," + // 4: serverCreateDate
                "\"CREATE_DATE\" TEXT," + // 5: createDate
                "\"SYNC_TIMESTAMP\" TEXT," + // 6: syncTimestamp
                "\"DATA_STATUS\" INTEGER NOT NULL );"); // 7: dataStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table fails rather than being skipped.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"CAPITAL_BIND_BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, CapitalBindBook entity) {
        // Clearing is what turns a skipped bind into NULL. Without it, a null accountbookId, for
        // example, would reuse whatever the statement held from the previous row.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        // A null localId leaves parameter 1 unbound, so the insert breaks the NOT NULL primary key
        // and fails.
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
 
        String accountbookId = entity.getAccountbookId();
        if (accountbookId != null) {
            stmt.bindString(3, accountbookId);
        }
 
        String capitalAccountId = entity.getCapitalAccountId();
        if (capitalAccountId != null) {
            stmt.bindString(4, capitalAccountId);
        }
 
        String serverCreateDate = entity.getServerCreateDate();
        if (serverCreateDate != null) {
            stmt.bindString(5, serverCreateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(7, syncTimestamp);
        }
        // Parameter 8 is the last column. The int widens to long here and is narrowed back by
        // getInt when read.
        stmt.bindLong(8, entity.getDataStatus());
    }

    /**
     * Mirrors the DatabaseStatement overload for Android's SQLiteStatement with identical
     * positions, so both overloads have to be edited together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, CapitalBindBook entity) {
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
 
        String accountbookId = entity.getAccountbookId();
        if (accountbookId != null) {
            stmt.bindString(3, accountbookId);
        }
 
        String capitalAccountId = entity.getCapitalAccountId();
        if (capitalAccountId != null) {
            stmt.bindString(4, capitalAccountId);
        }
 
        String serverCreateDate = entity.getServerCreateDate();
        if (serverCreateDate != null) {
            stmt.bindString(5, serverCreateDate);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(7, syncTimestamp);
        }
        stmt.bindLong(8, entity.getDataStatus());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Returns only the key column, or null if it is SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public CapitalBindBook readEntity(Cursor cursor, int offset) {
        // offset is the index of this entity's first column, so a cursor whose columns for this
        // table start at 8 is read from 8 to 15. Only dataStatus skips the isNull test, because
        // its column is NOT NULL.
        CapitalBindBook entity = new CapitalBindBook( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // accountbookId
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // capitalAccountId
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // serverCreateDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // syncTimestamp
            cursor.getInt(offset + 7) // dataStatus
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, CapitalBindBook entity, int offset) {
        // Refreshes an existing instance field by field, from the same positions the
        // constructor-based readEntity uses.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setAccountbookId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setCapitalAccountId(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setServerCreateDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setCreateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setSyncTimestamp(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setDataStatus(cursor.getInt(offset + 7));
     }

    @Override
    protected final String updateKeyAfterInsert(CapitalBindBook entity, long rowId) {
        // The key is the caller-assigned localId, so the rowId SQLite generates on insert is ignored.
        return entity.getLocalId();
    }

    @Override
    public String getKey(CapitalBindBook entity) {
        // Tolerates a null entity and returns null. hasKey, by contrast, calls getLocalId directly
        // and would throw on null.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(CapitalBindBook entity) {
        // An entity with no localId is treated as not yet stored, which steers greenDAO's save
        // toward insert rather than update.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
