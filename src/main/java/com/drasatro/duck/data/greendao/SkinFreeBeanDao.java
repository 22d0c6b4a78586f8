/*
 * Maps SkinFreeBean objects to rows of a fourteen-column SQLite table through greenDAO's
 * AbstractDao, keyed by a caller-assigned string localId. bindValues writes fields to statement
 * parameters 1 to 14, and readEntity reads cursor columns offset+0 to offset+13. Those positions,
 * the Properties ordinals and the CREATE statement follow one column order, so a field added or
 * moved in one place must be added or moved in all of them. This table has no dataStatus column,
 * and syncTimestamp is its last column.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.SkinFreeBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/**
 * DAO for table "SKIN_FREE_BEAN".
 */
public class SkinFreeBeanDao extends AbstractDao<SkinFreeBean, String> {

    /**
     * The name is repeated as a literal in createTable and dropTable, so all three must agree.
     */
    public static final String TABLENAME = "SKIN_FREE_BEAN";

    /**
     * Properties of entity SkinFreeBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     * Ordinals follow the entity's full constructor, which readEntity calls in the same order.
     */
    public static class Properties {
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property SkinBeanId = new Property(1, String.class, "skinBeanId", false, "SKIN_BEAN_ID");
        /**
         * skinBeanType, nightMode and bgType are ints. Apart from the key, they are the only NOT
         * NULL columns and the only fields bound without a null check.
         */
        public final static Property SkinBeanType = new Property(2, int.class, "skinBeanType", false, "SKIN_BEAN_TYPE");
        public final static Property UserGuid = new Property(3, String.class, "userGuid", false, "USER_GUID");
        public final static Property Name = new Property(4, String.class, "name", false, "NAME");
        /**
         * Sort is stored as TEXT, so ordering a query by this column compares strings, and "10"
         * sorts before "9".
         */
        public final static Property Sort = new Property(5, String.class, "sort", false, "SORT");
        public final static Property NightMode = new Property(6, int.class, "nightMode", false, "NIGHT_MODE");
        public final static Property CardColor = new Property(7, String.class, "cardColor", false, "CARD_COLOR");
        public final static Property BgType = new Property(8, int.class, "bgType", false, "BG_TYPE");
        public final static Property BgValue = new Property(9, String.class, "bgValue", false, "BG_VALUE");
        public final static Property Colors = new Property(10, String.class, "colors", false, "COLORS");
        /**
         * Unlike nightMode and bgType, isEnable is a String in a nullable TEXT column, so it can
         * come back null after a read.
         */
        public final static Property IsEnable = new Property(11, String.class, "isEnable", false, "IS_ENABLE");
        public final static Property ExpireDate = new Property(12, String.class, "expireDate", false, "EXPIRE_DATE");
        /**
         * SyncTimestamp is TEXT as well, so ordering by it compares characters, not numbers.
         */
        public final static Property SyncTimestamp = new Property(13, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
    }


    public SkinFreeBeanDao(DaoConfig config) {
        super(config);
    }
    
    public SkinFreeBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // With ifNotExists true, re-running this on an existing table is a no-op; with false it is
        // an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns are declared here in the order that bindValues (counting from 1) and readEntity
        // (counting from offset) depend on, so column 13 here is parameter 14 there.
        db.execSQL("CREATE TABLE " + constraint + "\"SKIN_FREE_BEAN\" (" + //
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"SKIN_BEAN_ID\" TEXT," + // 1: skinBeanId
                "\"SKIN_BEAN_TYPE\" INTEGER NOT NULL ," + // 2: skinBeanType
                "\"USER_GUID\" TEXT," + // 3: userGuid
                "\"NAME\" TEXT," + // 4: name
                "\"SORT\" TEXT," + // 5: sort
                "\"NIGHT_MODE\" INTEGER NOT NULL ," + // 6: nightMode
                "\"CARD_COLOR\" TEXT," + // 7: cardColor
                "\"BG_TYPE\" INTEGER NOT NULL ," + // 8: bgType
                "\"BG_VALUE\" TEXT," + // 9: bgValue
                "\"COLORS\" TEXT," + // 10: colors
                "\"IS_ENABLE\" TEXT," + // 11: isEnable
                "\"EXPIRE_DATE\" TEXT," + // 12: expireDate
                "\"SYNC_TIMESTAMP\" TEXT);"); // 13: syncTimestamp
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // With ifExists false, dropping a missing table is an error.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SKIN_FREE_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SkinFreeBean entity) {
        // A null String field leaves its parameter unbound, so this clear is what makes it NULL.
        // Without the clear, the previous row's value at that position would be written again.
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        // If localId is null, parameter 1 stays NULL and the NOT NULL primary key makes the insert
        // fail.
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String skinBeanId = entity.getSkinBeanId();
        if (skinBeanId != null) {
            stmt.bindString(2, skinBeanId);
        }
        stmt.bindLong(3, entity.getSkinBeanType());
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(4, userGuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(6, sort);
        }
        // nightMode is bound at parameter 7, one more than its ordinal 6, between the sort and
        // cardColor strings.
        stmt.bindLong(7, entity.getNightMode());
 
