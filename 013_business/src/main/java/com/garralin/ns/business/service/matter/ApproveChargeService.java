/*
 * MyBatis-Plus service contract for ApproveCharge: the inherited IService CRUD methods plus one
 * add method.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.ApproveCharge;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 子项收费标准 服务类
 * </p>
 *
 */
public interface ApproveChargeService extends IService<ApproveCharge> {
    /**
     * rollbackFor makes checked exceptions roll the transaction back too.
     */
    @Transactional(rollbackFor = Exception.class)
    void addApproveCharge(ApproveCharge approveCharge);
}
