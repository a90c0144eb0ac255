/*
 * Maps AccountBill to the two-column SQLite table ACCOUNT_BILL for greenDAO's AbstractDao.
 * createTable and dropTable manage the table, bindValues fills an insert or update statement, and
 * readKey and the two readEntity methods build entities back from a cursor row. All of them share
 * one column layout: the local id is column 0 and bind index 1, the server id column 1 and bind
 * index 2. After an insert, updateKeyAfterInsert puts SQLite's new row id into the entity, so the
 * same object can later be updated or deleted by key.
 */
package com.bradalor.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table ACCOUNT_BILL, one column per AccountBill constructor parameter, in the same order.
 */
public class AccountBillDao extends AbstractDao<AccountBill, Long> {

    public static final String TABLENAME = "ACCOUNT_BILL";

    /**
     * Properties of entity AccountBill.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's position in createTable and in a cursor row; true
         * marks _id as the primary key.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
    };

    public AccountBillDao(DaoConfig config) {
        super(config);
    }

    public AccountBillDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from handing out again the row id of a deleted bill, so a
        // stale local id can't match a newer row.
        db.execSQL("CREATE TABLE " + constraint + "\"ACCOUNT_BILL\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"REMOTE_ID\" INTEGER);"); // 1: remoteId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"ACCOUNT_BILL\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, AccountBill entity) {
        // Needed because a null field is skipped below: without clearing, a reused statement would
        // keep the previous entity's value in that slot instead of NULL.
        stmt.clearBindings();

        Long id = entity.getId();
        // With no id bound, an insert lets SQLite choose the next row id, which
        // updateKeyAfterInsert then copies back.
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
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public AccountBill readEntity(Cursor cursor, int offset) {
        AccountBill entity = new AccountBill( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1) // remoteId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, AccountBill entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
    }

    @Override
    protected Long updateKeyAfterInsert(AccountBill entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(AccountBill entity) {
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
