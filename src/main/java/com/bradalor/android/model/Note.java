/*
 * A note record that Gson maps to and from JSON, that a greenDAO-style DaoSession stores, and that
 * can be sent between Android components as a Parcelable. __setDaoSession attaches or detaches the
 * entity, and this is shared state: delete, update, refresh and the lazy getPhoto, getAudio and
 * getVideo loaders all need an attached session and throw DaoException without one. The
 * getCurrent* methods read the plain fields when the note is detached and go through the loaders
 * when it is attached. writeToParcel and CREATOR must read and write the same fields in the same
 * order.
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

public class Note extends Id
    implements Likeable, Commentable, Orderable, Parcelable {

    /**
     * The JSON key "local_id" fills the local database id, and the JSON key "id" fills remoteId
     * below, so the two keys cross over.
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
    @SerializedName("comments_count")
    private Integer commentsCount;
    @Expose
    @SerializedName("likes_count")
    private Integer likesCount;
    @Expose
    @SerializedName("layout")
    private String layout;
    @Expose
    @SerializedName("col")
    private Integer col;
    @Expose
    @SerializedName("description")
    private String description;
    @Expose
    @SerializedName("current_user_like")
    private Boolean currentUserLike;
    @Expose
    @SerializedName("current_user_comment")
    private Boolean currentUserComment;
    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;
    private long nodeId;
    private Long photoId;
    private Long audioId;
    private Long videoId;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    /** Used for active entity operations. */
    private transient NoteDao myDao;

    @Expose
    @SerializedName("photo")
    private Photo photo;
    /**
     * Holds the photoId that the cached photo was last resolved for. A null value, or a value that
     * differs from photoId, makes getPhoto query the DAO again.
     */
    private Long photo__resolvedKey;

    @Expose
    @SerializedName("audio")
    private Audio audio;
    private Long audio__resolvedKey;

    @Expose
    @SerializedName("video")
    private Video video;
    private Long video__resolvedKey;

    public Note() {
    }

    public Note(Long id) {
        this.id = id;
    }

    /**
     * Sets every column value but no related object, resolved key or session, so a note built here
     * starts detached with unresolved relations.
     */
    public Note(Long id, Long remoteId, Integer rowOrder, Integer commentsCount, Integer likesCount, String layout, Integer col, String description, Boolean currentUserLike, Boolean currentUserComment, Long updatedAt, long nodeId, Long photoId, Long audioId, Long videoId) {
        this.id = id;
        this.remoteId = remoteId;
        this.rowOrder = rowOrder;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.layout = layout;
        this.col = col;
        this.description = description;
        this.currentUserLike = currentUserLike;
        this.currentUserComment = currentUserComment;
        this.updatedAt = updatedAt;
        this.nodeId = nodeId;
        this.photoId = photoId;
        this.audioId = audioId;
        this.videoId = videoId;
    }

    /** Attaches this entity to a DAO session, or detaches it when the session is null. */
    public void __setDaoSession(DaoSession daoSession) {
        this.daoSession = daoSession;
        // Passing null clears myDao as well, which puts delete, update and refresh back into their
        // throwing state.
        myDao = daoSession != null ? daoSession.getNoteDao() : null;
    }

    @Override
    public Long getId() { return id; }

    @Override
    public void setId(Long id) { this.id = id; }

    @Override
    public Long getRemoteId() { return remoteId; }

    @Override
    public void setRemoteId(Long remoteId) { this.remoteId = remoteId; }

    @Override
    public Integer getRowOrder() {
        // A missing value reads as 0, so callers that sort or count never unbox a null.
        return rowOrder == null ? 0 : rowOrder;
    }

    @Override
    public void setRowOrder(Integer rowOrder) { this.rowOrder = rowOrder; }

    public Integer getCommentsCount() {
        return commentsCount == null ? 0 : commentsCount;
    }

    @Override
    public void setCommentsCount(Integer commentsCount) { this.commentsCount = commentsCount; }

    public Integer getLikesCount() {
        return likesCount == null ? 0 : likesCount;
    }

    @Override
    public void setLikesCount(Integer likesCount) { this.likesCount = likesCount; }

    public String getLayout() { return layout; }

    public void setLayout(String layout) { this.layout = layout; }

    public Integer getCol() { return col; }

    public void setCol(Integer col) { this.col = col; }

    public String getDescription() { return description; }

    public void setDescription(String description) { this.description = description; }

    public Boolean getCurrentUserLike() {
        // Reads a missing flag as false rather than null.
        return currentUserLike == null ? false : currentUserLike;
    }

    @Override
    public void setCurrentUserLike(Boolean currentUserLike) { this.currentUserLike = currentUserLike; }

    public Boolean getCurrentUserComment() {
        return currentUserComment == null ? false : currentUserComment;
    }

    @Override
    public void setCurrentUserComment(Boolean currentUserComment) { this.currentUserComment = currentUserComment; }

    public Long getUpdatedAt() {
        // The int 0 is widened and boxed, so a missing timestamp reads as 0L.
        return updatedAt == null ? 0 : updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) { this.updatedAt = updatedAt; }

    public long getNodeId() { return nodeId; }

    public void setNodeId(long nodeId) { this.nodeId = nodeId; }

    public Long getPhotoId() { return photoId; }

    public void setPhotoId(Long photoId) { this.photoId = photoId; }

    public Long getAudioId() { return audioId; }

    public void setAudioId(Long audioId) { this.audioId = audioId; }

    public Long getVideoId() { return videoId; }

    public void setVideoId(Long videoId) { this.videoId = videoId; }

    /** To-one relationship, resolved on first access. */
    public Photo getPhoto() {
        // Takes photoId once so the key that is loaded and the key that is recorded stay the same.
        // For example, if the resolved key is 5 and setPhotoId(7) has been called, the next call
        // loads id 7 and records 7. While photoId is null the resolved key stays null, so every
        // call goes back to the DAO.
        Long __key = this.photoId;
        if (photo__resolvedKey == null || !photo__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            PhotoDao targetDao = daoSession.getPhotoDao();
            // The load runs outside the lock. Only the assignment of the object and its key is
            // synchronized, so a concurrent setPhoto never leaves a mismatched pair.
            Photo photoNew = targetDao.load(__key);
            synchronized (this) {
                photo = photoNew;
            	photo__resolvedKey = __key;
            }
        }
        return photo;
    }

    /**
     * Records the photo's own id as both photoId and the resolved key, so a following getPhoto
     * returns this object without querying. Passing null clears both, so a later getPhoto queries
     * again and throws if the note is detached.
     */
    public void setPhoto(Photo photo) {
        synchronized (this) {
            this.photo = photo;
            photoId = photo == null ? null : photo.getId();
            photo__resolvedKey = photoId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Audio getAudio() {
        // Uses the same lazy-resolution pattern as getPhoto, keyed on audioId and
        // audio__resolvedKey.
        Long __key = this.audioId;
        if (audio__resolvedKey == null || !audio__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            AudioDao targetDao = daoSession.getAudioDao();
            Audio audioNew = targetDao.load(__key);
            synchronized (this) {
                audio = audioNew;
            	audio__resolvedKey = __key;
            }
        }
        return audio;
    }

    /**
     * Works like setPhoto: it sets audioId from the object, or to null, and marks it as resolved.
     */
    public void setAudio(Audio audio) {
        synchronized (this) {
            this.audio = audio;
            audioId = audio == null ? null : audio.getId();
            audio__resolvedKey = audioId;
        }
    }

    /** To-one relationship, resolved on first access. */
    public Video getVideo() {
        // Uses the same lazy-resolution pattern as getPhoto, keyed on videoId and
        // video__resolvedKey.
        Long __key = this.videoId;
        if (video__resolvedKey == null || !video__resolvedKey.equals(__key)) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            VideoDao targetDao = daoSession.getVideoDao();
            Video videoNew = targetDao.load(__key);
            synchronized (this) {
                video = videoNew;
            	video__resolvedKey = __key;
            }
        }
        return video;
    }

    /**
     * Works like setPhoto: it sets videoId from the object, or to null, and marks it as resolved.
     */
    public void setVideo(Video video) {
        synchronized (this) {
            this.video = video;
            videoId = video == null ? null : video.getId();
            video__resolvedKey = videoId;
        }
    }

    /** Deletes this entity through its DAO. Entity must be attached to an entity context. */
    public void delete() {
        // myDao is non-null only after __setDaoSession with a non-null session.
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.delete(this);
    }

    /** Updates this entity through its DAO. Entity must be attached to an entity context. */
    public void update() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.update(this);
    }

    /** Reloads this entity through its DAO. Entity must be attached to an entity context. */
    public void refresh() {
        if (myDao == null) {
            throw new DaoException("Entity is detached from DAO context");
        }    
        myDao.refresh(this);
    }

    @Override
    public String getIdType() {
        return "Note";
    }

    @Override
    public LikeableType getLikeableType() {
        return LikeableType.Note;
    }

    @Override
    public Long getLikeableId() {
        // Likes are addressed by the id taken from the JSON "id" key, not by the local database
        // id.
        return this.remoteId;
    }

    @Override
    public CommentableType getCommentableType() {
        return CommentableType.Note;
    }

    @Override
    public Long getCommentableId() {
        // Comments use the same remote id as likes.
        return this.remoteId;
    }

    /**
     * A detached note, such as one filled by Gson or rebuilt from a Parcel, returns its photo
     * field as it is instead of throwing. Once attached, a photo set by Gson has no resolved key,
     * so the loader replaces it with the DAO result for photoId.
     */
    public Photo getCurrentPhoto() {
        if (this.daoSession == null)
            return photo;
        else
            return getPhoto();
    }

    /**
     * Chooses between the audio field and the loader in the same way as getCurrentPhoto.
     */
    public Audio getCurrentAudio() {
        if (this.daoSession == null)
            return audio;
        else
            return getAudio();
    }

    /**
     * Chooses between the video field and the loader in the same way as getCurrentPhoto.
     */
    public Video getCurrentVideo() {
        if (this.daoSession == null)
            return video;
        else
            return getVideo();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Boxed fields are written with writeSerializable so that null values survive the round
        // trip. nodeId is autoboxed to a Long here.
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeSerializable(rowOrder);
        dest.writeSerializable(commentsCount);
        dest.writeSerializable(likesCount);
        dest.writeString(layout);
        dest.writeSerializable(col);
        dest.writeString(description);
        dest.writeSerializable(currentUserLike);
        dest.writeSerializable(currentUserComment);
        dest.writeSerializable(updatedAt);
        dest.writeSerializable(nodeId);
        dest.writeSerializable(photoId);
        dest.writeSerializable(audioId);
        dest.writeSerializable(videoId);
        // The related objects are written last, after the column values. The resolved keys and the
        // session are not written, so the copy arrives detached.
        dest.writeParcelable(photo, flags);
        dest.writeParcelable(audio, flags);
        dest.writeParcelable(video, flags);
    }

    public static final Parcelable.Creator<Note> CREATOR = new Parcelable.Creator<Note>() {
        @Override
        public Note createFromParcel(Parcel in) {
            // Each read must match the type and position of the matching write, because a Parcel
            // carries no field names. SerializableUtils turns each Serializable back into the
            // boxed type.
            Long id = SerializableUtils.toLong(in.readSerializable());
            Long remoteId = SerializableUtils.toLong(in.readSerializable());
            Integer rowOrder = SerializableUtils.toInteger(in.readSerializable());
            Integer commentsCount = SerializableUtils.toInteger(in.readSerializable());
            Integer likesCount = SerializableUtils.toInteger(in.readSerializable());
            String layout = in.readString();
            Integer col = SerializableUtils.toInteger(in.readSerializable());
            String description = in.readString();
            Boolean currentUserLike = SerializableUtils.toBoolean(in.readSerializable());
            Boolean currentUserComment = SerializableUtils.toBoolean(in.readSerializable());
            Long updatedAt = SerializableUtils.toLong(in.readSerializable());
            // nodeId was written as a boxed Long and is unboxed into the primitive parameter here.
            long nodeId = SerializableUtils.toLong(in.readSerializable());
            Long photoId = SerializableUtils.toLong(in.readSerializable());
            Long audioId = SerializableUtils.toLong(in.readSerializable());
            Long videoId = SerializableUtils.toLong(in.readSerializable());

            Note note = new Note(id, remoteId, rowOrder, commentsCount, likesCount, layout, col, description, currentUserLike, currentUserComment, updatedAt, nodeId, photoId, audioId, videoId);

            // The related objects are assigned directly because the constructor has no parameters
            // for them. Their resolved keys stay null, so getCurrent* returns these objects while
            // the note is detached.
            note.photo = in.readParcelable(Photo.class.getClassLoader());
            note.audio = in.readParcelable(Audio.class.getClassLoader());
            note.video = in.readParcelable(Video.class.getClassLoader());

            return note;
        }

        @Override
        public Note[] newArray(int size) {
            // Required by Parcelable.Creator to give back a typed array of the requested size.
            return new Note[size];
        }
    };
}
