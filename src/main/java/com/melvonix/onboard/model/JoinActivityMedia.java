package com.melvonix.onboard.model;

import com.melvonix.onboard.model.dao.ActivityDao;
import com.melvonix.onboard.model.dao.DaoSession;
import com.melvonix.onboard.model.dao.JoinActivityMediaDao;
import com.melvonix.onboard.model.dao.MediaDao;

import de.greenrobot.dao.DaoException;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table JOIN_ACTIVITY_MEDIA.
 */
public class JoinActivityMedia {

    private long postId;
    private long mediaId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient JoinActivityMediaDao myDao;

    private Activity activity;
    private Long activity__resolvedKey;

    private Media media;
    private Long media__resolvedKey;

// KEEP FIELDS - put your custom fields here
// KEEP FIELDS END

    public JoinActivityMedia() {
    }

    public JoinActivityMedia(long postId, long mediaId) {
        this.postId = postId;
        this.mediaId = mediaId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getJoinActivityMediaDao() : null;
    }

    public long getPostId() {
        return postId;
    }

    public void setPostId(long postId) {
        this.postId = postId;
    }

    public long getMediaId() {
        return mediaId;
    }

    public void setMediaId(long mediaId) {
        this.mediaId = mediaId;
    }

    /** To-one relationship, resolved on first access. */
    public Activity getActivity() {
        long __key = this.postId;
        if (activity__resolvedKey == null || !activity__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            ActivityDao targetDao = daoSession.getActivityDao();
            Activity activityNew = targetDao.load(__key);
            synchronized (this) {
                activity = activityNew;
                activity__resolvedKey = __key;
            }
        }
        return activity;
    }

    public void setActivity(Activity activity) {
        if (activity == null) {
            throw new DaoException("To-one property 'postId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.activity = activity;
            postId = activity.getId();
            activity__resolvedKey = postId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Media getMedia() {
        long __key = this.mediaId;
        if (media__resolvedKey == null || !media__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MediaDao targetDao = daoSession.getMediaDao();
            Media mediaNew = targetDao.load(__key);
            synchronized (this) {
                media = mediaNew;
                media__resolvedKey = __key;
            }
        }
        return media;
    }

    public void setMedia(Media media) {
        if (media == null) {
            throw new DaoException("To-one property 'mediaId' has not-null constraint; cannot set to-one to null");
        }
        synchronized (this) {
            this.media = media;
            mediaId = media.getId();
            media__resolvedKey = mediaId;
        }
    }

    /** The table has no key, so the row is deleted by both its columns. */
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.queryBuilder().where(JoinActivityMediaDao.Properties.PostId.eq(postId), JoinActivityMediaDao.Properties.MediaId.eq(mediaId))
                .buildDelete().executeDeleteWithoutDetachingEntities();
    }

// KEEP METHODS - put your custom methods here
// KEEP METHODS END

}
