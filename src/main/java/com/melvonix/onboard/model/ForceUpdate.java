package com.melvonix.onboard.model;

import com.melvonix.onboard.model.dao.DaoSession;
import com.melvonix.onboard.model.dao.ForceUpdateDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table FORCE_UPDATE.
 */
public class ForceUpdate extends OBDModelObject {

    private Long id;
    private Date modified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ForceUpdateDao myDao;

// KEEP FIELDS - put your custom fields here
// KEEP FIELDS END

    public ForceUpdate() {
    }

    public ForceUpdate(Long id) {
        this.id = id;
    }

    public ForceUpdate(Long id, Date modified) {
        this.id = id;
        this.modified = modified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getForceUpdateDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    @Override
    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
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