        String cardColor = entity.getCardColor();
        if (cardColor != null) {
            stmt.bindString(8, cardColor);
        }
        stmt.bindLong(9, entity.getBgType());
 
        String bgValue = entity.getBgValue();
        if (bgValue != null) {
            stmt.bindString(10, bgValue);
        }
 
        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(11, colors);
        }
 
        String isEnable = entity.getIsEnable();
        if (isEnable != null) {
            stmt.bindString(12, isEnable);
        }
 
        String expireDate = entity.getExpireDate();
        if (expireDate != null) {
            stmt.bindString(13, expireDate);
        }
 
        // syncTimestamp is the fourteenth and last parameter, and no status field follows it in
        // this table.
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(14, syncTimestamp);
        }
    }

    /**
     * Duplicates the DatabaseStatement overload for Android's SQLiteStatement type, so any
     * position change must be made in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SkinFreeBean entity) {
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String skinBeanId = entity.getSkinBeanId();
        if (skinBeanId != null) {
            stmt.bindString(2, skinBeanId);
        }
        stmt.bindLong(3, entity.getSkinBeanType());
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(4, userGuid);
        }
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(5, name);
        }
 
        String sort = entity.getSort();
        if (sort != null) {
            stmt.bindString(6, sort);
        }
        stmt.bindLong(7, entity.getNightMode());
 
        String cardColor = entity.getCardColor();
        if (cardColor != null) {
            stmt.bindString(8, cardColor);
        }
        stmt.bindLong(9, entity.getBgType());
 
        String bgValue = entity.getBgValue();
        if (bgValue != null) {
            stmt.bindString(10, bgValue);
        }
 
        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(11, colors);
        }
 
        String isEnable = entity.getIsEnable();
        if (isEnable != null) {
            stmt.bindString(12, isEnable);
        }
 
        String expireDate = entity.getExpireDate();
        if (expireDate != null) {
            stmt.bindString(13, expireDate);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(14, syncTimestamp);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads just the localId column at offset+0, returning null for SQL NULL.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    @Override
    public SkinFreeBean readEntity(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the cursor. With offset 3, the key
        // comes from column 3 and syncTimestamp from column 16. The three int columns are read
        // without isNull because they are NOT NULL.
        SkinFreeBean entity = new SkinFreeBean( //
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // skinBeanId
            cursor.getInt(offset + 2), // skinBeanType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // userGuid
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // name
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // sort
            cursor.getInt(offset + 6), // nightMode
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // cardColor
            cursor.getInt(offset + 8), // bgType
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // bgValue
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // colors
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // isEnable
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // expireDate
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13) // syncTimestamp
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, SkinFreeBean entity, int offset) {
        // In-place counterpart of the constructor-based readEntity, setting all fourteen fields
        // from the same positions.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setSkinBeanId(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSkinBeanType(cursor.getInt(offset + 2));
        entity.setUserGuid(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setSort(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setNightMode(cursor.getInt(offset + 6));
        entity.setCardColor(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setBgType(cursor.getInt(offset + 8));
        entity.setBgValue(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setColors(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setIsEnable(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setExpireDate(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setSyncTimestamp(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
     }

    @Override
    protected final String updateKeyAfterInsert(SkinFreeBean entity, long rowId) {
        // The key is the caller-assigned localId, so the rowId SQLite generates on insert is ignored.
        return entity.getLocalId();
    }

    @Override
    public String getKey(SkinFreeBean entity) {
        // A null entity gives a null key instead of an exception, while hasKey below would throw
        // on null.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    @Override
    public boolean hasKey(SkinFreeBean entity) {
        // Without a localId the entity counts as keyless, so greenDAO's save inserts it instead of
        // updating.
        return entity.getLocalId() != null;
    }

    @Override
    protected final boolean isEntityUpdateable() {
        return true;
    }
    
}
