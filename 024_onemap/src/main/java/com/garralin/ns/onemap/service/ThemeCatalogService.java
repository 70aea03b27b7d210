package com.garralin.ns.onemap.service;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.ThemeCatalog;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 主题目录表 服务类
 * </p>
 */
public interface ThemeCatalogService extends IService<ThemeCatalog> {

    /**
     * @description 获取目录列表
     * @param  catalogType 目录类型
     * @param type   为theme时返回主题列表，否则返回目录树
     * @param catalogSchemeId   目录方案id
     * @return List<Tree<String>>
     */
    List<Tree<String>> getThemeCatalogTree(Integer catalogType, String type, String catalogSchemeId);

    /**
     * 根据方案id查询类别
     */
    public List<Tree<String>> getThemeCatalogTreeByCatalogSchemeId(String schemeId,List<String> notIdList);

    //新增
    @Transactional(rollbackFor = Exception.class)
    Boolean addThemeCatalog(ThemeCatalog po) throws Exception;

    //删除
    @Transactional(rollbackFor = Exception.class)
    Integer deleteThemeCatalog(String id) throws Exception;

    //删除
    @Transactional(rollbackFor = Exception.class)
    void deleteImageById(String id);

    //排序
    @Transactional(rollbackFor = Exception.class)
    void sortCatalog(String id, Integer sortType) throws Exception;

    //自动加载
    @Transactional(rollbackFor = Exception.class)
    void autoLoad(String id, Integer autoLoad) throws Exception;

    //根据图层lid删除
    @Transactional(rollbackFor = Exception.class)
    void updateByLid(String lid, String name);

    //根据图层lid查询是否存在
    @Transactional(rollbackFor = Exception.class)
    List<ThemeCatalog> queryByLid(String lid);


    /**
     * 根据方案id查询主题目录
     * 这里查询逻辑：先根据方案id查询元数据主题列表，再根据方案id和主题目录id查询出主题目录名称和地址(图层id等)
     */
    List<Tree<String>> getThemeListByCatalogSchemeId(String catalogSchemeId);
}
