/*
 * Maps AccountBook to the SQLite table ACCOUNT_BOOK for greenDAO's AbstractDao, with the same
 * two-column layout as the bill table: _id at column 0 and REMOTE_ID at column 1. bindValues
 * writes those two values into a statement at indexes 1 and 2, and readKey and readEntity read
 * them back from a cursor starting at a given offset. Inserting lets SQLite choose the id, which
 * updateKeyAfterInsert then stores in the book so later updates and deletes find the row.
 */
package com.bradalor.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ACCOUNT_BOOK, one column per AccountBook constructor parameter, in the same order.
 */
public class AccountBookDao extends AbstractDao<AccountBook, Long> {

    public static final String TABLENAME = "ACCOUNT_BOOK";

    /**
     * Properties of entity AccountBook.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * Ordinal 0 must stay in step with the first column in createTable and with bind index 1
         * in bindValues.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
    };

    public AccountBookDao(DaoConfig config) {
        super(config);
    }

    public AccountBookDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // With ifNotExists true the statement does nothing when the table is already there, so it
        // can run on every database open.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_BOOK\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"REMOTE_ID\" INTEGER);"); // 1: remoteId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_BOOK\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, AccountBook entity) {
        // A null field binds nothing below, so clearing first is what makes it NULL instead of a
        // value left over from an earlier entity.
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindLong(2, remoteId);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // isNull is tested first because what getLong returns for a NULL column is left to the
        // cursor implementation.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AccountBook readEntity(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the row; with offset 4, remoteId is read
        // from column 5.
        AccountBook entity = new AccountBook( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // remoteId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountBook entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(AccountBook entity, long rowId) {
        // rowId is the _id SQLite gave the new row; without copying it back the book would keep a
        // null id and could not be updated by key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AccountBook entity) {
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
