/*
 * Service contract for ApproveResult: the inherited IService CRUD methods plus addApproveResult.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.ApproveResult;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 子项办理结果 服务类
 * </p>
 *
 */
public interface ApproveResultService extends IService<ApproveResult> {
    /**
     * Rollback covers every Exception subtype, not only unchecked ones.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addApproveResult(ApproveResult approveResult);
}
