package com.melvonix.onboard.model;

import com.melvonix.onboard.model.dao.ActivityDao;
import com.melvonix.onboard.model.dao.DaoSession;
import com.melvonix.onboard.model.dao.WebLinkUrlDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table WEB_LINK_URL.
 */
public class WebLinkUrl extends OBDModelObject {

    private Long id;
    private String webLinkUrl;
    private String webLinkTitle;
    private Date modified;
    private Long activityId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient WebLinkUrlDao myDao;

    private Activity activity;
    private Long activity__resolvedKey;

// KEEP FIELDS - put your custom fields here
// KEEP FIELDS END

    public WebLinkUrl() {
    }

    public WebLinkUrl(Long id) {
        this.id = id;
    }

    public WebLinkUrl(Long id, String webLinkUrl, String webLinkTitle, Date modified, Long activityId) {
        this.id = id;
        this.webLinkUrl = webLinkUrl;
        this.webLinkTitle = webLinkTitle;
        this.modified = modified;
        this.activityId = activityId;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getWebLinkUrlDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getWebLinkUrl() {
        return webLinkUrl;
    }

    public void setWebLinkUrl(String webLinkUrl) {
        this.webLinkUrl = webLinkUrl;
    }

    public String getWebLinkTitle() {
        return webLinkTitle;
    }

    public void setWebLinkTitle(String webLinkTitle) {
        this.webLinkTitle = webLinkTitle;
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
