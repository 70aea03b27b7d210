/*
 * Declares the ApproveFlowchart service: the MyBatis-Plus IService operations plus a single add
 * method.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.ApproveFlowchart;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 事项办理流程描述信息 服务类
 * </p>
 *
 */
public interface ApproveFlowchartService extends IService<ApproveFlowchart> {
    /**
     * rollbackFor = Exception.class rolls back on checked exceptions as well.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addApproveFlowchart(ApproveFlowchart approveFlowchart);
}
