package com.melvonix.onboard.model;

import com.melvonix.onboard.model.dao.DaoSession;
import com.melvonix.onboard.model.dao.JoinActivityMediaDao;
import com.melvonix.onboard.model.dao.MediaDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;
import java.util.List;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table MEDIA.
 */
public class Media extends OBDModelObject {

    private Long id;
    private String title;
    private String source;
    private Date modified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient MediaDao myDao;

    private List<JoinActivityMedia> joinPosts;

// KEEP FIELDS - put your custom fields here
// KEEP FIELDS END

    public Media() {
    }

    public Media(Long id) {
        this.id = id;
    }

    public Media(Long id, String title, String source, Date modified) {
        this.id = id;
        this.title = title;
        this.source = source;
        this.modified = modified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getMediaDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    @Override
    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    /** To-many relationship, resolved on first access (and after reset). Changes to to-many relations are not persisted, make changes to the target entity. */
    public List<JoinActivityMedia> getJoinPosts() {
        if (joinPosts == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JoinActivityMediaDao targetDao = daoSession.getJoinActivityMediaDao();
            List<JoinActivityMedia> joinPostsNew = targetDao._queryMedia_JoinPosts(id);
            synchronized (this) {
                if(joinPosts == null) {
                    joinPosts = joinPostsNew;
                }
            }
        }
        return joinPosts;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetJoinPosts() {
        joinPosts = null;
    }

    /** Convenient call for {@link AbstractDao#delete(Object)}. Entity must attached to an entity context. */
    @Override
    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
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
