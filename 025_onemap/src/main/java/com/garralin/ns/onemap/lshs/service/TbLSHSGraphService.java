package com.garralin.ns.onemap.lshs.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.lshs.entity.TbLSHSGraph;

import java.util.List;

/**
 * <p>
 * 要素展示 服务类
 * </p>
 *
 */
public interface TbLSHSGraphService extends IService<TbLSHSGraph> {
    /**
     * 查看数据表展示配置
     *
     * @param tableId 数据表id
     * @return
     */
    TbLSHSGraph queryByTableId(Long tableId);

    /**
     * 查看数据表展示配置
     *
     * @param tableIds 数据表ID列表
     * @return
     */
    List<TbLSHSGraph> queryByTableIds(List<Long> tableIds);

    /**
     * 保存或更新数据表展示配置
     *
     * @param lshsGraph 展示配置对象
     * @return
     */
    boolean saveOrUpdateInfo(TbLSHSGraph lshsGraph);

    /**
     * 删除指定数据表ID的展示配置
     *
     * @param tableId 数据表ID
     * @return
     */
    boolean deleteByTableId(Long tableId);
}
