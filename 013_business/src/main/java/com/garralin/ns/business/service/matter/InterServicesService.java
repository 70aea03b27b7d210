/*
 * Service contract for InterServices rows: the generic IService CRUD methods plus
 * addInterServices.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.InterServices;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 内设机构信息 服务类
 * </p>
 *
 */
public interface InterServicesService extends IService<InterServices> {
    /**
     * Checked exceptions roll back the transaction too.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addInterServices(InterServices interServices);
}
