/*
 * A greenDAO entity for a comment row, linked to a User through userId and to an Activity through
 * activityId. Each of the two relations is cached beside the key it was loaded for. The user and
 * the activity resolve independently and are re-read only when their own id changes. All lookups
 * and the delete, update and refresh methods need a DaoSession attached through __setDaoSession;
 * without one they throw DaoException.
 */
package com.melvonix.onboard.model;

import com.melvonix.onboard.model.dao.ActivityDao;
import com.melvonix.onboard.model.dao.CommentDao;
import com.melvonix.onboard.model.dao.DaoSession;
import com.melvonix.onboard.model.dao.UserDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table COMMENT.
 */
public class Comment extends OBDModelObject {

    private Long id;
    private String content;
    private Date dateGmt;
    private Date modified;
    private String photo;
    private String photoThumbnail;
    private Long userId;
    private Long activityId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient CommentDao myDao;

    /**
     * Cache for getUser: user__resolvedKey is the userId that user was loaded for, and null means
     * nothing is cached.
     */
    private User user;
    private Long user__resolvedKey;

    /**
     * Same pairing for getActivity, kept apart from the user cache.
     */
    private Activity activity;
    private Long activity__resolvedKey;

// KEEP FIELDS - put your custom fields here
// KEEP FIELDS END

    public Comment() {
    }

    public Comment(Long id) {
        this.id = id;
    }

    /**
     * Fills the id columns only, so the first getUser and getActivity calls still load from their
     * DAOs.
     */
    public Comment(Long id, String content, Date dateGmt, Date modified, String photo, String photoThumbnail, Long userId, Long activityId) {
        this.id = id;
        this.content = content;
        this.dateGmt = dateGmt;
        this.modified = modified;
        this.photo = photo;
        this.photoThumbnail = photoThumbnail;
        this.userId = userId;
        this.activityId = activityId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // A null session also clears myDao, returning the entity to its detached state.
        myDao = daoSession != null ? daoSession.getCommentDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Date getDateGmt() {
        return dateGmt;
    }

    public void setDateGmt(Date dateGmt) {
        this.dateGmt = dateGmt;
    }

    @Override
    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getPhotoThumbnail() {
        return photoThumbnail;
    }

    public void setPhotoThumbnail(String photoThumbnail) {
        this.photoThumbnail = photoThumbnail;
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }

    public Long getActivityId() {
        return activityId;
    }

    public void setActivityId(Long activityId) {
        this.activityId = activityId;
    }

    /** To-one relationship, resolved on first access. */
    public User getUser() {
        Long __key = this.userId;
        // With userId 3, the first call loads user 3 and records 3, and repeat calls return that
        // object. After setUserId(4) the keys differ and user 4 is loaded. A null userId leaves
        // the key null, so every call reloads.
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            // The DAO read happens before the lock is taken. Only the object and its key are
            // written together, matching setUser.
            synchronized (this) {
                user = userNew;
                user__resolvedKey = __key;
            }
        }
        return user;
    }

    /**
     * Updates the cached user, the userId column and the key at once, so the next getUser skips
     * the database. Passing null, or a User without an id, leaves the key null and the next
     * getUser reloads.
     */
    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Activity getActivity() {
        Long __key = this.activityId;
        // Same rule as getUser, but on activityId; changing one id never invalidates the other
        // relation.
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

    /**
     * Keeps activity, activityId and the cache key consistent, as setUser does for the user
     * relation.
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
        // Reached only after the detached check above has passed.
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
