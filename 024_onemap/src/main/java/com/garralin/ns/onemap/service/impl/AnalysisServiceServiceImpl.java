/*
 * Implements analysis service queries and writes with MyBatis-Plus, and keeps usage counts in step
 * with hot tag weights. Before the mapper query runs, paging turns the comma-separated year filter
 * into integers on the DTO. The weight methods change each entity's count in memory, save the
 * batch, and then ask HotTagsService to adjust tags for the same ids. All of this runs in one
 * transaction, so an exception in either step rolls back both.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.collection.CollectionUtil;
import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.dto.service.AnalyServiceParamDTO;
import com.garralin.ns.onemap.entity.AnalysisService;
import com.garralin.ns.onemap.mapper.AnalysisServiceMapper;
import com.garralin.ns.onemap.service.AnalysisServiceService;
import com.garralin.ns.onemap.service.HotTagsService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 *  服务实现类
 * </p>
 */
@Service
public class AnalysisServiceServiceImpl extends ServiceImpl<AnalysisServiceMapper, AnalysisService> implements AnalysisServiceService {

    @Autowired
    private AnalysisServiceMapper analysisServiceMapper;

    @Autowired
    private HotTagsService hotTagsService;

    /**
     * 分页查询分析服务数据信息
     *
     * @param analyServiceParamDTO 条件入参
     */
    @Override
    public IPage<AnalysisService> searchAnalyServicePage(AnalyServiceParamDTO analyServiceParamDTO) {
        // Unless both page and rows are present, no query runs and an empty page is returned.
        if (ObjectUtil.isEmpty(analyServiceParamDTO.getPage()) || ObjectUtil.isEmpty(analyServiceParamDTO.getRows())) {
            return new Page<>();
        }
        if (!ObjectUtil.isEmpty(analyServiceParamDTO.getYear())) {
            // A year value such as "10,20" becomes [10, 20] in yearList; a part that is not a
            // plain integer, including one with surrounding spaces, throws NumberFormatException.
            List<String> list = Arrays.asList(analyServiceParamDTO.getYear().split(","));
            List<Integer> yearList = new ArrayList<Integer>();
            for (int i = 0; i < list.size(); i++) {
                yearList.add(Integer.valueOf(list.get(i)));
            }
            analyServiceParamDTO.setYearList(yearList);
        }
        // The mapper gets the page object for limits and reads its filters from the DTO, including
        // the yearList set above.
        Page<AnalysisService> analyServicePage = new Page<>(analyServiceParamDTO.getPage(), analyServiceParamDTO.getRows());
        IPage<AnalysisService> analyServiceIPage = analysisServiceMapper.searchAnalyServicePage(analyServicePage, analyServiceParamDTO);
        return analyServiceIPage;
    }

    /**
     * @desc 根据过滤条件，统计分析服务字段数量信息
     */
    @Override
    public List<String> searchFieldCount(AnalyServiceParamDTO analyServiceParamDTO) {
        List<String> result=analysisServiceMapper.searchFieldCount(analyServiceParamDTO);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Boolean addAnalyService(AnalysisService analysisService) throws Exception {
        // createTime is overwritten on every call, including when saveOrUpdate updates an existing
        // row because the id is set.
        analysisService.setCreateTime(new Date());
        Boolean result=this.saveOrUpdate(analysisService);
        return result;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Integer deleteAnalyService(String id) throws Exception {
        // Returns the mapper's affected row count, which is 0 when no row has this id.
        Integer result=analysisServiceMapper.deleteById(id);
        return result;
    }

    /**
     * 分析服务来源专题应用，对相关的分析服务权重分别加1
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<AnalysisService> addAnalysisWeight(List<AnalysisService> analysisServices) {
        // A null or empty list skips both the save and the tag update and is returned as passed.
        if (CollectionUtil.isNotEmpty(analysisServices)) {
            analysisServices.stream().forEach(analysisService -> {
                // Counts come from the objects passed in, not from the database, so an entity
                // holding count 4 is saved as 5; the same list, now changed, is returned.
                analysisService.setCount((analysisService.getCount()) + 1);
            });
            this.saveOrUpdateBatch(analysisServices);
            //更新标签次数信息
            List<String> idList = analysisServices.stream().map(AnalysisService::getId).collect(Collectors.toList());
            hotTagsService.addHotTagWeightByAnalysisServiceIds(idList);
        }
        return analysisServices;
    }

    /**
     * 分析服务来源专题应用，对相关的分析服务权重分别减1
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public List<AnalysisService> reduceAnalysisServiceWeight(List<AnalysisService> analysisServices) {
        if (CollectionUtil.isNotEmpty(analysisServices)) {
            // Mirrors addAnalysisWeight step for step with 1 subtracted, so count 5 is saved as 4,
            // followed by the matching tag weight reduction.
            analysisServices.stream().forEach(analysisService -> {
                analysisService.setCount((analysisService.getCount()) - 1);
            });
            this.saveOrUpdateBatch(analysisServices);
            List<String> idList = analysisServices.stream().map(AnalysisService::getId).collect(Collectors.toList());
            hotTagsService.reduceHotTagWeightByAnalysisServiceIds(idList);
        }
        return analysisServices;
    }
}
