/*
 * Declares the MyBatis-Plus service for ZyfxOrganization. It adds a save that can fail with a
 * BizException and a tree query driven by String filter and sort parameters.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxOrganization;

import java.util.List;

public interface ZyfxOrganizationService extends IService<ZyfxOrganization> {

    void saveOrganization(ZyfxOrganization organization) throws BizException;

    List<ZyfxOrganization> queryTree(String filterParam, String sortParam) throws Exception;

}
