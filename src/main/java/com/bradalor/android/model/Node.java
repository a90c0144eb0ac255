/*
 * Node is one stop on a trip day. It is loaded from server JSON through Gson's @Expose and
 * @SerializedName fields, stored through greenDAO, and passed between Android components as a
 * Parcelable. Once __setDaoSession attaches a session, delete, update and refresh work, and the
 * memo and note list load lazily from the database. A detached Node only returns whatever memo and
 * notes Gson or a Parcel put into its fields. writeToParcel and CREATOR must read and write the
 * same fields in the same order.
 */
package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Id;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.model.inter.Orderable;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * Likes and comments on a node are addressed by remoteId (the server id), never by the local
 * database id.
 */
public class Node extends Id implements Likeable, Orderable, Commentable, Parcelable {

    /**
     * id is the local database key and travels in JSON as "local_id", while the JSON key "id"
     * fills remoteId; swapping the two would mix local and server identity.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("row_order")
    private Integer rowOrder;
    @Expose
    @SerializedName("score")
    private Integer score;
    @Expose
    @SerializedName(value = "comment")
    private String comment;
    @Expose
    @SerializedName("tips")
    private String tips;
    @Expose
    @SerializedName("entry_id")
    private Long entryId;
    @Expose
    @SerializedName("comments_count")
    private Integer commentsCount;
    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;
    @Expose
    @SerializedName("entry_type")
    private String entryType;
    @Expose
    @SerializedName("attraction_type")
    private String attractionType;
    @Expose
    @SerializedName("user_entry")
    private Boolean userEntry;
    @Expose
    @SerializedName("lat")
    private Double lat;
    @Expose
    @SerializedName("lng")
    private Double lng;
    @Expose
    @SerializedName("entry_name")
    private String entryName;
    @Expose
    @SerializedName("current_user_like")
    private Boolean currentUserLike;
    @Expose
    @SerializedName("current_user_comment")
    private Boolean currentUserComment;
    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;
    /**
     * memoId is not exposed to Gson, so after parsing JSON it stays null even when the nested memo
     * object is present.
     */
    private Long memoId;
    @Expose
    @SerializedName("memo")
    private Memo memo;
    @Expose
    @SerializedName("notes")
    private List<Note> noteList;
    /**
     * tripDayId is a primitive, so it defaults to 0 and can never be null; it is also not exposed
     * to Gson.
     */
    private long tripDayId;
    /**
     * memo__resolvedKey holds the memoId that the cached memo was loaded for; getMemo reloads
     * whenever it differs from memoId.
     */
    private Long memo__resolvedKey;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NodeDao myDao;

    public static final String ENTRY_TYPE_ATTRACTION = "Attraction";
    public static final String ENTRY_TYPE_HOTEL = "Hotel";
    public static final String ENTRY_TYPE_RESTAURANT = "Restaurant";
    public static final String ENTRY_TYPE_OTHER = "Activity";

    public static final String ATTRACTION_TYPE_SIGHT = "sight";
    public static final String ATTRACTION_TYPE_ACTIVITY = "activity";
    public static final String ATTRACTION_TYPE_RESTAURANT = "restaurant";
    public static final String ATTRACTION_TYPE_SHOPPING = "shopping";
    public static final String ATTRACTION_TYPE_TRANSPORT = "transport";

    /**
     * Keeps the four recognised types, matched without regard to case, and keeps the caller's
     * original casing; anything else becomes "sight". Examples: "Transport" returns "Transport",
     * "museum" returns "sight", and null returns "sight" because equalsIgnoreCase(null) is false.
     */
    public static String getNodeAttractionType(String attractionType) {
        if (ATTRACTION_TYPE_RESTAURANT.equalsIgnoreCase(attractionType) || ATTRACTION_TYPE_SHOPPING.equalsIgnoreCase(attractionType) ||
                ATTRACTION_TYPE_TRANSPORT.equalsIgnoreCase(attractionType) || ATTRACTION_TYPE_ACTIVITY.equalsIgnoreCase(attractionType)) {
            return attractionType;
        } else {
            return ATTRACTION_TYPE_SIGHT;
        }
    }

