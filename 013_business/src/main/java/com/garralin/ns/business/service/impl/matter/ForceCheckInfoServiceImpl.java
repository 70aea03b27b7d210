/*
 * Persists forced-review event records through MyBatis-Plus, inheriting its generic CRUD methods
 * and adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.ForceCheckInfo;
import com.garralin.ns.business.mapper.ForceCheckInfoMapper;
import com.garralin.ns.business.service.matter.ForceCheckInfoService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 强审事件信息 服务实现类
 * </p>
 */
@Service
public class ForceCheckInfoServiceImpl extends ServiceImpl<ForceCheckInfoMapper, ForceCheckInfo> implements ForceCheckInfoService {


    /**
     * Inserts one event row; rollback applies to checked exceptions too, but only through the
     * Spring proxy.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addForceCheckInfo(ForceCheckInfo bean) {
        save(bean);
    }
}
