/*
 * Holds one SQLite database and one DAO for each of nine entity types, all built in the
 * constructor and kept for the session's life. Each DAO gets its own clone of the shared
 * configuration, so its identity scope, the cache of entities already loaded, belongs to this
 * session alone. Entity classes are registered against their DAOs so that greenDAO's session base
 * class can route generic entity calls to the right DAO. clear() empties those caches without
 * touching the database.
 */
package com.melvonix.onboard.model.dao;

import android.database.sqlite.SQLiteDatabase;

import com.melvonix.onboard.model.Activity;
import com.melvonix.onboard.model.Beacon;
import com.melvonix.onboard.model.Comment;
import com.melvonix.onboard.model.ForceUpdate;
import com.melvonix.onboard.model.JoinActivityMedia;
import com.melvonix.onboard.model.Media;
import com.melvonix.onboard.model.User;
import com.melvonix.onboard.model.Video;
import com.melvonix.onboard.model.WebLinkUrl;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

import java.util.Map;

public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the configurations; clear() reaches the identity scopes through them.
     */
    private final DaoConfig forceUpdateDaoConfig;
    private final DaoConfig activityDaoConfig;
    private final DaoConfig commentDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig beaconDaoConfig;
    private final DaoConfig mediaDaoConfig;
    private final DaoConfig videoDaoConfig;
    private final DaoConfig webLinkUrlDaoConfig;
    private final DaoConfig joinActivityMediaDaoConfig;

    private final ForceUpdateDao forceUpdateDao;
    private final ActivityDao activityDao;
    private final CommentDao commentDao;
    private final UserDao userDao;
    private final BeaconDao beaconDao;
    private final MediaDao mediaDao;
    private final VideoDao videoDao;
    private final WebLinkUrlDao webLinkUrlDao;
    private final JoinActivityMediaDao joinActivityMediaDao;

    /**
     * The map must hold a configuration for every one of the nine DAO classes; a missing entry
     * makes clone() throw a NullPointerException before any DAO exists. The type argument decides
     * which identity scope each clone receives.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        super(db);

        // Cloning keeps the scope created next out of the shared map, so two sessions built from
        // the same map do not share cached entities.
        forceUpdateDaoConfig = daoConfigMap.get(ForceUpdateDao.class).clone();
        forceUpdateDaoConfig.initIdentityScope(type);

        activityDaoConfig = daoConfigMap.get(ActivityDao.class).clone();
        activityDaoConfig.initIdentityScope(type);

        commentDaoConfig = daoConfigMap.get(CommentDao.class).clone();
        commentDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        beaconDaoConfig = daoConfigMap.get(BeaconDao.class).clone();
        beaconDaoConfig.initIdentityScope(type);

        mediaDaoConfig = daoConfigMap.get(MediaDao.class).clone();
        mediaDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        webLinkUrlDaoConfig = daoConfigMap.get(WebLinkUrlDao.class).clone();
        webLinkUrlDaoConfig.initIdentityScope(type);

        joinActivityMediaDaoConfig = daoConfigMap.get(JoinActivityMediaDao.class).clone();
        joinActivityMediaDaoConfig.initIdentityScope(type);

        // DAOs are created only after every configuration has its scope, and each is given this
        // session.
        forceUpdateDao = new ForceUpdateDao(forceUpdateDaoConfig, this);
        activityDao = new ActivityDao(activityDaoConfig, this);
        commentDao = new CommentDao(commentDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        beaconDao = new BeaconDao(beaconDaoConfig, this);
        mediaDao = new MediaDao(mediaDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);
        webLinkUrlDao = new WebLinkUrlDao(webLinkUrlDaoConfig, this);
        joinActivityMediaDao = new JoinActivityMediaDao(joinActivityMediaDaoConfig, this);

        // Registration lets the base session find the DAO for an entity passed to its generic
        // methods, such as insert or delete.
        registerDao(ForceUpdate.class, forceUpdateDao);
        registerDao(Activity.class, activityDao);
        registerDao(Comment.class, commentDao);
        registerDao(User.class, userDao);
        registerDao(Beacon.class, beaconDao);
        registerDao(Media.class, mediaDao);
        registerDao(Video.class, videoDao);
        registerDao(WebLinkUrl.class, webLinkUrlDao);
        registerDao(JoinActivityMedia.class, joinActivityMediaDao);
    }

    /**
     * Only the in-memory caches are dropped; rows stay in the database, and entities read
     * afterwards are not served from the old cache.
     */
    public void clear() {
        forceUpdateDaoConfig.getIdentityScope().clear();
        activityDaoConfig.getIdentityScope().clear();
        commentDaoConfig.getIdentityScope().clear();
        userDaoConfig.getIdentityScope().clear();
        beaconDaoConfig.getIdentityScope().clear();
        mediaDaoConfig.getIdentityScope().clear();
        videoDaoConfig.getIdentityScope().clear();
        webLinkUrlDaoConfig.getIdentityScope().clear();
        joinActivityMediaDaoConfig.getIdentityScope().clear();
    }

    /**
     * Each getter returns the single DAO built in the constructor; none creates a new one.
     */
    public ForceUpdateDao getForceUpdateDao() {
        return forceUpdateDao;
    }

    public ActivityDao getActivityDao() {
        return activityDao;
    }

    public CommentDao getCommentDao() {
        return commentDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public BeaconDao getBeaconDao() {
        return beaconDao;
    }

    public MediaDao getMediaDao() {
        return mediaDao;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

    public WebLinkUrlDao getWebLinkUrlDao() {
        return webLinkUrlDao;
    }

    public JoinActivityMediaDao getJoinActivityMediaDao() {
        return joinActivityMediaDao;
    }



}
