/*
 * Trip entity that serves three roles: a Gson model whose exposed fields map to snake_case JSON
 * names, a greenDAO row whose user, tip and account book relations load lazily through their
 * foreign-key ids, and a Parcelable. The getCurrent* methods pick the source of a relation: they
 * call the lazy DAO getter when a DaoSession is attached and return the in-memory field when it is
 * not. That session arrives through __setDaoSession, which also supplies the TripDao that delete,
 * update and refresh need. writeToParcel and CREATOR.createFromParcel must handle the same values
 * in the same order.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Id;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * The server identifier (remoteId, JSON "id") and the local database key (id, JSON "local_id") are
 * separate fields, and the two must not be mixed up.
 */
public class Trip extends Id implements Likeable, Commentable, Parcelable {
	/**
	 * Rebuilds a Trip by reading values in exactly the order writeToParcel writes them. A field
	 * added to one method must be added at the same position in the other, or every later read is
	 * shifted onto the wrong value.
	 */
	public static final Parcelable.Creator<Trip> CREATOR = new Creator<Trip>() {
    
    @Override
    public Trip[] newArray(int size) {
        return new Trip[size];
    }
    
    @Override
    public Trip createFromParcel(Parcel source) {
    	// Boxed numbers, dates and booleans go through writeSerializable so that a null can
    	// travel. Each comes back as a Serializable and is handed to the SerializableUtils
    	// converter for its target type.
    	Long id = SerializableUtils.toLong(source.readSerializable());
    	Long remoteId = SerializableUtils.toLong(source.readSerializable());
        String name = source.readString();
        Integer photosCount = SerializableUtils.toInteger(source.readSerializable());
        Date startDate = SerializableUtils.toDate(source.readSerializable());
        Date endDate = SerializableUtils.toDate(source.readSerializable());
        Integer level = SerializableUtils.toInteger(source.readSerializable());
        Boolean privacy = SerializableUtils.toBoolean(source.readSerializable());
        Long frontCoverPhotoId = SerializableUtils.toLong(source.readSerializable());
        Long frontCoverLocalId = SerializableUtils.toLong(source.readSerializable());
        String frontCoverPhotoUrl = source.readString();
        Integer viewsCount = SerializableUtils.toInteger(source.readSerializable());
        Integer commentsCount = SerializableUtils.toInteger(source.readSerializable());
        Integer likesCount = SerializableUtils.toInteger(source.readSerializable());
        Integer favoritesCount = SerializableUtils.toInteger(source.readSerializable());
        String state = source.readString();
        // The trailing underscore is needed because the Parcel parameter is already named source.
        String source_ = source.readString();
        Long serialId = SerializableUtils.toLong(source.readSerializable());
        Integer serialPosition = SerializableUtils.toInteger(source.readSerializable());
        Long serialNextId = SerializableUtils.toLong(source.readSerializable());
        String password = source.readString();
        Long updatedAt = SerializableUtils.toLong(source.readSerializable());
        String uploadToken = source.readString();
        Boolean currentUserFavorite = SerializableUtils.toBoolean(source.readSerializable());
        Long syncAt = SerializableUtils.toLong(source.readSerializable());
        Boolean needSyncForce = SerializableUtils.toBoolean(source.readSerializable());
        Integer tripOrder = SerializableUtils.toInteger(source.readSerializable());
        Long userId = SerializableUtils.toLong(source.readSerializable());
        Long accountBookId = SerializableUtils.toLong(source.readSerializable());
        Long tipId = SerializableUtils.toLong(source.readSerializable());

        // The related objects follow the thirty column values in the order user, account book,
        // tip, day list, which matches the tail of writeToParcel. Each is read with its own
        // class's loader.
        User user = source.readParcelable(User.class.getClassLoader());
        AccountBook accountBook = source.readParcelable(AccountBook.class.getClassLoader());
        Tip tip = source.readParcelable(Tip.class.getClassLoader());
        // The list is created here, so the rebuilt Trip holds a non-null day list. getTripDayList
        // therefore returns this list and does not query the database for it.
        List<TripDay> tripDayList = new ArrayList<TripDay>();
        source.readTypedList(tripDayList, TripDay.CREATOR);

        // The constructor sets only the persisted columns. The relations are assigned straight to
        // the fields because the setters would recompute userId, accountBookId and tipId from the
        // objects. As a result the resolved keys stay null, so if this copy is later attached to a
        // session, getUser, getTip and getAccountBook reload from the database instead of trusting
        // the parceled objects.
        Trip t= new Trip(id,remoteId, name, photosCount, startDate, endDate, level, privacy,
                        frontCoverPhotoId, frontCoverLocalId, frontCoverPhotoUrl, viewsCount, commentsCount, likesCount,
                        favoritesCount, state, source_, serialId, serialPosition, serialNextId, password, updatedAt,
                        uploadToken, currentUserFavorite, syncAt, needSyncForce, tripOrder, userId, accountBookId, tipId);
        t.user = user;
        t.accountBook = accountBook;
        t.tip = tip;
        t.tripDayList = tripDayList;
        return t;
    }

};

