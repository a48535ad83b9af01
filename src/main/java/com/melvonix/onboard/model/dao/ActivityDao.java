/*
 * Maps Activity objects to and from the SQLite table ACTIVITY through greenDAO's AbstractDao. The
 * Property ordinals, the column order in createTable, the 1-based bind indexes in bindValues and
 * the cursor offsets in both readEntity methods all describe the same sixteen columns in the same
 * order, so adding or moving a column means changing every one of them together. Dates are stored
 * as epoch milliseconds and booleans as 1 or 0 in INTEGER columns. After loads and inserts,
 * attachEntity hands each Activity the DaoSession given to the two-argument constructor.
 */
package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.Activity;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "ACTIVITY".
*/
public class ActivityDao extends AbstractDao<Activity, Long> {

    /**
     * The same name appears as a literal inside createTable and dropTable, so those strings must
     * be kept identical to it.
     */
    public static final String TABLENAME = "ACTIVITY";

    /**
     * Properties of entity Activity.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Arguments are column ordinal, Java type, entity property name, primary-key flag and
         * column name; the ordinal is also the cursor offset the read methods add to their base
         * offset, and one less than the bind index in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Title = new Property(1, String.class, "title", false, "TITLE");
        public final static Property FeaturedImage = new Property(2, String.class, "featuredImage", false, "FEATURED_IMAGE");
        public final static Property Content = new Property(3, String.class, "content", false, "CONTENT");
        public final static Property Format = new Property(4, Integer.class, "format", false, "FORMAT");
        public final static Property Stage = new Property(5, Integer.class, "stage", false, "STAGE");
        public final static Property Priority = new Property(6, Integer.class, "priority", false, "PRIORITY");
        public final static Property DayCount = new Property(7, Integer.class, "dayCount", false, "DAY_COUNT");
        /**
         * Boolean on the entity, but the column is INTEGER holding 1 or 0, as bindValues writes
         * it.
         */
        public final static Property IsRequired = new Property(8, Boolean.class, "isRequired", false, "IS_REQUIRED");
        public final static Property SpecialHandling = new Property(9, String.class, "specialHandling", false, "SPECIAL_HANDLING");
        public final static Property FormUrl = new Property(10, String.class, "formUrl", false, "FORM_URL");
        public final static Property UserProgress = new Property(11, Double.class, "userProgress", false, "USER_PROGRESS");
        public final static Property Guid = new Property(12, String.class, "guid", false, "GUID");
        /**
         * Kept in an INTEGER column as milliseconds since the epoch from Date.getTime().
         */
        public final static Property Modified = new Property(13, java.util.Date.class, "modified", false, "MODIFIED");
        public final static Property Status = new Property(14, String.class, "status", false, "STATUS");
        public final static Property UserImageGuid = new Property(15, String.class, "userImageGuid", false, "USER_IMAGE_GUID");
    };

    /**
     * Passed to every attached Activity; stays null when the one-argument constructor is used.
     */
    private DaoSession daoSession;

    public ActivityDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps the session so attachEntity can pass it on to each entity this DAO loads or inserts.
     */
    public ActivityDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement begins CREATE TABLE IF NOT EXISTS 'ACTIVITY', so
        // calling it on an existing table does nothing instead of failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Columns follow Property ordinal order; _id as INTEGER PRIMARY KEY makes it the SQLite
        // rowid, which updateKeyAfterInsert copies back into the entity.
        db.execSQL("CREATE TABLE " + constraint + "'ACTIVITY' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'TITLE' TEXT," + // 1: title
                "'FEATURED_IMAGE' TEXT," + // 2: featuredImage
                "'CONTENT' TEXT," + // 3: content
                "'FORMAT' INTEGER," + // 4: format
                "'STAGE' INTEGER," + // 5: stage
                "'PRIORITY' INTEGER," + // 6: priority
                "'DAY_COUNT' INTEGER," + // 7: dayCount
                "'IS_REQUIRED' INTEGER," + // 8: isRequired
                "'SPECIAL_HANDLING' TEXT," + // 9: specialHandling
                "'FORM_URL' TEXT," + // 10: formUrl
                "'USER_PROGRESS' REAL," + // 11: userProgress
                "'GUID' TEXT," + // 12: guid
                "'MODIFIED' INTEGER," + // 13: modified
                "'STATUS' TEXT," + // 14: status
                "'USER_IMAGE_GUID' TEXT);"); // 15: userImageGuid
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a table that is not there makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'ACTIVITY'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Activity entity) {
        // Clearing first leaves each parameter skipped below as NULL instead of holding a value
        // bound earlier on the same statement.
        stmt.clearBindings();

        // A null id leaves _id unbound, so SQLite assigns a new rowid on insert.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String title = entity.getTitle();
        if (title != null) {
            stmt.bindString(2, title);
        }

        String featuredImage = entity.getFeaturedImage();
        if (featuredImage != null) {
            stmt.bindString(3, featuredImage);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(4, content);
        }

        Integer format = entity.getFormat();
        if (format != null) {
            stmt.bindLong(5, format);
        }

        Integer stage = entity.getStage();
        if (stage != null) {
            stmt.bindLong(6, stage);
        }

        Integer priority = entity.getPriority();
        if (priority != null) {
            stmt.bindLong(7, priority);
        }

        Integer dayCount = entity.getDayCount();
        if (dayCount != null) {
            stmt.bindLong(8, dayCount);
        }

        Boolean isRequired = entity.getIsRequired();
        if (isRequired != null) {
            // True becomes 1 and false 0; the read methods turn any non-zero value back into true.
            stmt.bindLong(9, isRequired ? 1l: 0l);
        }

        String specialHandling = entity.getSpecialHandling();
        if (specialHandling != null) {
            stmt.bindString(10, specialHandling);
        }

        String formUrl = entity.getFormUrl();
        if (formUrl != null) {
            stmt.bindString(11, formUrl);
        }

        Double userProgress = entity.getUserProgress();
        if (userProgress != null) {
            stmt.bindDouble(12, userProgress);
        }

        String guid = entity.getGuid();
        if (guid != null) {
            stmt.bindString(13, guid);
        }

        java.util.Date modified = entity.getModified();
        if (modified != null) {
            // For example a Date 1000 ms after the epoch is written as 1000 and rebuilt on read by
            // new Date(1000).
            stmt.bindLong(14, modified.getTime());
        }

        String status = entity.getStatus();
        if (status != null) {
            stmt.bindString(15, status);
        }

        String userImageGuid = entity.getUserImageGuid();
        if (userImageGuid != null) {
            stmt.bindString(16, userImageGuid);
        }
    }

    @Override
    protected void attachEntity(Activity entity) {
        super.attachEntity(entity);
        // Runs after the library's own attach step, so the entity receives this DAO's session,
        // which is null if the DAO was built without one.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row; with a base offset of 5
        // the id is read from column 5.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Activity readEntity(Cursor cursor, int offset) {
        // Every column is checked with isNull so SQL NULL becomes a null field rather than 0 or
        // false; argument order must match the Activity constructor's parameter order.
        Activity entity = new Activity( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // title
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // featuredImage
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // content
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // format
            cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5), // stage
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // priority
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // dayCount
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // isRequired
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // specialHandling
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // formUrl
            cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11), // userProgress
            cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12), // guid
            cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)), // modified
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // status
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15) // userImageGuid
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Activity entity, int offset) {
        // Overwrites every field of the existing instance, setting it to null wherever the column
        // is NULL, so none of its previous values survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setTitle(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setFeaturedImage(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setContent(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setFormat(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setStage(cursor.isNull(offset + 5) ? null : cursor.getInt(offset + 5));
        entity.setPriority(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDayCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setIsRequired(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setSpecialHandling(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setFormUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setUserProgress(cursor.isNull(offset + 11) ? null : cursor.getDouble(offset + 11));
        entity.setGuid(cursor.isNull(offset + 12) ? null : cursor.getString(offset + 12));
        entity.setModified(cursor.isNull(offset + 13) ? null : new java.util.Date(cursor.getLong(offset + 13)));
        entity.setStatus(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setUserImageGuid(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Activity entity, long rowId) {
        // The rowid SQLite returns for the insert becomes the id; an Activity inserted with a null
        // id that receives rowid 42 ends up with id 42.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Activity entity) {
        // A null entity yields a null key instead of an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets the library update existing Activity instances in place through the
        // three-argument readEntity.
        return true;
    }

}
