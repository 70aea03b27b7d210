/*
 * Persists online intermediary service records through MyBatis-Plus, inheriting its generic CRUD
 * methods and adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.InterServices;
import com.garralin.ns.business.mapper.InterServicesMapper;
import com.garralin.ns.business.service.matter.InterServicesService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 网上中介服务 服务实现类
 * </p>
 */
@Service
public class InterServicesServiceImpl extends ServiceImpl<InterServicesMapper, InterServices> implements InterServicesService {

    /**
     * Inserts one service row in a transaction that rolls back on any Exception, checked or not.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addInterServices(InterServices bean) {
        save(bean);
    }
}
