/*
 * Maps Book objects to rows of the SQLite table BOOK through greenDAO's AbstractDao, keyed by the
 * text column LOCAL_ID. Each field's ordinal in Properties is also its column position in
 * createTable. It is one less than its parameter index in both bindValues methods, and it is its
 * distance from offset in readKey and both readEntity methods, so all of these must change
 * together. Writes go from a Book through bindValues into a prepared statement; reads go from a
 * cursor through readEntity, which either builds a new Book or overwrites an existing one. The key
 * comes from the entity itself, not from SQLite.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.Book;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "BOOK".
*/
public class BookDao extends AbstractDao<Book, String> {

    /**
     * Must stay equal to the table name written out inside createTable and dropTable, which repeat
     * it as a literal instead of using this constant.
     */
    public static final String TABLENAME = "BOOK";

    /**
     * Properties of entity Book.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 and the only property flagged as primary key (fourth argument true); its
         * String type matches the DAO's String key type, and readKey reads it at offset + 0.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        /**
         * int, long and double properties map to NOT NULL columns, so they are always bound and
         * are read back without a null check; String properties map to nullable TEXT columns.
         */
        public final static Property StartDay = new Property(3, int.class, "startDay", false, "START_DAY");
        public final static Property CreateDate = new Property(4, String.class, "createDate", false, "CREATE_DATE");
        public final static Property Sort = new Property(5, String.class, "sort", false, "SORT");
        public final static Property UpdateDate = new Property(6, String.class, "updateDate", false, "UPDATE_DATE");
        public final static Property IsDelete = new Property(7, int.class, "isDelete", false, "IS_DELETE");
        /**
         * The only long-typed property of Book, so it is read with getLong while the int
         * properties use getInt.
         */
        public final static Property FormworkId = new Property(8, long.class, "formworkId", false, "FORMWORK_ID");
        public final static Property SyncTimestamp = new Property(9, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        public final static Property Public1 = new Property(10, int.class, "public1", false, "PUBLIC1");
        public final static Property Public2 = new Property(11, String.class, "public2", false, "PUBLIC2");
        public final static Property DataStatus = new Property(12, int.class, "dataStatus", false, "DATA_STATUS");
        /**
         * The only floating-point property: stored as a REAL column, bound with bindDouble and
         * read with getDouble.
         */
        public final static Property BudgetAmount = new Property(13, double.class, "budgetAmount", false, "BUDGET_AMOUNT");
        public final static Property BudgetCycle = new Property(14, int.class, "budgetCycle", false, "BUDGET_CYCLE");
        public final static Property Image = new Property(15, String.class, "image", false, "IMAGE");
        public final static Property BudgetJson = new Property(16, String.class, "budgetJson", false, "BUDGET_JSON");
        public final static Property BudgetUpdateDate = new Property(17, String.class, "budgetUpdateDate", false, "BUDGET_UPDATE_DATE");
        /**
         * Last ordinal, 18, giving 19 columns in all, so the statements filled by bindValues use
         * parameters 1 through 19.
         */
        public final static Property UpdateStatus = new Property(18, int.class, "updateStatus", false, "UPDATE_STATUS");
    }


    /**
     * Builds the DAO from a configuration alone; the overload below also hands a DaoSession to the
     * base class.
     */
    public BookDao(DaoConfig config) {
        super(config);
    }