    /**
     * Only score is given a default here; the other numeric and Boolean fields stay null, and
     * their getters report null as 0 or false.
     */
    public Node() {
        score = 0;
    }

    public Node(Long id) {
        this.id = id;
        score = 0;
    }

    /**
     * This constructor takes no memo or note list; CREATOR assigns those fields directly after
     * calling it.
     */
    public Node(Long id, Long remoteId, Integer rowOrder, Integer score, String comment, String tips, Long entryId, Integer commentsCount,
                Integer likesCount, String entryType, String attractionType, Boolean userEntry, Double lat, Double lng,
                String entryName, Boolean currentUserLike, Boolean currentUserComment, Long updatedAt, long tripDayId, Long memoId) {
        this.id = id;
        this.remoteId = remoteId;
        this.rowOrder = rowOrder;
        this.score = score;
        this.comment = comment;
        this.tips = tips;
        this.entryId = entryId;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.entryType = entryType;
        this.attractionType = attractionType;
        this.userEntry = userEntry;
        this.lat = lat;
        this.lng = lng;
        this.entryName = entryName;
        this.currentUserLike = currentUserLike;
        this.currentUserComment = currentUserComment;
        this.updatedAt = updatedAt;
        this.tripDayId = tripDayId;
        this.memoId = memoId;
    }

    /**
     * Passing null detaches the entity: myDao becomes null, so delete, update and refresh then
     * throw DaoException.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        myDao = daoSession != null ? daoSession.getNodeDao() : null;
    }

    public void delete() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.delete(this);
    }

    public String getAttractionType() {
        return attractionType;
    }

    public String getComment() {
        return comment;
    }

    @Override
    public Long getCommentableId() {
        return remoteId;
    }

    @Override
    public CommentableType getCommentableType() {
        return CommentableType.Node;
    }

    @Override
    public Integer getCommentsCount() {
        // A missing count from the server is reported as 0 rather than null.
        return commentsCount == null ? 0 : commentsCount;
    }

    /**
     * When attached, this goes through getMemo. Any memo that Gson or a Parcel set is then
     * replaced by the database row for memoId, because memo__resolvedKey is still null. When
     * detached, it returns the field exactly as it stands.
     */
    public Memo getCurrentMemo() {
        if (daoSession != null) {
            return getMemo();
        } else {
            return memo;
        }
    }

    /**
     * Unlike the memo, an attached node keeps a note list that is already set, because getNoteList
     * queries only when the field is null.
     */
    public List<Note> getCurrentNoteList() {
        if (daoSession != null) {
            return getNoteList();
        } else {
            return noteList;
        }
    }

    @Override
    public Boolean getCurrentUserComment() {
        return currentUserComment == null ? false : currentUserComment;
    }

    @Override
    public Boolean getCurrentUserLike() {
        return currentUserLike == null ? false : currentUserLike;
    }

    public Long getEntryId() {
        return entryId;
    }

    public String getEntryName() {
        return entryName;
    }

    public String getEntryType() {
        return entryType;
    }

    @Override
    public Long getId() {
        return id;
    }

    @Override
    public String getIdType() {
        return "Node";
    }

    /**
     * A null coordinate is reported as 0, so callers cannot tell an unknown position from 0.0.
     */
    public Double getLat() {
        return lat == null ? 0 : lat;
    }

    @Override
    public Long getLikeableId() {
        return remoteId;
    }

    @Override
    public LikeableType getLikeableType() {
        return LikeableType.Node;
    }

    @Override
    public Integer getLikesCount() {
        return likesCount == null ? 0 : likesCount;
    }

    public Double getLng() {
        return lng == null ? 0 : lng;
    }

