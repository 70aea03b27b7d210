/*
 * MyBatis-Plus service for LawInfo, adding addLawInfo to the inherited IService methods.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.LawInfo;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 法律信息 服务类
 * </p>
 *
 */
public interface LawInfoService extends IService<LawInfo> {
    /**
     * Rolls back on checked and unchecked exceptions alike.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addLawInfo(LawInfo lawInfo);
}
