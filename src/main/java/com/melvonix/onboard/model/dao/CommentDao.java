/*
 * Maps Comment objects to and from the SQLite table COMMENT through greenDAO's AbstractDao,
 * keeping eight columns aligned across Property ordinals, table column order, 1-based bind indexes
 * and cursor offsets. Both dates, dateGmt and modified, are stored as epoch milliseconds in
 * INTEGER columns. A cached, per-thread query returns all comments carrying a given ACTIVITY_ID,
 * and attachEntity gives each Comment the session passed to the two-argument constructor.
 */
package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Comment;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "COMMENT".
*/
public class CommentDao extends AbstractDao<Comment, Long> {

    /**
     * Repeated as a literal in createTable and dropTable, so the three must match.
     */
    public static final String TABLENAME = "COMMENT";

    /**
     * Properties of entity Comment.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Content = new Property(1, String.class, "content", false, "CONTENT");
        /**
         * dateGmt and modified are both Dates written as epoch milliseconds and read back with new
         * Date(long).
         */
        public final static Property DateGmt = new Property(2, java.util.Date.class, "dateGmt", false, "DATE_GMT");
        public final static Property Modified = new Property(3, java.util.Date.class, "modified", false, "MODIFIED");
        public final static Property Photo = new Property(4, String.class, "photo", false, "PHOTO");
        public final static Property PhotoThumbnail = new Property(5, String.class, "photoThumbnail", false, "PHOTO_THUMBNAIL");
        /**
         * USER_ID is stored as a plain Long; nothing in this DAO resolves it to another entity.
         */
        public final static Property UserId = new Property(6, Long.class, "userId", false, "USER_ID");
        public final static Property ActivityId = new Property(7, Long.class, "activityId", false, "ACTIVITY_ID");
    };

    private DaoSession daoSession;

    /**
     * Created on the first call to _queryActivity_Comments and reused afterwards, with creation
     * guarded by the lock on this DAO.
     */
    private Query<Comment> activity_CommentsQuery;

    public CommentDao(DaoConfig config) {
        super(config);
    }

    public CommentDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true an existing table is left as it is instead of causing an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // _id as INTEGER PRIMARY KEY is the SQLite rowid; column order must follow the Property
        // ordinals.
        db.execSQL("CREATE TABLE " + constraint + "'COMMENT' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'CONTENT' TEXT," + // 1: content
                "'DATE_GMT' INTEGER," + // 2: dateGmt
                "'MODIFIED' INTEGER," + // 3: modified
                "'PHOTO' TEXT," + // 4: photo
                "'PHOTO_THUMBNAIL' TEXT," + // 5: photoThumbnail
                "'USER_ID' INTEGER," + // 6: userId
                "'ACTIVITY_ID' INTEGER);"); // 7: activityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'COMMENT'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Comment entity) {
        // Clearing first keeps skipped nullable fields NULL instead of reusing an earlier bound
        // value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String content = entity.getContent();
        if (content != null) {
            stmt.bindString(2, content);
        }

        java.util.Date dateGmt = entity.getDateGmt();
        if (dateGmt != null) {
            // For example a dateGmt 5000 ms after the epoch is stored as 5000.
            stmt.bindLong(3, dateGmt.getTime());
        }

        java.util.Date modified = entity.getModified();
        if (modified != null) {
            stmt.bindLong(4, modified.getTime());
        }

        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(5, photo);
        }

        String photoThumbnail = entity.getPhotoThumbnail();
        if (photoThumbnail != null) {
            stmt.bindString(6, photoThumbnail);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(7, userId);
        }

        Long activityId = entity.getActivityId();
        if (activityId != null) {
            // A null activityId leaves ACTIVITY_ID NULL, so the comment matches no id passed to
            // _queryActivity_Comments.
            stmt.bindLong(8, activityId);
        }
    }

    @Override
    protected void attachEntity(Comment entity) {
        super.attachEntity(entity);
        // Hands the entity this DAO's session after the library's own attach step; null when built
        // without a session.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The id is the first of this entity's columns, at the base offset the caller supplies.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Comment readEntity(Cursor cursor, int offset) {
        // isNull checks map SQL NULL to null fields; argument order must match the Comment
        // constructor.
        Comment entity = new Comment( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // content
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // dateGmt
            cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)), // modified
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // photo
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // photoThumbnail
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // userId
            cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7) // activityId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Comment entity, int offset) {
        // Replaces every field of the existing instance, nulling those whose columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setContent(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDateGmt(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setModified(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setPhoto(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setPhotoThumbnail(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setUserId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setActivityId(cursor.isNull(offset + 7) ? null : cursor.getLong(offset + 7));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Comment entity, long rowId) {
        // The insert's rowid becomes the id, so a Comment inserted with a null id and given rowid
        // 9 ends up with id 9.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Comment entity) {
        // A null entity gives a null key rather than an exception.
        if(entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /** @inheritdoc */
    @Override
    protected boolean isEntityUpdateable() {
        // Lets the library refresh existing Comment instances in place through the three-argument
        // readEntity.
        return true;
    }

    /** Internal query to resolve the "activity_Comments" to-many relationship of Activity. */
    public List<Comment> _queryActivity_Comments(Long activityId) {
        // Ensures the query is built and stored by only one thread; later calls find it already
        // set.
        synchronized (this) {
            if (activity_CommentsQuery == null) {
                QueryBuilder<Comment> queryBuilder = queryBuilder();
                // The null value only creates placeholder parameter 0, replaced on every call with
                // the real activity id.
                queryBuilder.where(Properties.ActivityId.eq(null));
                activity_CommentsQuery = queryBuilder.build();
            }
        }
        // A per-thread instance means setting the parameter here cannot change the query another
        // thread is running.
        Query<Comment> query = activity_CommentsQuery.forCurrentThread();
        query.setParameter(0, activityId);
        // Returns every Comment whose ACTIVITY_ID equals the argument, or an empty list when none
        // match.
        return query.list();
    }

}
