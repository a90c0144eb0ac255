/*
 * Maps Photo to the PHOTO SQLite table for greenDAO. Properties gives each column its index and
 * name, createTable and dropTable manage the schema, bindValues writes an entity into a statement,
 * and readKey and the two readEntity methods read a cursor row back. Column index i in Properties
 * and readEntity is bind position i + 1, and the nine columns follow the parameter order of
 * Photo's full constructor. After an insert, the base class passes the new row id to
 * updateKeyAfterInsert, which stores it as the photo's id so getKey returns it from then on.
 */
package com.bradalor.android.model;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.Property;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * DAO for table PHOTO, one column per Photo constructor parameter, in the same order.
 */
public class PhotoDao extends AbstractDao<Photo, Long> {

    public static final String TABLENAME = "PHOTO";

    /**
     * Properties of entity Photo.<br/>
     * Can be used for QueryBuilder and for referencing column names.
     */
    public static class Properties {
        /**
         * The first argument is the column's index in a row, and true marks _id as the primary
         * key, under the name Android cursor adapters expect.
         */
        public final static Property Id = new Property(0, Long.class, "id", true, "_id");
        public final static Property RemoteId = new Property(1, Long.class, "remoteId", false, "REMOTE_ID");
        public final static Property Url = new Property(2, String.class, "url", false, "URL");
        public final static Property LocalUrl = new Property(3, String.class, "localUrl", false, "LOCAL_URL");
        public final static Property ExifDateTimeOriginal = new Property(4, Long.class, "exifDateTimeOriginal", false, "EXIF_DATE_TIME_ORIGINAL");
        public final static Property ExifLat = new Property(5, Double.class, "exifLat", false, "EXIF_LAT");
        public final static Property ExifLng = new Property(6, Double.class, "exifLng", false, "EXIF_LNG");
        public final static Property ImageWidth = new Property(7, Integer.class, "imageWidth", false, "IMAGE_WIDTH");
        public final static Property ImageHeight = new Property(8, Integer.class, "imageHeight", false, "IMAGE_HEIGHT");
    };

    public PhotoDao(DaoConfig config) {
        super(config);
    }

    public PhotoDao(DaoConfig config, DaoSession daoSession) {
        super(config, daoSession);
    }

    /** Creates the underlying database table. */
    public static void createTable(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists true the statement does nothing when the table already exists; with
        // false SQLite raises an error in that case.
        String constraint = ifNotExists ? "IF NOT EXISTS " : "";
        // AUTOINCREMENT on _id keeps SQLite from handing a deleted photo's id to a later row.
        db.execSQL("CREATE TABLE " + constraint + "\"PHOTO\" (" + //
                "\"_id\" INTEGER PRIMARY KEY AUTOINCREMENT," + // 0: id
                "\"REMOTE_ID\" INTEGER," + // 1: remoteId
                "\"URL\" TEXT," + // 2: url
                "\"LOCAL_URL\" TEXT," + // 3: localUrl
                "\"EXIF_DATE_TIME_ORIGINAL\" INTEGER," + // 4: exifDateTimeOriginal
                "\"EXIF_LAT\" REAL," + // 5: exifLat
                "\"EXIF_LNG\" REAL," + // 6: exifLng
                "\"IMAGE_WIDTH\" INTEGER," + // 7: imageWidth
                "\"IMAGE_HEIGHT\" INTEGER);"); // 8: imageHeight
    }

    /** Drops the underlying database table. */
    public static void dropTable(SQLiteDatabase db, boolean ifExists) {
        String sql = "DROP TABLE " + (ifExists ? "IF EXISTS " : "") + "\"PHOTO\"";
        db.execSQL(sql);
    }

    /** Binds the entity's values in column order, leaving null values unbound (NULL). */
    @Override
    protected void bindValues(SQLiteStatement stmt, Photo entity) {
        // The statement is reused across entities; clearing it first makes each skipped null
        // column go in as NULL instead of keeping the previous photo's value.
        stmt.clearBindings();

        // A null id leaves slot 1 NULL, so on insert SQLite assigns the next _id.
        Long id = entity.getId();
        if (id != null) {
            stmt.bindLong(1, id);
        }

        Long remoteId = entity.getRemoteId();
        if (remoteId != null) {
            stmt.bindLong(2, remoteId);
        }

        String url = entity.getUrl();
        if (url != null) {
            stmt.bindString(3, url);
        }

        String localUrl = entity.getLocalUrl();
        if (localUrl != null) {
            stmt.bindString(4, localUrl);
        }

        // The getter returns 0 for a null field, so this check never skips, and a photo without a
        // time is stored as 0, not NULL; width and height below behave the same way.
        Long exifDateTimeOriginal = entity.getExifDateTimeOriginal();
        if (exifDateTimeOriginal != null) {
            stmt.bindLong(5, exifDateTimeOriginal);
        }

        Double exifLat = entity.getExifLat();
        if (exifLat != null) {
            stmt.bindDouble(6, exifLat);
        }

        Double exifLng = entity.getExifLng();
        if (exifLng != null) {
            stmt.bindDouble(7, exifLng);
        }

        Integer imageWidth = entity.getImageWidth();
        if (imageWidth != null) {
            stmt.bindLong(8, imageWidth);
        }

        Integer imageHeight = entity.getImageHeight();
        if (imageHeight != null) {
            stmt.bindLong(9, imageHeight);
        }
    }

    @Override
    public Long readKey(Cursor cursor, int offset) {
        // offset is where this entity's columns start in the cursor row: 0 for a plain query on
        // this table, and more when other columns come first.
        return cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0);
    }

    @Override
    public Photo readEntity(Cursor cursor, int offset) {
        // Reads the nine columns in constructor order, keeping SQL NULL as null instead of a
        // number; for example, NULL in EXIF_LAT gives a photo with no position.
        Photo entity = new Photo( //
            cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0), // id
            cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1), // remoteId
            cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2), // url
            cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3), // localUrl
            cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4), // exifDateTimeOriginal
            cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5), // exifLat
            cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6), // exifLng
            cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7), // imageWidth
            cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8) // imageHeight
        );
        return entity;
    }

    @Override
    public void readEntity(Cursor cursor, Photo entity, int offset) {
        // Fills an existing photo in place from the same columns and offsets as the constructor
        // form above.
        entity.setId(cursor.isNull(offset + 0) ? null : cursor.getLong(offset + 0));
        entity.setRemoteId(cursor.isNull(offset + 1) ? null : cursor.getLong(offset + 1));
        entity.setUrl(cursor.isNull(offset + 2) ? null : cursor.getString(offset + 2));
        entity.setLocalUrl(cursor.isNull(offset + 3) ? null : cursor.getString(offset + 3));
        entity.setExifDateTimeOriginal(cursor.isNull(offset + 4) ? null : cursor.getLong(offset + 4));
        entity.setExifLat(cursor.isNull(offset + 5) ? null : cursor.getDouble(offset + 5));
        entity.setExifLng(cursor.isNull(offset + 6) ? null : cursor.getDouble(offset + 6));
        entity.setImageWidth(cursor.isNull(offset + 7) ? null : cursor.getInt(offset + 7));
        entity.setImageHeight(cursor.isNull(offset + 8) ? null : cursor.getInt(offset + 8));
    }

    @Override
    protected Long updateKeyAfterInsert(Photo entity, long rowId) {
        // Writes the SQLite row id back into the photo, so later update or delete calls find the
        // row by this key.
        entity.setId(rowId);
        return rowId;
    }

    @Override
    public Long getKey(Photo entity) {
        // A null entity gives a null key rather than throwing.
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
