/*
 * Persists service-guide records through MyBatis-Plus, inheriting its generic CRUD methods and
 * adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.ServicesGuide;
import com.garralin.ns.business.mapper.ServicesGuideMapper;
import com.garralin.ns.business.service.matter.ServicesGuideService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务指南 服务实现类
 * </p>
 */
@Service
public class ServicesGuideServiceImpl extends ServiceImpl<ServicesGuideMapper, ServicesGuide> implements ServicesGuideService {

    /**
     * Inserts one guide row in a transaction that rolls back on any Exception, checked or runtime,
     * raised during the save.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addServiceGuide(ServicesGuide bean) {
        save(bean);
    }

}
