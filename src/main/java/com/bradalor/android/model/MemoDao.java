/*
 * Maps Memo objects to rows of the MEMO table through greenDAO's AbstractDao. The static
 * createTable and dropTable manage the schema, bindValues writes an entity into a prepared
 * statement, and the two readEntity methods rebuild one from a cursor row. All of them depend on
 * one column order: id, price amount, price currency, time, time unit. A new column must take the
 * same place in the DDL, the Properties ordinals, the bind indices and the cursor offsets.
 */
package com.bradalor.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table MEMO, one column per Memo constructor parameter, in the same order.
 */
public class MemoDao extends AbstractDao<Memo, Long> {

    public static final String TABLENAME = "MEMO";

    /**
     * Properties of entity Memo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column position, so it equals the readEntity cursor offset and
         * is one below the bind index. The argument true marks the key, and the last argument is
         * the SQL column name.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property PriceAmount = new Property(1, String.class, "priceAmount", false, "PRICE_AMOUNT");
        public final static Property PriceCurrency = new Property(2, String.class, "priceCurrency", false, "PRICE_CURRENCY");
        public final static Property Time = new Property(3, String.class, "time", false, "TIME");
        public final static Property TimeUnit = new Property(4, String.class, "timeUnit", false, "TIME_UNIT");
    };

    public MemoDao(DaoConfig config) {
        super(config);
    }

    public MemoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT keeps SQLite from reusing the row id of a deleted memo, so an insert with
        // a null id gets a fresh key.
        db.execSQL("CREATE TABLE " + constraint + "\"MEMO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"PRICE_AMOUNT\" TEXT," + // 1: priceAmount
                "\"PRICE_CURRENCY\" TEXT," + // 2: priceCurrency
                "\"TIME\" TEXT," + // 3: time
                "\"TIME_UNIT\" TEXT);"); // 4: timeUnit
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"MEMO\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, Memo entity) {
        // The statement is reused across entities, so without clearing it a null field would keep
        // the value bound for the previous memo.
        stmt.clearBindings();

        // A null id leaves parameter 1 as NULL, and SQLite then assigns the row id itself.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String priceAmount = entity.getPriceAmount();
        if (priceAmount != null) {
            stmt.bindString(2, priceAmount);
        }

        String priceCurrency = entity.getPriceCurrency();
        if (priceCurrency != null) {
            stmt.bindString(3, priceCurrency);
        }

        String time = entity.getTime();
        if (time != null) {
            stmt.bindString(4, time);
        }

        String timeUnit = entity.getTimeUnit();
        if (timeUnit != null) {
            stmt.bindString(5, timeUnit);
        }
    }

    /**
     * offset is the cursor index of this entity's first column, which lets the same code read rows
     * that have other columns before them.
     */
    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Memo readEntity(Cursor cursor, int offset) {
        Memo entity = new Memo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // priceAmount
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // priceCurrency
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // time
            cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4) // timeUnit
        );
        return entity;
    }

    /**
     * Fills an existing instance in place and writes every field, turning NULL columns into null.
     */
    @Override
    public void readEntity(Cursor cursor, Memo entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setPriceAmount(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setPriceCurrency(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setTime(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setTimeUnit(cursor.isNull(offset + 4) ? null : cursor.getString(offset + 4));
    }

    /**
     * Writes the row id SQLite assigned back into the memo, so later updates and deletes can find
     * the row by key.
     */
    @Override
    protected Long updateKeyAfterInsert(Memo entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Memo entity) {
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