    public BookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true the statement becomes CREATE TABLE IF NOT EXISTS, so running it
        // against a database that already has BOOK does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column order here must follow the Properties ordinals: BUDGET_AMOUNT is the fourteenth
        // column, ordinal 13, bound at parameter 14 and read at offset + 13.
        db.execSQL("CREATE TABLE " + constraint + "\"BOOK\" (" +
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"NAME\" TEXT," + // 2: name
                "\"START_DAY\" INTEGER NOT NULL ," + // 3: startDay
                "\"CREATE_DATE\" TEXT," + // 4: createDate
                "\"SORT\" TEXT," + // 5: sort
                "\"UPDATE_DATE\" TEXT," + // 6: updateDate
                "\"IS_DELETE\" INTEGER NOT NULL ," + // 7: isDelete
                "\"FORMWORK_ID\" INTEGER NOT NULL ," + // 8: formworkId
                "\"SYNC_TIMESTAMP\" TEXT," + // 9: syncTimestamp
                "\"PUBLIC1\" INTEGER NOT NULL ," + // 10: public1
                "\"PUBLIC2\" TEXT," + // 11: public2
                "\"DATA_STATUS\" INTEGER NOT NULL ," + // 12: dataStatus
                "\"BUDGET_AMOUNT\" REAL NOT NULL ," + // 13: budgetAmount
                "\"BUDGET_CYCLE\" INTEGER NOT NULL ," + // 14: budgetCycle
                "\"IMAGE\" TEXT," + // 15: image
                "\"BUDGET_JSON\" TEXT," + // 16: budgetJson
                "\"BUDGET_UPDATE_DATE\" TEXT," + // 17: budgetUpdateDate
                "\"UPDATE_STATUS\" INTEGER NOT NULL );"); // 18: updateStatus
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false the drop fails when BOOK is absent; with true it does nothing in
        // that case.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"BOOK\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, Book entity) {
        // Clears the previous values first, because null String fields are skipped below and rely
        // on unbound parameters being NULL; without this, a reused statement would keep the last
        // entity's string in that slot.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        // A null localId leaves parameter 1 NULL, which the PRIMARY KEY NOT NULL column rejects,
        // so a Book needs its key set before it is written.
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
        // Parameter index is ordinal plus one because SQLite parameters count from 1: startDay has
        // ordinal 3 and binds at 4.
        stmt.bindLong(4, entity.getStartDay());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(5, createDate);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(6, sort);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(7, updateDate);
        }
        stmt.bindLong(8, entity.getIsDelete());
        stmt.bindLong(9, entity.getFormworkId());
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(10, syncTimestamp);
        }
        stmt.bindLong(11, entity.getPublic1());
 
        String public2 = entity.getPublic2();
        if (public2 != null) {
            stmt.bindString(12, public2);
        }
        stmt.bindLong(13, entity.getDataStatus());
        // budgetAmount is the only value bound as a double; every other primitive goes through
        // bindLong, including int fields widened to long.
        stmt.bindDouble(14, entity.getBudgetAmount());
        stmt.bindLong(15, entity.getBudgetCycle());
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(16, image);
        }
 
        String budgetJson = entity.getBudgetJson();
        if (budgetJson != null) {
            stmt.bindString(17, budgetJson);
        }
 
        String budgetUpdateDate = entity.getBudgetUpdateDate();
        if (budgetUpdateDate != null) {
            stmt.bindString(18, budgetUpdateDate);
        }
        // Parameter 19 is the last, so the statement must have exactly 19 placeholders in
        // Properties order.
        stmt.bindLong(19, entity.getUpdateStatus());
    }

    @Override
    protected final void bindValues(SQLiteStatement stmt, Book entity) {
        // Same bindings as the DatabaseStatement overload, written for the platform
        // SQLiteStatement type; any change to one overload has to be repeated in the other.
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
        stmt.bindLong(4, entity.getStartDay());
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(5, createDate);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(6, sort);
        }
 
        String updateDate = entity.getUpdateDate();
        if (updateDate != null) {
            stmt.bindString(7, updateDate);
        }
        stmt.bindLong(8, entity.getIsDelete());
        stmt.bindLong(9, entity.getFormworkId());
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(10, syncTimestamp);
        }
        stmt.bindLong(11, entity.getPublic1());
 
        String public2 = entity.getPublic2();
        if (public2 != null) {
            stmt.bindString(12, public2);
        }
        stmt.bindLong(13, entity.getDataStatus());
        stmt.bindDouble(14, entity.getBudgetAmount());
        stmt.bindLong(15, entity.getBudgetCycle());
 
        String image = entity.getImage();
        if (image != null) {
            stmt.bindString(16, image);
        }
 
        String budgetJson = entity.getBudgetJson();
        if (budgetJson != null) {
            stmt.bindString(17, budgetJson);
        }
 
        String budgetUpdateDate = entity.getBudgetUpdateDate();
        if (budgetUpdateDate != null) {
            stmt.bindString(18, budgetUpdateDate);
        }
        stmt.bindLong(19, entity.getUpdateStatus());
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column. offset is where this entity's columns begin in the cursor
        // row, nonzero when other columns come first; a NULL value gives null.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public Book readEntity(Cursor cursor, int offset) {
        // Reads the 19 columns from offset in ordinal order and passes them to the Book
        // constructor by position, so argument order must match that constructor's parameters.
        // With offset 2, for example, budgetAmount comes from column 15.
        Book entity = new Book(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.getInt(offset + 3), // startDay
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // createDate
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sort
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // updateDate
            cursor.getInt(offset + 7), // isDelete
            cursor.getLong(offset + 8), // formworkId
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // syncTimestamp
            cursor.getInt(offset + 10), // public1
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // public2
            cursor.getInt(offset + 12), // dataStatus
            cursor.getDouble(offset + 13), // budgetAmount
            cursor.getInt(offset + 14), // budgetCycle
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // image
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // budgetJson
            cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17), // budgetUpdateDate
            cursor.getInt(offset + 18) // updateStatus
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Book entity, int offset) {
        // Overwrites every field of an existing Book from the cursor, using the same columns and
        // null handling as the constructing overload, so the two must be kept in step.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setStartDay(cursor.getInt(offset + 3));
        entity.setCreateDate(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSort(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUpdateDate(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setIsDelete(cursor.getInt(offset + 7));
        entity.setFormworkId(cursor.getLong(offset + 8));
        entity.setSyncTimestamp(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setPublic1(cursor.getInt(offset + 10));
        entity.setPublic2(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setDataStatus(cursor.getInt(offset + 12));
        entity.setBudgetAmount(cursor.getDouble(offset + 13));
        entity.setBudgetCycle(cursor.getInt(offset + 14));
        entity.setImage(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setBudgetJson(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setBudgetUpdateDate(cursor.isNull(offset + 17) ? null : cursor.getString(offset + 17));
        entity.setUpdateStatus(cursor.getInt(offset + 18));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(Book entity, long rowId) {
        // Ignores rowId: the key is the text localId already on the entity, so the value returned
        // after an insert is the one the Book held before it.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(Book entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(Book entity) {
        // Unlike getKey, this calls a method on entity without a null check, so callers must pass
        // a non-null Book; a Book whose localId is null counts as having no key.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Constant true for every Book, so any base-class behaviour gated on this flag is always
        // enabled for this DAO.
        return true;
    }
    
}
