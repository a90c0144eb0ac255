/*
 * Stores Video objects in the SQLite table VIDEO through greenDAO's AbstractDao. createTable and
 * dropTable manage the schema, bindValues copies an entity into a statement for insert or update,
 * readKey and both readEntity methods read a cursor row back, and updateKeyAfterInsert writes the
 * new row id into the entity. Each column's position from 0 to 9 is shared by Properties, the
 * CREATE statement, the bind index (plus one) and the cursor offset, so all of these must change
 * together.
 */
package com.bradalor.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table VIDEO, one column per Video constructor parameter, in the same order.
 */
public class VideoDao extends AbstractDao<Video, Long> {

    public static final String TABLENAME = "VIDEO";

    /**
     * Properties of entity Video.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinals 0 to 9 are the cursor offsets readEntity uses; Integer and Long properties
         * become INTEGER columns, Double ones REAL.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property LocalUrl = new Property(3, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property TimeLength = new Property(4, Integer.class, "timeLength", false, "TIME_LENGTH");
        public final static Property RecordedAt = new Property(5, Long.class, "recordedAt", false, "RECORDED_AT");
        public final static Property Lat = new Property(6, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(7, Double.class, "lng", false, "LNG");
        public final static Property VideoWidth = new Property(8, Integer.class, "videoWidth", false, "VIDEO_WIDTH");
        public final static Property VideoHeight = new Property(9, Integer.class, "videoHeight", false, "VIDEO_HEIGHT");
    };

    public VideoDao(DaoConfig config) {
        super(config);
    }

    public VideoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the id of a deleted row; no column but the key
        // has a constraint, so every other value may be NULL.
        db.execSQL("CREATE TABLE " + constraint + "\"VIDEO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remoteId
                "\"URL\" TEXT," + // 2: url
                "\"LOCAL_URL\" TEXT," + // 3: localUrl
                "\"TIME_LENGTH\" INTEGER," + // 4: timeLength
                "\"RECORDED_AT\" INTEGER," + // 5: recordedAt
                "\"LAT\" REAL," + // 6: lat
                "\"LNG\" REAL," + // 7: lng
                "\"VIDEO_WIDTH\" INTEGER," + // 8: videoWidth
                "\"VIDEO_HEIGHT\" INTEGER);"); // 9: videoHeight
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"VIDEO\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, Video entity) {
        // If the statement was bound before, a null field would otherwise keep the earlier value
        // instead of going in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindLong(2, remoteId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(4, localUrl);
        }

        // Values are taken through the getters, so the getters' own handling of missing values
        // decides what is written here.
        Integer timeLength = entity.getTimeLength();
        if (timeLength != null) {
            stmt.bindLong(5, timeLength);
        }

        Long recordedAt = entity.getRecordedAt();
        if (recordedAt != null) {
            stmt.bindLong(6, recordedAt);
        }

        // Coordinates bind as doubles into REAL columns; a video without a position leaves both
        // parameters NULL.
        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(7, lat);
        }

        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(8, lng);
        }

        Integer videoWidth = entity.getVideoWidth();
        if (videoWidth != null) {
            stmt.bindLong(9, videoWidth);
        }

        Integer videoHeight = entity.getVideoHeight();
        if (videoHeight != null) {
            stmt.bindLong(10, videoHeight);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Video readEntity(Cursor cursor, int offset) {
        // Each column is checked with isNull first because the numeric cursor getters return
        // primitives and cannot give null; with the check, a NULL position or size stays null.
        Video entity = new Video( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localUrl
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // timeLength
            cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5), // recordedAt
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // lat
            cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7), // lng
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // videoWidth
            cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9) // videoHeight
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Video entity, int offset) {
        // Updates an existing object from the row field by field, with the same null checks as the
        // constructing readEntity.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeLength(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setRecordedAt(cursor.isNull(offset + 5) ? null : cursor.getLong(offset + 5));
        entity.setLat(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setLng(cursor.isNull(offset + 7) ? null : cursor.getDouble(offset + 7));
        entity.setVideoWidth(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setVideoHeight(cursor.isNull(offset + 9) ? null : cursor.getInt(offset + 9));
    }

    @Override
    protected Long updateKeyAfterInsert(Video entity, long rowId) {
        // _id is an INTEGER PRIMARY KEY, so it equals the row id SQLite reports; for example, the
        // fifth insert into a new table with no explicit ids gives 5 to both.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Video entity) {
        if (entity != null) {
            // Returns null for a null entity rather than throwing.
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

}
