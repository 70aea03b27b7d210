package com.garralin.ns.onemap.lshs.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTableField;

import java.util.List;

/**
 * <p>
 * 历史数据数据表字段数据表 服务类
 * </p>
 *
 */
public interface TbLSHSTableFieldService extends IService<TbLSHSTableField> {
    /**
     * 查询数据表字段列表
     *
     * @param tableId 关联的数据表ID
     * @return
     */
    List<TbLSHSTableField> queryByTableId(Long tableId);

    /**
     * 批量查询数据表字段
     *
     * @param tableIds
     * @return
     */
    List<TbLSHSTableField> queryByTableIds(List<Long> tableIds);

    /**
     * 单条的批量保存或更新
     *
     * @param tableId 数据表ID
     * @param fields  字段对象列表
     * @return
     */
    boolean batchSaveOrUpdate(Long tableId, List<TbLSHSTableField> fields);

    /**
     * 根据关联的数据表ID删除
     *
     * @param tableId 数据表ID
     * @return
     */
    boolean deleteByTableId(Long tableId);
}
