/*
 * Persists platform records through MyBatis-Plus, inheriting its generic CRUD methods and adding a
 * single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.Platform;
import com.garralin.ns.business.mapper.PlatformMapper;
import com.garralin.ns.business.service.matter.PlatformService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 平台 服务实现类
 * </p>
 */
@Service
public class PlatformServiceImpl extends ServiceImpl<PlatformMapper, Platform> implements PlatformService {


    /**
     * Inserts one platform row; the transaction rolls back on checked exceptions too, when invoked
     * through the proxy.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addPlatform(Platform bean) {
        save(bean);
    }
}
