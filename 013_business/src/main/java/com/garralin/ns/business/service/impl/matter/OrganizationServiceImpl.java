/*
 * Persists governing-organization records through MyBatis-Plus, inheriting its generic CRUD
 * methods and adding a single insert entry point.
 */
package com.garralin.ns.business.service.impl.matter;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.business.entity.matter.Organization;
import com.garralin.ns.business.mapper.OrganizationMapper;
import com.garralin.ns.business.service.matter.OrganizationService;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 治理机构 服务实现类
 * </p>
 */
@Service
public class OrganizationServiceImpl extends ServiceImpl<OrganizationMapper, Organization> implements OrganizationService {


    /**
     * Inserts one organization row in a transaction that rolls back on any Exception, checked or
     * not.
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addOrganization(Organization bean) {
        save(bean);
    }
}
