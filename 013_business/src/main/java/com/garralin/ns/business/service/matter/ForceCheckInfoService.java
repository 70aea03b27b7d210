/*
 * Declares the ForceCheckInfo service, extending MyBatis-Plus IService with one add operation.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.ForceCheckInfo;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 监察信息 服务类
 * </p>
 *
 */
public interface ForceCheckInfoService extends IService<ForceCheckInfo> {
    /**
     * rollbackFor widens rollback to checked exceptions.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addForceCheckInfo(ForceCheckInfo forceCheckInfo);
}
