package com.bradalor.android.model;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * One entry of the "sync_mappings" list the server returns after a trip sync: the server id it
 * gave to a local row of the named model type ("TripDay", "Node" or "Note").
 */
public class SyncMapping {

    @Expose
    @SerializedName("local_id")
    private Long localId;
    @Expose
    @SerializedName("model_type")
    private String modeType;
    @Expose
    @SerializedName("remote_id")
    private long remoteId;

    public SyncMapping() {
    }

    public Long getLocalId() {
        return localId;
    }

    public String getModeType() {
        return modeType;
    }

    public long getRemoteId() {
        return remoteId;
    }
}
