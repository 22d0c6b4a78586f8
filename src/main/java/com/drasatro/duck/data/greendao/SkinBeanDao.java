/*
 * Maps SkinBean objects to rows of the SKIN_BEAN SQLite table through greenDAO's AbstractDao, with
 * the string localId as primary key. The sixteen columns keep one order across Properties,
 * createTable, bindValues and both readEntity methods: the field with ordinal n is read from
 * cursor column offset+n and bound to statement slot n+1. Eleven text fields are nullable and
 * skipped when null; the five numeric fields are NOT NULL and always bound. The base DAO drives
 * the calls: bindValues fills insert and update statements, and readKey and readEntity rebuild
 * objects from query results, so the table must already exist via createTable.
 */
package com.drasatro.duck.data.greendao;

import android.database.Cursor;
import android.database.sqlite.SQLiteStatement;

import com.drasatro.duck.data.model.SkinBean;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.Property;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.database.DatabaseStatement;
import org.greenrobot.greendao.internal.DaoConfig;

/** 
 * DAO for table "SKIN_BEAN".
*/
public class SkinBeanDao extends AbstractDao<SkinBean, String> {

    /**
     * Must match the quoted name in createTable and dropTable.
     */
    public static final String TABLENAME = "SKIN_BEAN";

    /**
     * Properties of entity SkinBean.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Arguments are ordinal, Java type, field name, primary-key flag and column name; LocalId
         * is the only key, and the ordinals 0 to 15 must stay equal to the column positions in
         * createTable.
         */
        public final static Property LocalId = new Property(0, String.class, "localId", true, "LOCAL_ID");
        public final static Property UserGuid = new Property(1, String.class, "userGuid", false, "USER_GUID");
        /**
         * Sort is the only long-typed field; the other numeric fields (Flags, NightMode, BgType,
         * IsEnable) are int.
         */
        public final static Property Sort = new Property(2, long.class, "sort", false, "SORT");
        public final static Property Name = new Property(3, String.class, "name", false, "NAME");
        public final static Property Flags = new Property(4, int.class, "flags", false, "FLAGS");
        public final static Property NightMode = new Property(5, int.class, "nightMode", false, "NIGHT_MODE");
        public final static Property CardColor = new Property(6, String.class, "cardColor", false, "CARD_COLOR");
        public final static Property BgType = new Property(7, int.class, "bgType", false, "BG_TYPE");
        public final static Property BgValue = new Property(8, String.class, "bgValue", false, "BG_VALUE");
        public final static Property Colors = new Property(9, String.class, "colors", false, "COLORS");
        public final static Property SyncTimestamp = new Property(10, String.class, "syncTimestamp", false, "SYNC_TIMESTAMP");
        public final static Property GroupName = new Property(11, String.class, "groupName", false, "GROUP_NAME");
        public final static Property FreeRequest = new Property(12, String.class, "freeRequest", false, "FREE_REQUEST");
        public final static Property CreateDate = new Property(13, String.class, "createDate", false, "CREATE_DATE");
        public final static Property IsEnable = new Property(14, int.class, "isEnable", false, "IS_ENABLE");
        public final static Property ShareCode = new Property(15, String.class, "shareCode", false, "SHARE_CODE");
    };


    /**
     * Both constructors hand their arguments straight to AbstractDao; the second also passes the
     * DaoSession that owns this DAO.
     */
    public SkinBeanDao(DaoConfig config) {
        super(config);
    }
    
    public SkinBeanDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(Database db, boolean ifNotExists) {
        // ifNotExists true inserts IF NOT EXISTS, so repeated calls against an existing SKIN_BEAN
        // table do nothing instead of raising an SQL error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // The five primitive fields are declared INTEGER NOT NULL, matching bindValues, which
        // always binds them; the string columns allow NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"SKIN_BEAN\" (" +
                "\"LOCAL_ID\" TEXT PRIMARY KEY NOT NULL ," + // 0: localId
                "\"USER_GUID\" TEXT," + // 1: userGuid
                "\"SORT\" INTEGER NOT NULL ," + // 2: sort
                "\"NAME\" TEXT," + // 3: name
                "\"FLAGS\" INTEGER NOT NULL ," + // 4: flags
                "\"NIGHT_MODE\" INTEGER NOT NULL ," + // 5: nightMode
                "\"CARD_COLOR\" TEXT," + // 6: cardColor
                "\"BG_TYPE\" INTEGER NOT NULL ," + // 7: bgType
                "\"BG_VALUE\" TEXT," + // 8: bgValue
                "\"COLORS\" TEXT," + // 9: colors
                "\"SYNC_TIMESTAMP\" TEXT," + // 10: syncTimestamp
                "\"GROUP_NAME\" TEXT," + // 11: groupName
                "\"FREE_REQUEST\" TEXT," + // 12: freeRequest
                "\"CREATE_DATE\" TEXT," + // 13: createDate
                "\"IS_ENABLE\" INTEGER NOT NULL ," + // 14: isEnable
                "\"SHARE_CODE\" TEXT);"); // 15: shareCode
    }

    /** Drops the underlying database table. */
    public static void dropTable(Database db, boolean ifExists) {
        // Example: ifExists true gives DROP TABLE IF EXISTS "SKIN_BEAN"; false gives DROP TABLE
        // "SKIN_BEAN", which fails if the table is absent.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"SKIN_BEAN\"";
        db.execSQL(sql);
    }

    @Override
    protected final void bindValues(DatabaseStatement stmt, SkinBean entity) {
        // Cleared first because a statement executed again would otherwise carry an earlier
        // entity's value into any slot skipped below for a null field; after clearing, skipped
        // slots are NULL.
        stmt.clearBindings();
 
        // Slots are 1-based and one above each Property ordinal: localId at ordinal 0 is slot 1,
        // shareCode at ordinal 15 is slot 16.
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
        // The long sort value is bound as is; there is no null check since primitives cannot be
        // null.
        stmt.bindLong(3, entity.getSort());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        // flags and nightMode are ints widened to long by bindLong and take slots 5 and 6, right
        // after name in slot 4.
        stmt.bindLong(5, entity.getFlags());
        stmt.bindLong(6, entity.getNightMode());
 
        String cardColor = entity.getCardColor();
        if (cardColor != null) {
            stmt.bindString(7, cardColor);
        }
        stmt.bindLong(8, entity.getBgType());
 
        String bgValue = entity.getBgValue();
        if (bgValue != null) {
            stmt.bindString(9, bgValue);
        }
 
        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(10, colors);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(11, syncTimestamp);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(12, groupName);
        }
 
        String freeRequest = entity.getFreeRequest();
        if (freeRequest != null) {
            stmt.bindString(13, freeRequest);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(14, createDate);
        }
        // isEnable at ordinal 14 goes to slot 15, between createDate in slot 14 and shareCode in
        // slot 16.
        stmt.bindLong(15, entity.getIsEnable());
 
        String shareCode = entity.getShareCode();
        if (shareCode != null) {
            stmt.bindString(16, shareCode);
        }
    }

    /**
     * Mirror of the DatabaseStatement overload for Android's SQLiteStatement; slot numbers and
     * null checks must stay identical in both.
     */
    @Override
    protected final void bindValues(SQLiteStatement stmt, SkinBean entity) {
        stmt.clearBindings();
 
        String localId = entity.getLocalId();
        if (localId != null) {
            stmt.bindString(1, localId);
        }
 
        String userGuid = entity.getUserGuid();
        if (userGuid != null) {
            stmt.bindString(2, userGuid);
        }
        stmt.bindLong(3, entity.getSort());
 
        String name = entity.getName();
        if (name != null) {
            stmt.bindString(4, name);
        }
        stmt.bindLong(5, entity.getFlags());
        stmt.bindLong(6, entity.getNightMode());
 
        String cardColor = entity.getCardColor();
        if (cardColor != null) {
            stmt.bindString(7, cardColor);
        }
        stmt.bindLong(8, entity.getBgType());
 
        String bgValue = entity.getBgValue();
        if (bgValue != null) {
            stmt.bindString(9, bgValue);
        }
 
        String colors = entity.getColors();
        if (colors != null) {
            stmt.bindString(10, colors);
        }
 
        String syncTimestamp = entity.getSyncTimestamp();
        if (syncTimestamp != null) {
            stmt.bindString(11, syncTimestamp);
        }
 
        String groupName = entity.getGroupName();
        if (groupName != null) {
            stmt.bindString(12, groupName);
        }
 
        String freeRequest = entity.getFreeRequest();
        if (freeRequest != null) {
            stmt.bindString(13, freeRequest);
        }
 
        String createDate = entity.getCreateDate();
        if (createDate != null) {
            stmt.bindString(14, createDate);
        }
        stmt.bindLong(15, entity.getIsEnable());
 
        String shareCode = entity.getShareCode();
        if (shareCode != null) {
            stmt.bindString(16, shareCode);
        }
    }

    @Override
    public String readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset; with offset 0 that is column 0, and a NULL value
        // becomes a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0);
    }    

    /** @inheritdoc */
    @Override
    public SkinBean readEntity(Cursor cursor, int offset) {
        // Creates a SkinBean through its sixteen-argument constructor in ordinal order. Strings
        // are checked with isNull first so NULL becomes null; the numeric columns are NOT NULL, so
        // getLong and getInt read them without a check. Example with offset 4: sort comes from
        // column 6, isEnable from column 18 and shareCode from column 19.
        SkinBean entity = new SkinBean(
            cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0), // localId
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // userGuid
            cursor.getLong(offset + 2), // sort
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // name
            cursor.getInt(offset + 4), // flags
            cursor.getInt(offset + 5), // nightMode
            cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6), // cardColor
            cursor.getInt(offset + 7), // bgType
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // bgValue
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // colors
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // syncTimestamp
            cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11), // groupName
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // freeRequest
            cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13), // createDate
            cursor.getInt(offset + 14), // isEnable
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // shareCode
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, SkinBean entity, int offset) {
        // Refills every field of an existing SkinBean, localId included, using the same offsets
        // and null rules as the constructor-based overload; any change to column order must be
        // applied here too.
        entity.setLocalId(cursor.isNull(offset + 0) ? null : cursor.getString(offset + 0));
        entity.setUserGuid(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setSort(cursor.getLong(offset + 2));
        entity.setName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFlags(cursor.getInt(offset + 4));
        entity.setNightMode(cursor.getInt(offset + 5));
        entity.setCardColor(cursor.isNull(offset + 6) ? null : cursor.getString(offset + 6));
        entity.setBgType(cursor.getInt(offset + 7));
        entity.setBgValue(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setColors(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setSyncTimestamp(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setGroupName(cursor.isNull(offset + 11) ? null : cursor.getString(offset + 11));
        entity.setFreeRequest(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setCreateDate(cursor.isNull(offset + 13) ? null : cursor.getString(offset + 13));
        entity.setIsEnable(cursor.getInt(offset + 14));
        entity.setShareCode(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }
    
    /** @inheritdoc */
    @Override
    protected final String updateKeyAfterInsert(SkinBean entity, long rowId) {
        // The key is the localId already set on the entity, so the rowId returned by the insert
        // plays no part.
        return entity.getLocalId();
    }
    
    /** @inheritdoc */
    @Override
    public String getKey(SkinBean entity) {
        // Returns null for a null entity rather than failing.
        if(entity != null) {
            return entity.getLocalId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    public boolean hasKey(SkinBean entity) {
        // entity is dereferenced without a check, so a null entity throws NullPointerException; a
        // null localId means no key.
        return entity.getLocalId() != null;
    }

    /** @inheritdoc */
    @Override
    protected final boolean isEntityUpdateable() {
        // Returning true marks SkinBean as an entity the base DAO may modify.
        return true;
    }
    
}
