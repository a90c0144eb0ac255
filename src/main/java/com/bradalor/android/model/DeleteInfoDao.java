/*
 * Stores and reads DeleteInfo rows in table DELETE_INFO. createTable and dropTable are called from
 * DaoMaster, and the session-built DAO then converts between rows and objects with bindValues and
 * readEntity. The Properties, the CREATE TABLE statement, the binds and the cursor reads all
 * follow the same column order, indexes 0 to 3. The key is the local id, which SQLite assigns on
 * insert and updateKeyAfterInsert writes back.
 */
package com.bradalor.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table DELETE_INFO, one column per DeleteInfo constructor parameter, in the same order.
 */
public class DeleteInfoDao extends AbstractDao<DeleteInfo, Long> {

    public static final String TABLENAME = "DELETE_INFO";

    /**
     * Properties of entity DeleteInfo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Each ordinal equals the cursor offset of the column and its bind position minus one; Id
         * is the primary key, stored in _id.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property DeletedId = new Property(1, Long.class, "deletedId", false, "DELETED_ID");
        public final static Property Type = new Property(2, String.class, "type", false, "TYPE");
        public final static Property TripId = new Property(3, Long.class, "tripId", false, "TRIP_ID");
    };

    public DeleteInfoDao(DaoConfig config) {
        super(config);
    }

    public DeleteInfoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id lets SQLite choose the key when an insert binds no id, and it never
        // reuses the key of a deleted row.
        db.execSQL("CREATE TABLE " + constraint + "\"DELETE_INFO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"DELETED_ID\" INTEGER," + // 1: deletedId
                "\"TYPE\" TEXT," + // 2: type
                "\"TRIP_ID\" INTEGER);"); // 3: tripId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"DELETE_INFO\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, DeleteInfo entity) {
        // The statement is reused between entities and null fields are skipped rather than bound,
        // so without this clear a null field would keep the previous entity's value.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            // Bind positions are 1-based: the column at Properties ordinal n binds at n + 1, so id
            // binds at 1 and tripId at 4.
            stmt.bindLong(1, id);
        }

        Long deletedId = entity.getDeletedId();
        if (deletedId != null) {
            stmt.bindLong(2, deletedId);
        }

        String type = entity.getType();
        if (type != null) {
            stmt.bindString(3, type);
        }

        Long tripId = entity.getTripId();
        if (tripId != null) {
            stmt.bindLong(4, tripId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor; with offset 5 the key is read
        // from column 5 and tripId from column 8.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public DeleteInfo readEntity(Cursor cursor, int offset) {
        DeleteInfo entity = new DeleteInfo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // deletedId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // type
            cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3) // tripId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, DeleteInfo entity, int offset) {
        // Fills an existing object in place instead of making a new one, so anyone holding that
        // reference sees the stored values.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setDeletedId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setType(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTripId(cursor.isNull(offset + 3) ? null : cursor.getLong(offset + 3));
    }

    @Override
    protected Long updateKeyAfterInsert(DeleteInfo entity, long rowId) {
        // Puts the row id SQLite assigned into the entity, so later update or delete calls on it
        // find the row.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(DeleteInfo entity) {
        // A null entity gives a null key instead of throwing.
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
