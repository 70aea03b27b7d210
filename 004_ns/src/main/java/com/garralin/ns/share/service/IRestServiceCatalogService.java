package com.garralin.ns.share.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.RestServiceCatalog;

import javax.servlet.http.HttpServletRequest;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 资源分区 服务类
 * </p>
 *
 */
public interface IRestServiceCatalogService extends IService<RestServiceCatalog> {
    /**
     * 根据分区类型和分区名字判断名称是否重复
     */
    Boolean checkNameExsits(Integer type, String name);

    /**
     * 根据分区类型查询分区
     */
    List<RestServiceCatalog> listByType(Integer type);

    /**
     * 根据分区类型和分区id查询分区
     */
    List<RestServiceCatalog> listByType(Integer type, String catalogId);

    /**
     * 更新资源目录
     */
    @Transactional(rollbackFor = Exception.class)
    Boolean update(RestServiceCatalog restServiceCatalog);

    /**
     * 新增服务目录
     */
    @Transactional(rollbackFor = Exception.class)
    Boolean add(RestServiceCatalog restServiceCatalog) throws Exception;

    /**
     * 删除服务目录
     */
    @Transactional(rollbackFor = Exception.class)
    Boolean deleteById(String id) throws Exception;

    /**
     * 设置，取消默认分类
     */
    void setCatalogIsDefault(RestServiceCatalog restServiceCatalog) throws Exception;

    /**
     * 查询逻辑分组中设置的默认分类
     */
    List<RestServiceCatalog> queryDefaultCatalogId(Integer type);

    /**
     * 按当前请求的权限筛选分区
     */
    List<RestServiceCatalog> getRestServiceCatalogRole(
        List<RestServiceCatalog> restServiceCatalogs, Integer type, HttpServletRequest request) throws Exception;

}
