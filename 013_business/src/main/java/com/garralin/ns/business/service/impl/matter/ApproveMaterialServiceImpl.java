/*
 * Persists matter application-material records through MyBatis-Plus, inheriting its generic CRUD
 * methods and adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.ApproveMaterial;
import com.garralin.ns.business.mapper.ApproveMaterialMapper;
import com.garralin.ns.business.service.matter.ApproveMaterialService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 *  事项申请材料 服务实现类
 * </p>
 */
@Service
public class ApproveMaterialServiceImpl extends ServiceImpl<ApproveMaterialMapper, ApproveMaterial> implements ApproveMaterialService{

    /**
     * Inserts one material row; the transaction rolls back on checked exceptions as well as
     * runtime ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addApproveMaterial(ApproveMaterial bean) {
        save(bean);
    }
}
