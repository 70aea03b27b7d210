package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.HotTags;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

import java.util.List;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 业务 服务类
 * </p>
 */
public interface HotTagsService extends IService<HotTags> {
    /**
     *@description 根据数据分类ids 提升权重
     * @param dataClassifyIds
     * @return void
     */
    void addHotTagWeightByDataClassifyIds(List<String> dataClassifyIds);

    /**
     *@description 根据数据分类表中减少权重
     * @param dataClassifyIds
     * @return void
     */
    void reduceHotTagWeightByDataClassifyIds(List<String> dataClassifyIds);

    /**
     *@description 根据数据服务ids 提升权重
     * @param dataServiceIds
     * @return void
     */
    @Transactional(rollbackFor = Exception.class)
    void addHotTagWeightByDataServiceIds(List<String> dataServiceIds);
    /**
     *@description 根据数据服务ids 减少权重
     * @param dataServiceIds
     * @return void
     */
    @Transactional(rollbackFor = Exception.class)
    void reduceHotTagWeightByDataServiceIds(List<String> dataServiceIds);
    /**
     *@description 增加分析服务标签权重表
     * @param analysisServiceIds
     * @return void
     */
    @Transactional(rollbackFor = Exception.class)
    void addHotTagWeightByAnalysisServiceIds(List<String> analysisServiceIds);

    /**
     *@description 减少分析服务标签权重
     * @param analysisServiceIds
     * @return void
     */
    @Transactional(rollbackFor = Exception.class)
    void reduceHotTagWeightByAnalysisServiceIds(List<String> analysisServiceIds);

    /**
     * The weight methods above come in add/reduce pairs, keyed by data classify ids, data service
     * ids or analysis service ids. Only the data service and analysis service pairs declare a
     * transaction that rolls back on any Exception. This paging query declares no transaction.
     */
    IPage<HotTags> searchHotTagsPage(BizRequestParamDTO bizRequestParamDTO);

}
