/*
 * Persists government-disclosure records through MyBatis-Plus, inheriting its generic CRUD methods
 * and adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.MatterInfo;
import com.garralin.ns.business.mapper.MatterInfoMapper;
import com.garralin.ns.business.service.matter.MatterInfoService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 政务公开 服务实现类
 * </p>
 */
@Service
public class MatterInfoServiceImpl extends ServiceImpl<MatterInfoMapper, MatterInfo> implements MatterInfoService {


    /**
     * Inserts one disclosure row; any Exception rolls it back when called through the Spring
     * proxy.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMatterInfo(MatterInfo bean) {
        save(bean);
    }
}
