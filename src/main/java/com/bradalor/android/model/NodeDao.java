/*
 * Maps Node objects to the twenty-column NODE table and resolves a TripDay's list of nodes.
 * bindValues writes the columns in the order createTable declares them, and readKey and both
 * readEntity methods read them back by position. The Properties ordinals name the same positions
 * for query building. The DAO keeps the DaoSession passed to its two-argument constructor and
 * hands it to each attached Node. It caches one query, built on first use, that returns a day's
 * nodes ordered by ROW_ORDER and then by _id. TRIP_DAY_ID is the only column declared NOT NULL.
 */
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
 * DAO for table NODE, one column per Node constructor parameter, in the same order.
 */
public class NodeDao extends AbstractDao<Node, Long> {

    /**
     * createTable and dropTable spell out the same name again, so all three must change together.
     */
    public static final String TABLENAME = "NODE";

    /**
     * Properties of entity Node.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal, Java type, property name, primary-key flag and SQL column name. The ordinal is
         * the cursor offset in readEntity and one less than the bind index, for example memoId at
         * 19 binds at 20.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
        public final static Property RowOrder = new Property(2, Integer.class, "rowOrder", false, "ROW_ORDER");
        public final static Property Score = new Property(3, Integer.class, "score", false, "SCORE");
        public final static Property Comment = new Property(4, String.class, "comment", false, "COMMENT");
        public final static Property Tips = new Property(5, String.class, "tips", false, "TIPS");
        public final static Property EntryId = new Property(6, Long.class, "entryId", false, "ENTRY_ID");
        public final static Property CommentsCount = new Property(7, Integer.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property LikesCount = new Property(8, Integer.class, "likesCount", false, "LIKES_COUNT");
        public final static Property EntryType = new Property(9, String.class, "entryType", false, "ENTRY_TYPE");
        public final static Property AttractionType = new Property(10, String.class, "attractionType", false, "ATTRACTION_TYPE");
        /**
         * Booleans are stored in INTEGER columns as 1 or 0, and a null Boolean is stored as NULL.
         */
        public final static Property UserEntry = new Property(11, Boolean.class, "userEntry", false, "USER_ENTRY");
        public final static Property Lat = new Property(12, Double.class, "lat", false, "LAT");
        public final static Property Lng = new Property(13, Double.class, "lng", false, "LNG");
        public final static Property EntryName = new Property(14, String.class, "entryName", false, "ENTRY_NAME");
        public final static Property CurrentUserLike = new Property(15, Boolean.class, "currentUserLike", false, "CURRENT_USER_LIKE");
        public final static Property CurrentUserComment = new Property(16, Boolean.class, "currentUserComment", false, "CURRENT_USER_COMMENT");
        public final static Property UpdatedAt = new Property(17, Long.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Typed as primitive long, unlike its neighbours, so it has no null value and matches the
         * NOT NULL TRIP_DAY_ID column.
         */
        public final static Property TripDayId = new Property(18, long.class, "tripDayId", false, "TRIP_DAY_ID");
        public final static Property MemoId = new Property(19, Long.class, "memoId", false, "MEMO_ID");
    };

    /**
     * Set only by the two-argument constructor, and passed to each Node in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Built lazily under the DAO's lock in _queryTripDay_NodeList and then reused by every call
     * and every thread.
     */
    private Query<Node> tripDay_NodeListQuery;

    public NodeDao(DaoConfig config) {
        super(config);
    }

