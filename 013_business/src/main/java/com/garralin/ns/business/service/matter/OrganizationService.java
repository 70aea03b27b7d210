/*
 * MyBatis-Plus service for Organization rows, extending IService with addOrganization.
 */
package com.garralin.ns.business.service.matter;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.business.entity.matter.Organization;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 机构表 服务类
 * </p>
 *
 */
public interface OrganizationService extends IService<Organization> {
    /**
     * Checked exceptions trigger a rollback as well.
     */
    @Transactional(rollbackFor = Exception.class)
    public void addOrganization(Organization organization);
}
