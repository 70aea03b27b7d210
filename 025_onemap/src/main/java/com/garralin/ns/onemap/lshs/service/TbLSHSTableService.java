package com.garralin.ns.onemap.lshs.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.geoserver3.dto.ServiceMetadataDAO;
import com.garralin.ns.onemap.lshs.dto.LSHSGraphAndFields;
import com.garralin.ns.onemap.lshs.entity.TbLSHS;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTable;

import java.io.Serializable;
import java.util.Collection;
import java.util.List;
import java.util.Map;

/**
 * <p>
 * 历史数据数据表 服务类
 * </p>
 *
 */
public interface TbLSHSTableService extends IService<TbLSHSTable> {
    /**
     * 根据历史数据查询数据表
     *
     * @param lshsId                   历史数据ID
     * @param queryDisplayConfigStatus 是否查询表展示配置状态
     * @param queryDataNode            是否查询数据节点完整详情
     * @return
     */
    List<TbLSHSTable> selectByLSHS(Long lshsId, boolean queryDisplayConfigStatus, boolean queryDataNode);

    /**
     * 新增或更新数据表
     *
     * @param table
     * @return
     */
    TbLSHSTable addOrUpdate(TbLSHSTable table);

    /**
     * 新增或更新
     *
     * @param tables
     * @return
     */
    boolean addOrUpdateList(Collection<TbLSHSTable> tables);

    /**
     * 删除数据表
     *
     * @param id
     * @return
     */
    boolean deleteById(Serializable id);

    /**
     * 删除多个
     *
     * @param ids
     * @return
     */
    boolean deleteMulti(String ids);

    /**
     * 根据历史数据删除所有数据表
     *
     * @param lshs 历史数据对象
     * @return
     */
    boolean deleteByLSHS(TbLSHS lshs);

    /**
     * 同步某历史数据的数据表信息
     *
     * @param lshsId 历史数据ID
     * @return
     */
    List<TbLSHSTable> syncTables(Long lshsId);

    /**
     * 保存表展示配置信息
     *
     * @param config 表展示配置信息
     * @return
     */
    boolean displayConfig(LSHSGraphAndFields config);

    /**
     * 获取表展示配置信息
     *
     * @param tableId
     * @return
     */
    LSHSGraphAndFields queryDisplayConfig(Long tableId);

    /**
     * 批量查询表展示配置
     *
     * @param tableIds
     * @return
     */
    Map<Long, LSHSGraphAndFields> queryDisplayConfigs(List<Long> tableIds);

    /**
     * 更新为第一项
     *
     * @param id
     * @return
     */
    boolean updateToFirst(Long id);

    /**
     * 更新为最后一项
     *
     * @param id
     * @return
     */
    boolean updateToLast(Long id);

    /**
     * 更新为前一项
     *
     * @param id
     * @return
     */
    boolean updateToPre(Long id);

    /**
     * 更新为后一项
     *
     * @param id
     * @return
     */
    boolean updateToSuffix(Long id);

    /**
     * 设置数据表顺位
     *
     * @param id
     * @param to 相应的序号
     * @return
     */
    boolean sort(Long id, int to);


    /**
     * 获取内容服务元数据
     *
     * @param tableId 内容服务的数据表ID
     * @return
     */
    ServiceMetadataDAO metadata(Long tableId);
}
