/*
 * Persists matter certificate-template records through MyBatis-Plus, inheriting its generic CRUD
 * methods and adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.ApproveResult;
import com.garralin.ns.business.mapper.ApproveResultMapper;
import com.garralin.ns.business.service.matter.ApproveResultService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 事项证明模板 服务实现类
 * </p>
 */
@Service
public class ApproveResultServiceImpl extends ServiceImpl<ApproveResultMapper, ApproveResult> implements ApproveResultService {


    /**
     * Inserts one template row in a transaction that rolls back on any Exception raised during the
     * save.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addApproveResult(ApproveResult bean) {
        save(bean);
    }
}
