package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.WebLinkUrl;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.internal.SqlUtils;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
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
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property WebLinkUrl = new Property(1, String.class, "webLinkUrl", false, "WEB_LINK_URL");
        public final static Property WebLinkTitle = new Property(2, String.class, "webLinkTitle", false, "WEB_LINK_TITLE");
        public final static Property Modified = new Property(3, java.util.Date.class, "modified", false, "MODIFIED");
        public final static Property ActivityId = new Property(4, Long.class, "activityId", false, "ACTIVITY_ID");
    };

    private DaoSession daoSession;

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
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public WebLinkUrl readEntity(Cursor cursor, int offset) {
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
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setWebLinkUrl(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setWebLinkTitle(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setModified(cursor.isNull(offset + 3) ? null : new java.util.Date(cursor.getLong(offset + 3)));
        entity.setActivityId(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(WebLinkUrl entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(WebLinkUrl entity) {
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

    /** Internal query to resolve the "activity_WebLinkUrls" to-many relationship of Activity. */
    public List<WebLinkUrl> _queryActivity_WebLinkUrls(Long activityId) {
        synchronized (this) {
            if (activity_WebLinkUrlsQuery == null) {
                QueryBuilder<WebLinkUrl> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.ActivityId.eq(null));
                activity_WebLinkUrlsQuery = queryBuilder.build();
            }
        }
        Query<WebLinkUrl> query = activity_WebLinkUrlsQuery.forCurrentThread();
        query.setParameter(0, activityId);
        return query.list();
    }

    private String selectDeep;

    protected String getSelectDeep() {
        if (selectDeep == null) {
            StringBuilder builder = new StringBuilder("SELECT ");
            SqlUtils.appendColumns(builder, "T", getAllColumns());
            builder.append(',');
            SqlUtils.appendColumns(builder, "T0", daoSession.getActivityDao().getAllColumns());
            builder.append(" FROM WEB_LINK_URL T");
            builder.append(" LEFT JOIN ACTIVITY T0 ON T.'ACTIVITY_ID'=T0.'_id'");
            builder.append(' ');
            selectDeep = builder.toString();
        }
        return selectDeep;
    }

    protected WebLinkUrl loadCurrentDeep(Cursor cursor, boolean lock) {
        WebLinkUrl entity = loadCurrent(cursor, 0, lock);
        int offset = getAllColumns().length;

        Activity activity = loadCurrentOther(daoSession.getActivityDao(), cursor, offset);
        entity.setActivity(activity);

        return entity;
    }

    public WebLinkUrl loadDeep(Long key) {
        assertSinglePk();
        if (key == null) {
            return null;
        }

        StringBuilder builder = new StringBuilder(getSelectDeep());
        builder.append("WHERE ");
        SqlUtils.appendColumnsEqValue(builder, "T", getPkColumns());
        String sql = builder.toString();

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

    /** Reads all available rows from the given cursor and returns a list of new WebLinkUrl objects. */
    public List<WebLinkUrl> loadAllDeepFromCursor(Cursor cursor) {
        int count = cursor.getCount();
        List<WebLinkUrl> list = new ArrayList<WebLinkUrl>(count);

        if (cursor.moveToFirst()) {
            if (identityScope != null) {
                identityScope.lock();
                identityScope.reserveRoom(count);
            }
            try {
                do {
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

    protected List<WebLinkUrl> loadDeepAllAndCloseCursor(Cursor cursor) {
        try {
            return loadAllDeepFromCursor(cursor);
        } finally {
            cursor.close();
        }
    }

    /** A raw-style query where you can pass any WHERE clause and arguments. */
    public List<WebLinkUrl> queryDeep(String where, String... selectionArg) {
        Cursor cursor = db.rawQuery(getSelectDeep() + where, selectionArg);
        return loadDeepAllAndCloseCursor(cursor);
    }

}
