/*
 * Adjusts hot tag weights for three kinds of source ids and pages the tags of one type by weight.
 * Each weight method hands its id list straight to the HotTagsMapper statement of the same name,
 * so the mapper's SQL alone decides which tags match and by how much they change. Every weight
 * method is transactional with default propagation, so a call from another transactional service
 * joins that caller's transaction instead of committing by itself.
 */
package com.garralin.ns.onemap.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.HotTags;
import com.garralin.ns.onemap.mapper.HotTagsMapper;
import com.garralin.ns.onemap.service.HotTagsService;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 服务实现类
 * </p>
 */
@Service
public class HotTagsServiceImpl extends ServiceImpl<HotTagsMapper, HotTags> implements HotTagsService {

    @Autowired
    private HotTagsMapper hotTagsMapper;

    /**
     * 数据分类来源专题应用，对相关的标签权重分别加1
     *
     * @param idList 数据分类id集合
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addHotTagWeightByDataClassifyIds(List<String> idList) {
        // The list is passed on unchanged; no check for an empty or null list is made here.
        hotTagsMapper.addHotTagWeightByDataClassifyIds(idList);
    }

    /**
     * 数据分类来源专题应用，对相关的标签权重分别减1
     *
     * @param idList 数据分类id集合
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reduceHotTagWeightByDataClassifyIds(List<String> idList) {
        hotTagsMapper.reduceHotTagWeightByDataClassifyIds(idList);
    }

    /**
     * 数据服务来源专题应用，对相关的标签权重分别加1
     *
     * @param idList 数据服务id集合
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addHotTagWeightByDataServiceIds(List<String> idList) {
        hotTagsMapper.addHotTagWeightByDataServiceIds(idList);
    }

    /**
     * 数据服务来源专题应用，对相关的标签权重分别减1
     *
     * @param idList 数据服务id集合
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reduceHotTagWeightByDataServiceIds(List<String> idList) {
        hotTagsMapper.reduceHotTagWeightByDataServiceIds(idList);
    }

    /**
     * 分析服务来源专题应用，对相关的标签权重分别加1
     *
     * @param idList 分析服务id集合
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addHotTagWeightByAnalysisServiceIds(List<String> idList) {
        // AnalysisServiceServiceImpl calls this after raising its entities' counts, inside the
        // same transaction.
        hotTagsMapper.addHotTagWeightByAnalysisServiceIds(idList);
    }

    /**
     * 分析服务来源专题应用，对相关的标签权重分别减1
     *
     * @param idList 分析服务id集合
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public void reduceHotTagWeightByAnalysisServiceIds(List<String> idList) {
        // AnalysisServiceServiceImpl calls this after lowering its entities' counts, inside the
        // same transaction.
        hotTagsMapper.reduceHotTagWeightByAnalysisServiceIds(idList);
    }

    /**
     * @param bizRequestParamDTO 标签入参
     */
    @Override
    public IPage<HotTags> searchHotTagsPage(BizRequestParamDTO bizRequestParamDTO) {
        // A null page or rows returns an empty page without a query.
        if (ObjectUtil.isNull(bizRequestParamDTO.getPage()) || ObjectUtil.isNull(bizRequestParamDTO.getRows())) {
            return new Page<>();
        }
        QueryWrapper<HotTags> hotTagsQueryWrapper = new QueryWrapper<>();
        // Keeps only tags whose type equals the DTO's type and sorts the heaviest first, so page 1
        // with rows 10 gives the ten highest weights of that type.
        hotTagsQueryWrapper.lambda().eq(HotTags::getType, bizRequestParamDTO.getType()).orderByDesc(HotTags::getWeight);
        Page<HotTags> hotTagsPage = new Page<>(bizRequestParamDTO.getPage(), bizRequestParamDTO.getRows());
        IPage<HotTags> hotTagsIPage = hotTagsMapper.selectPage(hotTagsPage, hotTagsQueryWrapper);
        return hotTagsIPage;
    }
}
