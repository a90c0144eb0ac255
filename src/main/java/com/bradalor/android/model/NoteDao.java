/*
 * Maps Note objects to the fifteen-column NOTE table and resolves a Node's list of notes.
 * bindValues writes columns in the order createTable declares them, and readKey and both
 * readEntity methods read them back by position. The Properties ordinals name the same positions
 * for query building. The DAO keeps the DaoSession given to its two-argument constructor and
 * passes it to each attached Note. It caches one query, built on first use, that returns a node's
 * notes ordered by ROW_ORDER and then by _id. NODE_ID is the only column declared NOT NULL; the
 * photo, audio and video ids may each be NULL.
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
 * DAO for table NOTE, one column per Note constructor parameter, in the same order.
 */
public class NoteDao extends AbstractDao<Note, Long> {

    /**
     * The same name is written out again in createTable and dropTable, so all three must change
     * together.
     */
    public static final String TABLENAME = "NOTE";

    /**
     * Properties of entity Note.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal, Java type, property name, primary-key flag and SQL column name. The ordinal
         * equals the cursor offset in readEntity, and the bind index is the ordinal plus one, for
         * example videoId at 14 binds at 15.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
        public final static Property RowOrder = new Property(2, Integer.class, "rowOrder", false, "ROW_ORDER");
        public final static Property CommentsCount = new Property(3, Integer.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property LikesCount = new Property(4, Integer.class, "likesCount", false, "LIKES_COUNT");
        public final static Property Layout = new Property(5, String.class, "layout", false, "LAYOUT");
        public final static Property Col = new Property(6, Integer.class, "col", false, "COL");
        public final static Property Description = new Property(7, String.class, "description", false, "DESCRIPTION");
        public final static Property CurrentUserLike = new Property(8, Boolean.class, "currentUserLike", false, "CURRENT_USER_LIKE");
        public final static Property CurrentUserComment = new Property(9, Boolean.class, "currentUserComment", false, "CURRENT_USER_COMMENT");
        public final static Property UpdatedAt = new Property(10, Long.class, "updatedAt", false, "UPDATED_AT");
        /**
         * Primitive long, so it cannot be null, matching the NOT NULL NODE_ID column.
         */
        public final static Property NodeId = new Property(11, long.class, "nodeId", false, "NODE_ID");
        public final static Property PhotoId = new Property(12, Long.class, "photoId", false, "PHOTO_ID");
        public final static Property AudioId = new Property(13, Long.class, "audioId", false, "AUDIO_ID");
        public final static Property VideoId = new Property(14, Long.class, "videoId", false, "VIDEO_ID");
    };

    /**
     * Set only by the two-argument constructor and handed to each Note in attachEntity.
     */
    private DaoSession daoSession;

    /**
     * Created lazily under the DAO's lock in _queryNode_NoteList and shared afterwards, with each
     * thread taking its own copy.
     */
    private Query<Note> node_NoteListQuery;

    public NoteDao(DaoConfig config) {
        super(config);
    }

    public NoteDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With a plain INTEGER PRIMARY KEY, a null id lets SQLite pick the row id, normally one
        // above the current largest.
        db.execSQL("CREATE TABLE " + constraint + "\"NOTE\" (" + //
                "\"_id\" INTEGER PRIMARY KEY," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remoteId
                "\"ROW_ORDER\" INTEGER," + // 2: rowOrder
                "\"COMMENTS_COUNT\" INTEGER," + // 3: commentsCount
                "\"LIKES_COUNT\" INTEGER," + // 4: likesCount
                "\"LAYOUT\" TEXT," + // 5: layout
                "\"COL\" INTEGER," + // 6: col
                "\"DESCRIPTION\" TEXT," + // 7: description
                "\"CURRENT_USER_LIKE\" INTEGER," + // 8: currentUserLike
                "\"CURRENT_USER_COMMENT\" INTEGER," + // 9: currentUserComment
                "\"UPDATED_AT\" INTEGER," + // 10: updatedAt
                "\"NODE_ID\" INTEGER NOT NULL," + // 11: nodeId
                "\"PHOTO_ID\" INTEGER," + // 12: photoId
                "\"AUDIO_ID\" INTEGER," + // 13: audioId
                "\"VIDEO_ID\" INTEGER);"); // 14: videoId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"NOTE\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, Note entity) {
        // The statement is reused between notes, so clearing stops a null field from inheriting
        // the previous note's bound value.
        stmt.clearBindings();

        // Parameter indices are 1-based: id at ordinal 0 binds at 1, nodeId at ordinal 11 binds at
        // 12.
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

        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindLong(4, commentsCount);
        }

        Integer likesCount = entity.getLikesCount();
        if (likesCount != null) {
            stmt.bindLong(5, likesCount);
        }

        String layout = entity.getLayout();
        if (layout != null) {
            stmt.bindString(6, layout);
        }

        Integer col = entity.getCol();
        if (col != null) {
            stmt.bindLong(7, col);
        }

        String description = entity.getDescription();
        if (description != null) {
            stmt.bindString(8, description);
        }

        // Booleans are stored as 1 or 0, and a null Boolean stays NULL so it can be read back as
        // null.
        Boolean currentUserLike = entity.getCurrentUserLike();
        if (currentUserLike != null) {
            stmt.bindLong(9, currentUserLike ? 1L : 0L);
        }

        Boolean currentUserComment = entity.getCurrentUserComment();
        if (currentUserComment != null) {
            stmt.bindLong(10, currentUserComment ? 1L : 0L);
        }

        Long updatedAt = entity.getUpdatedAt();
        if (updatedAt != null) {
            stmt.bindLong(11, updatedAt);
        }

        // Bound on every insert without a null check, which satisfies the NOT NULL constraint on
        // NODE_ID.
        stmt.bindLong(12, entity.getNodeId());

        Long photoId = entity.getPhotoId();
        if (photoId != null) {
            stmt.bindLong(13, photoId);
        }

        Long audioId = entity.getAudioId();
        if (audioId != null) {
            stmt.bindLong(14, audioId);
        }

        Long videoId = entity.getVideoId();
        if (videoId != null) {
            stmt.bindLong(15, videoId);
        }
    }

    /** Gives every loaded or inserted entity the session, so its relations can resolve. */
    @Override
    protected void attachEntity(Note entity) {
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Note readEntity(Cursor cursor, int offset) {
        // Arguments follow the column order. Nullable columns are tested with isNull first so NULL
        // reads as null, while nodeId is read directly.
        Note entity = new Note( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // rowOrder
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // commentsCount
            cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4), // likesCount
            cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5), // layout
            cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6), // col
            cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7), // description
            cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0, // currentUserLike
            cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0, // currentUserComment
            cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10), // updatedAt
            cursor.getLong(offset + 11), // nodeId
            cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12), // photoId
            cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13), // audioId
            cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14) // videoId
        );
        return entity;
    }

    /**
     * Refills an existing Note in place. Each field is overwritten, and NULL columns set it to
     * null.
     */
    @Override
    public void readEntity(Cursor cursor, Note entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setRowOrder(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setCommentsCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setLikesCount(cursor.isNull(offset + 4) ? null : cursor.getInt(offset + 4));
        entity.setLayout(cursor.isNull(offset + 5) ? null : cursor.getString(offset + 5));
        entity.setCol(cursor.isNull(offset + 6) ? null : cursor.getInt(offset + 6));
        entity.setDescription(cursor.isNull(offset + 7) ? null : cursor.getString(offset + 7));
        // A stored nonzero value reads as true and 0 as false.
        entity.setCurrentUserLike(cursor.isNull(offset + 8) ? null : cursor.getShort(offset + 8) != 0);
        entity.setCurrentUserComment(cursor.isNull(offset + 9) ? null : cursor.getShort(offset + 9) != 0);
        entity.setUpdatedAt(cursor.isNull(offset + 10) ? null : cursor.getLong(offset + 10));
        entity.setNodeId(cursor.getLong(offset + 11));
        entity.setPhotoId(cursor.isNull(offset + 12) ? null : cursor.getLong(offset + 12));
        entity.setAudioId(cursor.isNull(offset + 13) ? null : cursor.getLong(offset + 13));
        entity.setVideoId(cursor.isNull(offset + 14) ? null : cursor.getLong(offset + 14));
    }

    /**
     * Writes the row id SQLite assigned back into the note and returns it as the key.
     */
    @Override
    protected Long updateKeyAfterInsert(Note entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    /**
     * A null entity yields a null key.
     */
    @Override
    public Long getKey(Note entity) {
        if (entity != null) {
            return entity.getId();
        } else {
            return null;
        }
    }

    /**
     * true makes AbstractDao store the new row id back through updateKeyAfterInsert after an
     * insert.
     */
    @Override
    protected boolean isEntityUpdateable() {
        return true;
    }

    /**
     * Internal query to resolve the "noteList" to-many relationship of Node, keyed on the
     * owner's local id.
     * Ordered by row order; equal row orders fall back to the clock-based id.
     */
    public List<Note> _queryNode_NoteList(long nodeId) {
        // Guards the lazy build so concurrent first calls create the query only once.
        synchronized (this) {
            if (node_NoteListQuery == null) {
                QueryBuilder<Note> queryBuilder = queryBuilder();
                // eq(null) just reserves parameter 0 for the node id, which is filled in per call.
                queryBuilder.where(Properties.NodeId.eq(null));
                // Raw SQL, so the names must match createTable. Example: notes (ROW_ORDER 1, _id
                // 8), (1, 4) and (0, 6) come back as ids 6, 4, 8.
                queryBuilder.orderRaw("ROW_ORDER ASC, _id ASC");
                node_NoteListQuery = queryBuilder.build();
            }
        }
        // A per-thread instance, so setting the parameter here does not affect a query on another
        // thread.
        Query<Note> query = node_NoteListQuery.forCurrentThread();
        query.setParameter(0, nodeId);
        // Loads every matching note at once. A node without notes yields an empty list.
        return query.list();
    }

}
