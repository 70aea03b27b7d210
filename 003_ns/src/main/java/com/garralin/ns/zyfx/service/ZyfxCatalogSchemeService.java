/*
 * Catalog scheme service on top of IService CRUD. It finds the default scheme or one by key, saves
 * and deletes single schemes, either of which may throw BizException, and lists schemes flat or as
 * a tree from filter and sort strings.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;

import java.util.List;

/**
 * <p>
 * 目录方案表 服务类
 * </p>
 *
 */
public interface ZyfxCatalogSchemeService extends IService<ZyfxCatalogScheme> {


    ZyfxCatalogScheme findDefault();

    ZyfxCatalogScheme findByKey(String schemeKey);

    void saveOne(ZyfxCatalogScheme catalogScheme) throws BizException;

    void deleteOne(String id) throws BizException;

    List<ZyfxCatalogScheme> listAll(String filterParam, String sortParam) throws Exception;

    List<ZyfxCatalogScheme> queryTree(String filterParam, String sortParam) throws Exception;
}
