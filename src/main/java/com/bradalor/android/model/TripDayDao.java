package com.bradalor.android.model;

import java.util.List;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;
import de.greenrobot.dao.query.Query;
import de.greenrobot.dao.query.QueryBuilder;

/**
 * DAO for table TRIP_DAY, one column per TripDay constructor parameter, in the same order.
 */
public class TripDayDao extends AbstractDao<TripDay, Long> {

    public static final String TABLENAME = "TRIP_DAY";

    /**
     * Properties of entity TripDay.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
        public final static Property TripDate = new Property(2, java.util.Date.class, "tripDate", false, "TRIP_DATE");
        public final static Property Day = new Property(3, Integer.class, "day", false, "DAY");
        public final static Property UpdatedAt = new Property(4, Long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property TripId = new Property(5, long.class, "tripId", false, "TRIP_ID");
    };

    private DaoSession daoSession;

    private Query<TripDay> trip_TripDayListQuery;

    public TripDayDao(DaoConfig config) {
        super(config);
    }

    public TripDayDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP_DAY\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remoteId
                "\"TRIP_DATE\" INTEGER," + // 2: tripDate
                "\"DAY\" INTEGER," + // 3: day
                "\"UPDATED_AT\" INTEGER," + // 4: updatedAt
                "\"TRIP_ID\" INTEGER NOT NULL);"); // 5: tripId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP_DAY\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, TripDay entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindLong(2, remoteId);
        }

        java.util.Date tripDate = entity.getTripDate();
        if (tripDate != null) {
            stmt.bindLong(3, tripDate.getTime());
        }

        Integer day = entity.getDay();
        if (day != null) {
            stmt.bindLong(4, day);
        }

        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(5, updatedAt);
        }

        stmt.bindLong(6, entity.getTripId());
    }

    /** Gives every loaded or inserted entity the session, so its relations can resolve. */
    @Override
    protected void attachEntity(TripDay entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TripDay readEntity(Cursor cursor, int offset) {
        TripDay entity = new TripDay( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)), // tripDate
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // day
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // updatedAt
            cursor.getLong(offset + 5) // tripId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TripDay entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setTripDate(cursor.isNull(offset + 2) ? null : new java.util.Date(cursor.getLong(offset + 2)));
        entity.setDay(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setUpdatedAt(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setTripId(cursor.getLong(offset + 5));
    }

    @Override
    protected Long updateKeyAfterInsert(TripDay entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TripDay entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "tripDayList" to-many relationship of Trip, keyed on the
     * owner's local id.
     * Dated days in date order. SQLite sorts a null TRIP_DATE first, so undated days lead, among
     * themselves in DAY order. This is the order TripHelper.addNewDay keeps in memory: it skips
     * undated days and puts a new day before the first later dated one, and its renumbering gives
     * undated days 1, 2, 3... ahead of the dated ones. Ties fall back to the clock-based id, so a
     * day added later for the same date comes after the earlier one.
     */
    public List<TripDay> _queryTrip_TripDayList(long tripId) {
        synchronized (this) {
            if (trip_TripDayListQuery == null) {
                QueryBuilder<TripDay> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TripId.eq(null));
                queryBuilder.orderRaw("TRIP_DATE ASC, DAY ASC, _id ASC");
                trip_TripDayListQuery = queryBuilder.build();
            }
        }
        Query<TripDay> query = trip_TripDayListQuery.forCurrentThread();
        query.setParameter(0, tripId);
        return query.list();
    }

}
