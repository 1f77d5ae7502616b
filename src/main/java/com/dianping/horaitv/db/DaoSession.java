/*
 * Builds a greenDAO session that owns a single DAO, for MediaInfo rows, from a per-session copy of
 * that DAO's config, so the session keeps its own identity scope of cached entities.
 */
package com.dianping.horaitv.db;

import com.dianping.horaitv.model.MediaInfo;

import java.util.Map;

import org.greenrobot.greendao.AbstractDao;
import org.greenrobot.greendao.AbstractDaoSession;
import org.greenrobot.greendao.database.Database;
import org.greenrobot.greendao.identityscope.IdentityScopeType;
import org.greenrobot.greendao.internal.DaoConfig;

public class DaoSession extends AbstractDaoSession {

    private final DaoConfig mediaInfoDaoConfig;

    private final MediaInfoDao mediaInfoDao;

    public DaoSession(Database db, IdentityScopeType type, Map<Class<? extends AbstractDao<?, ?>>,
            DaoConfig> daoConfigMap) {
        super(db);

        // The map must hold a config for MediaInfoDao. Cloning keeps this session's identity scope
        // separate from the shared config.
        mediaInfoDaoConfig = daoConfigMap.get(MediaInfoDao.class).clone();
        mediaInfoDaoConfig.initIdentityScope(type);

        mediaInfoDao = new MediaInfoDao(mediaInfoDaoConfig, this);

        registerDao(MediaInfo.class, mediaInfoDao);
    }
    
    /**
     * Empties only the in-memory identity scope; database rows are not touched.
     */
    public void clear() {
        mediaInfoDaoConfig.clearIdentityScope();
    }

    public MediaInfoDao getMediaInfoDao() {
        return mediaInfoDao;
    }

}
