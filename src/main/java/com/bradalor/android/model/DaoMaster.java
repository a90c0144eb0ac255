/*
 * Sets up the local SQLite schema for the fourteen entity tables and is the way in to their DAOs.
 * An open helper creates the tables when the database is first made, the DaoMaster constructor
 * then registers each DAO class for the opened database, and newSession turns those registrations
 * into a DaoSession holding live DAOs. createAllTables, dropAllTables and the constructor list the
 * same entities, so a new entity has to be added to all three.
 */
package com.bradalor.android.model;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabase.CursorFactory;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

import de.greenrobot.dao.AbstractDaoMaster;
import de.greenrobot.dao.identityscope.IdentityScopeType;

/**
 * Master of DAO (schema version 1): knows all DAOs and creates sessions.
 */
public class DaoMaster extends AbstractDaoMaster {
    /**
     * Handed to both SQLiteOpenHelper and AbstractDaoMaster; raising it sends an existing database
     * through onUpgrade the next time it is opened.
     */
    public static final int SCHEMA_VERSION = 1;

    /** Creates underlying database table using DAOs. */
    public static void createAllTables(SQLiteDatabase db, boolean ifNotExists) {
        // With ifNotExists false, a table that already exists makes execSQL throw SQLiteException,
        // and the tables after it are not created.
        TripDao.createTable(db, ifNotExists);
        TripDayDao.createTable(db, ifNotExists);
        NodeDao.createTable(db, ifNotExists);
        NoteDao.createTable(db, ifNotExists);
        PhotoDao.createTable(db, ifNotExists);
        AudioDao.createTable(db, ifNotExists);
        VideoDao.createTable(db, ifNotExists);
        MemoDao.createTable(db, ifNotExists);
        UserDao.createTable(db, ifNotExists);
        TipDao.createTable(db, ifNotExists);
        TipTextDao.createTable(db, ifNotExists);
        AccountBookDao.createTable(db, ifNotExists);
        AccountBillDao.createTable(db, ifNotExists);
        DeleteInfoDao.createTable(db, ifNotExists);
    }

    /** Drops underlying database table using DAOs. */
    public static void dropAllTables(SQLiteDatabase db, boolean ifExists) {
        // With ifExists true, a table that was never made is skipped instead of throwing, so the
        // loop reaches every table.
        TripDao.dropTable(db, ifExists);
        TripDayDao.dropTable(db, ifExists);
        NodeDao.dropTable(db, ifExists);
        NoteDao.dropTable(db, ifExists);
        PhotoDao.dropTable(db, ifExists);
        AudioDao.dropTable(db, ifExists);
        VideoDao.dropTable(db, ifExists);
        MemoDao.dropTable(db, ifExists);
        UserDao.dropTable(db, ifExists);
        TipDao.dropTable(db, ifExists);
        TipTextDao.dropTable(db, ifExists);
        AccountBookDao.dropTable(db, ifExists);
        AccountBillDao.dropTable(db, ifExists);
        DeleteInfoDao.dropTable(db, ifExists);
    }

    /**
     * Creates all tables when the database is first made. Subclasses decide what an upgrade does.
     */
    public static abstract class OpenHelper extends SQLiteOpenHelper {

        /**
         * Opens the database at SCHEMA_VERSION; onUpgrade is not given here, which is why
         * subclasses must supply it.
         */
        public OpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory, SCHEMA_VERSION);
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            Log.i("greenDAO", "Creating tables for schema version " + SCHEMA_VERSION);
            // false is enough because onCreate only runs on a database that has no version yet, so
            // none of these tables can exist.
            createAllTables(db, false);
        }
    }

    /** WARNING: Drops all tables on Upgrade! Use only during development. */
    public static class DevOpenHelper extends OpenHelper {
        public DevOpenHelper(Context context, String name, CursorFactory factory) {
            super(context, name, factory);
        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            Log.i("greenDAO", "Upgrading schema from version " + oldVersion + " to " + newVersion + " by dropping all tables");
            // Dropping first and then calling onCreate rebuilds an empty schema at the new
            // version; every stored row, pending DeleteInfo rows included, is lost.
            dropAllTables(db, true);
            onCreate(db);
        }
    }

    /**
     * Records one DaoConfig per DAO class in daoConfigMap, keyed by class; DaoSession looks each
     * one up by that class, so a DAO left out here makes building a session fail.
     */
    public DaoMaster(SQLiteDatabase db) {
        super(db, SCHEMA_VERSION);
        registerDaoClass(TripDao.class);
        registerDaoClass(TripDayDao.class);
        registerDaoClass(NodeDao.class);
        registerDaoClass(NoteDao.class);
        registerDaoClass(PhotoDao.class);
        registerDaoClass(AudioDao.class);
        registerDaoClass(VideoDao.class);
        registerDaoClass(MemoDao.class);
        registerDaoClass(UserDao.class);
        registerDaoClass(TipDao.class);
        registerDaoClass(TipTextDao.class);
        registerDaoClass(AccountBookDao.class);
        registerDaoClass(AccountBillDao.class);
        registerDaoClass(DeleteInfoDao.class);
    }

    /**
     * With Session scope, loading the same key twice through one session gives back the same
     * object.
     */
    public DaoSession newSession() {
        return new DaoSession(db, IdentityScopeType.Session, daoConfigMap);
    }

    /**
     * IdentityScopeType.None gives DAOs that keep no cache and build a new object on every load.
     */
    public DaoSession newSession(IdentityScopeType type) {
        return new DaoSession(db, type, daoConfigMap);
    }

}
