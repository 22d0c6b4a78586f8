/*
 * Maps Enclosure objects to rows of the ENCLOSURE table, keyed by the text column LOCAL_ID rather
 * than an SQLite row id. Four things follow the same eight-column order: the Properties ordinals,
 * the column order in createTable, the bind indexes (ordinal plus one) and the cursor offsets in
 * the read methods. A column added or moved must change all four together. The base DAO calls
 * bindValues when writing, and readKey or readEntity when turning query rows back into objects.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.Enclosure;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "ENCLOSURE".
*/
public class EnclosureDao extends AbstractDao<Enclosure, String> {

    public static final String TABLENAME = "ENCLOSURE";

    /**
     * Properties of entity Enclosure.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Only LocalId is flagged as primary key. The first argument is the ordinal: bindValues
         * binds at ordinal plus one and readEntity reads at offset plus ordinal, so BillId
         * (ordinal 2) binds at index 3 and reads from offset + 2.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property FileName = new Property(1, String.class, "fileName", false, "FILE_NAME");
        public final static Property BillId = new Property(2, String.class, "billId", false, "BILL_ID");
        public final static Property DataStatus = new Property(3, int.class, "dataStatus", false, "DATA_STATUS");
        public final static Property Size = new Property(4, int.class, "size", false, "SIZE");
        public final static Property CreateDate = new Property(5, String.class, "createDate", false, "CREATE_DATE");
        public final static Property UserGuid = new Property(6, String.class, "userGuid", false, "USER_GUID");
        public final static Property Type = new Property(7, int.class, "type", false, "TYPE");
    }


    public EnclosureDao(DaoConfig config) {
        super(config);
    }
    
    public EnclosureDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so calling it
        // when the table already exists does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "\"ENCLOSURE\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"FILE_NAME\" TEXT," + // 1: fileName
                "\"BILL_ID\" TEXT," + // 2: billId
                "\"DATA_STATUS\" INTEGER NOT NULL ," + // 3: dataStatus
                "\"SIZE\" INTEGER NOT NULL ," + // 4: size
                "\"CREATE_DATE\" TEXT," + // 5: createDate
                "\"USER_GUID\" TEXT," + // 6: userGuid
                "\"TYPE\" INTEGER NOT NULL );"); // 7: type
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists true, dropping a table that was never created is not an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ENCLOSURE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Enclosure entity) {
        // Bindings are cleared first because null text fields are skipped rather than bound.
        // Without this, a reused statement would keep the previous entity's value at that index
        // instead of NULL.
        stmt.clearBindings();
        
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
        
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String billId = entity.getBillId();
        if (billId != null) {
            stmt.bindString(3, billId);
        }
        // The three int fields are always bound, matching their NOT NULL columns. Zero is stored
        // as 0, never as NULL.
        stmt.bindLong(4, entity.getDataStatus());
        stmt.bindLong(5, entity.getSize());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(7, userGuid);
        }
        stmt.bindLong(8, entity.getType());
    }

    /**
     * Same binding as the DatabaseStatement overload, for the plain Android statement type; the
     * two must change together.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, Enclosure entity) {
        stmt.clearBindings();
        
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
        
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(2, fileName);
        }
 
        String billId = entity.getBillId();
        if (billId != null) {
            stmt.bindString(3, billId);
        }
        stmt.bindLong(4, entity.getDataStatus());
        stmt.bindLong(5, entity.getSize());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(6, createDate);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(7, userGuid);
        }
        stmt.bindLong(8, entity.getType());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // The key is the first column of the entity's block; offset shifts it when the cursor
        // holds other columns first.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Enclosure readEntity(Cursor cursor, int offset) {
        // Text columns come back as null when NULL is stored, while int columns use getInt
        // directly since createTable makes them NOT NULL.
        Enclosure entity = new Enclosure( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // fileName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // billId
            cursor.getInt(offset + 3), // dataStatus
            cursor.getInt(offset + 4), // size
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // createDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // userGuid
            cursor.getInt(offset + 7) // type
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Enclosure entity, int offset) {
        // Fills an existing object instead of creating one, with the same column order and null
        // handling as the form above.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setFileName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setBillId(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setDataStatus(cursor.getInt(offset + 3));
        entity.setSize(cursor.getInt(offset + 4));
        entity.setCreateDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserGuid(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setType(cursor.getInt(offset + 7));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Enclosure entity, long rowId) {
        // The SQLite row id is ignored, because the key is the LOCAL_ID string the entity already
        // carries.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Enclosure entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(Enclosure entity) {
        // Unlike getKey, this reads the field without a null check, so it needs a non-null entity.
        // An entity whose localId is null counts as having no key.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override    
    protected final boolean isEntityUpdateable() {
        // Returning true lets the base DAO run UPDATE statements for this table.
        return true;
    }
    
}
