/*
 * Maps Beacon objects to and from the SQLite table BEACON through greenDAO's AbstractDao, with
 * eleven columns whose Property ordinals, table column order, bind indexes and cursor offsets must
 * all stay aligned. The modified date is stored as epoch milliseconds and the two coordinates as
 * REAL. Besides the standard read, bind and key hooks, it offers a lookup of all beacons carrying
 * a given ACTIVITY_ID, built once as a cached query and then run per thread with a fresh
 * parameter. attachEntity gives each loaded or inserted Beacon the session passed to the
 * two-argument constructor.
 */
package com.melvonix.onboard.model.dao;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Beacon;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.List;

/**
 * DAO for table "BEACON".
*/
public class BeaconDao extends AbstractDao<Beacon, Long> {

    /**
     * The same name appears as a literal in createTable and dropTable, so they must match.
     */
    public static final String TABLENAME = "BEACON";

    /**
     * Properties of entity Beacon.<br/>
     * Can be used for QueryBuilder and for referencing column names.
    */
    public static class Properties {
        /**
         * Ordinals 0 to 10 are also the cursor offsets read below and one less than the bind
         * indexes in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property VenueName = new Property(1, String.class, "venueName", false, "VENUE_NAME");
        public final static Property VenueType = new Property(2, String.class, "venueType", false, "VENUE_TYPE");
        public final static Property IbeaconMajor = new Property(3, String.class, "ibeaconMajor", false, "IBEACON_MAJOR");
        public final static Property IbeaconMinor = new Property(4, String.class, "ibeaconMinor", false, "IBEACON_MINOR");
        /**
         * Latitude and longitude are Double in REAL columns, written with bindDouble and read with
         * getDouble.
         */
        public final static Property GpsLatitude = new Property(5, Double.class, "gpsLatitude", false, "GPS_LATITUDE");
        public final static Property GpsLongitude = new Property(6, Double.class, "gpsLongitude", false, "GPS_LONGITUDE");
        public final static Property Message = new Property(7, String.class, "message", false, "MESSAGE");
        public final static Property SuccessImage = new Property(8, String.class, "successImage", false, "SUCCESS_IMAGE");
        public final static Property Modified = new Property(9, java.util.Date.class, "modified", false, "MODIFIED");
        /**
         * Holds the owning Activity's id; _queryActivity_CheckinVenues filters on this column.
         */
        public final static Property ActivityId = new Property(10, Long.class, "activityId", false, "ACTIVITY_ID");
    };

    /**
     * Stays null when the one-argument constructor is used, and is then what attachEntity hands to
     * each Beacon.
     */
    private DaoSession daoSession;

    /**
     * Built on the first call to _queryActivity_CheckinVenues and reused for every later activity
     * id; creation is guarded by the lock on this DAO.
     */
    private Query<Beacon> activity_CheckinVenuesQuery;

    public BeaconDao(DaoConfig config) {
        super(config);
    }

