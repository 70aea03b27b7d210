package com.garralin.ns.share.service;

import cn.hutool.core.lang.tree.Tree;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.share.entity.MetaDataShare;

import java.util.List;

/**
 * <p>
 * 元数据信息 服务类
 * </p>
 *
 */
public interface MetaDataShareService extends IService<MetaDataShare> {
    /**
     * 添加元数据
     * @param metaDataShare 元数据
     */
    void addMetaData(MetaDataShare metaDataShare) throws Exception;

    /**
     * 删除元数据
     * @param metaDataShare 元数据
     */
    void deleteMetaData(MetaDataShare metaDataShare) throws Exception;

    /**
     * 更新元数据
     * @param metaDataShare 元数据
     */
    void updateMetaData(MetaDataShare metaDataShare) throws Exception;

    /**
     * 查询元数据树
     * @param metaDataShare 元数据
     * @return
     */
    List<Tree<String>> queryAllMetaData(MetaDataShare metaDataShare) throws Exception;
    /**
     * 通过pid查询下级元数据信息
     * @param metaDataShare 元数据
     * @return
     */
    List<MetaDataShare> getMetaDataListByPid(MetaDataShare metaDataShare);
}
