/*
 * MyBatis-Plus service for ServicesGuide, adding addServiceGuide to the inherited IService CRUD
 * methods.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.ServicesGuide;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 政务导览中心信息 服务类
 * </p>
 *
 */
public interface ServicesGuideService extends IService<ServicesGuide> {
    /**
     * rollbackFor makes checked exceptions roll the transaction back too.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addServiceGuide(ServicesGuide servicesGuide);
}
