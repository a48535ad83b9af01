/*
 * Stores one onboarding activity as a greenDAO entity whose format and stage columns hold enum
 * ordinals that the nested enums turn back into drawables, titles and ordered per-stage queries.
 * The entity must be attached with __setDaoSession before any relation getter, update, delete,
 * refresh, setBaseline or relation setter is used, since those reach the database through
 * daoSession or myDao. To-many relations load lazily on first access and stay cached until reset
 * or replaced. The custom setters near the end replace related rows in the database and then the
 * cached list, so the cache and the tables agree afterwards.
 */
package com.melvonix.onboard.model;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.Log;

import com.melvonix.onboard.R;
import com.melvonix.onboard.api.WordpressAPI;
import com.melvonix.onboard.model.dao.ActivityDao;
import com.melvonix.onboard.model.dao.BeaconDao;
import com.melvonix.onboard.model.dao.CommentDao;
import com.melvonix.onboard.model.dao.DaoSession;
import com.melvonix.onboard.model.dao.JoinActivityMediaDao;
import com.melvonix.onboard.model.dao.VideoDao;
import com.melvonix.onboard.model.dao.WebLinkUrlDao;

import de.greenrobot.dao.DaoException;
import de.greenrobot.dao.query.QueryBuilder;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

// KEEP INCLUDES - put your custom includes here
// KEEP INCLUDES END
/**
 * Entity for an onboarding activity.
 */
public class Activity extends OBDModelObject {

    /**
     * Display formats of an activity; the persisted format column is the ordinal of one of these,
     * so reordering the constants changes what stored rows mean.
     */
    public enum FORMAT {
        FORM, WEB_LINK, VIDEO, CAMERA, TEXT_AND_PHOTO, PHOTO_GALLERY, CHECK_IN, COMMENT;

        public static int COUNT = 5; // FIXME Update the COUNT

        /**
         * Maps each format to its placeholder background; COMMENT and TEXT_AND_PHOTO share the
         * text background.
         */
        public int getPlaceholderResourceId() {
            int resId;
            switch (this) {
                case FORM:
                    resId = R.drawable.bg_form;
                    break;
                case WEB_LINK:
                    resId  = R.drawable.bg_weblink;
                    break;
                case VIDEO:
                    resId = R.drawable.bg_video;
                    break;
                case CAMERA:
                    resId = R.drawable.bg_camera;
                    break;
                case PHOTO_GALLERY:
                    resId = R.drawable.bg_photogallery;
                    break;
                case CHECK_IN:
                    resId = R.drawable.bg_checkin;
                    break;
                case COMMENT:
                case TEXT_AND_PHOTO:
                default:
                    resId = R.drawable.bg_text;
            }

            return resId;
        }
    }

    /**
     * Program stages; the stage column stores the ordinal, and getActivities queries with that
     * ordinal, so constant order must match stored data.
     */
    public enum STAGE {
        EXPLORE, INTRODUCTION, PORT_IN, GET_ACTIVITED, GET_DIGIFIED, DIGIZEN;

        public static int COUNT = 5;              // Used for around program stages

        /**
         * EXPLORE and INTRODUCTION share the introduction title, and DIGIZEN falls to the default
         * and returns 0, so callers must treat 0 as no title resource.
         */
        public int getTitleResourceId() {
            int resId;
            switch (this) {
                case PORT_IN:
                    resId = R.string.port_in_day_1;
                    break;
                case GET_ACTIVITED:
                    resId = R.string.get_activated;
                    break;
                case GET_DIGIFIED:
                    resId = R.string.get_digified;
                    break;
                case EXPLORE:
                case INTRODUCTION:
                    resId = R.string.introduction;
                    break;
                default:
                    resId = 0;
            }
            return resId;
        }

        /**
         * Each stage except DIGIZEN has its own subtitle; DIGIZEN returns 0 through the default
         * case.
         */
        public int getSubTitleResourceId() {
            int resId;
            switch (this) {
                case EXPLORE:
                    resId = R.string.explore_subtitle;
                    break;
                case PORT_IN:
                    resId = R.string.port_in_day_1_subtitle;
                    break;
                case GET_ACTIVITED:
                    resId = R.string.get_activated_subtitle;
                    break;
                case GET_DIGIFIED:
                    resId = R.string.get_digified_subtitle;
                    break;
                case INTRODUCTION:
                    resId = R.string.introduction_subtitle;
                    break;
                default:
                    resId = 0;
            }
            return resId;
        }

