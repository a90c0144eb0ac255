/*
 * Builds one DAO for each of the fourteen entities on a single database and ties them to one
 * session. The constructor copies each DaoConfig that DaoMaster registered, gives each copy an
 * identity scope of the requested type, builds the DAO on that copy and registers it under its
 * entity class; the typed getters then hand out those DAOs for the session's life. The identity
 * scopes are the state these DAOs share through the session, and clear empties them.
 */
package com.bradalor.android.model;

import android.database.sqlite.SQLiteDatabase;

import java.util.Map;

import de.greenrobot.dao.AbstractDao;
import de.greenrobot.dao.AbstractDaoSession;
import de.greenrobot.dao.identityscope.IdentityScopeType;
import de.greenrobot.dao.internal.DaoConfig;

/**
 * Holds one DAO per entity and the identity scopes they share. The generic insert, update,
 * delete, refresh and queryBuilder calls of AbstractDaoSession find the DAO by entity class.
 *
 * @see de.greenrobot.dao.AbstractDaoSession
 */
public class DaoSession extends AbstractDaoSession {

    /**
     * Per-session copies of the master's configs; each carries this session's identity scope for
     * its entity.
     */
    private final DaoConfig tripDaoConfig;
    private final DaoConfig tripDayDaoConfig;
    private final DaoConfig nodeDaoConfig;
    private final DaoConfig noteDaoConfig;
    private final DaoConfig photoDaoConfig;
    private final DaoConfig audioDaoConfig;
    private final DaoConfig videoDaoConfig;
    private final DaoConfig memoDaoConfig;
    private final DaoConfig userDaoConfig;
    private final DaoConfig tipDaoConfig;
    private final DaoConfig tipTextDaoConfig;
    private final DaoConfig accountBookDaoConfig;
    private final DaoConfig accountBillDaoConfig;
    private final DaoConfig deleteInfoDaoConfig;

    /**
     * Built once in the constructor and never replaced, so each getter returns the same instance
     * for the whole life of the session.
     */
    private final TripDao tripDao;
    private final TripDayDao tripDayDao;
    private final NodeDao nodeDao;
    private final NoteDao noteDao;
    private final PhotoDao photoDao;
    private final AudioDao audioDao;
    private final VideoDao videoDao;
    private final MemoDao memoDao;
    private final UserDao userDao;
    private final TipDao tipDao;
    private final TipTextDao tipTextDao;
    private final AccountBookDao accountBookDao;
    private final AccountBillDao accountBillDao;
    private final DeleteInfoDao deleteInfoDao;

    /**
     * daoConfigMap comes from DaoMaster, is keyed by DAO class, and its configs are shared by
     * every session made from that master.
     */
    public DaoSession(SQLiteDatabase db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>, DaoConfig>
            daoConfigMap) {
        // AbstractDaoSession keeps db for the generic insert, update, delete, refresh and query
        // calls.
        super(db);

        // Cloning leaves the master's config untouched, so two sessions of one master do not share
        // a scope; a DAO class missing from the map makes get return null and clone throw
        // NullPointerException.
        tripDaoConfig = daoConfigMap.get(TripDao.class).clone();
        // Session type gives this copy a new, empty scope; None leaves it with no scope, which is
        // the null case clear checks for.
        tripDaoConfig.initIdentityScope(type);

        tripDayDaoConfig = daoConfigMap.get(TripDayDao.class).clone();
        tripDayDaoConfig.initIdentityScope(type);

        nodeDaoConfig = daoConfigMap.get(NodeDao.class).clone();
        nodeDaoConfig.initIdentityScope(type);

        noteDaoConfig = daoConfigMap.get(NoteDao.class).clone();
        noteDaoConfig.initIdentityScope(type);

        photoDaoConfig = daoConfigMap.get(PhotoDao.class).clone();
        photoDaoConfig.initIdentityScope(type);

        audioDaoConfig = daoConfigMap.get(AudioDao.class).clone();
        audioDaoConfig.initIdentityScope(type);

        videoDaoConfig = daoConfigMap.get(VideoDao.class).clone();
        videoDaoConfig.initIdentityScope(type);

        memoDaoConfig = daoConfigMap.get(MemoDao.class).clone();
        memoDaoConfig.initIdentityScope(type);

        userDaoConfig = daoConfigMap.get(UserDao.class).clone();
        userDaoConfig.initIdentityScope(type);

        tipDaoConfig = daoConfigMap.get(TipDao.class).clone();
        tipDaoConfig.initIdentityScope(type);

        tipTextDaoConfig = daoConfigMap.get(TipTextDao.class).clone();
        tipTextDaoConfig.initIdentityScope(type);

        accountBookDaoConfig = daoConfigMap.get(AccountBookDao.class).clone();
        accountBookDaoConfig.initIdentityScope(type);

        accountBillDaoConfig = daoConfigMap.get(AccountBillDao.class).clone();
        accountBillDaoConfig.initIdentityScope(type);

        deleteInfoDaoConfig = daoConfigMap.get(DeleteInfoDao.class).clone();
        deleteInfoDaoConfig.initIdentityScope(type);

        // All configs are prepared before any DAO is built because each DAO takes its config,
        // scope included, when constructed; passing this lets the DAO reach the session it belongs
        // to.
        tripDao = new TripDao(tripDaoConfig, this);
        tripDayDao = new TripDayDao(tripDayDaoConfig, this);
        nodeDao = new NodeDao(nodeDaoConfig, this);
        noteDao = new NoteDao(noteDaoConfig, this);
        photoDao = new PhotoDao(photoDaoConfig, this);
        audioDao = new AudioDao(audioDaoConfig, this);
        videoDao = new VideoDao(videoDaoConfig, this);
        memoDao = new MemoDao(memoDaoConfig, this);
        userDao = new UserDao(userDaoConfig, this);
        tipDao = new TipDao(tipDaoConfig, this);
        tipTextDao = new TipTextDao(tipTextDaoConfig, this);
        accountBookDao = new AccountBookDao(accountBookDaoConfig, this);
        accountBillDao = new AccountBillDao(accountBillDaoConfig, this);
        deleteInfoDao = new DeleteInfoDao(deleteInfoDaoConfig, this);

        // Maps entity class to DAO, so a generic call such as insert(trip) or
        // queryBuilder(Trip.class) on the session reaches tripDao; an entity class not registered
        // here has no DAO to be found.
        registerDao(Trip.class, tripDao);
        registerDao(TripDay.class, tripDayDao);
        registerDao(Node.class, nodeDao);
        registerDao(Note.class, noteDao);
        registerDao(Photo.class, photoDao);
        registerDao(Audio.class, audioDao);
        registerDao(Video.class, videoDao);
        registerDao(Memo.class, memoDao);
        registerDao(User.class, userDao);
        registerDao(Tip.class, tipDao);
        registerDao(TipText.class, tipTextDao);
        registerDao(AccountBook.class, accountBookDao);
        registerDao(AccountBill.class, accountBillDao);
        registerDao(DeleteInfo.class, deleteInfoDao);
    }

