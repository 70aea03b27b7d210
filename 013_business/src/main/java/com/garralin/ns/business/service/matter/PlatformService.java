/*
 * Service contract for Platform: the inherited IService CRUD methods plus addPlatform.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.Platform;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 平台 服务类
 * </p>
 *
 */
public interface PlatformService extends IService<Platform> {
    /**
     * Rollback also applies to checked exceptions.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addPlatform(Platform platform);
}