        /**
         * Builds a query for activities of this stage, narrowed to the ids the API client reports
         * as remote when that list is non-empty, and sorted by priority from highest to lowest.
         * For example GET_DIGIFIED queries stage 3 and, with remote ids 5 and 9, returns only
         * those rows in that stage.
         */
        public List<Activity> getActivities(@Nullable Context context) {
            QueryBuilder<Activity> activityQueryBuilder  = DaoManager.getInstance(context).getDaoSession().getActivityDao().queryBuilder().where(ActivityDao.Properties.Stage.eq(this.ordinal()));
            // An empty remote id list leaves the query unfiltered, so every stored activity of the
            // stage is returned.
            if (WordpressAPI.sharedClient(context).getRemoteEntityIds(Activity.class).size() > 0) {
                List<Long> remoteIds = WordpressAPI.sharedClient(context).getRemoteEntityIds(Activity.class);
                activityQueryBuilder.where(ActivityDao.Properties.Id.in(remoteIds));
            }
            activityQueryBuilder.orderDesc(ActivityDao.Properties.Priority);
            return activityQueryBuilder.list();
        }
    }

    /**
     * Completion states in rising order, each tied to a minimum progress fraction used by
     * setBaseline.
     */
    public enum COMPLETION {
        LISTED, EXPANDED, PROGRESSING, COMPLETED;

        /**
         * Returns the progress floor for the state: 0.1 listed, 0.3 expanded, 0.5 progressing and
         * 1.0 completed.
         */
        public double progressBaseline() {
            double baseLine;
            switch (this) {
                case LISTED:
                    baseLine = 0.1;
                    break;
                case EXPANDED:
                    baseLine = 0.3;
                    break;
                case PROGRESSING:
                    baseLine = 0.5;
                    break;
                case COMPLETED:
                    baseLine = 1.0;
                    break;
                default:
                    baseLine = 0.1;
            }
            return baseLine;
        }
    }

    private String title;
    private String featuredImage;
    private String content;
    /**
     * Ordinal of FORMAT, read back through getFormatType.
     */
    private Integer format;
    /**
     * Ordinal of STAGE, read back through getStageType and matched by STAGE.getActivities.
     */
    private Integer stage;

    private Integer priority;

    private Integer dayCount;
    private Boolean isRequired;

    private String specialHandling;
    private String formUrl;

    /**
     * Progress fraction compared against COMPLETION baselines between 0.1 and 1.0; null is treated
     * as 0.0 by setBaseline.
     */
    private Double userProgress;

    private Long id;

    private String guid;
    private Date modified;
    private String status;

    private String userImageGuid;

    /**
     * Cache of the media reached through joinMedia, built by getGalleryPics and replaced by
     * setGalleryPics.
     */
    private List<Media> galleryPics;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient ActivityDao myDao;

    /**
     * Lazily loaded relation caches; null means not yet loaded or reset, and the next getter
     * queries again.
     */
    private List<Comment> comments;
    private List<Video> videoUrls;
    private List<WebLinkUrl> webLinkUrls;
    private List<Beacon> checkinVenues;

    private List<JoinActivityMedia> joinMedia;

// KEEP FIELDS - put your custom fields here
// KEEP FIELDS END

    public Activity() {
    }

    public Activity(Long id) {
        this.id = id;
    }

    public Activity(Long id, String title, String featuredImage, String content, Integer format, Integer stage, Integer priority, Integer dayCount, Boolean isRequired, String specialHandling, String formUrl, Double userProgress, String guid, Date modified, String status, String userImageGuid) {
        this.id = id;
        this.title = title;
        this.featuredImage = featuredImage;
        this.content = content;
        this.format = format;
        this.stage = stage;
        this.priority = priority;
        this.dayCount = dayCount;
        this.isRequired = isRequired;
        this.specialHandling = specialHandling;
        this.formUrl = formUrl;
        this.userProgress = userProgress;
        this.guid = guid;
        this.modified = modified;
        this.status = status;
        this.userImageGuid = userImageGuid;
    }

    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // Passing null detaches the entity, after which relation getters and the update, delete
        // and refresh calls throw DaoException.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getActivityDao() : null;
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

    public String getFeaturedImage() {
        return featuredImage;
    }

