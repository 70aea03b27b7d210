/*
 * Persists approval file records through MyBatis-Plus, inheriting its generic CRUD methods and
 * adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.MatterFiles;
import com.garralin.ns.business.mapper.MatterFilesMapper;
import com.garralin.ns.business.service.matter.MatterFilesService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 审批表文件 服务实现类
 * </p>
 */
@Service
public class MatterFilesServiceImpl extends ServiceImpl<MatterFilesMapper, MatterFiles> implements MatterFilesService {


    /**
     * Inserts one file row in a transaction that rolls back on checked as well as runtime
     * exceptions.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addMatterFiles(MatterFiles bean) {
        save(bean);
    }
}
