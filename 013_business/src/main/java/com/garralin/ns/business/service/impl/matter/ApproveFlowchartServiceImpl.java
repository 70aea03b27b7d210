/*
 * Persists matter flowchart records through MyBatis-Plus, inheriting its generic CRUD methods and
 * adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.ApproveFlowchart;
import com.garralin.ns.business.mapper.ApproveFlowchartMapper;
import com.garralin.ns.business.service.matter.ApproveFlowchartService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 *  事项流程图 服务实现类
 * </p>
 */
@Service
public class ApproveFlowchartServiceImpl extends ServiceImpl<ApproveFlowchartMapper, ApproveFlowchart> implements ApproveFlowchartService{

    /**
     * Inserts one flowchart row; rollbackFor = Exception.class makes checked exceptions roll back
     * too, not just runtime ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addApproveFlowchart(ApproveFlowchart bean) {
        save(bean);
    }
}
