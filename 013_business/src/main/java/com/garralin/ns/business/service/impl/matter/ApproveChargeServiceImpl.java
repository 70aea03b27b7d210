/*
 * Persists matter charge records through MyBatis-Plus, inheriting its generic CRUD methods and
 * adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.ApproveCharge;
import com.garralin.ns.business.mapper.ApproveChargeMapper;
import com.garralin.ns.business.service.matter.ApproveChargeService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 事项收费信息 服务实现类
 * </p>
 */
@Service
public class ApproveChargeServiceImpl extends ServiceImpl<ApproveChargeMapper, ApproveCharge> implements ApproveChargeService {


    /**
     * Inserts one charge row in a Spring transaction that rolls back on checked and unchecked
     * exceptions alike, but only when called through the Spring proxy.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addApproveCharge(ApproveCharge bean) {
        save(bean);
    }
}