	/**
	 * This is the server-side identifier, read from JSON "id". getCommentableId returns this
	 * value, not the local key.
	 */
	@Expose
    @SerializedName("id")
    private Long remoteId;

    @Expose
    @SerializedName("name")
    private String name;

    @Expose
    @SerializedName("photos_count")
    private Integer photosCount;

    @Expose
    @SerializedName("start_date")
    private Date startDate;

    @Expose
    @SerializedName("end_date")
    private Date endDate;

    @Expose
    @SerializedName("level")
    private Integer level;

    @Expose
    @SerializedName("privacy")
    private Boolean privacy;

    @Expose
    @SerializedName("front_cover_photo_id")
    private Long frontCoverPhotoId;

    private Long frontCoverLocalId;

    @Expose
    @SerializedName("front_cover_photo_url")
    private String frontCoverPhotoUrl;

    @Expose
    @SerializedName("views_count")
    private Integer viewsCount;

    @Expose
    @SerializedName("comments_count")
    private Integer commentsCount;

    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;

    @Expose
    @SerializedName("favorites_count")
    private Integer favoritesCount;

    @Expose
    @SerializedName("state")
    private String state;

    @Expose
    @SerializedName("source")
    private String source;

    @Expose
    @SerializedName("serial_id")
    private Long serialId;

    @Expose
    @SerializedName("serial_position")
    private Integer serialPosition;

    @Expose
    @SerializedName("serial_next_id")
    private Long serialNextId;

    @Expose
    @SerializedName("password")
    private String password;

    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;

    @Expose
    @SerializedName("upload_token")
    private String uploadToken;

    @Expose
    @SerializedName("current_user_favorite")
    private Boolean currentUserFavorite;

    /**
     * The local database key is serialized under "local_id". getTripDayList uses it to query the
     * day rows.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;

    /**
     * syncAt, needSyncForce and tripOrder carry no JSON mapping. Their getters return 0L, false
     * and 0 while they are null.
     */
    private Long syncAt;

    private Boolean needSyncForce;

    private Integer tripOrder;

    @Expose
    @SerializedName("user")
    private User user;

	@Expose
	@SerializedName(value = "tip")
	private Tip tip;

	@Expose
    @SerializedName("trip_days")
    private List<TripDay> tripDayList;

    /**
     * featured and days are primitives that are mapped from JSON but are neither constructor
     * arguments nor parceled. A Trip rebuilt from a Parcel therefore has featured false and days
     * 0.
     */
    @Expose
    @SerializedName("featured")
    private boolean featured;

    @Expose
    @SerializedName("days")
    private int days;

    @Expose
    @SerializedName("account_book")
    private AccountBook accountBook;

    /**
     * These are the foreign keys behind the user, account book and tip relations. The setters for
     * those objects keep them in step, but setting one of these ids alone does not touch the
     * cached object.
     */
    private Long userId;
    private Long accountBookId;
    private Long tipId;

