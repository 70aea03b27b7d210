/*
 * Persists matter FAQ records through MyBatis-Plus, inheriting its generic CRUD methods and adding
 * a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.ApproveFaq;
import com.garralin.ns.business.mapper.ApproveFaqMapper;
import com.garralin.ns.business.service.matter.ApproveFaqService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 *  事项FAQ 服务实现类
 * </p>
 */
@Service
public class ApproveFaqServiceImpl extends ServiceImpl<ApproveFaqMapper, ApproveFaq> implements ApproveFaqService{

    /**
     * Inserts one FAQ row via the inherited save; the transaction rolls back on any Exception,
     * including checked ones.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addApproveFaq(ApproveFaq bean) {
        save(bean);
    }
}
