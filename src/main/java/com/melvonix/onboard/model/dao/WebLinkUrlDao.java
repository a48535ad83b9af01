/*
 * Stores WebLinkUrl entities in the SQLite table WEB_LINK_URL as a greenDAO AbstractDao keyed by
 * the Long id. Writing goes through bindValues, reading through readKey and both readEntity forms,
 * and the column order is the same in all three: the Properties ordinals 0 to 4, the CREATE TABLE
 * order, the statement bind indexes 1 to 5 and the cursor offsets offset+0 to offset+4. Changing a
 * column means changing it in every one of these places. The session given to the constructor is
 * handed to each attached entity, and one lazily built query lists the links of a single activity.
 */
package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.WebLinkUrl;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "WEB_LINK_URL".
*/
public class WebLinkUrlDao extends AbstractDao<WebLinkUrl, Long> {

    public static final String TABLENAME = "WEB_LINK_URL";

    /**
     * Properties of entity WebLinkUrl.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * The ordinal is the column's position: it matches the CREATE TABLE order, the bind index
         * minus one, and the offset added in readEntity. Only the "_id" column is the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WebLinkUrl = new Property(1, String.class, "webLinkUrl", false, "WEB_LINK_URL");
        public final static Property WebLinkTitle = new Property(2, String.class, "webLinkTitle", false, "WEB_LINK_TITLE");
        /**
         * The entity holds a Date, but the column is INTEGER and stores its getTime()
         * milliseconds.
         */
        public final static Property Modified = new Property(3, java.util.Date.class, "modified", false, "MODIFIED");
        public final static Property ActivityId = new Property(4, Long.class, "activityId", false, "ACTIVITY_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, so attachEntity then hands entities a
     * null session.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryActivity_WebLinkUrls and reused for every later one.
     */
    private Query<WebLinkUrl> activity_WebLinkUrlsQuery;

    public WebLinkUrlDao(DaoConfig config) {
        super(config);
    }

    public WebLinkUrlDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement reads CREATE TABLE IF NOT EXISTS, so it can run
        // again on a database that already has the table without SQLite failing.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'WEB_LINK_URL' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'WEB_LINK_URL' TEXT," + // 1: webLinkUrl
                "'WEB_LINK_TITLE' TEXT," + // 2: webLinkTitle
                "'MODIFIED' INTEGER," + // 3: modified
                "'ACTIVITY_ID' INTEGER);"); // 4: activityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'WEB_LINK_URL'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, WebLinkUrl entity) {
        // The compiled statement is reused, and null fields below are skipped instead of bound, so
        // without this clear a value from the previous entity would stay in that slot; cleared
        // slots go to SQLite as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // SQLite bind indexes start at 1, so the column with ordinal 0 binds at 1.
            stmt.bindLong(1, id);
        }

        String webLinkUrl = entity.getWebLinkUrl();
        if (webLinkUrl != null) {
            stmt.bindString(2, webLinkUrl);
        }

        String webLinkTitle = entity.getWebLinkTitle();
        if (webLinkTitle != null) {
            stmt.bindString(3, webLinkTitle);
        }

        java.util.Date modified = entity.getModified();
        if (modified != null) {
            // Example: a Date 1000 ms after the epoch is stored as 1000, and readEntity turns 1000
            // back into that Date.
            stmt.bindLong(4, modified.getTime());
        }

        Long activityId = entity.getActivityId();
        if (activityId != null) {
            stmt.bindLong(5, activityId);
        }
    }

    @Override
    protected void attachEntity(WebLinkUrl entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The key is the first of this entity's columns; a NULL id gives a null key.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public WebLinkUrl readEntity(Cursor cursor, int offset) {
        // The offset lets the entity's five columns start partway along a cursor row, with each
        // NULL column read as null.
        WebLinkUrl entity = new WebLinkUrl( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // webLinkUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // webLinkTitle
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // modified
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // activityId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, WebLinkUrl entity, int offset) {
        // Fills an existing instance in place with the same column mapping, instead of allocating
        // a new one.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWebLinkUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWebLinkTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModified(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setActivityId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WebLinkUrl entity, long rowId) {
        // The INTEGER PRIMARY KEY column is SQLite's rowid, so the new row id is the entity's id;
        // setting it lets later updates and deletes find the row when the entity was inserted with
        // a null id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(WebLinkUrl entity) {
        // A null entity gives a null key rather than throwing.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Returning true lets AbstractDao update the rows of entities that already exist.
        return true;
    }

    /** Internal query to resolve the "activity_WebLinkUrls" to-many relationship of Activity. */
    public List<WebLinkUrl> _queryActivity_WebLinkUrls(Long activityId) {
        // The lock only covers the lazy build, so two threads can't each build and store a query.
        synchronized (this) {
            if (activity_WebLinkUrlsQuery == null) {
                QueryBuilder<WebLinkUrl> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter 0; the real activity id is set for each call
                // below.
                queryBuilder.where(Properties.ActivityId.eq(null));
                activity_WebLinkUrlsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own copy of the query, so setting the parameter
        // can't change a query that another thread is running.
        Query<WebLinkUrl> query = activity_WebLinkUrlsQuery.forCurrentThread();
        // With a null activityId the condition compares against NULL, which in SQL matches no row,
        // so the list comes back empty.
        query.setParameter(0, activityId);
        return query.list();
    }

}