    /**
     * Empties every identity scope, so the next loads build fresh objects. Entities already handed
     * out stay attached to this session. With IdentityScopeType.None there is no scope to clear.
     */
    public void clear() {
        // Only cached objects are dropped; rows in the database and the DAOs themselves are left
        // as they are.
        if (tripDaoConfig.getIdentityScope() != null) {
            tripDaoConfig.getIdentityScope().clear();
        }
        if (tripDayDaoConfig.getIdentityScope() != null) {
            tripDayDaoConfig.getIdentityScope().clear();
        }
        if (nodeDaoConfig.getIdentityScope() != null) {
            nodeDaoConfig.getIdentityScope().clear();
        }
        if (noteDaoConfig.getIdentityScope() != null) {
            noteDaoConfig.getIdentityScope().clear();
        }
        if (photoDaoConfig.getIdentityScope() != null) {
            photoDaoConfig.getIdentityScope().clear();
        }
        if (audioDaoConfig.getIdentityScope() != null) {
            audioDaoConfig.getIdentityScope().clear();
        }
        if (videoDaoConfig.getIdentityScope() != null) {
            videoDaoConfig.getIdentityScope().clear();
        }
        if (memoDaoConfig.getIdentityScope() != null) {
            memoDaoConfig.getIdentityScope().clear();
        }
        if (userDaoConfig.getIdentityScope() != null) {
            userDaoConfig.getIdentityScope().clear();
        }
        if (tipDaoConfig.getIdentityScope() != null) {
            tipDaoConfig.getIdentityScope().clear();
        }
        if (tipTextDaoConfig.getIdentityScope() != null) {
            tipTextDaoConfig.getIdentityScope().clear();
        }
        if (accountBookDaoConfig.getIdentityScope() != null) {
            accountBookDaoConfig.getIdentityScope().clear();
        }
        if (accountBillDaoConfig.getIdentityScope() != null) {
            accountBillDaoConfig.getIdentityScope().clear();
        }
        if (deleteInfoDaoConfig.getIdentityScope() != null) {
            deleteInfoDaoConfig.getIdentityScope().clear();
        }
    }

    /**
     * Typed access to the same DAO objects that the generic session calls use.
     */
    public TripDao getTripDao() {
        return tripDao;
    }

    public TripDayDao getTripDayDao() {
        return tripDayDao;
    }

    public NodeDao getNodeDao() {
        return nodeDao;
    }

    public NoteDao getNoteDao() {
        return noteDao;
    }

    public PhotoDao getPhotoDao() {
        return photoDao;
    }

    public AudioDao getAudioDao() {
        return audioDao;
    }

    public VideoDao getVideoDao() {
        return videoDao;
    }

    public MemoDao getMemoDao() {
        return memoDao;
    }

    public UserDao getUserDao() {
        return userDao;
    }

    public TipDao getTipDao() {
        return tipDao;
    }

    public TipTextDao getTipTextDao() {
        return tipTextDao;
    }

    public AccountBookDao getAccountBookDao() {
        return accountBookDao;
    }

    public AccountBillDao getAccountBillDao() {
        return accountBillDao;
    }

    public DeleteInfoDao getDeleteInfoDao() {
        return deleteInfoDao;
    }

}