    public NodeDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // A null id lets SQLite choose the row id, normally one above the largest id already in
        // the table.
        db.execSQL("CREATE TABLE " + constraint + "\"NODE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remoteId
                "\"ROW_ORDER\" INTEGER," + // 2: rowOrder
                "\"SCORE\" INTEGER," + // 3: score
                "\"COMMENT\" TEXT," + // 4: comment
                "\"TIPS\" TEXT," + // 5: tips
                "\"ENTRY_ID\" INTEGER," + // 6: entryId
                "\"COMMENTS_COUNT\" INTEGER," + // 7: commentsCount
                "\"LIKES_COUNT\" INTEGER," + // 8: likesCount
                "\"ENTRY_TYPE\" TEXT," + // 9: entryType
                "\"ATTRACTION_TYPE\" TEXT," + // 10: attractionType
                "\"USER_ENTRY\" INTEGER," + // 11: userEntry
                "\"LAT\" REAL," + // 12: lat
                "\"LNG\" REAL," + // 13: lng
                "\"ENTRY_NAME\" TEXT," + // 14: entryName
                "\"CURRENT_USER_LIKE\" INTEGER," + // 15: currentUserLike
                "\"CURRENT_USER_COMMENT\" INTEGER," + // 16: currentUserComment
                "\"UPDATED_AT\" INTEGER," + // 17: updatedAt
                "\"TRIP_DAY_ID\" INTEGER NOT NULL," + // 18: tripDayId
                "\"MEMO_ID\" INTEGER);"); // 19: memoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NODE\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, Node entity) {
        // Needed because the statement is reused: a null field skips its bind, and without
        // clearing, the previous node's value would be written in its place.
        stmt.clearBindings();

