package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxFavorite;

public interface ZyfxFavoriteService extends IService<ZyfxFavorite> {

    /**
     * Single entry point for favorite state, keyed by object id and user id.
     */
    void toggleFavorite(String objectId, String userId);
}
