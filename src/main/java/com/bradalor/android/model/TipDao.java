/*
 * Maps Tip to the TIP SQLite table for greenDAO, in the same shape as PhotoDao. Properties and
 * createTable define six columns in the order of Tip's six-argument constructor, bindValues writes
 * them, and readEntity reads them back with SQL NULL kept as null. Tip texts are not columns here;
 * attachEntity gives each loaded or inserted tip the session, and Tip.getTipTextList uses it to
 * query TipTextDao by the tip's local id. The two Boolean fields are stored as INTEGER 1 or 0.
 */
package com.bradalor.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table TIP, one column per Tip constructor parameter, in the same order.
 */
public class TipDao extends AbstractDao<Tip, Long> {

    public static final String TABLENAME = "TIP";

    /**
     * Properties of entity Tip.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
        public final static Property CommentsCount = new Property(2, Integer.class, "commentsCount", false, "COMMENTS_COUNT");
        public final static Property LikesCount = new Property(3, Integer.class, "likesCount", false, "LIKES_COUNT");
        public final static Property CurrentUserLike = new Property(4, Boolean.class, "currentUserLike", false, "CURRENT_USER_LIKE");
        public final static Property CurrentUserComment = new Property(5, Boolean.class, "currentUserComment", false, "CURRENT_USER_COMMENT");
    };

    /**
     * Set only by the two-argument constructor; with the one-argument constructor it stays null,
     * so attachEntity passes null and tips stay detached, and getTipTextList then throws while its
     * list is unset.
     */
    private DaoSession daoSession;

    public TipDao(DaoConfig config) {
        super(config);
    }

    public TipDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
        this.daoSession = daoSession;
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // SQLite has no boolean type, so the two flags use INTEGER columns holding 1 or 0.
        db.execSQL("CREATE TABLE " + constraint + "\"TIP\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remoteId
                "\"COMMENTS_COUNT\" INTEGER," + // 2: commentsCount
                "\"LIKES_COUNT\" INTEGER," + // 3: likesCount
                "\"CURRENT_USER_LIKE\" INTEGER," + // 4: currentUserLike
                "\"CURRENT_USER_COMMENT\" INTEGER);"); // 5: currentUserComment
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIP\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, Tip entity) {
        // Clears the previous tip's bindings so that any column skipped below goes in as NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindLong(2, remoteId);
        }

        // getCommentsCount and getLikesCount return 0 for null, so both counts are always bound,
        // and a tip without counts is stored with 0.
        Integer commentsCount = entity.getCommentsCount();
        if (commentsCount != null) {
            stmt.bindLong(3, commentsCount);
        }

        Integer likesCount = entity.getLikesCount();
        if (likesCount != null) {
            stmt.bindLong(4, likesCount);
        }

        // getCurrentUserLike returns false for null, so this check never skips: true binds 1, and
        // false or a missing flag binds 0, which reads back as false rather than null.
        Boolean currentUserLike = entity.getCurrentUserLike();
        if (currentUserLike != null) {
            stmt.bindLong(5, currentUserLike ? 1L : 0L);
        }

        Boolean currentUserComment = entity.getCurrentUserComment();
        if (currentUserComment != null) {
            stmt.bindLong(6, currentUserComment ? 1L : 0L);
        }
    }

    /** Gives every loaded or inserted entity the session, so its relations can resolve. */
    @Override
    protected void attachEntity(Tip entity) {
        // The base call runs first and then the session is set; with a session,
        // getCurrentTipTextList reads from the database instead of the parsed field.
        super.attachEntity(entity);
        entity.__setDaoSession(daoSession);
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Tip readEntity(Cursor cursor, int offset) {
        // For the two flags, any nonzero stored value reads as true, so 1 gives true, 0 gives
        // false, and NULL stays null.
        Tip entity = new Tip( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2), // commentsCount
            cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3), // likesCount
            cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0, // currentUserLike
            cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0 // currentUserComment
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Tip entity, int offset) {
        // Refreshes an existing tip in place without touching tipTextList, so a cached list of
        // texts stays as it is until resetTipTextList clears it.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setCommentsCount(cursor.isNull(offset + 2) ? null : cursor.getInt(offset + 2));
        entity.setLikesCount(cursor.isNull(offset + 3) ? null : cursor.getInt(offset + 3));
        entity.setCurrentUserLike(cursor.isNull(offset + 4) ? null : cursor.getShort(offset + 4) != 0);
        entity.setCurrentUserComment(cursor.isNull(offset + 5) ? null : cursor.getShort(offset + 5) != 0);
    }

    @Override
    protected Long updateKeyAfterInsert(Tip entity, long rowId) {
        // Stores the new row id as the tip's local id, which is the id getTipTextList uses to
        // query its texts.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Tip entity) {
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

}