    public BeaconDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true, an existing table is left alone instead of raising an error.
        String constraint = ifNotExists? "IF NOT EXISTS ": "";
        // ACTIVITY_ID is declared as a plain INTEGER column with no constraint here.
        db.execSQL("CREATE TABLE " + constraint + "'BEACON' (" + //
                "'_id' INTEGER PRIMARY KEY ," + // 0: id
                "'VENUE_NAME' TEXT," + // 1: venueName
                "'VENUE_TYPE' TEXT," + // 2: venueType
                "'IBEACON_MAJOR' TEXT," + // 3: ibeaconMajor
                "'IBEACON_MINOR' TEXT," + // 4: ibeaconMinor
                "'GPS_LATITUDE' REAL," + // 5: gpsLatitude
                "'GPS_LONGITUDE' REAL," + // 6: gpsLongitude
                "'MESSAGE' TEXT," + // 7: message
                "'SUCCESS_IMAGE' TEXT," + // 8: successImage
                "'MODIFIED' INTEGER," + // 9: modified
                "'ACTIVITY_ID' INTEGER);"); // 10: activityId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "'BEACON'";
        db.execSQL(sql);
    }

    /** @inheritdoc */
    @Override
    protected void bindValues(SQLiteStatement stmt, Beacon entity) {
        // Clearing first leaves each parameter skipped below as NULL rather than a value from an
        // earlier bind on the same statement.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind indexes are 1-based; a null id leaves _id unbound so SQLite assigns a new rowid
            // on insert.
            stmt.bindLong(1, id);
        }

        String venueName = entity.getVenueName();
        if (venueName != null) {
            stmt.bindString(2, venueName);
        }

        String venueType = entity.getVenueType();
        if (venueType != null) {
            stmt.bindString(3, venueType);
        }

        String ibeaconMajor = entity.getIbeaconMajor();
        if (ibeaconMajor != null) {
            stmt.bindString(4, ibeaconMajor);
        }

        String ibeaconMinor = entity.getIbeaconMinor();
        if (ibeaconMinor != null) {
            stmt.bindString(5, ibeaconMinor);
        }

        Double gpsLatitude = entity.getGpsLatitude();
        if (gpsLatitude != null) {
            stmt.bindDouble(6, gpsLatitude);
        }

        Double gpsLongitude = entity.getGpsLongitude();
        if (gpsLongitude != null) {
            stmt.bindDouble(7, gpsLongitude);
        }

        String message = entity.getMessage();
        if (message != null) {
            stmt.bindString(8, message);
        }

        String successImage = entity.getSuccessImage();
        if (successImage != null) {
            stmt.bindString(9, successImage);
        }

        java.util.Date modified = entity.getModified();
        if (modified != null) {
            // Stored as milliseconds since the epoch and rebuilt with new Date(long) when read.
            stmt.bindLong(10, modified.getTime());
        }

        Long activityId = entity.getActivityId();
        if (activityId != null) {
            // A null activityId leaves ACTIVITY_ID NULL, and an equality comparison in SQL never
            // matches NULL, so such a beacon is returned for no activity id.
            stmt.bindLong(11, activityId);
        }
    }

    @Override
    protected void attachEntity(Beacon entity) {
        super.attachEntity(entity);
        // Runs after the library's own attach step and hands the entity this DAO's session,
        // possibly null.
        entity.__setDaoSession(daoSession);
    }

    /** @inheritdoc */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset marks where this entity's columns begin in the row; the id sits at offset + 0.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    /** @inheritdoc */
    @Override
    public Beacon readEntity(Cursor cursor, int offset) {
        // isNull checks turn SQL NULL into null fields; argument order must match the Beacon
        // constructor's parameter order.
        Beacon entity = new Beacon( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // venueName
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // venueType
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // ibeaconMajor
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // ibeaconMinor
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // gpsLatitude
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // gpsLongitude
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // message
            cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8), // successImage
            cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)), // modified
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10) // activityId
        );
        return entity;
    }

    /** @inheritdoc */
    @Override
    public void readEntity(Cursor cursor, Beacon entity, int offset) {
        // Overwrites every field of the existing instance, including setting fields to null where
        // columns are NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setVenueName(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setVenueType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setIbeaconMajor(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setIbeaconMinor(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setGpsLatitude(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setGpsLongitude(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setMessage(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        entity.setSuccessImage(cursor.isNull(offset + 8) ? null : cursor.getString(offset + 8));
        entity.setModified(cursor.isNull(offset + 9) ? null : new java.util.Date(cursor.getLong(offset + 9)));
        entity.setActivityId(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
     }

    /** @inheritdoc */
    @Override
    protected Long updateKeyAfterInsert(Beacon entity, long rowId) {
        // Since _id aliases the rowid, the rowid returned by the insert becomes the entity's id.
        entity.setId(rowId);
        return rowId;
    }

    /** @inheritdoc */
    @Override
    public Long getKey(Beacon entity) {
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
        // Allows the library to refresh existing Beacon instances in place through the
        // three-argument readEntity.
        return true;
    }

    /** Internal query to resolve the "activity_CheckinVenues" to-many relationship of Activity. */
    public List<Beacon> _queryActivity_CheckinVenues(Long activityId) {
        // Only one thread at a time can build and store the query; once it exists, later calls
        // pass through the check without rebuilding.
        synchronized (this) {
            if (activity_CheckinVenuesQuery == null) {
                QueryBuilder<Beacon> queryBuilder = queryBuilder();
                // The null value only sets up placeholder parameter 0, which each call fills with
                // the real activity id.
                queryBuilder.where(Properties.ActivityId.eq(null));
                activity_CheckinVenuesQuery = queryBuilder.build();
            }
        }
        // forCurrentThread yields an instance for the calling thread, so setting the parameter
        // here does not disturb the same query in use on another thread.
        Query<Beacon> query = activity_CheckinVenuesQuery.forCurrentThread();
        query.setParameter(0, activityId);
        // Returns every Beacon whose ACTIVITY_ID equals the argument, or an empty list when none
        // match.
        return query.list();
    }

}
