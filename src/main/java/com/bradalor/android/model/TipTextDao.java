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
 * DAO for table TIP_TEXT, one column per TipText constructor parameter, in the same order.
 */
public class TipTextDao extends AbstractDao<TipText, Long> {

    public static final String TABLENAME = "TIP_TEXT";

    /**
     * Properties of entity TipText.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property Text = new Property(1, String.class, "text", false, "TEXT");
        public final static Property TipId = new Property(2, long.class, "tipId", false, "TIP_ID");
    };

    private Query<TipText> tip_TipTextListQuery;

    public TipTextDao(DaoConfig config) {
        super(config);
    }

    public TipTextDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        db.execSQL("CREATE TABLE " + constraint + "\"TIP_TEXT\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"TEXT\" TEXT," + // 1: text
                "\"TIP_ID\" INTEGER NOT NULL);"); // 2: tipId
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"TIP_TEXT\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, TipText entity) {
        stmt.clearBindings();

        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        String text = entity.getText();
        if (text != null) {
            stmt.bindString(2, text);
        }

        stmt.bindLong(3, entity.getTipId());
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public TipText readEntity(Cursor cursor, int offset) {
        TipText entity = new TipText( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1), // text
            cursor.getLong(offset + 2) // tipId
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, TipText entity, int offset) {
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setText(cursor.isNull(offset + 1) ? null : cursor.getString(offset + 1));
        entity.setTipId(cursor.getLong(offset + 2));
    }

    @Override
    protected Long updateKeyAfterInsert(TipText entity, long rowId) {
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(TipText entity) {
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
     * Internal query to resolve the "tipTextList" to-many relationship of Tip, keyed on the
     * owner's local id.
     * In insertion order, which is the order the texts arrived in.
     */
    public List<TipText> _queryTip_TipTextList(long tipId) {
        synchronized (this) {
            if (tip_TipTextListQuery == null) {
                QueryBuilder<TipText> queryBuilder = queryBuilder();
                queryBuilder.where(Properties.TipId.eq(null));
                queryBuilder.orderRaw("_id ASC");
                tip_TipTextListQuery = queryBuilder.build();
            }
        }
        Query<TipText> query = tip_TipTextListQuery.forCurrentThread();
        query.setParameter(0, tipId);
        return query.list();
    }

}
