/*
 * MyBatis-Plus service for ApproveMaterial records, adding addApproveMaterial to the inherited
 * IService CRUD methods.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.ApproveMaterial;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 子项申请材料 服务类
 * </p>
 *
 */
public interface ApproveMaterialService extends IService<ApproveMaterial> {
    /**
     * Checked exceptions also roll the transaction back.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addApproveMaterial(ApproveMaterial approveMaterial);
}
