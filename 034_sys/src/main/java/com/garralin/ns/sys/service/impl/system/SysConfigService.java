/*
 * Looks up SysConfig rows by key through SysConfigRepository. For ISysConfigService it copies a
 * found row into the separate entity SysConfig class. RedisServiceImpl uses findOne as its
 * fallback.
 */
package com.garralin.ns.sys.service.impl.system;

import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.garralin.ns.sys.service.system.ISysConfigService;

import javax.annotation.Resource;

import org.springframework.beans.BeanUtils;
import org.springframework.stereotype.Service;

/**
 * Reads system config rows by key.
 */
@Service
public class SysConfigService implements ISysConfigService {

    @Resource
    private SysConfigRepository sysConfigRepository;

    /**
     * The row of the key, or null.
     */
    public SysConfig findOne(String key) {
        return sysConfigRepository.queryByKey(key);
    }

    @Override
    public com.garralin.ns.sys.entity.SysConfig querySysConfigByKey(String key) {
        SysConfig row = findOne(key);
        if (row == null) {
            return null;
        }
        com.garralin.ns.sys.entity.SysConfig config = new com.garralin.ns.sys.entity.SysConfig();
        // copyProperties copies each readable property to a writable one with the same name and an
        // assignable type. Anything else keeps the new object's default.
        BeanUtils.copyProperties(row, config);
        return config;
    }
}