    /**
     * Both fields are transient and are filled by __setDaoSession. A null session means the entity
     * is detached: the lazy getters then throw unless the relation is already resolved for its
     * current key.
     */
    private transient DaoSession daoSession;
    private transient TripDao myDao;

    /**
     * Each resolved key records the foreign key that its cached object was loaded for. A getter
     * reloads when the resolved key is null or differs from the current id. For example, after
     * setUserId(9) on a trip resolved for user 7, the next getUser loads user 9.
     */
    private Long user__resolvedKey;
    private Long tip__resolvedKey;
    private Long accountBook__resolvedKey;

    /**
     * No per-user comment state is stored: the getter returns false and the setter discards its
     * argument.
     */
    public Boolean getCurrentUserComment() {
        return false;
    }

    public void setCurrentUserComment(Boolean comment) {

    }

    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * A missing count reads as 0. The same pattern applies to the likes, photos, views, favorites,
     * level and serial position getters.
     */
    public Integer getCommentsCount() {
        if (this.commentsCount == null) {
            return 0;
        } else {
            return this.commentsCount;
        }
    }

    public LikeableType getLikeableType() {
        return null;
    }

    public Long getLikeableId() {
        return null;
    }

    /**
     * As with comments, no per-user like state is stored: the getter returns false and the setter
     * discards its argument.
     */
    public Boolean getCurrentUserLike() {
        return false;
    }

    public void setCurrentUserLike(Boolean like) {

    }

    public Integer getLikesCount() {
        if (this.likesCount == null) {
            return 0;
        } else {
            return this.likesCount;
        }
	}

	public void setLikesCount(Integer likesCount) {
		this.likesCount = likesCount;
	}

	public CommentableType getCommentableType() {
		return CommentableType.Trip;
	}

	/**
	 * Comments are addressed by the server id, so this returns null while remoteId is unset.
	 */
	public Long getCommentableId() {
		return remoteId;
	}
	
	public Trip() {
    }

    public Trip(Long id) {
        this.id = id;
    }

    /**
     * The parameters follow the parcel order of the column values. This constructor leaves user,
     * tip, accountBook, tripDayList, featured and days unset.
     */
    public Trip(Long id, Long remoteId, String name, Integer photosCount, Date startDate, Date endDate, Integer level, Boolean privacy, Long frontCoverPhotoId, Long frontCoverLocalId, String frontCoverPhotoUrl, Integer viewsCount, Integer commentsCount, Integer likesCount, Integer favoritesCount, String state, String source, Long serialId, Integer serialPosition, Long serialNextId, String password, Long updatedAt, String uploadToken, Boolean currentUserFavorite, Long syncAt, Boolean needSyncForce, Integer tripOrder, Long userId, Long accountBookId, Long tipId) {
        this.id = id;
        this.remoteId = remoteId;
        this.name = name;
        this.photosCount = photosCount;
        this.startDate = startDate;
        this.endDate = endDate;
        this.level = level;
        this.privacy = privacy;
        this.frontCoverPhotoId = frontCoverPhotoId;
        this.frontCoverLocalId = frontCoverLocalId;
        this.frontCoverPhotoUrl = frontCoverPhotoUrl;
        this.viewsCount = viewsCount;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.favoritesCount = favoritesCount;
        this.state = state;
        this.source = source;
        this.serialId = serialId;
        this.serialPosition = serialPosition;
        this.serialNextId = serialNextId;
        this.password = password;
        this.updatedAt = updatedAt;
        this.uploadToken = uploadToken;
        this.currentUserFavorite = currentUserFavorite;
        this.syncAt = syncAt;
        this.needSyncForce = needSyncForce;
        this.tripOrder = tripOrder;
        this.userId = userId;
        this.accountBookId = accountBookId;
        this.tipId = tipId;
    }

    public boolean isFeatured() {
        return featured;
    }