    /**
     * Lazy to-one load keyed by memoId. For example, with memoId 5 and nothing resolved, it loads
     * memo 5 and records 5 as resolved. A later setMemoId(7) causes a reload on the next call. The
     * load runs outside the lock, but memo and its key are updated together under the lock so they
     * never disagree.
     */
    public Memo getMemo() {
        Long __key = this.memoId;
        if (memo__resolvedKey == null || !memo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            MemoDao targetDao = daoSession.getMemoDao();
            Memo memoNew = targetDao.load(__key);
            synchronized (this) {
                memo = memoNew;
                memo__resolvedKey = __key;
            }
        }
        return memo;
    }

    public Long getMemoId() {
        return memoId;
    }

    /**
     * Lazy to-many load, queried by the local id rather than remoteId. The result is cached until
     * resetNoteList. The second null check inside the lock keeps a list that another thread stored
     * meanwhile, instead of overwriting it.
     */
    public List<Note> getNoteList() {
        if (noteList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NoteDao targetDao = daoSession.getNoteDao();
            List<Note> noteListNew = targetDao._queryNode_NoteList(id);
            synchronized (this) {
                if(noteList == null) {
                    noteList = noteListNew;
                }
            }
        }
        return noteList;
    }

    @Override
    public Long getRemoteId() {
        return remoteId;
    }

    @Override
    public Integer getRowOrder() {
        return rowOrder == null ? 0 : rowOrder;
    }

    public Integer getScore() {
        return score == null ? 0 : score;
    }

    public String getTips() {
        return tips;
    }

    public long getTripDayId() {
        return tripDayId;
    }

    public Long getUpdatedAt() {
        return updatedAt == null ? 0 : updatedAt;
    }

    public Boolean getUserEntry() {
        return userEntry == null ? false : userEntry;
    }

