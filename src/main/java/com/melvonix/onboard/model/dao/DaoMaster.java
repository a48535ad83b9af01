/*
 * Ties the database schema together: static helpers create or drop the tables of nine DAO classes,
 * OpenHelper builds them when SQLite first creates the database file at SCHEMA_VERSION, and an
 * instance wrapping an open SQLiteDatabase registers the same nine DAO classes so that newSession
 * can hand their configurations to a DaoSession. Open the database through an OpenHelper subclass
 * first, then construct DaoMaster on it, then take sessions from it.
 */
package com.melvonix.onboard.model.dao;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs.
*/
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Passed to SQLiteOpenHelper; raising it makes Android call onUpgrade on the next open, which
     * DaoOpenHelper handles by dropping and recreating the nine tables.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        ForceUpdateDao.createTable(db, ifNotExists);
        ActivityDao.createTable(db, ifNotExists);
        CommentDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        BeaconDao.createTable(db, ifNotExists);
        MediaDao.createTable(db, ifNotExists);
        VideoDao.createTable(db, ifNotExists);
        WebLinkUrlDao.createTable(db, ifNotExists);
        JoinActivityMediaDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        ForceUpdateDao.dropTable(db, ifExists);
        ActivityDao.dropTable(db, ifExists);
        CommentDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        BeaconDao.dropTable(db, ifExists);
        MediaDao.dropTable(db, ifExists);
        VideoDao.dropTable(db, ifExists);
        WebLinkUrlDao.dropTable(db, ifExists);
        JoinActivityMediaDao.dropTable(db, ifExists);
    }

    /**
     * Left abstract because onUpgrade is not implemented here, so a concrete subclass such as
     * DaoOpenHelper must supply the upgrade step.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // False is enough here since onCreate runs on a freshly created database file where no
            // table exists yet; a plain CREATE TABLE would throw if one did.
            createAllTables(db, false);
        }
    }

    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(ForceUpdateDao.class);
        registerDaoClass(ActivityDao.class);
        registerDaoClass(CommentDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(BeaconDao.class);
        registerDaoClass(MediaDao.class);
        registerDaoClass(VideoDao.class);
        registerDaoClass(WebLinkUrlDao.class);
        registerDaoClass(JoinActivityMediaDao.class);
    }

    public DaoSession newSession() {
        // The default Session scope keeps loaded entities in a per-session identity map, so
        // loading the same key twice within one session yields the same object.
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
