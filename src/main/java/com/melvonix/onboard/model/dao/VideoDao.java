/*
 * Persists Video rows (URL, title, modification time and an owning activity id) in the VIDEO table
 * and also answers the to-many lookup from an Activity to its videos. The write path is bindValues
 * filling parameters 1 to 5; the read path is readEntity mapping columns offset+0 to offset+4 back
 * into a Video. The lookup builds one parameterized query lazily under the DAO's monitor, then
 * gives each calling thread its own copy before binding the activity id and listing matches.
 */
package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Video;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "VIDEO".
*/
public class VideoDao extends AbstractDao<Video, Long> {

    public static final String TABLENAME = "VIDEO";

    /**
     * Properties of entity Video.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VideoUrl = new Property(1, String.class, "videoUrl", false, "VIDEO_URL");
        public final static Property VideoTitle = new Property(2, String.class, "videoTitle", false, "VIDEO_TITLE");
        public final static Property Modified = new Property(3, java.util.Date.class, "modified", false, "MODIFIED");
        /**
         * Plain INTEGER column holding the owning activity's id; createTable declares no foreign
         * key, so the link is kept only by the values written here.
         */
        public final static Property ActivityId = new Property(4, Long.class, "activityId", false, "ACTIVITY_ID");
    };

    private DaoSession daoSession;

    /**
     * Built on the first call to _queryActivity_VideoUrls and reused after that; its creation is
     * guarded by synchronized on this DAO.
     */
    private Query<Video> activity_VideoUrlsQuery;

    public VideoDao(DaoConfig config) {
        super(config);
    }

    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACTIVITY_ID comes last, so its ordinal 4 maps to parameter 5 in bindValues and to cursor
        // column offset+4 in readEntity.
        db.execSQL("CREATE TABLE " + constraint + "'VIDEO' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VIDEO_URL' TEXT," + // 1: videoUrl
                "'VIDEO_TITLE' TEXT," + // 2: videoTitle
                "'MODIFIED' INTEGER," + // 3: modified
                "'ACTIVITY_ID' INTEGER);"); // 4: activityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'VIDEO'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Video entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String videoUrl = entity.getVideoUrl();
        if (videoUrl != null) {
            stmt.bindString(2, videoUrl);
        }

        String videoTitle = entity.getVideoTitle();
        if (videoTitle != null) {
            stmt.bindString(3, videoTitle);
        }

        java.util.Date modified = entity.getModified();
        if (modified != null) {
            stmt.bindLong(4, modified.getTime());
        }

        Long activityId = entity.getActivityId();
        if (activityId != null) {
            // A null activityId leaves the column NULL; in SQL a NULL never equals a bound id, so
            // such a video matches no non-null activity id in the lookup.
            stmt.bindLong(5, activityId);
        }
    }

    @Override
    protected void attachEntity(Video entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Video readEntity(Cursor cursor, int offset) {
        // The fifth constructor argument reads ACTIVITY_ID with getLong, matching the Long type
        // declared in Properties.
        Video entity = new Video( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // videoUrl
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // videoTitle
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // modified
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4) // activityId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Video entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVideoUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVideoTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModified(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setActivityId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Video entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Video entity) {
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /** Internal query to resolve the "activity_VideoUrls" to-many relationship of Activity. */
    public List<Video> _queryActivity_VideoUrls(Long activityId) {
        // The lock covers only the lazy build, so two threads arriving first cannot both build and
        // overwrite the shared query.
        synchronized (this) {
            if (activity_VideoUrlsQuery == null) {
                QueryBuilder<Video> queryBuilder = queryBuilder();
                // eq(null) only reserves the placeholder; the real value is bound later on each
                // call through parameter 0.
                queryBuilder.where(Properties.ActivityId.eq(null));
                activity_VideoUrlsQuery = queryBuilder.build();
            }
        }
        // forCurrentThread returns a query instance for this thread, so setting a parameter here
        // cannot change the value another thread has bound.
        Query<Video> query = activity_VideoUrlsQuery.forCurrentThread();
        // Parameter 0 is the single placeholder from the where clause; for activityId 12 the query
        // lists every VIDEO row whose ACTIVITY_ID is 12.
        query.setParameter(0, activityId);
        // Returns the matches as a list, empty when no video has that activity id.
        return query.list();
    }

}
