/*
 * Maps Trip entities to and from the TRIP table for greenDAO's AbstractDao, which calls these
 * hooks when it inserts, updates, loads and keys rows. Properties fixes each field's ordinal and
 * column name. createTable, bindValues and both readEntity methods list the same 30 columns in
 * that ordinal order, because binding uses ordinal plus one and cursor reads use offset plus
 * ordinal. Null values become SQL NULL, dates are stored as epoch milliseconds and booleans as 0
 * or 1. When the DAO is built with a DaoSession, it passes that session into every Trip it
 * attaches.
 */
package com.bradalor.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TRIP, one column per Trip constructor parameter, in the same order.
 */
public class TripDao extends AbstractDao<Trip, Long> {

    /**
     * Same name as the quoted table in createTable and dropTable; changing one without the others
     * points statements at a different table.
     */
    public static final String TABLENAME = "TRIP";

    /**
     * Properties of entity Trip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the ordinal: it is the cursor offset in readEntity and, plus one,
         * the bind position in bindValues. Id is the only property flagged as primary key, mapped
         * to _id, which SQLite treats as the row id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
        public final static Property Name = new Property(2, String.class, "name", false, "NAME");
        public final static Property PhotosCount = new Property(3, Integer.class, "photosCount", false, "PHOTOS_COUNT");
        /**
         * Date columns hold epoch milliseconds as INTEGER, so ordering by START_DATE orders by
         * time; a start date 1500 ms after the epoch is stored as 1500.
         */
        public final static Property StartDate = new Property(4, java.util.Date.class, "startDate", false, "START_DATE");
        public final static Property EndDate = new Property(5, java.util.Date.class, "endDate", false, "END_DATE");
        public final static Property Level = new Property(6, Integer.class, "level", false, "LEVEL");
        /**
         * Booleans are INTEGER columns holding 1 or 0; NULL stays distinct from false because the
         * field is a boxed Boolean.
         */
        public final static Property Privacy = new Property(7, Boolean.class, "privacy", false, "PRIVACY");
        public final static Property FrontCoverPhotoId = new Property(8, Long.class, "frontCoverPhotoId", false, "FRONT_COVER_PHOTO_ID");
        public final static Property FrontCoverLocalId = new Property(9, Long.class, "frontCoverLocalId", false, "FRONT_COVER_LOCAL_ID");
        public final static Property FrontCoverPhotoUrl = new Property(10, String.class, "frontCoverPhotoUrl", false, "FRONT_COVER_PHOTO_URL");
        public final static Property ViewsCount = new Property(11, Integer.class, "viewsCount", false, "VIEWS_COUNT");
        public final static Property CommentsCount = new Property(12, Integer.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property LikesCount = new Property(13, Integer.class, "likesCount", false, "LIKES_COUNT");
        public final static Property FavoritesCount = new Property(14, Integer.class, "favoritesCount", false, "FAVORITES_COUNT");
        public final static Property State = new Property(15, String.class, "state", false, "STATE");
        public final static Property Source = new Property(16, String.class, "source", false, "SOURCE");
        public final static Property SerialId = new Property(17, Long.class, "serialId", false, "SERIAL_ID");
        public final static Property SerialPosition = new Property(18, Integer.class, "serialPosition", false, "SERIAL_POSITION");
        public final static Property SerialNextId = new Property(19, Long.class, "serialNextId", false, "SERIAL_NEXT_ID");
        public final static Property Password = new Property(20, String.class, "password", false, "PASSWORD");
        /**
         * UpdatedAt and SyncAt are plain Long values, stored exactly as given, unlike the Date
         * columns, which are converted.
         */
        public final static Property UpdatedAt = new Property(21, Long.class, "updatedAt", false, "UPDATED_AT");
        public final static Property UploadToken = new Property(22, String.class, "uploadToken", false, "UPLOAD_TOKEN");
        public final static Property CurrentUserFavorite = new Property(23, Boolean.class, "currentUserFavorite", false, "CURRENT_USER_FAVORITE");
        public final static Property SyncAt = new Property(24, Long.class, "syncAt", false, "SYNC_AT");
        public final static Property NeedSyncForce = new Property(25, Boolean.class, "needSyncForce", false, "NEED_SYNC_FORCE");
        public final static Property TripOrder = new Property(26, Integer.class, "tripOrder", false, "TRIP_ORDER");
        public final static Property UserId = new Property(27, Long.class, "userId", false, "USER_ID");
        public final static Property AccountBookId = new Property(28, Long.class, "accountBookId", false, "ACCOUNT_BOOK_ID");
        /**
         * Last ordinal, 29, so the statement's last parameter is 30 and a Trip occupies 30 cursor
         * columns starting at the offset.
         */
        public final static Property TipId = new Property(29, Long.class, "tipId", false, "TIP_ID");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null
     * and attachEntity hands null to each Trip.
     */
    private DaoSession daoSession;

    public TripDao(DaoConfig config) {
        super(config);
    }

    /**
     * Keeps its own reference to the session because attachEntity needs it for every Trip it
     * attaches.
     */
    public TripDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing on an existing table, so it can run on
        // every open; with false, SQLite fails if TRIP already exists.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // Column order must equal the Properties ordinals, and each SQL type follows the Java
        // type: Long, Integer, Boolean and Date all become INTEGER, and String becomes TEXT. Every
        // column except _id accepts NULL, matching the null checks in bindValues. _id has no
        // AUTOINCREMENT, so SQLite picks a new row id as one more than the largest present.
        db.execSQL("CREATE TABLE " + constraint + "\"TRIP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remoteId
                "\"NAME\" TEXT," + // 2: name
                "\"PHOTOS_COUNT\" INTEGER," + // 3: photosCount
                "\"START_DATE\" INTEGER," + // 4: startDate
                "\"END_DATE\" INTEGER," + // 5: endDate
                "\"LEVEL\" INTEGER," + // 6: level
                "\"PRIVACY\" INTEGER," + // 7: privacy
                "\"FRONT_COVER_PHOTO_ID\" INTEGER," + // 8: frontCoverPhotoId
                "\"FRONT_COVER_LOCAL_ID\" INTEGER," + // 9: frontCoverLocalId
                "\"FRONT_COVER_PHOTO_URL\" TEXT," + // 10: frontCoverPhotoUrl
                "\"VIEWS_COUNT\" INTEGER," + // 11: viewsCount
                "\"COMMENTS_COUNT\" INTEGER," + // 12: commentsCount
                "\"LIKES_COUNT\" INTEGER," + // 13: likesCount
                "\"FAVORITES_COUNT\" INTEGER," + // 14: favoritesCount
                "\"STATE\" TEXT," + // 15: state
                "\"SOURCE\" TEXT," + // 16: source
                "\"SERIAL_ID\" INTEGER," + // 17: serialId
                "\"SERIAL_POSITION\" INTEGER," + // 18: serialPosition
                "\"SERIAL_NEXT_ID\" INTEGER," + // 19: serialNextId
                "\"PASSWORD\" TEXT," + // 20: password
                "\"UPDATED_AT\" INTEGER," + // 21: updatedAt
                "\"UPLOAD_TOKEN\" TEXT," + // 22: uploadToken
                "\"CURRENT_USER_FAVORITE\" INTEGER," + // 23: currentUserFavorite
                "\"SYNC_AT\" INTEGER," + // 24: syncAt
                "\"NEED_SYNC_FORCE\" INTEGER," + // 25: needSyncForce
                "\"TRIP_ORDER\" INTEGER," + // 26: tripOrder
                "\"USER_ID\" INTEGER," + // 27: userId
                "\"ACCOUNT_BOOK_ID\" INTEGER," + // 28: accountBookId
                "\"TIP_ID\" INTEGER);"); // 29: tipId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        // With ifExists false, dropping a missing table makes execSQL throw.
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TRIP\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, Trip entity) {
        // Statements can be reused from one entity to the next; clearing first means a field
        // skipped as null below binds NULL instead of the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Position is ordinal plus one because SQLite parameters start at 1; a null id leaves
            // the parameter NULL, so SQLite assigns the row id on insert.
            stmt.bindLong(1, id);
        }

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            // remoteId has no constraint in the table, so rows with the same remoteId, or none,
            // are all accepted.
            stmt.bindLong(2, remoteId);
        }

        String name = entity.getName();
        if (name != null) {
            stmt.bindString(3, name);
        }

        Integer photosCount = entity.getPhotosCount();
        if (photosCount != null) {
            // Integer counts widen to long for binding; a photosCount of 12 binds as 12L at
            // position 4.
            stmt.bindLong(4, photosCount);
        }

        java.util.Date startDate = entity.getStartDate();
        if (startDate != null) {
            // The Date is reduced to its millisecond value, and readEntity rebuilds a new Date
            // from that number.
            stmt.bindLong(5, startDate.getTime());
        }

        java.util.Date endDate = entity.getEndDate();
        if (endDate != null) {
            stmt.bindLong(6, endDate.getTime());
        }

        Integer level = entity.getLevel();
        if (level != null) {
            stmt.bindLong(7, level);
        }

        Boolean privacy = entity.getPrivacy();
        if (privacy != null) {
            // true binds 1L and false binds 0L at position 8, which is ordinal 7; readEntity turns
            // any nonzero value back into true.
            stmt.bindLong(8, privacy ? 1L : 0L);
        }

        Long frontCoverPhotoId = entity.getFrontCoverPhotoId();
        if (frontCoverPhotoId != null) {
            stmt.bindLong(9, frontCoverPhotoId);
        }

        Long frontCoverLocalId = entity.getFrontCoverLocalId();
        if (frontCoverLocalId != null) {
            stmt.bindLong(10, frontCoverLocalId);
        }

        String frontCoverPhotoUrl = entity.getFrontCoverPhotoUrl();
        if (frontCoverPhotoUrl != null) {
            stmt.bindString(11, frontCoverPhotoUrl);
        }

        Integer viewsCount = entity.getViewsCount();
        if (viewsCount != null) {
            stmt.bindLong(12, viewsCount);
        }

        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindLong(13, commentsCount);
        }

        Integer likesCount = entity.getLikesCount();
        if (likesCount != null) {
            stmt.bindLong(14, likesCount);
        }

        Integer favoritesCount = entity.getFavoritesCount();
        if (favoritesCount != null) {
            stmt.bindLong(15, favoritesCount);
        }

        String state = entity.getState();
        if (state != null) {
            stmt.bindString(16, state);
        }

        String source = entity.getSource();
        if (source != null) {
            stmt.bindString(17, source);
        }

        Long serialId = entity.getSerialId();
        if (serialId != null) {
            stmt.bindLong(18, serialId);
        }

        Integer serialPosition = entity.getSerialPosition();
        if (serialPosition != null) {
            stmt.bindLong(19, serialPosition);
        }

        Long serialNextId = entity.getSerialNextId();
        if (serialNextId != null) {
            stmt.bindLong(20, serialNextId);
        }

        String password = entity.getPassword();
        if (password != null) {
            stmt.bindString(21, password);
        }

        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(22, updatedAt);
        }

        String uploadToken = entity.getUploadToken();
        if (uploadToken != null) {
            stmt.bindString(23, uploadToken);
        }

        Boolean currentUserFavorite = entity.getCurrentUserFavorite();
        if (currentUserFavorite != null) {
            stmt.bindLong(24, currentUserFavorite ? 1L : 0L);
        }

        Long syncAt = entity.getSyncAt();
        if (syncAt != null) {
            stmt.bindLong(25, syncAt);
        }

        Boolean needSyncForce = entity.getNeedSyncForce();
        if (needSyncForce != null) {
            stmt.bindLong(26, needSyncForce ? 1L : 0L);
        }

        Integer tripOrder = entity.getTripOrder();
        if (tripOrder != null) {
            stmt.bindLong(27, tripOrder);
        }

        Long userId = entity.getUserId();
        if (userId != null) {
            stmt.bindLong(28, userId);
        }

        Long accountBookId = entity.getAccountBookId();
        if (accountBookId != null) {
            stmt.bindLong(29, accountBookId);
        }

        Long tipId = entity.getTipId();
        if (tipId != null) {
            // Position 30 is the last parameter and matches the TIP_ID column at ordinal 29.
            stmt.bindLong(30, tipId);
        }
    }

    /** Gives every loaded or inserted entity the session, so its relations can resolve. */
    @Override
    protected void attachEntity(Trip entity) {
        // Runs the base attach first, then the session assignment; with the one-argument
        // constructor, the session given here is null.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor, nonzero when they follow
        // other columns in a joined row; column offset + 0 is _id.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Trip readEntity(Cursor cursor, int offset) {
        // Arguments follow the Trip constructor's parameter order, which must equal the column
        // order. Each nullable column checks isNull first because getLong or getInt on a NULL
        // column would not give null.
        Trip entity = new Trip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // name
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // photosCount
            cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)), // startDate
            cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)), // endDate
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // level
            cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0, // privacy
            cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8), // frontCoverPhotoId
            cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9), // frontCoverLocalId
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // frontCoverPhotoUrl
            cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11), // viewsCount
            cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12), // commentsCount
            cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13), // likesCount
            cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14), // favoritesCount
            cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15), // state
            cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16), // source
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // serialId
            cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18), // serialPosition
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19), // serialNextId
            cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20), // password
            cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21), // updatedAt
            cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22), // uploadToken
            cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0, // currentUserFavorite
            cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24), // syncAt
            cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0, // needSyncForce
            cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26), // tripOrder
            cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27), // userId
            cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28), // accountBookId
            cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29) // tipId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Trip entity, int offset) {
        // Refreshes an existing instance in place with the same column mapping as the constructor
        // form, so the two readEntity methods must change together. Every field is overwritten,
        // including those whose column is NULL.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setName(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setPhotosCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setStartDate(cursor.isNull(offset + 4) ? null : new java.util.Date(cursor.getLong(offset + 4)));
        entity.setEndDate(cursor.isNull(offset + 5) ? null : new java.util.Date(cursor.getLong(offset + 5)));
        entity.setLevel(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        // Read back through getShort: a stored 1 gives true, 0 gives false, and NULL gives null.
        entity.setPrivacy(cursor.isNull(offset + 7) ? null : cursor.getShort(offset + 7) != 0);
        entity.setFrontCoverPhotoId(cursor.isNull(offset + 8) ? null : cursor.getLong(offset + 8));
        entity.setFrontCoverLocalId(cursor.isNull(offset + 9) ? null : cursor.getLong(offset + 9));
        entity.setFrontCoverPhotoUrl(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        entity.setViewsCount(cursor.isNull(offset + 11) ? null : cursor.getInt(offset + 11));
        entity.setCommentsCount(cursor.isNull(offset + 12) ? null : cursor.getInt(offset + 12));
        entity.setLikesCount(cursor.isNull(offset + 13) ? null : cursor.getInt(offset + 13));
        entity.setFavoritesCount(cursor.isNull(offset + 14) ? null : cursor.getInt(offset + 14));
        entity.setState(cursor.isNull(offset + 15) ? null : cursor.getString(offset + 15));
        entity.setSource(cursor.isNull(offset + 16) ? null : cursor.getString(offset + 16));
        entity.setSerialId(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        entity.setSerialPosition(cursor.isNull(offset + 18) ? null : cursor.getInt(offset + 18));
        entity.setSerialNextId(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
        entity.setPassword(cursor.isNull(offset + 20) ? null : cursor.getString(offset + 20));
        entity.setUpdatedAt(cursor.isNull(offset + 21) ? null : cursor.getLong(offset + 21));
        entity.setUploadToken(cursor.isNull(offset + 22) ? null : cursor.getString(offset + 22));
        entity.setCurrentUserFavorite(cursor.isNull(offset + 23) ? null : cursor.getShort(offset + 23) != 0);
        entity.setSyncAt(cursor.isNull(offset + 24) ? null : cursor.getLong(offset + 24));
        entity.setNeedSyncForce(cursor.isNull(offset + 25) ? null : cursor.getShort(offset + 25) != 0);
        entity.setTripOrder(cursor.isNull(offset + 26) ? null : cursor.getInt(offset + 26));
        entity.setUserId(cursor.isNull(offset + 27) ? null : cursor.getLong(offset + 27));
        entity.setAccountBookId(cursor.isNull(offset + 28) ? null : cursor.getLong(offset + 28));
        // tipId is boxed and nullable here, so a trip whose TIP_ID is NULL reads back null rather
        // than 0.
        entity.setTipId(cursor.isNull(offset + 29) ? null : cursor.getLong(offset + 29));
    }

    @Override
    protected Long updateKeyAfterInsert(Trip entity, long rowId) {
        // Because _id is INTEGER PRIMARY KEY it is the row id, so the rowId from the insert is the
        // new key; it is written into the entity and returned.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Trip entity) {
        // A null entity gives a null key rather than an exception, and so does an entity not yet
        // inserted, whose id is still null.
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    @Override
    protected boolean isEntityUpdateable() {
        // true lets the base class run updates on existing Trip rows.
        return true;
    }

}
