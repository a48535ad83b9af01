/*
 * Opens the onboarding.db database once per process and keeps one DaoSession plus a map from
 * entity simple class names to their DAOs. findOrCreateObjectWithJson looks up a row by the JSON
 * "ID", inserts an empty entity when none is found, then copies the JSON into it only when its
 * modified date differs from the stored one. clearAllData empties every table in the map.
 */
package com.melvonix.onboard.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.melvonix.onboard.model.dao.DaoMaster;
import com.melvonix.onboard.model.dao.DaoOpenHelper;
import com.melvonix.onboard.model.dao.DaoSession;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;

import java.util.Date;
import java.util.HashMap;

import org.json.JSONObject;

/**
 * Manages objects of the class, can fetch by ID, or create a new instance with data provided via a json object.
 * If the record already exists, updates with the new data
 */
public class DaoManager {
    private static final String TAG = DaoManager.class.getSimpleName();

    /**
     * Process-wide instance created by the first getInstance(Context) call; later context
     * arguments are ignored.
     */
    private static DaoManager _instance;

    private final DaoMaster daoMaster;
    private final DaoSession daoSession;
    private final SQLiteDatabase database;
    /**
     * Keyed by simple class name, so getDaoForClass and update return null for any class not
     * registered here.
     */
    private final HashMap<String, AbstractDao> daoHashMap = new HashMap<>();

    private DaoManager(Context context) {
        DaoOpenHelper helper = new DaoOpenHelper(context, "onboarding.db", null);
        database = helper.getWritableDatabase();
        daoMaster = new DaoMaster(database);
        daoSession = daoMaster.newSession();

        daoHashMap.put("ForceUpdate", getDaoSession().getForceUpdateDao());
        daoHashMap.put("Activity", getDaoSession().getActivityDao());
        daoHashMap.put("Comment", getDaoSession().getCommentDao());
        daoHashMap.put("User", getDaoSession().getUserDao());
        daoHashMap.put("Beacon", getDaoSession().getBeaconDao());
        daoHashMap.put("Media", getDaoSession().getMediaDao());
        daoHashMap.put("JoinActivityMedia", getDaoSession().getJoinActivityMediaDao());
        daoHashMap.put("Video", getDaoSession().getVideoDao());
        daoHashMap.put("WebLinkUrl", getDaoSession().getWebLinkUrlDao());
    }

    public static synchronized DaoManager getInstance(Context context) {
        if (_instance == null) _instance = new DaoManager(context);

        return _instance;
    }

    public static DaoManager getInstance() {
        // Assertions are usually disabled at runtime, so before getInstance(Context) this returns
        // null rather than failing.
        assert(_instance != null): "DaoManager has not been instantiated for this context";

        return _instance;
    }


    public DaoSession getDaoSession() {
        return daoSession;
    }

    public AbstractDao getDaoForClass(Class theClass) {
        return daoHashMap.get(theClass.getSimpleName());
    }

    public DaoMaster getDaoMaster() {
        return daoMaster;
    }

    public OBDModelObject findObject(Class theClass, Long anId) {
        AbstractDao dao = getDaoForClass(theClass);

        // Builds an id property for column "_id" on the fly so one query works for every
        // registered entity type.
        Property IdProperty = new Property(0, Long.class, "id", true, "_id");
        OBDModelObject item = null;
        try {
            item = (OBDModelObject) dao.queryBuilder().where(IdProperty.eq(anId)).unique();
        } catch (SQLiteException e) {
            // A SQLite error is logged and the method returns null, just as when no row matches.
            Log.d(TAG, "SQL Exception");
        }
        return item;
    }

    public OBDModelObject findOrCreateObjectWithJson(Class<? extends OBDModelObject> theClass, JSONObject aJson) {
        OBDModelObject destObject = null;

        // optLong yields 0 when "ID" is missing or not numeric, so the id > 0 checks route such
        // JSON to a new row with no preset id.
        Long id = aJson.optLong("ID");
        if (id != null && id > 0) destObject = findObject(theClass, id);

        AbstractDao dao = getDaoForClass(theClass);

        if (destObject == null) {
            try {
                destObject = theClass.newInstance();
                if (id != null && id > 0) destObject.setId(id);
                dao.insert(destObject);
            } catch (InstantiationException e) {
                assert (false) : "Object could not be instantiated: " + e.getLocalizedMessage();
            } catch (IllegalAccessException e) {
                assert (false) : "Object could not be instantiated: " + e.getLocalizedMessage();
            }
        }

        Date lastModified = destObject.getModified();
        Date date;
        if (aJson.has("post_modified")) {
            date = destObject.dateFromKey(aJson, "post_modified");
        } else {
            date = destObject.dateFromKey(aJson, "modified");
        }
        // A freshly inserted object has no modified date and is always filled. For an existing
        // row, an equal date skips the write, and a missing date in the JSON leaves the stored
        // data as it is.
        if (lastModified == null || (date != null && !lastModified.equals(date))) {
            destObject.updateWithRecord(dao, aJson);
            dao.update(destObject);
        }

        return destObject;
    }

    public void update(OBDModelObject anObject) {
        AbstractDao dao = daoHashMap.get(anObject.getClass().getSimpleName());
        // Throws NullPointerException for an object whose class has no registered DAO.
        dao.update(anObject);
    }

    public void clearAllData() {
        for (String aKey : daoHashMap.keySet()) {
            AbstractDao aDao = daoHashMap.get(aKey);
            aDao.deleteAll();
        }
    }
}
