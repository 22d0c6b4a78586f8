/*
 * Maps WidgetBean objects to rows of the WIDGET_BEAN SQLite table for greenDAO, keyed by the
 * string localId. createTable fixes nine columns, and their order has to match the ordinals in
 * Properties, the 1-based parameters in both bindValues methods and the cursor indices in readKey
 * and readEntity. Adding or moving a column means changing all four together. Writes copy getters
 * into statement parameters, and reads either build a new bean through its full constructor or
 * refill an existing one through setters. The database never generates the key; it is whatever
 * localId the bean already carries.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.WidgetBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "WIDGET_BEAN".
 */
public class WidgetBeanDao extends AbstractDao<WidgetBean, String> {

    /**
     * The same name appears as a literal in createTable and dropTable rather than being read from
     * this constant, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "WIDGET_BEAN";

    /**
     * Properties of entity WidgetBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        /**
         * LocalId is the only property flagged as primary key, which matches TEXT PRIMARY KEY in
         * createTable. A property's ordinal is its cursor column counted from offset and is one
         * less than its bind parameter. For example, Alpha is ordinal 6, cursor column offset+6
         * and parameter 7.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        /**
         * widgetId, widgetType and alpha are primitive ints, so their columns are INTEGER NOT NULL
         * and are read with getInt without an isNull check.
         */
        public final static Property WidgetId = new Property(1, int.class, "widgetId", false, "WIDGET_ID");
        public final static Property Guid = new Property(2, String.class, "guid", false, "GUID");
        public final static Property Data = new Property(3, String.class, "data", false, "DATA");
        public final static Property BookId = new Property(4, String.class, "bookId", false, "BOOK_ID");
        public final static Property WidgetType = new Property(5, int.class, "widgetType", false, "WIDGET_TYPE");
        public final static Property Alpha = new Property(6, int.class, "alpha", false, "ALPHA");
        public final static Property BackgroundColor = new Property(7, String.class, "backgroundColor", false, "BACKGROUND_COLOR");
        public final static Property TextColor = new Property(8, String.class, "textColor", false, "TEXT_COLOR");
    }


    public WidgetBeanDao(DaoConfig config) {
        super(config);
    }
    
    public WidgetBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists, running this against an existing table does nothing instead of
        // failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Each trailing comment gives the column's ordinal. Int fields become INTEGER NOT NULL and
        // String fields become nullable TEXT.
        db.execSQL("CREATE TABLE " + constraint + "\"WIDGET_BEAN\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"WIDGET_ID\" INTEGER NOT NULL ," + // 1: widgetId
                "\"GUID\" TEXT," + // 2: guid
                "\"DATA\" TEXT," + // 3: data
                "\"BOOK_ID\" TEXT," + // 4: bookId
                "\"WIDGET_TYPE\" INTEGER NOT NULL ," + // 5: widgetType
                "\"ALPHA\" INTEGER NOT NULL ," + // 6: alpha
                "\"BACKGROUND_COLOR\" TEXT," + // 7: backgroundColor
                "\"TEXT_COLOR\" TEXT);"); // 8: textColor
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, execSQL fails when the table is absent; with true, the drop is a
        // no-op.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"WIDGET_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, WidgetBean entity) {
        // The statement may be reused, so bindings are cleared first. A null String field is
        // skipped below, and without the clear it would keep the previous entity's value instead
        // of becoming SQL NULL.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            // A null localId leaves parameter 1 as NULL, which the NOT NULL primary key rejects.
            // The bean must therefore have its key before it is inserted.
            stmt.bindString(1, localId);
        }
        stmt.bindLong(2, entity.getWidgetId());
 
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(3, guid);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(5, bookId);
        }
        stmt.bindLong(6, entity.getWidgetType());
        stmt.bindLong(7, entity.getAlpha());
 
        String backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            stmt.bindString(8, backgroundColor);
        }
 
        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(9, textColor);
        }
    }

    /**
     * Makes the same bindings as the DatabaseStatement overload but on Android's SQLiteStatement.
     * The two must stay in step, with parameter n always holding ordinal n-1.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, WidgetBean entity) {
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
        stmt.bindLong(2, entity.getWidgetId());
 
        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(3, guid);
        }
 
        String data = entity.getData();
        if (data != null) {
            stmt.bindString(4, data);
        }
 
        String bookId = entity.getBookId();
        if (bookId != null) {
            stmt.bindString(5, bookId);
        }
        stmt.bindLong(6, entity.getWidgetType());
        stmt.bindLong(7, entity.getAlpha());
 
        String backgroundColor = entity.getBackgroundColor();
        if (backgroundColor != null) {
            stmt.bindString(8, backgroundColor);
        }
 
        String textColor = entity.getTextColor();
        if (textColor != null) {
            stmt.bindString(9, textColor);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column and returns null for a NULL cell instead of calling getString
        // on it.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /**
     * offset is the cursor column where this entity's nine columns begin. With offset 0, LOCAL_ID
     * is column 0 and TEXT_COLOR is column 8; with offset 9, they are columns 9 and 17.
     */
    @Override
    public WidgetBean readEntity(Cursor cursor, int offset) {
        WidgetBean entity = new WidgetBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.getInt(offset + 1), // widgetId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // guid
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // data
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // bookId
            cursor.getInt(offset + 5), // widgetType
            cursor.getInt(offset + 6), // alpha
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // backgroundColor
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8) // textColor
        );
        return entity;
    }

    /**
     * Overwrites every field of an existing bean, localId included, in the same column order, so
     * afterwards the bean matches the row.
     */
    @Override
    public void readEntity(Cursor cursor, WidgetBean entity, int offset) {
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setWidgetId(cursor.getInt(offset + 1));
        entity.setGuid(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setData(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setBookId(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setWidgetType(cursor.getInt(offset + 5));
        entity.setAlpha(cursor.getInt(offset + 6));
        entity.setBackgroundColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setTextColor(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
     }

    @Override
    protected final String updateKeyAfterInsert(WidgetBean entity, long rowId) {
        // The key is the caller-assigned localId, so the rowId SQLite generates on insert is ignored.
        return entity.getLocalId();
    }

    @Override
    public String getKey(WidgetBean entity) {
        // Returns null for a null entity instead of throwing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(WidgetBean entity) {
        // The bean counts as keyed as soon as localId is non-null, even if it is an empty string.
        return entity.getLocalId() != null;
    }

    /**
     * Declares that entities can be changed in place, as the setter-based readEntity overload
     * does.
     */
    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
