package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.model.inter.Commentable;
import com.bradalor.android.model.inter.Likeable;
import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.List;

/**
 * A trip's tips, made of TipText paragraphs. JSON "id" is the server id in remoteId, as in Trip;
 * likes and comments address the tip by remoteId.
 */
public class Tip implements Likeable, Commentable, Parcelable {

    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("comments_count")
    private Integer commentsCount;
    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;
    @Expose
    @SerializedName("current_user_like")
    private Boolean currentUserLike;
    @Expose
    @SerializedName("current_user_comment")
    private Boolean currentUserComment;

    @Expose
    @SerializedName("tip_texts")
    private List<TipText> tipTextList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public Tip() {
    }

    public Tip(Long id) {
        this.id = id;
    }

    /**
     * Only persisted columns. tipTextList is loaded lazily through the DaoSession or set
     * afterwards.
     */
    public Tip(Long id, Long remoteId, Integer commentsCount, Integer likesCount, Boolean currentUserLike, Boolean currentUserComment) {
        this.id = id;
        this.remoteId = remoteId;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.currentUserLike = currentUserLike;
        this.currentUserComment = currentUserComment;
    }

    /**
     * Called by the DAO when the entity is loaded or inserted. Null detaches it, and
     * getCurrent* then return the fields.
     */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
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

    @Override
    public LikeableType getLikeableType() {
        return LikeableType.Tip;
    }

    @Override
    public Long getLikeableId() {
        return remoteId;
    }

    /**
     * A missing count reads as 0.
     */
    @Override
    public Integer getLikesCount() {
        return likesCount == null ? 0 : likesCount;
    }

    @Override
    public void setLikesCount(Integer likesCount) {
        this.likesCount = likesCount;
    }

    /**
     * A missing flag reads as false.
     */
    @Override
    public Boolean getCurrentUserLike() {
        return currentUserLike == null ? false : currentUserLike;
    }

    @Override
    public void setCurrentUserLike(Boolean currentUserLike) {
        this.currentUserLike = currentUserLike;
    }

    @Override
    public CommentableType getCommentableType() {
        return CommentableType.Tip;
    }

    @Override
    public Long getCommentableId() {
        return remoteId;
    }

    /**
     * A missing count reads as 0.
     */
    @Override
    public Integer getCommentsCount() {
        return commentsCount == null ? 0 : commentsCount;
    }

    @Override
    public void setCommentsCount(Integer commentsCount) {
        this.commentsCount = commentsCount;
    }

    /**
     * A missing flag reads as false.
     */
    @Override
    public Boolean getCurrentUserComment() {
        return currentUserComment == null ? false : currentUserComment;
    }

    @Override
    public void setCurrentUserComment(Boolean currentUserComment) {
        this.currentUserComment = currentUserComment;
    }

    /**
     * Attached tips resolve through the DAO. Detached tips, from JSON or a parcel, return the
     * field as it was filled in.
     */
    public List<TipText> getCurrentTipTextList() {
        return this.daoSession != null ? getTipTextList() : this.tipTextList;
    }

    /**
     * Queried by the local id, in insertion order. The list is cached until resetTipTextList
     * clears it.
     */
    public List<TipText> getTipTextList() {
        if (tipTextList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            TipTextDao targetDao = daoSession.getTipTextDao();
            List<TipText> tipTextListNew = targetDao._queryTip_TipTextList(id);
            synchronized (this) {
                if (tipTextList == null) {
                    tipTextList = tipTextListNew;
                }
            }
        }
        return tipTextList;
    }

    /**
     * The next getTipTextList queries the DAO again. On a detached tip that call throws.
     */
    public synchronized void resetTipTextList() {
        tipTextList = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match createFromParcel. The texts go last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeSerializable(commentsCount);
        dest.writeSerializable(likesCount);
        dest.writeSerializable(currentUserLike);
        dest.writeSerializable(currentUserComment);
        dest.writeTypedList(tipTextList);
    }

    public static final Parcelable.Creator<Tip> CREATOR = new Parcelable.Creator<Tip>() {
        @Override
        public Tip createFromParcel(Parcel source) {
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            Integer commentsCount = SerializableUtils.toInteger(source.readSerializable());
            Integer likesCount = SerializableUtils.toInteger(source.readSerializable());
            Boolean currentUserLike = SerializableUtils.toBoolean(source.readSerializable());
            Boolean currentUserComment = SerializableUtils.toBoolean(source.readSerializable());
            // Never null after unparceling, so the copy's getCurrentTipTextList is a list.
            List<TipText> tipTextList = new ArrayList<TipText>();
            source.readTypedList(tipTextList, TipText.CREATOR);
            Tip tip = new Tip(id, remoteId, commentsCount, likesCount, currentUserLike, currentUserComment);
            tip.tipTextList = tipTextList;
            return tip;
        }

        @Override
        public Tip[] newArray(int size) {
            return new Tip[size];
        }
    };
}
