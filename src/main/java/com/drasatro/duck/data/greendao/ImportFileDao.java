/*
 * Maps ImportFile objects to rows of the IMPORT_FILE SQLite table through greenDAO's AbstractDao,
 * keyed by the string localId. Properties, createTable, bindValues and readEntity all share one
 * column order: the field with ordinal n is read from cursor column offset+n and bound to
 * statement slot n+1. The base DAO calls bindValues to fill insert and update statements, and
 * calls readKey or readEntity to turn query rows back into objects. The table must exist through
 * createTable before any of these run, and moving one column means changing every one of these
 * places together.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.ImportFile;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "IMPORT_FILE".
*/
public class ImportFileDao extends AbstractDao<ImportFile, String> {

    /**
     * Must equal the quoted table name used in createTable and dropTable.
     */
    public static final String TABLENAME = "IMPORT_FILE";

    /**
     * Properties of entity ImportFile.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each Property takes ordinal, Java type, field name, primary-key flag and column name;
         * only LocalId is marked as primary key, and the ordinals 0 to 9 give each column's
         * position relative to the cursor offset.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        public final static Property Path = new Property(2, String.class, "path", false, "PATH");
        public final static Property FileName = new Property(3, String.class, "fileName", false, "FILE_NAME");
        public final static Property ImportDate = new Property(4, String.class, "importDate", false, "IMPORT_DATE");
        public final static Property FileDate = new Property(5, String.class, "fileDate", false, "FILE_DATE");
        public final static Property IeBillIds = new Property(6, String.class, "ieBillIds", false, "IE_BILL_IDS");
        public final static Property TransferBillIds = new Property(7, String.class, "transferBillIds", false, "TRANSFER_BILL_IDS");
        /**
         * The two size fields are primitive int, so they are declared INTEGER NOT NULL and are
         * never skipped when binding.
         */
        public final static Property IeBillSize = new Property(8, int.class, "ieBillSize", false, "IE_BILL_SIZE");
        public final static Property TransferBillSize = new Property(9, int.class, "transferBillSize", false, "TRANSFER_BILL_SIZE");
    };


    /**
     * Both constructors only pass their arguments to AbstractDao; the second also hands it the
     * owning DaoSession.
     */
    public ImportFileDao(DaoConfig config) {
        super(config);
    }
    
    public ImportFileDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS "IMPORT_FILE"
        // (...), so calling it again on an existing table is a no-op instead of an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are listed in Property ordinal order; LOCAL_ID is the TEXT primary key, so rows
        // are looked up by this string rather than by an integer id.
        db.execSQL("CREATE TABLE " + constraint + "\"IMPORT_FILE\" (" +
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"PATH\" TEXT," + // 2: path
                "\"FILE_NAME\" TEXT," + // 3: fileName
                "\"IMPORT_DATE\" TEXT," + // 4: importDate
                "\"FILE_DATE\" TEXT," + // 5: fileDate
                "\"IE_BILL_IDS\" TEXT," + // 6: ieBillIds
                "\"TRANSFER_BILL_IDS\" TEXT," + // 7: transferBillIds
                "\"IE_BILL_SIZE\" INTEGER NOT NULL ," + // 8: ieBillSize
                "\"TRANSFER_BILL_SIZE\" INTEGER NOT NULL );"); // 9: transferBillSize
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL fail.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"IMPORT_FILE\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, ImportFile entity) {
        // A slot left unbound keeps its earlier value until the bindings are cleared; clearing
        // first makes every null field skipped below go in as SQL NULL.
        stmt.clearBindings();
 
        // Slot indices are 1-based and one above the Property ordinal: localId (ordinal 0) goes to
        // slot 1, transferBillSize (ordinal 9) to slot 10.
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
 
        String importDate = entity.getImportDate();
        if (importDate != null) {
            stmt.bindString(5, importDate);
        }
 
        String fileDate = entity.getFileDate();
        if (fileDate != null) {
            stmt.bindString(6, fileDate);
        }
 
        String ieBillIds = entity.getIeBillIds();
        if (ieBillIds != null) {
            stmt.bindString(7, ieBillIds);
        }
 
        String transferBillIds = entity.getTransferBillIds();
        if (transferBillIds != null) {
            stmt.bindString(8, transferBillIds);
        }
        // No null check is needed for the int sizes; each is widened to long for bindLong.
        stmt.bindLong(9, entity.getIeBillSize());
        stmt.bindLong(10, entity.getTransferBillSize());
    }

    /**
     * Same bindings as the DatabaseStatement overload but for Android's SQLiteStatement; the two
     * must be edited together or the two paths would write different columns.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, ImportFile entity) {
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
 
        String path = entity.getPath();
        if (path != null) {
            stmt.bindString(3, path);
        }
 
        String fileName = entity.getFileName();
        if (fileName != null) {
            stmt.bindString(4, fileName);
        }
 
        String importDate = entity.getImportDate();
        if (importDate != null) {
            stmt.bindString(5, importDate);
        }
 
        String fileDate = entity.getFileDate();
        if (fileDate != null) {
            stmt.bindString(6, fileDate);
        }
 
        String ieBillIds = entity.getIeBillIds();
        if (ieBillIds != null) {
            stmt.bindString(7, ieBillIds);
        }
 
        String transferBillIds = entity.getTransferBillIds();
        if (transferBillIds != null) {
            stmt.bindString(8, transferBillIds);
        }
        stmt.bindLong(9, entity.getIeBillSize());
        stmt.bindLong(10, entity.getTransferBillSize());
    }

    /**
     * offset is the index of this entity's first column in the cursor row; with offset 3, LOCAL_ID
     * is read from column 3. A NULL key column yields null.
     */
    @Override
    public String readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public ImportFile readEntity(Cursor cursor, int offset) {
        // Builds a new ImportFile through its ten-argument constructor in ordinal order; string
        // columns map NULL to null, while the two NOT NULL integers are read directly with getInt.
        // Example: offset 2 reads ieBillSize from column 10 and transferBillSize from column 11.
        ImportFile entity = new ImportFile(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // path
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // fileName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // importDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // fileDate
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // ieBillIds
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // transferBillIds
            cursor.getInt(offset + 8), // ieBillSize
            cursor.getInt(offset + 9) // transferBillSize
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ImportFile entity, int offset) {
        // Overwrites every field of an existing ImportFile from the row, localId included, using
        // the same offsets and null handling as the constructor-based overload.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPath(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFileName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setImportDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setFileDate(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setIeBillIds(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setTransferBillIds(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setIeBillSize(cursor.getInt(offset + 8));
        entity.setTransferBillSize(cursor.getInt(offset + 9));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(ImportFile entity, long rowId) {
        // The key is the localId string already set on the entity, so the SQLite rowId returned by
        // the insert is not used.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(ImportFile entity) {
        // A null entity gives a null key instead of an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(ImportFile entity) {
        // Unlike getKey, this dereferences entity directly, so a null entity throws
        // NullPointerException; a present entity with a null localId reports no key.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true declares ImportFile objects as modifiable by the base DAO.
        return true;
    }
    
}