    /**
     * Reloads this entity's columns from the database; throws if no session is attached.
     */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.refresh(this);
    }

    /**
     * Clearing the cache makes the next attached getNoteList run the query again.
     */
    public synchronized void resetNoteList() {
        noteList = null;
    }

    public void setAttractionType(String attractionType) {
        this.attractionType = attractionType;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    @Override
    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    @Override
    public void setCurrentUserComment(Boolean currentUserComment) {
        this.currentUserComment = currentUserComment;
    }

    @Override
    public void setCurrentUserLike(Boolean currentUserLike) {
        this.currentUserLike = currentUserLike;
    }

    public void setEntryId(Long entryId) {
        this.entryId = entryId;
    }

    public void setEntryName(String entryName) {
        this.entryName = entryName;
    }

    public void setEntryType(String entryType) {
        this.entryType = entryType;
    }

    @Override
    public void setId(Long id) {
        this.id = id;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    @Override
    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    /**
     * Setting the memo also sets memoId and marks it as resolved, so getMemo will not reload it. A
     * null memo clears memoId as well.
     */
    public void setMemo(Memo memo) {
        synchronized (this) {
            this.memo = memo;
            memoId = memo == null ? null : memo.getId();
            memo__resolvedKey = memoId;
        }
    }

    /**
     * Changing only the key leaves the old memo cached, but getMemo notices the mismatch with
     * memo__resolvedKey and loads the new one.
     */
    public void setMemoId(Long memoId) {
        this.memoId = memoId;
    }

    @Override
    public void setRemoteId(Long remoteId) {
        this.remoteId = remoteId;
    }

    @Override
    public void setRowOrder(Integer rowOrder) {
        this.rowOrder = rowOrder;
    }

    /**
     * Unlike the other setters, a null score is stored as 0, so score stays non-null after
     * construction through the no-arg or id constructors.
     */
    public void setScore(Integer score) {
        this.score = (score == null) ? 0 : score;
    }

    public void setTips(String tips) {
        this.tips = tips;
    }

    public void setTripDayId(long tripDayId) {
        this.tripDayId = tripDayId;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public void setUserEntry(Boolean userEntry) {
        this.userEntry = userEntry;
    }

    /**
     * Writes the current field values back to the database; requires an attached session like
     * delete.
     */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }
        myDao.update(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed values go through writeSerializable so that null can travel. Each write here must
        // match the corresponding read in createFromParcel in the same position.
        dest.writeSerializable(this.id);
        dest.writeSerializable(this.remoteId);
        dest.writeSerializable(this.rowOrder);
        dest.writeSerializable(this.score);
        dest.writeString(this.comment);
        dest.writeString(this.tips);
        dest.writeSerializable(this.entryId);
        dest.writeSerializable(this.commentsCount);
        dest.writeSerializable(this.likesCount);
        dest.writeString(this.entryType);
        dest.writeString(this.attractionType);
        dest.writeSerializable(this.userEntry);
        dest.writeSerializable(this.lat);
        dest.writeSerializable(this.lng);
        dest.writeString(this.entryName);
        dest.writeSerializable(this.currentUserLike);
        dest.writeSerializable(this.currentUserComment);
        dest.writeSerializable(this.updatedAt);
        // The primitive tripDayId is boxed to a Long for writing, and CREATOR reads it back
        // through SerializableUtils.toLong.
        dest.writeSerializable(this.tripDayId);
        dest.writeSerializable(this.memoId);
        dest.writeParcelable(this.memo, flags);
        // getCurrentNoteList may run a database query when the node is attached, so parceling an
        // attached node can reach the database.
        dest.writeTypedList(getCurrentNoteList());
    }

    public static final Creator<Node> CREATOR = new Creator<Node>() {
        public Node createFromParcel(Parcel source) {
            // Each read mirrors the write at the same position in writeToParcel; the order is the
            // only thing linking them.
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            Integer rowOrder = SerializableUtils.toInteger(source.readSerializable());
            Integer score = SerializableUtils.toInteger(source.readSerializable());
            String comment = source.readString();
            String tips = source.readString();
            Long entryId = SerializableUtils.toLong(source.readSerializable());
            Integer commentsCount = SerializableUtils.toInteger(source.readSerializable());
            Integer likesCount = SerializableUtils.toInteger(source.readSerializable());
            String entryType = source.readString();
            String attractionType = source.readString();
            Boolean userEntry = SerializableUtils.toBoolean(source.readSerializable());
            Double lat = SerializableUtils.toDouble(source.readSerializable());
            Double lng = SerializableUtils.toDouble(source.readSerializable());
            String entryName = source.readString();
            Boolean currentUserLike = SerializableUtils.toBoolean(source.readSerializable());
            Boolean currentUserComment = SerializableUtils.toBoolean(source.readSerializable());
            Long updatedAt = SerializableUtils.toLong(source.readSerializable());
            long tripDayId = SerializableUtils.toLong(source.readSerializable());
            Long memoId = SerializableUtils.toLong(source.readSerializable());
            // The memo is read with Memo's own class loader.
            Memo memo = source.readParcelable(Memo.class.getClassLoader());
            // The unparcelled note list is a fresh ArrayList. The node therefore always has a
            // non-null list, and getNoteList will not query even after the node is attached.
            List<Note> noteList = new ArrayList<>();
            source.readTypedList(noteList, Note.CREATOR);
            // Some fields are set directly after construction. memo__resolvedKey stays null, so an
            // attached getMemo will still reload the memo by memoId.
            Node node = new Node(id, remoteId, rowOrder, score, comment, tips, entryId, commentsCount, likesCount,
                    entryType, attractionType, userEntry, lat, lng, entryName, currentUserLike,
                    currentUserComment, updatedAt, tripDayId, memoId);
            node.memo = memo;
            node.noteList = noteList;
            return node;
        }

        // Required by the Parcelable.Creator contract; the array's slots are null.
        public Node[] newArray(int size) {
            return new Node[size];
        }
    };
}