        // Bind indices start at 1 and column ordinals start at 0, so every index here is the
        // ordinal plus one.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindLong(2, remoteId);
        }

        Integer rowOrder = entity.getRowOrder();
        if (rowOrder != null) {
            stmt.bindLong(3, rowOrder);
        }

        Integer score = entity.getScore();
        if (score != null) {
            stmt.bindLong(4, score);
        }

        String comment = entity.getComment();
        if (comment != null) {
            stmt.bindString(5, comment);
        }

        String tips = entity.getTips();
        if (tips != null) {
            stmt.bindString(6, tips);
        }

        Long entryId = entity.getEntryId();
        if (entryId != null) {
            stmt.bindLong(7, entryId);
        }

        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindLong(8, commentsCount);
        }

        Integer likesCount = entity.getLikesCount();
        if (likesCount != null) {
            stmt.bindLong(9, likesCount);
        }

        String entryType = entity.getEntryType();
        if (entryType != null) {
            stmt.bindString(10, entryType);
        }

        String attractionType = entity.getAttractionType();
        if (attractionType != null) {
            stmt.bindString(11, attractionType);
        }

        // true binds as 1 and false as 0. A null Boolean leaves parameter 12 NULL, and readEntity
        // turns that back into null, not false.
        Boolean userEntry = entity.getUserEntry();
        if (userEntry != null) {
            stmt.bindLong(12, userEntry ? 1L : 0L);
        }

        Double lat = entity.getLat();
        if (lat != null) {
            stmt.bindDouble(13, lat);
        }

        Double lng = entity.getLng();
        if (lng != null) {
            stmt.bindDouble(14, lng);
        }

        String entryName = entity.getEntryName();
        if (entryName != null) {
            stmt.bindString(15, entryName);
        }

        Boolean currentUserLike = entity.getCurrentUserLike();
        if (currentUserLike != null) {
            stmt.bindLong(16, currentUserLike ? 1L : 0L);
        }

        Boolean currentUserComment = entity.getCurrentUserComment();
        if (currentUserComment != null) {
            stmt.bindLong(17, currentUserComment ? 1L : 0L);
        }

        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(18, updatedAt);
        }

        // Bound with no null check on every insert, which keeps the NOT NULL constraint on
        // TRIP_DAY_ID satisfied.
        stmt.bindLong(19, entity.getTripDayId());

        Long memoId = entity.getMemoId();
        if (memoId != null) {
            stmt.bindLong(20, memoId);
        }
    }

    /** Gives every loaded or inserted entity the session, so its relations can resolve. */
    @Override
    protected void attachEntity(Node entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Node readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Each nullable column is tested with isNull first, so
        // NULL becomes null and not 0 or false.
        Node entity = new Node( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // rowOrder
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // score
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4), // comment
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // tips
            cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6), // entryId
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // commentsCount
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8), // likesCount
            cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9), // entryType
            cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10), // attractionType
            cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0, // userEntry
            cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12), // lat
            cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13), // lng
            cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14), // entryName
            cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0, // currentUserLike
            cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0, // currentUserComment
            cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17), // updatedAt
            cursor.getLong(offset + 18), // tripDayId
            cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19) // memoId
        );
        return entity;
    }

    /**
     * Refills an existing Node in place. Every field is overwritten, including those whose column
     * is NULL.
     */
    @Override
    public void readEntity(Cursor cursor, Node entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRowOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setScore(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setComment(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
        entity.setTips(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setEntryId(cursor.isNull(offset + 6) ? null : cursor.getLong(offset + 6));
        entity.setCommentsCount(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setLikesCount(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
        entity.setEntryType(cursor.isNull(offset + 9) ? null : cursor.getString(offset + 9));
        entity.setAttractionType(cursor.isNull(offset + 10) ? null : cursor.getString(offset + 10));
        // Any nonzero stored value reads as true, so 1 gives true and 0 gives false.
        entity.setUserEntry(cursor.isNull(offset + 11) ? null : cursor.getShort(offset + 11) != 0);
        entity.setLat(cursor.isNull(offset + 12) ? null : cursor.getDouble(offset + 12));
        entity.setLng(cursor.isNull(offset + 13) ? null : cursor.getDouble(offset + 13));
        entity.setEntryName(cursor.isNull(offset + 14) ? null : cursor.getString(offset + 14));
        entity.setCurrentUserLike(cursor.isNull(offset + 15) ? null : cursor.getShort(offset + 15) != 0);
        entity.setCurrentUserComment(cursor.isNull(offset + 16) ? null : cursor.getShort(offset + 16) != 0);
        entity.setUpdatedAt(cursor.isNull(offset + 17) ? null : cursor.getLong(offset + 17));
        // No isNull test, because the column is declared NOT NULL.
        entity.setTripDayId(cursor.getLong(offset + 18));
        entity.setMemoId(cursor.isNull(offset + 19) ? null : cursor.getLong(offset + 19));
    }

    /**
     * Writes the row id SQLite assigned back into the node and returns it as the key.
     */
    @Override
    protected Long updateKeyAfterInsert(Node entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * Returns null for a null entity instead of throwing.
     */
    @Override
    public Long getKey(Node entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * Returning true makes AbstractDao write the new row id back through updateKeyAfterInsert
     * after an insert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "nodeList" to-many relationship of TripDay, keyed on the
     * owner's local id.
     * Ordered by row order, so the day's placeholder node (row order 0) comes first. Equal row
     * orders fall back to the clock-based id.
     */
    public List<Node> _queryTripDay_NodeList(long tripDayId) {
        // The lock stops two threads arriving at the same moment from each building the query. The
        // check and the assignment both happen inside it.
        synchronized (this) {
            if (tripDay_NodeListQuery == null) {
                QueryBuilder<Node> queryBuilder = queryBuilder();
                // eq(null) only reserves parameter slot 0. The actual trip day id is set on each
                // call below, so the cached query is not tied to one day.
                queryBuilder.where(Properties.TripDayId.eq(null));
                // Raw SQL, so these names must stay in step with the column names in createTable.
                // Example: rows (ROW_ORDER 2, _id 5), (0, 9) and (2, 3) come back as ids 9, 3, 5.
                queryBuilder.orderRaw("ROW_ORDER ASC, _id ASC");
                tripDay_NodeListQuery = queryBuilder.build();
            }
        }
        // forCurrentThread gives this thread its own query instance, so setting the parameter here
        // cannot change a query running on another thread.
        Query<Node> query = tripDay_NodeListQuery.forCurrentThread();
        query.setParameter(0, tripDayId);
        // Runs the query and loads every match at once. A day with no nodes yields an empty list.
        return query.list();
    }

}
