/*
 * Stores User records with thirteen columns (names, department, stage, three dates, photo fields
 * and a modification time) in the USER table via greenDAO. bindValues walks the fields in column
 * order binding parameters 1 to 13, readEntity reads them back from offset+0 to offset+12, and
 * both must stay in step with Properties and createTable. Integer fields are written with bindLong
 * and read back with getInt; dates travel as epoch millisecond longs. Null fields are left unbound
 * after clearBindings and so are stored as NULL.
 */
package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.User;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table "USER".
*/
public class UserDao extends AbstractDao<User, Long> {

    /**
     * createTable and dropTable spell the name out literally as 'USER' rather than using this
     * field, so renaming the table means changing all three.
     */
    public static final String TABLENAME = "USER";

    /**
     * Properties of entity User.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Name = new Property(1, String.class, "name", false, "NAME");
        public final static Property DisplayName = new Property(2, String.class, "displayName", false, "DISPLAY_NAME");
        public final static Property FirstName = new Property(3, String.class, "firstName", false, "FIRST_NAME");
        public final static Property LastName = new Property(4, String.class, "lastName", false, "LAST_NAME");
        public final static Property Department = new Property(5, String.class, "department", false, "DEPARTMENT");
        /**
         * Stage is an Integer in an INTEGER column; null means no value, since readEntity turns a
         * NULL column back into null rather than 0.
         */
        public final static Property Stage = new Property(6, Integer.class, "stage", false, "STAGE");
        public final static Property JoiningDate = new Property(7, java.util.Date.class, "joiningDate", false, "JOINING_DATE");
        public final static Property ActivatedDate = new Property(8, java.util.Date.class, "activatedDate", false, "ACTIVATED_DATE");
        public final static Property DigifiedDate = new Property(9, java.util.Date.class, "digifiedDate", false, "DIGIFIED_DATE");
        public final static Property Photo = new Property(10, String.class, "photo", false, "PHOTO");
        public final static Property PhotoId = new Property(11, Integer.class, "photoId", false, "PHOTO_ID");
        public final static Property Modified = new Property(12, java.util.Date.class, "modified", false, "MODIFIED");
    };

    /**
     * Kept so attachEntity can hand it to each entity; null when the one-argument constructor was
     * used.
     */
    private DaoSession daoSession;

    public UserDao(DaoConfig config) {
        super(config);
    }

    public UserDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // Column types follow the Java types: String to TEXT, Integer and Long to INTEGER, and
        // Date to INTEGER holding epoch milliseconds; '_id' as INTEGER PRIMARY KEY becomes the
        // SQLite rowid.
        db.execSQL("CREATE TABLE " + constraint + "'USER' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'NAME' TEXT," + // 1: name
                "'DISPLAY_NAME' TEXT," + // 2: displayName
                "'FIRST_NAME' TEXT," + // 3: firstName
                "'LAST_NAME' TEXT," + // 4: lastName
                "'DEPARTMENT' TEXT," + // 5: department
                "'STAGE' INTEGER," + // 6: stage
                "'JOINING_DATE' INTEGER," + // 7: joiningDate
                "'ACTIVATED_DATE' INTEGER," + // 8: activatedDate
                "'DIGIFIED_DATE' INTEGER," + // 9: digifiedDate
                "'PHOTO' TEXT," + // 10: photo
                "'PHOTO_ID' INTEGER," + // 11: photoId
                "'MODIFIED' INTEGER);"); // 12: modified
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'USER'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, User entity) {
        // Reset first so that a field left null on this entity does not inherit the value bound
        // for the previous entity on a reused statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // When id is null the parameter stays NULL, and SQLite picks a new rowid for the
            // INTEGER PRIMARY KEY on insert.
            stmt.bindLong(1, id);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(2, name);
        }

        String displayName = entity.getDisplayName();
        if (displayName != null) {
            stmt.bindString(3, displayName);
        }

        String firstName = entity.getFirstName();
        if (firstName != null) {
            stmt.bindString(4, firstName);
        }

        String lastName = entity.getLastName();
        if (lastName != null) {
            stmt.bindString(5, lastName);
        }

        String department = entity.getDepartment();
        if (department != null) {
            stmt.bindString(6, department);
        }

        Integer stage = entity.getStage();
        if (stage != null) {
            // The Integer widens to long for bindLong; getInt reads it back, which is exact
            // because the value started as an int.
            stmt.bindLong(7, stage);
        }

        java.util.Date joiningDate = entity.getJoiningDate();
        if (joiningDate != null) {
            // getTime gives milliseconds since the epoch; readEntity wraps the same long in a new
            // Date, so a stored 86400000 reads back as one day after the epoch.
            stmt.bindLong(8, joiningDate.getTime());
        }

        java.util.Date activatedDate = entity.getActivatedDate();
        if (activatedDate != null) {
            stmt.bindLong(9, activatedDate.getTime());
        }

        java.util.Date digifiedDate = entity.getDigifiedDate();
        if (digifiedDate != null) {
            stmt.bindLong(10, digifiedDate.getTime());
        }

        String photo = entity.getPhoto();
        if (photo != null) {
            stmt.bindString(11, photo);
        }

        Integer photoId = entity.getPhotoId();
        if (photoId != null) {
            stmt.bindLong(12, photoId);
        }

        java.util.Date modified = entity.getModified();
        if (modified != null) {
            // Index 13 is the last parameter, ordinal 12 plus one, the same 1-based shift used
            // throughout this method.
            stmt.bindLong(13, modified.getTime());
        }
    }

    @Override
    protected void attachEntity(User entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // Reads only the key column at offset+0, so a key can be had without building the whole
        // entity.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public User readEntity(Cursor cursor, int offset) {
        // Offsets are relative so the same code can read a User whose columns start partway
        // through a joined row, e.g. with offset 5 the name comes from column 6.
        User entity = new User( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // name
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // displayName
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // firstName
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // lastName
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // department
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // stage
            cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)), // joiningDate
            cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)), // activatedDate
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // digifiedDate
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // photo
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // photoId
            cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)) // modified
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, User entity, int offset) {
        // Refreshes an existing instance rather than creating one, writing every field, nulls
        // included, so stale values do not survive.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setDisplayName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setFirstName(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setLastName(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setDepartment(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setStage(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setJoiningDate(cursor.isNull(offset + 7) ? null : new java.util.Date(cursor.getLong(offset + 7)));
        entity.setActivatedDate(cursor.isNull(offset + 8) ? null : new java.util.Date(cursor.getLong(offset + 8)));
        entity.setDigifiedDate(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setPhoto(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setPhotoId(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setModified(cursor.isNull(offset + 12) ? null : new java.util.Date(cursor.getLong(offset + 12)));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(User entity, long rowId) {
        // Stores the SQLite-assigned rowid, e.g. 7, in the entity's id and returns 7 as the key.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(User entity) {
        if(entity != null) {
            // A null entity, or one not yet inserted with no id, yields a null key.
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
