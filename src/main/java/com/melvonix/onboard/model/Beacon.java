/*
 * A greenDAO entity for a beacon row, whose plain fields mirror the columns. Once a DaoSession is
 * attached through __setDaoSession, it can load its linked Activity and delete, update or refresh
 * its own row. Activity here is the model class of this package, not the Android one. The loaded
 * Activity is cached with the key it was loaded for and is fetched again only after activityId
 * changes. Without an attached session, getActivity and the row methods throw DaoException.
 */
package com.melvonix.onboard.model;

import com.melvonix.onboard.model.dao.ActivityDao;
import com.melvonix.onboard.model.dao.BeaconDao;
import com.melvonix.onboard.model.dao.DaoSession;

import de.greenrobot.dao.DaoException;

import java.util.Date;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table BEACON.
 */
public class Beacon extends OBDModelObject {

    private Long id;
    private String venueName;
    private String venueType;
    private String ibeaconMajor;
    private String ibeaconMinor;
    private Double gpsLatitude;
    private Double gpsLongitude;
    private String message;
    private String successImage;
    private Date modified;
    private Long activityId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient BeaconDao myDao;

    /**
     * Cache for getActivity: activity__resolvedKey holds the activityId that the cached object was
     * loaded for, and null means nothing is cached.
     */
    private Activity activity;
    private Long activity__resolvedKey;

// KEEP FIELDS - put your custom fields here
// KEEP FIELDS END

    public Beacon() {
    }

    public Beacon(Long id) {
        this.id = id;
    }

    /**
     * Sets the activityId column but not the cache, so the first getActivity still reads from the
     * DAO.
     */
    public Beacon(Long id, String venueName, String venueType, String ibeaconMajor, String ibeaconMinor, Double gpsLatitude, Double gpsLongitude, String message, String successImage, Date modified, Long activityId) {
        this.id = id;
        this.venueName = venueName;
        this.venueType = venueType;
        this.ibeaconMajor = ibeaconMajor;
        this.ibeaconMinor = ibeaconMinor;
        this.gpsLatitude = gpsLatitude;
        this.gpsLongitude = gpsLongitude;
        this.message = message;
        this.successImage = successImage;
        this.modified = modified;
        this.activityId = activityId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null detaches the entity: myDao becomes null and delete, update and refresh
        // throw again.
        myDao = daoSession != null ? daoSession.getBeaconDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getVenueName() {
        return venueName;
    }

    public void setVenueName(String venueName) {
        this.venueName = venueName;
    }

    public String getVenueType() {
        return venueType;
    }

    public void setVenueType(String venueType) {
        this.venueType = venueType;
    }

    public String getIbeaconMajor() {
        return ibeaconMajor;
    }

    public void setIbeaconMajor(String ibeaconMajor) {
        this.ibeaconMajor = ibeaconMajor;
    }

    public String getIbeaconMinor() {
        return ibeaconMinor;
    }

    public void setIbeaconMinor(String ibeaconMinor) {
        this.ibeaconMinor = ibeaconMinor;
    }

    public Double getGpsLatitude() {
        return gpsLatitude;
    }

    public void setGpsLatitude(Double gpsLatitude) {
        this.gpsLatitude = gpsLatitude;
    }

    public Double getGpsLongitude() {
        return gpsLongitude;
    }

    public void setGpsLongitude(Double gpsLongitude) {
        this.gpsLongitude = gpsLongitude;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getSuccessImage() {
        return successImage;
    }

    public void setSuccessImage(String successImage) {
        this.successImage = successImage;
    }

    @Override
    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    /** To-one relationship, resolved on first access. */
    public Activity getActivity() {
        Long __key = this.activityId;
        // With activityId 7, the first call loads 7 and records 7, and later calls return the
        // cached object. A call to setActivityId(9) makes the keys differ and triggers a fresh
        // load. A null activityId never matches a key, so every such call goes to the DAO.
        if (activity__resolvedKey == null || !activity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActivityDao targetDao = daoSession.getActivityDao();
            Activity activityNew = targetDao.load(__key);
            // The load runs outside the lock. The object and its key are written inside it, as
            // setActivity also does, so those two writes never interleave.
            synchronized (this) {
                activity = activityNew;
                activity__resolvedKey = __key;
            }
        }
        return activity;
    }

    /**
     * Sets the object, its id column and the cache key in one step, so the next getActivity
     * returns this object without a database read while activityId is unchanged. Passing null, or
     * an Activity whose id is null, leaves the key null, so the next getActivity goes to the DAO.
     */
    public void setActivity(Activity activity) {
        synchronized (this) {
            this.activity = activity;
            activityId = activity == null ? null : activity.getId();
            activity__resolvedKey = activityId;
        }
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        // Throws above before reaching the DAO when no session is attached.
        myDao.delete(this);
    }

    /** Convenient call for {@link AbstractDao#update(Object)}. Entity must attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    /** Convenient call for {@link AbstractDao#refresh(Object)}. Entity must attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

// KEEP METHODS - put your custom methods here
// KEEP METHODS END

}