    public void setFeatured(boolean featured) {
        this.featured = featured;
    }

    public int getDays() {
        return days;
    }

    public void setDays(int days) {
        this.days = days;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getRemoteId() {
        return remoteId;
    }

    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Integer getPhotosCount() {
        if (this.photosCount == null) {
            return 0;
        } else {
            return this.photosCount;
        }
    }

    public void setPhotosCount(Integer photosCount) {
        this.photosCount = photosCount;
    }

    public Date getStartDate() {
        return startDate;
    }

    public void setStartDate(Date startDate) {
        this.startDate = startDate;
    }

    public Date getEndDate() {
        return endDate;
    }

    public void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public Integer getLevel() {
        if (this.level == null) {
            return 0;
        } else {
            return this.level;
        }
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    /**
     * A missing privacy flag reads as false.
     */
    public Boolean getPrivacy() {
        if (this.privacy == null) {
            return false;
        } else {
            return this.privacy;
        }
    }

    public void setPrivacy(Boolean privacy) {
        this.privacy = privacy;
    }

    public Long getFrontCoverPhotoId() {
        return frontCoverPhotoId;
    }

    public void setFrontCoverPhotoId(Long frontCoverPhotoId) {
        this.frontCoverPhotoId = frontCoverPhotoId;
    }

    public Long getFrontCoverLocalId() {
        return frontCoverLocalId;
    }

    public void setFrontCoverLocalId(Long frontCoverLocalId) {
        this.frontCoverLocalId = frontCoverLocalId;
    }

    public String getFrontCoverPhotoUrl() {
        return frontCoverPhotoUrl;
    }

    public void setFrontCoverPhotoUrl(String frontCoverPhotoUrl) {
        this.frontCoverPhotoUrl = frontCoverPhotoUrl;
    }

    public Integer getViewsCount() {
        if (this.viewsCount == null) {
            return 0;
        } else {
            return this.viewsCount;
        }
    }

    public void setViewsCount(Integer viewsCount) {
        this.viewsCount = viewsCount;
    }

    public Integer getFavoritesCount() {
        if (this.favoritesCount == null) {
            return 0;
        } else {
            return this.favoritesCount;
        }
    }

    public void setFavoritesCount(Integer favoritesCount) {
        this.favoritesCount = favoritesCount;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public Long getSerialId() {
        return serialId;
    }

    public void setSerialId(Long serialId) {
        this.serialId = serialId;
    }

    public Integer getSerialPosition() {
        if (this.serialPosition == null) {
            return 0;
        } else {
            return this.serialPosition;
        }
    }

    public void setSerialPosition(Integer serialPosition) {
        this.serialPosition = serialPosition;
    }

    public Long getSerialNextId() {
        return serialNextId;
    }

    public void setSerialNextId(Long serialNextId) {
        this.serialNextId = serialNextId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    /**
     * A null timestamp reads as 0L, so it compares as earlier than any positive timestamp.
     * getSyncAt follows the same rule.
     */
    public Long getUpdatedAt() {
        if (this.updatedAt == null) {
            return 0L;
        } else {
            return this.updatedAt;
        }
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public String getUploadToken() {
        return uploadToken;
    }

    public void setUploadToken(String uploadToken) {
        this.uploadToken = uploadToken;
    }

    public Boolean getCurrentUserFavorite() {
        if (this.currentUserFavorite == null) {
            return false;
        } else {
            return this.currentUserFavorite;
        }
    }

    public void setCurrentUserFavorite(Boolean currentUserFavorite) {
        this.currentUserFavorite = currentUserFavorite;
    }

    public Long getSyncAt() {
        if (this.syncAt == null) {
            return 0L;
        } else {
            return this.syncAt;
        }
    }

    public void setSyncAt(Long syncAt) {
        this.syncAt = syncAt;
    }

    public Boolean getNeedSyncForce() {
        if (this.needSyncForce == null) {
            return false;
        } else {
            return this.needSyncForce;
        }
    }

    public void setNeedSyncForce(Boolean needSyncForce) {
        this.needSyncForce = needSyncForce;
    }

    public Integer getTripOrder() {
        if (this.tripOrder == null) {
            return 0;
        } else {
            return this.tripOrder;
        }
    }

    public void setTripOrder(Integer tripOrder) {
        this.tripOrder = tripOrder;
    }

    /**
     * When attached, this defers to getUser, which may hit the database. When detached, it returns
     * the field as it is, which avoids the DaoException that getUser would throw for an unresolved
     * user.
     */
    public User getCurrentUser() {
        return this.daoSession != null ? getUser() : this.user;
    }

	/**
	 * Trace: with userId 7 and a null resolved key, this calls load(7), then caches the result
	 * together with key 7, and later calls with the same key return the cached object without a
	 * query. While userId is null, the resolved key is stored as null, so every call goes back to
	 * the DAO.
	 */
	public User getUser() {
        Long __key = this.userId;
        if (user__resolvedKey == null || !user__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            UserDao targetDao = daoSession.getUserDao();
            User userNew = targetDao.load(__key);
            // Only the pair of assignments is locked, so the object and its key change together.
            // The load itself runs outside the lock, which means two threads may both query and
            // the last one to finish wins.
            synchronized (this) {
                user = userNew;
            	user__resolvedKey = __key;
            }
           
        }
        return user;
    }

    /**
     * Keeps userId and the resolved key consistent with the object under one lock. Passing null
     * clears both, and a later getUser then reloads.
     */
    public void setUser(User user) {
        synchronized (this) {
            this.user = user;
            userId = user == null ? null : user.getId();
            user__resolvedKey = userId;
        }
    }

	public Tip getCurrentTip() {
        return this.daoSession != null ? getTip() : this.tip;
	}
	/**
	 * This works like getUser, but is keyed on tipId and reads through TipDao.
	 */
	public Tip getTip() {
        Long __key = this.tipId;
        if (tip__resolvedKey == null || !tip__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TipDao targetDao = daoSession.getTipDao();
            Tip tipNew = targetDao.load(__key);
            synchronized (this) {
            	tip = tipNew;
            	tip__resolvedKey = __key;
            }
        }
        return tip;
    }

    /**
     * Mirrors setUser: tipId and the resolved key follow the given tip, and passing null clears
     * them.
     */
    public void setTip(Tip tip) {
        synchronized (this) {
            this.tip = tip;
            tipId = tip == null ? null : tip.getId();
            tip__resolvedKey = tipId;
        }
    }

    public Long getUserId() {
        return userId;
    }

    public void setUserId(Long userId) {
        this.userId = userId;
    }
    
    public Long getTipId() {
        return tipId;
    }

    public void setTipId(Long tipId) {
        this.tipId = tipId;
    }

    public AccountBook getCurrentAccountBook() {
        return this.daoSession != null ? getAccountBook() : this.accountBook;
    }

    public List<TripDay> getCurrentTripDayList() {
        return this.daoSession != null ? getTripDayList() : this.tripDayList;
    }

    /**
     * This works like getUser, but is keyed on accountBookId. A null key leaves the resolved key
     * null, so each call reloads.
     */
    public AccountBook getAccountBook() {
        Long __key = this.accountBookId;
        if (accountBook__resolvedKey == null || !accountBook__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AccountBookDao targetDao = daoSession.getAccountBookDao();
            AccountBook accountBookNew = targetDao.load(__key);
            synchronized (this) {
                accountBook = accountBookNew;
                accountBook__resolvedKey = __key;
            }
        }
        return accountBook;
    }

    /**
     * Mirrors setUser for the account book relation.
     */
    public void setAccountBook(AccountBook accountBook) {
        synchronized (this) {
            this.accountBook = accountBook;
            accountBookId = accountBook == null ? null : accountBook.getId();
            accountBook__resolvedKey = accountBookId;
        }
    }

    public Long getAccountBookId() {
        return accountBookId;
    }

    public void setAccountBookId(Long accountBookId) {
        this.accountBookId = accountBookId;
    }

    /**
     * This to-many relation is queried once by the trip's local id and then cached. Unlike the
     * to-one getters, it has no key check, so changing id does not refresh the list. The second
     * null check inside the lock keeps a list set by another thread instead of replacing it.
     */
    public List<TripDay> getTripDayList() {
        if (tripDayList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TripDayDao targetDao = daoSession.getTripDayDao();
            List<TripDay> tripDayListNew = targetDao._queryTrip_TripDayList(id);
            synchronized (this) {
                if(tripDayList == null) {
                    tripDayList = tripDayListNew;
                }
            }
        }
        return tripDayList;
    }

    /**
     * Clearing the cache makes the next getTripDayList run the query again, which requires an
     * attached session.
     */
    public synchronized void resetTripDayList() {
        tripDayList = null;
    }

    public String getIdType() {
        return "Trip";
    }

	public int describeContents() {
		return 0;
	}

	/**
	 * The write order here defines the read order in CREATOR. Column values come first, then user,
	 * account book and tip, and finally the day list.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeSerializable(id);
		dest.writeSerializable(remoteId);
        dest.writeString(name);
        dest.writeSerializable(photosCount);
        dest.writeSerializable(startDate);
        dest.writeSerializable(endDate);
        dest.writeSerializable(level);
        dest.writeSerializable(privacy);
        dest.writeSerializable(frontCoverPhotoId);
        dest.writeSerializable(frontCoverLocalId);
        dest.writeString(frontCoverPhotoUrl);
        dest.writeSerializable(viewsCount);
        dest.writeSerializable(commentsCount);
        dest.writeSerializable(likesCount);
        dest.writeSerializable(favoritesCount);
        dest.writeString(state);
        dest.writeString(source);
        dest.writeSerializable(serialId);
        dest.writeSerializable(serialPosition);
        dest.writeSerializable(serialNextId);
        dest.writeString(password);
        dest.writeSerializable(updatedAt);
        dest.writeString(uploadToken);
        dest.writeSerializable(currentUserFavorite);
        dest.writeSerializable(syncAt);
        dest.writeSerializable(needSyncForce);
        dest.writeSerializable(tripOrder);
        dest.writeSerializable(userId);
        dest.writeSerializable(accountBookId);
        dest.writeSerializable(tipId);
        // The related objects are written from their fields, not through getCurrent*. An attached
        // trip whose relation was never resolved therefore sends that relation as null, while its
        // foreign-key id is still sent above.
        dest.writeParcelable(user, flags);
        dest.writeParcelable(accountBook, flags);
        dest.writeParcelable(tip, flags);
        // This goes through getCurrentTripDayList, so an attached trip loads its days from the
        // database before writing them, which may run a query. A detached trip writes whatever
        // list it holds in memory.
        dest.writeTypedList(getCurrentTripDayList());
    }
    
    


    /** called by internal mechanisms, do not call yourself. */
    public void __setDaoSession(DaoSession daoSession) {
        // The trip's own DAO is derived from the session. Passing null detaches the entity, after
        // which delete, update and refresh throw.
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getTripDao() : null;
    }

    /**
     * Convenient call for {@link AbstractDao#delete(Object)}.
     * Entity must attached to an entity context.
     */
    public void delete() {
        // Without an attached DAO there is nothing to delete through, so the method fails fast
        // with DaoException.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /**
     * Convenient call for {@link AbstractDao#update(Object)}.
     * Entity must attached to an entity context.
     */
    public void update() {
        // Saves the current field values through the attached TripDao and throws DaoException when
        // the entity is detached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /**
     * Convenient call for {@link AbstractDao#refresh(Object)}.
     * Entity must attached to an entity context.
     */
    public void refresh() {
        // Reloads the field values from the database through the attached TripDao and throws
        // DaoException when the entity is detached.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

}
