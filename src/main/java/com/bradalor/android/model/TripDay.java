package com.bradalor.android.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.bradalor.android.utils.SerializableUtils;
import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import de.greenrobot.dao.DaoException;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * One day of a trip. tripDate is null for an undated day. day is the number shown as "DAY n";
 * TripHelper renumbers it whenever days are added or removed.
 */
public class TripDay implements Parcelable {

    /**
     * JSON "local_id" is the database key, JSON "id" the server id, as in Trip.
     */
    @Expose
    @SerializedName("local_id")
    private Long id;
    @Expose
    @SerializedName("id")
    private Long remoteId;
    @Expose
    @SerializedName("trip_date")
    private Date tripDate;
    @Expose
    @SerializedName("day")
    private Integer day;
    @Expose
    @SerializedName("updated_at")
    private Long updatedAt;
    /**
     * Local id of the trip. Primitive, so it is 0 rather than null when unset.
     */
    private long tripId;

    @Expose
    @SerializedName("nodes")
    private List<Node> nodeList;

    /** Used to resolve relations */
    private transient DaoSession daoSession;

    public TripDay() {
    }

    public TripDay(Long id) {
        this.id = id;
    }

    /**
     * Only persisted columns. nodeList is loaded lazily through the DaoSession or set afterwards.
     */
    public TripDay(Long id, Long remoteId, Date tripDate, Integer day, Long updatedAt, long tripId) {
        this.id = id;
        this.remoteId = remoteId;
        this.tripDate = tripDate;
        this.day = day;
        this.updatedAt = updatedAt;
        this.tripId = tripId;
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

    public Date getTripDate() {
        return tripDate;
    }

    public void setTripDate(Date tripDate) {
        this.tripDate = tripDate;
    }

    /**
     * A missing day number reads as 0, so a new day can be compared before it is numbered.
     */
    public Integer getDay() {
        return day == null ? 0 : day;
    }

    public void setDay(Integer day) {
        this.day = day;
    }

    /**
     * A missing timestamp reads as 0.
     */
    public Long getUpdatedAt() {
        return updatedAt == null ? 0 : updatedAt;
    }

    public void setUpdatedAt(Long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getTripId() {
        return tripId;
    }

    public void setTripId(long tripId) {
        this.tripId = tripId;
    }

    /**
     * Attached days resolve through the DAO. Detached days, from JSON or a parcel, return the
     * field as it was filled in.
     */
    public List<Node> getCurrentNodeList() {
        return this.daoSession != null ? getNodeList() : this.nodeList;
    }

    /**
     * Queried by the local id and ordered by row order, so the day's placeholder node (row order
     * 0) comes first. The list is cached until resetNodeList clears it.
     */
    public List<Node> getNodeList() {
        if (nodeList == null) {
            if (daoSession == null) {
                throw new DaoException("Entity is detached from DAO context");
            }
            NodeDao targetDao = daoSession.getNodeDao();
            List<Node> nodeListNew = targetDao._queryTripDay_NodeList(id);
            synchronized (this) {
                if (nodeList == null) {
                    nodeList = nodeListNew;
                }
            }
        }
        return nodeList;
    }

    /**
     * The next getNodeList queries the DAO again. On a detached day that call throws.
     */
    public synchronized void resetNodeList() {
        nodeList = null;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Write order must match createFromParcel. The nodes go last.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(id);
        dest.writeSerializable(remoteId);
        dest.writeSerializable(tripDate);
        dest.writeSerializable(day);
        dest.writeSerializable(updatedAt);
        dest.writeSerializable(tripId);
        dest.writeTypedList(getCurrentNodeList());
    }

    public static final Parcelable.Creator<TripDay> CREATOR = new Parcelable.Creator<TripDay>() {
        @Override
        public TripDay createFromParcel(Parcel source) {
            Long id = SerializableUtils.toLong(source.readSerializable());
            Long remoteId = SerializableUtils.toLong(source.readSerializable());
            Date tripDate = SerializableUtils.toDate(source.readSerializable());
            Integer day = SerializableUtils.toInteger(source.readSerializable());
            Long updatedAt = SerializableUtils.toLong(source.readSerializable());
            long tripId = SerializableUtils.toLong(source.readSerializable());
            // Never null after unparceling, so the copy's getCurrentNodeList is a list.
            List<Node> nodeList = new ArrayList<Node>();
            source.readTypedList(nodeList, Node.CREATOR);
            TripDay tripDay = new TripDay(id, remoteId, tripDate, day, updatedAt, tripId);
            tripDay.nodeList = nodeList;
            return tripDay;
        }

        @Override
        public TripDay[] newArray(int size) {
            return new TripDay[size];
        }
    };
}
