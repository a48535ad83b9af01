package com.melvonix.onboard.model;

import android.content.Context;
import android.preference.PreferenceManager;

import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.dao.DaoSession;
import com.melvonix.onboard.model.dao.UserDao;

import de.greenrobot.dao.DaoException;

import java.util.Date;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity mapped to table USER.
 */
public class User extends OBDModelObject {

    private Long id;
    private String name;
    private String displayName;
    private String firstName;
    private String lastName;
    private String department;
    private Integer stage;
    private Date joiningDate;
    private Date activatedDate;
    private Date digifiedDate;
    private String photo;
    private Integer photoId;
    private Date modified;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient UserDao myDao;

// KEEP FIELDS - put your custom fields here
    private static User sCurrentUser;

    /** Sent to the server by WordpressAPI.updateUser; not a column. */
    private transient String newPassword;
// KEEP FIELDS END

    public User() {
    }

    public User(Long id) {
        this.id = id;
    }

    public User(Long id, String name, String displayName, String firstName, String lastName, String department, Integer stage, Date joiningDate, Date activatedDate, Date digifiedDate, String photo, Integer photoId, Date modified) {
        this.id = id;
        this.name = name;
        this.displayName = displayName;
        this.firstName = firstName;
        this.lastName = lastName;
        this.department = department;
        this.stage = stage;
        this.joiningDate = joiningDate;
        this.activatedDate = activatedDate;
        this.digifiedDate = digifiedDate;
        this.photo = photo;
        this.photoId = photoId;
        this.modified = modified;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getUserDao() : null;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getDepartment() {
        return department;
    }

    public void setDepartment(String department) {
        this.department = department;
    }

    public Integer getStage() {
        return stage;
    }

    public void setStage(Integer stage) {
        this.stage = stage;
    }

    public Date getJoiningDate() {
        return joiningDate;
    }

    public void setJoiningDate(Date joiningDate) {
        this.joiningDate = joiningDate;
    }

    public Date getActivatedDate() {
        return activatedDate;
    }

    public void setActivatedDate(Date activatedDate) {
        this.activatedDate = activatedDate;
    }

    public Date getDigifiedDate() {
        return digifiedDate;
    }

    public void setDigifiedDate(Date digifiedDate) {
        this.digifiedDate = digifiedDate;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public Integer getPhotoId() {
        return photoId;
    }

    public void setPhotoId(Integer photoId) {
        this.photoId = photoId;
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

    /** The user whose id WordpressAPI.login stored, or null; without a context, the one loaded last. */
    public static User getCurrentUser(Context context) {
        long userId = context == null ? sCurrentUser.getId() : PreferenceManager.getDefaultSharedPreferences(context).getLong(WordpressAPI.KEY_CURRENT_USER_ID, 0);
        if (sCurrentUser == null || sCurrentUser.getId() != userId) {
            sCurrentUser = userId > 0 ? DaoManager.getInstance(context).getDaoSession().getUserDao().load(userId) : null;
        }
        return sCurrentUser;
    }

    public static void resetCurrentUser(Context context) {
        sCurrentUser = null;
    }

    public String getNewPassword() {
        return newPassword;
    }

    public void setNewPassword(String newPassword) {
        this.newPassword = newPassword;
    }

    public Activity.STAGE getStageType() {
        return Activity.STAGE.values()[stage];
    }

    public int getUserStageResourceId() {
        Activity.STAGE stageType = getStageType();
        // STAGE.getTitleResourceId() has no title for DIGIZEN
        return stageType == Activity.STAGE.DIGIZEN ? R.string.digizen : stageType.getTitleResourceId();
    }

// KEEP METHODS END

}