    public void setFeaturedImage(String featuredImage) {
        this.featuredImage = featuredImage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Integer getFormat() {
        return format;
    }

    public void setFormat(Integer format) {
        this.format = format;
    }

    public Integer getStage() {
        return stage;
    }

    public void setStage(Integer stage) {
        this.stage = stage;
    }

    public Integer getPriority() {
        return priority;
    }

    public void setPriority(Integer priority) {
        this.priority = priority;
    }

    public Integer getDayCount() {
        return dayCount;
    }

    public void setDayCount(Integer dayCount) {
        this.dayCount = dayCount;
    }

    public Boolean getIsRequired() {
        return isRequired;
    }

    public void setIsRequired(Boolean isRequired) {
        this.isRequired = isRequired;
    }

    public String getSpecialHandling() {
        return specialHandling;
    }

    public void setSpecialHandling(String specialHandling) {
        this.specialHandling = specialHandling;
    }

    public String getFormUrl() {
        return formUrl;
    }

    public void setFormUrl(String formUrl) {
        this.formUrl = formUrl;
    }

    public Double getUserProgress() {
        return userProgress;
    }

    public void setUserProgress(Double userProgress) {
        this.userProgress = userProgress;
    }

    public String getGuid() {
        return guid;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    @Override
    public Date getModified() {
        return modified;
    }

    public void setModified(Date modified) {
        this.modified = modified;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getUserImageGuid() {
        return userImageGuid;
    }

    public void setUserImageGuid(String userImageGuid) {
        this.userImageGuid = userImageGuid;
    }

    /**
     * default
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Comment> getComments() {
        // The query runs outside the lock and is assigned inside it only if still null, so when
        // two threads race the first stored list wins and both callers see the same list.
        if (comments == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            CommentDao targetDao = daoSession.getCommentDao();
            // Loads comments whose foreign key matches this entity's id.
            List<Comment> commentsNew = targetDao._queryActivity_Comments(id);
            synchronized (this) {
                if(comments == null) {
                    comments = commentsNew;
                }
            }
        }
        return comments;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetComments() {
        comments = null;
    }

    /**
     * default
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Beacon> getCheckinVenues() {
        if (checkinVenues == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            BeaconDao targetDao = daoSession.getBeaconDao();
            // Same lazy load as getComments, for the beacons linked to this activity.
            List<Beacon> checkinVenuesNew = targetDao._queryActivity_CheckinVenues(id);
            synchronized (this) {
                if(checkinVenues == null) {
                    checkinVenues = checkinVenuesNew;
                }
            }
        }
        return checkinVenues;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetCheckinVenues() {
        checkinVenues = null;
    }

    /**
     * default
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<Video> getVideoUrls() {
        if (videoUrls == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoDao targetDao = daoSession.getVideoDao();
            // Same lazy load as getComments, for the videos linked to this activity.
            List<Video> videoUrlsNew = targetDao._queryActivity_VideoUrls(id);
            synchronized (this) {
                if(videoUrls == null) {
                    videoUrls = videoUrlsNew;
                }
            }
        }
        return videoUrls;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetVideoUrls() {
        videoUrls = null;
    }

    /**
     * default
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<WebLinkUrl> getWebLinkUrls() {
        if (webLinkUrls == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            WebLinkUrlDao targetDao = daoSession.getWebLinkUrlDao();
            // Same lazy load as getComments, for the web links linked to this activity.
            List<WebLinkUrl> webLinkUrlsNew = targetDao._queryActivity_WebLinkUrls(id);
            synchronized (this) {
                if(webLinkUrls == null) {
                    webLinkUrls = webLinkUrlsNew;
                }
            }
        }
        return webLinkUrls;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetWebLinkUrls() {
        webLinkUrls = null;
    }

    /**
     * default
     * To-many relationship, resolved on first access (and after reset).
     * Changes to to-many relations are not persisted, make changes to the target entity.
     */
    public List<JoinActivityMedia> getJoinMedia() {
        if (joinMedia == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            JoinActivityMediaDao targetDao = daoSession.getJoinActivityMediaDao();
            // Same lazy load as getComments, for join rows linking this activity to media.
            List<JoinActivityMedia> joinMediaNew = targetDao._queryActivity_JoinMedia(id);
            synchronized (this) {
                if(joinMedia == null) {
                    joinMedia = joinMediaNew;
                }
            }
        }
        return joinMedia;
    }

    /** Resets a to-many relationship, making the next get call to query for a fresh result. */
    public synchronized void resetJoinMedia() {
        joinMedia = null;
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

    public FORMAT getFormatType() {
        // Indexes FORMAT by the stored ordinal; a null format throws NullPointerException on
        // unboxing, and a value outside the constant range throws ArrayIndexOutOfBoundsException.
        return FORMAT.values()[format];
    }

    public Activity.STAGE getStageType() {
        // Indexes STAGE by the stored ordinal, with the same null and range behaviour as
        // getFormatType.
        return Activity.STAGE.values()[stage];
    }

    /**
     * Raises progress to the state's baseline and saves, but never lowers it. With progress 0.2,
     * EXPANDED raises it to 0.3 and writes the row, while LISTED leaves 0.2 and writes nothing.
     * Writing uses myDao directly, so the entity must be attached.
     */
    public void setBaseline(COMPLETION completionState) {

        // A null progress becomes 0.0 in memory so the comparison can unbox; it is saved only if
        // the baseline then raises it.
        if (getUserProgress() == null) setUserProgress(0.0);
        if (this.getUserProgress() < completionState.progressBaseline()) {
            this.setUserProgress(completionState.progressBaseline());
            myDao.update(this);
        }

    }

    public List<Media> getGalleryPics() {
        // Built once from the join rows and kept afterwards; resetJoinMedia does not clear this
        // cache, only setGalleryPics replaces it.
        if (galleryPics == null) {
            galleryPics = new ArrayList<>();
            for (JoinActivityMedia join : this.getJoinMedia()) {
                galleryPics.add(join.getMedia());
            }
        }
        return galleryPics;
    }

    /**
     * Syncs join rows to match newItems, relying on Media.equals through contains. With joins for
     * A and B and newItems B and C, the join for A is deleted, B's is kept and a join for C is
     * inserted.
     */
    public void setGalleryPics(List<Media> newItems) {
        List<Media> existingItems = new ArrayList<>();
        for (JoinActivityMedia join : this.getJoinMedia()) {
            if (newItems.contains(join.getMedia())) {
                existingItems.add(join.getMedia());
            } else {
                // Each removed join is deleted individually, outside the transaction used for
                // inserts below.
                join.delete();
            }
        }

        List<JoinActivityMedia> insertedItems = new ArrayList<>();
        for (Media aMedia : newItems) {
            // Media already linked are skipped, but a new media listed twice in newItems gets two
            // join rows.
            if (!existingItems.contains(aMedia)) {
                JoinActivityMedia join = new JoinActivityMedia();
                join.setMedia(aMedia);
                join.setActivity(this);
                insertedItems.add(join);
            }
        }

        // Inserts all new joins in one transaction, then resets the join cache so the next
        // getJoinMedia re-queries and sees them.
        daoSession.getJoinActivityMediaDao().insertInTx(insertedItems);
        resetJoinMedia();

        // The cache becomes the caller's list itself rather than one rebuilt from the join rows.
        this.galleryPics = newItems;
    }

    public void setVideoUrls(List<Video> videos) {
        Log.d(OBDModelObject.class.getSimpleName(), "Manual videos override");
        // Deletes the current video rows, loading them first if not yet cached, before the new
        // ones are linked and written.
        daoSession.getVideoDao().deleteInTx(getVideoUrls());
        for (Video video : videos) {
            video.setActivity(this);
        }
        // insertOrReplace lets videos that already have ids overwrite their rows instead of
        // failing on duplicate keys.
        daoSession.getVideoDao().insertOrReplaceInTx(videos);
        this.videoUrls = videos;
    }

    public void setWebLinkUrls(List<WebLinkUrl> webLinks) {
        Log.d(OBDModelObject.class.getSimpleName(), "Manual weblinks override");
        // Same replace pattern as setVideoUrls: delete existing web link rows, relink the new ones
        // to this activity, write them, then cache the given list.
        daoSession.getWebLinkUrlDao().deleteInTx(getWebLinkUrls());
        for (WebLinkUrl webLinkURL : webLinks) {
            webLinkURL.setActivity(this);
        }
        daoSession.getWebLinkUrlDao().insertOrReplaceInTx(webLinks);
        this.webLinkUrls = webLinks;
    }

    public void setCheckinVenues(List<Beacon> beacons) {
        Log.d(OBDModelObject.class.getSimpleName(), "Manual checkin override");
        // Same replace pattern as setVideoUrls, applied to beacons used as check-in venues.
        daoSession.getBeaconDao().deleteInTx(getCheckinVenues());
        for (Beacon beacon : beacons) {
            beacon.setActivity(this);
        }
        daoSession.getBeaconDao().insertOrReplaceInTx(beacons);
        this.checkinVenues = beacons;
    }

// KEEP METHODS END

}
