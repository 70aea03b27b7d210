package com.garralin.ns.proxy.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.proxy.entity.ProxyApplication;

import java.util.List;

/**
 * 应用分类
 */

public interface ProxyApplicationService extends IService<ProxyApplication> {

    /**
     * @param application 新增保存
     */
    ProxyApplication saveApplication(ProxyApplication application) throws BizException;

    /**
     * 保存分组
     * @param pid       上级分组ID
     * @param name      分组名称
     */
    ProxyApplication saveGroup(String id, String pid, String name) throws BizException;

    /**
     * 删除应用
     */
    void deleteOne(String id) throws BizException;


    /**
     * 批量删除应用分类
     */
    void batchDelete(String ids) throws BizException;


    /**
     * 根据条件查询分类树
     */
    List<ProxyApplication> queryTreeByFilter(String filterParam, String sortParam) throws Exception;

}
