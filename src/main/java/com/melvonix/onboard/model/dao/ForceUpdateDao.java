/*
 * Maps ForceUpdate entities to the FORCE_UPDATE table for greenDAO: createTable and dropTable
 * manage the table, bindValues writes an entity into a statement, readKey and readEntity turn a
 * cursor row back into an entity, and updateKeyAfterInsert copies the new row id back. The column
 * order in Properties, the CREATE TABLE text, the bind indexes and the cursor offsets must all
 * agree, since each is positional. Dates go to the database as epoch milliseconds.
 */
package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.ForceUpdate;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "FORCE_UPDATE".
*/
public class ForceUpdateDao extends AbstractDao<ForceUpdate, Long> {

    public static final String TABLENAME = "FORCE_UPDATE";

    /**
     * Properties of entity ForceUpdate.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinal 0 is the primary key column _id; an INTEGER PRIMARY KEY in SQLite aliases the
         * rowid, so inserting with a null id lets SQLite assign one.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Modified = new Property(1, java.util.Date.class, "modified", false, "MODIFIED");
    };

    private DaoSession daoSession;

    public ForceUpdateDao(DaoConfig config) {
        super(config);
    }

    public ForceUpdateDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        db.execSQL("CREATE TABLE " + constraint + "'FORCE_UPDATE' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'MODIFIED' INTEGER);"); // 1: modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'FORCE_UPDATE'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, ForceUpdate entity) {
        // Clearing first matters because a compiled statement may be reused: a null field skips
        // its bind, and without this reset it would keep the previous entity's value instead of
        // being NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        java.util.Date modified = entity.getModified();
        if (modified != null) {
            // Stored as milliseconds since the epoch; readEntity rebuilds the Date from that same
            // long, so a stored 0 reads back as the epoch itself.
            stmt.bindLong(2, modified.getTime());
        }
    }

    @Override
    protected void attachEntity(ForceUpdate entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // The offset lets the key be read where this entity's columns start inside a wider joined
        // row; with offset 3, the id comes from column 3.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public ForceUpdate readEntity(Cursor cursor, int offset) {
        ForceUpdate entity = new ForceUpdate( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)) // modified
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, ForceUpdate entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setModified(cursor.isNull(offset + 1) ? null : new java.util.Date(cursor.getLong(offset + 1)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(ForceUpdate entity, long rowId) {
        // Called after an insert so the entity gains the id SQLite assigned, e.g. rowId 42 sets id
        // 42 and returns 42 as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(ForceUpdate entity) {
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

}
