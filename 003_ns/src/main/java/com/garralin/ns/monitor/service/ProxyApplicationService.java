/*
 * Declares ProxyApplication management on top of IService: saving an application, saving a group
 * node under a parent id, single and batch delete, and a filtered tree query. Failures are
 * reported as BizException.
 */
package com.garralin.ns.monitor.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.monitor.entity.ProxyApplication;

import java.util.List;

public interface ProxyApplicationService extends IService<ProxyApplication> {

    ProxyApplication saveApplication(ProxyApplication proxyApplication) throws BizException;

    /**
     * Builds a group from an id, a parent id pid and a name, and returns the saved entity.
     */
    ProxyApplication saveGroup(String id, String pid, String name) throws BizException;

    void deleteOne(String id) throws BizException;

    /**
     * All ids travel in one String rather than a list, unlike deleteOne's single id.
     */
    void batchDelete(String ids) throws BizException;

    /**
     * Returns the matching applications arranged as a tree, filtered and sorted by the two
     * parameter strings.
     */
    List<ProxyApplication> queryTreeByFilter(String filterParam, String sortParam) throws Exception;
}
