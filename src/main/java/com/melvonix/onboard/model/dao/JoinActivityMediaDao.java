/*
 * Maps rows of JOIN_ACTIVITY_MEDIA, each a pair of post id and media id with no primary key, to
 * and from SQLite through greenDAO's AbstractDao. bindValues and both readEntity methods convert
 * between the entity and the two columns in the fixed order POST_ID, MEDIA_ID. Two lazily built,
 * cached queries return the join rows for one post id or one media id, serving the to-many
 * relations of Activity and Media. The deep methods run one SELECT that left-joins ACTIVITY and
 * MEDIA, then read the join row, the activity and the media from consecutive column ranges of each
 * cursor row. They reach the other DAOs through daoSession, so they need the constructor that
 * takes a session.
 */
package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.JoinActivityMedia;
import com.melvonix.onboard.model.Media;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.List;

/** 
 * DAO for table "JOIN_ACTIVITY_MEDIA".
*/
public class JoinActivityMediaDao extends AbstractDao<JoinActivityMedia, Void> {

    public static final String TABLENAME = "JOIN_ACTIVITY_MEDIA";

    /**
     * Properties of entity JoinActivityMedia.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 and 1 match the 1-based bind indexes in bindValues and the cursor offsets in
         * readEntity, so the three must change together.
         */
        public final static Property PostId = new Property(0, long.class, "postId", false, "POST_ID");
        public final static Property MediaId = new Property(1, long.class, "mediaId", false, "MEDIA_ID");
    };

    /**
     * Stays null when the config-only constructor is used, yet attachEntity and every deep-loading
     * method read it.
     */
    private DaoSession daoSession;

    /**
     * Each query is built on first use and then reused, with creation guarded by
     * synchronized(this).
     */
    private Query<JoinActivityMedia> activity_JoinMediaQuery;
    private Query<JoinActivityMedia> media_JoinPostsQuery;

    public JoinActivityMediaDao(DaoConfig config) {
        super(config);
    }
    
    public JoinActivityMediaDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Both columns are NOT NULL, but there is no key, index or unique constraint, so the same
        // pair can be stored more than once.
        db.execSQL("CREATE TABLE " + constraint + "'JOIN_ACTIVITY_MEDIA' (" + //
                "'POST_ID' INTEGER NOT NULL ," + // 0: postId
                "'MEDIA_ID' INTEGER NOT NULL );"); // 1: mediaId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'JOIN_ACTIVITY_MEDIA'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, JoinActivityMedia entity) {
        // The statement is reused across entities, so clearing first keeps no value from the
        // previous bind.
        stmt.clearBindings();
        stmt.bindLong(1, entity.getPostId());
        stmt.bindLong(2, entity.getMediaId());
    }

    /** @inheritdoc */
    @Override
    protected void attachEntity(JoinActivityMedia entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Void readKey(Cursor cursor, int offset) {
        // With no primary key, readKey, getKey and updateKeyAfterInsert all return null.
        return null;
    }    

    /** @inheritdoc */
    @Override
    public JoinActivityMedia readEntity(Cursor cursor, int offset) {
        // The offset lets the same reader work when these columns start later in a joined row;
        // loadCurrentDeep reads them from offset 0.
        JoinActivityMedia entity = new JoinActivityMedia( //
            cursor.getLong(offset + 0), // postId
            cursor.getLong(offset + 1) // mediaId
        );
        return entity;
    }
     
    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, JoinActivityMedia entity, int offset) {
        entity.setPostId(cursor.getLong(offset + 0));
        entity.setMediaId(cursor.getLong(offset + 1));
     }
    
    /** @inheritdoc */
    @Override
    protected Void updateKeyAfterInsert(JoinActivityMedia entity, long rowId) {
        // Unsupported or missing PK type
        return null;
    }
    
    /** @inheritdoc */
    @Override
    public Void getKey(JoinActivityMedia entity) {
        return null;
    }

    /** @inheritdoc */
    @Override    
    protected boolean isEntityUpdateable() {
        return true;
    }
    
    /** Internal query to resolve the "activity_JoinMedia" to-many relationship of Activity. */
    public List<JoinActivityMedia> _queryActivity_JoinMedia(long postId) {
        // The lock covers only lazy creation; forCurrentThread gives a per-thread copy, so
        // setParameter on one thread does not disturb another.
        synchronized (this) {
            if (activity_JoinMediaQuery == null) {
                QueryBuilder<JoinActivityMedia> queryBuilder = queryBuilder();
                // eq(null) leaves a placeholder that setParameter(0, postId) fills on each call.
                queryBuilder.where(Properties.PostId.eq(null));
                activity_JoinMediaQuery = queryBuilder.build();
            }
        }
        Query<JoinActivityMedia> query = activity_JoinMediaQuery.forCurrentThread();
        query.setParameter(0, postId);
        return query.list();
    }

    /** Internal query to resolve the "media_JoinPosts" to-many relationship of Media. */
    public List<JoinActivityMedia> _queryMedia_JoinPosts(long mediaId) {
        synchronized (this) {
            if (media_JoinPostsQuery == null) {
                QueryBuilder<JoinActivityMedia> queryBuilder = queryBuilder();
                // Same pattern as the post query, with parameter 0 filled by mediaId.
                queryBuilder.where(Properties.MediaId.eq(null));
                media_JoinPostsQuery = queryBuilder.build();
            }
        }
        Query<JoinActivityMedia> query = media_JoinPostsQuery.forCurrentThread();
        query.setParameter(0, mediaId);
        return query.list();
    }

    /**
     * SQL for the deep select, built once by getSelectDeep and then reused.
     */
    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            // Column order T, T0, T1 must match the offsets walked in loadCurrentDeep.
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getActivityDao().getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T1", daoSession.getMediaDao().getAllColumns());
            builder.append(" FROM JOIN_ACTIVITY_MEDIA T");
            // LEFT JOIN keeps join rows whose post or media has no matching row; those columns
            // come back null.
            builder.append(" LEFT JOIN ACTIVITY T0 ON T.'POST_ID'=T0.'_id'");
            builder.append(" LEFT JOIN MEDIA T1 ON T.'MEDIA_ID'=T1.'_id'");
            // The trailing space lets callers append a WHERE clause directly.
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }
    
    protected JoinActivityMedia loadCurrentDeep(Cursor cursor, boolean lock) {
        JoinActivityMedia entity = loadCurrent(cursor, 0, lock);
        // Offsets follow the select order: with 2 join columns and an activity DAO of n columns,
        // the activity is read at 2 and the media at 2 + n.
        int offset = getAllColumns().length;

        Activity activity = loadCurrentOther(daoSession.getActivityDao(), cursor, offset);
         // A null result means the left join matched nothing, and the relation is left unset.
         if(activity != null) {
            entity.setActivity(activity);
        }
        offset += daoSession.getActivityDao().getAllColumns().length;

        Media media = loadCurrentOther(daoSession.getMediaDao(), cursor, offset);
         if(media != null) {
            entity.setMedia(media);
        }

        return entity;    
    }

    public JoinActivityMedia loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();
        
        // The key is bound as a string parameter to the equality clause that appendColumnsEqValue
        // builds.
        String[] keyArray = new String[] { key.toString() };
        Cursor cursor = db.rawQuery(sql, keyArray);
        
        try {
            boolean available = cursor.moveToFirst();
            if (!available) {
                return null;
            } else if (!cursor.isLast()) {
                throw new IllegalStateException("Expected unique result, but count was " + cursor.getCount());
            }
            return loadCurrentDeep(cursor, true);
        } finally {
            cursor.close();
        }
    }
    
    /** Reads all available rows from the given cursor and returns a list of new JoinActivityMedia objects. */
    public List<JoinActivityMedia> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<JoinActivityMedia> list = new ArrayList<JoinActivityMedia>(count);
        
        // An empty cursor returns the empty list without touching the identity scope.
        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                // The scope is locked for the whole loop and sized by count, and the finally block
                // unlocks it even if reading a row throws.
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
                    // lock is false because the identity scope is already held for the loop.
                    list.add(loadCurrentDeep(cursor, false));
                } while (cursor.moveToNext());
            } finally {
                if (identityScope != null) {
                    identityScope.unlock();
                }
            }
        }
        return list;
    }
    
    protected List<JoinActivityMedia> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }
    

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<JoinActivityMedia> queryDeep(String where, String... selectionArg) {
        // where is appended verbatim after the trailing space, so it must start with its own
        // clause keyword, and its ? placeholders take selectionArg; the cursor is closed after
        // reading.
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }
 
}
