/*
 * Stores and looks up PlanAnalysisType rows by calling the inherited MyBatis-Plus ServiceImpl
 * methods, which run through PlanAnalysisTypeMapper. Callers save or delete single rows, page
 * through rows using filter and sort strings that MyBatisQueryMapperUtil turns into a query, or
 * select rows by layer type id, alone or together with ytfldm. No state is kept between calls.
 */
package com.garralin.ns.kjgh.service.plan;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.entity.plananalysis.PlanAnalysisType;
import com.garralin.ns.kjgh.mapper.plananalysis.PlanAnalysisTypeMapper;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.List;

import lombok.RequiredArgsConstructor;

import org.springframework.stereotype.Service;

@Service
/**
 * 服务实现类
 *
 */
@RequiredArgsConstructor
public class PlanAnalysisTypeService extends ServiceImpl<PlanAnalysisTypeMapper, PlanAnalysisType> {
    /**
     * saveOrUpdate inserts when the id is empty or matches no row, and updates otherwise. The
     * caller gets back the same instance, so any id set during the insert is visible on the
     * result.
     */
    public PlanAnalysisType saveOne(PlanAnalysisType planAnalysisType) {
        saveOrUpdate(planAnalysisType);
        return planAnalysisType;
    }

    public void delete(String id) {
        removeById(id);
    }

    public Page<PlanAnalysisType> queryByFilter(String filterParam, String sortParam, int start, int limit) throws Exception {
        MyBatisQueryMapperUtil<PlanAnalysisType> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper<PlanAnalysisType> queryWrapper = qmu.queryMapper(
                filterParam,
                sortParam,
                PlanAnalysisType.class
        );

        // start is Page's current page number, counted from 1, not a row offset; the returned page
        // also carries the total count.
        Page<PlanAnalysisType> pages = new Page<>(start, limit);
        return page(pages, queryWrapper);
    }

    public PlanAnalysisType findByYtfldmAndLayerTypeId(String ytfldm, String layerTypeId) {
        LambdaQueryWrapper<PlanAnalysisType> queryWrapper = Wrappers.<PlanAnalysisType>lambdaQuery();
        queryWrapper.eq(PlanAnalysisType::getYtfldm, ytfldm);
        queryWrapper.eq(PlanAnalysisType::getLayerTypeId, layerTypeId);
        // Appends raw SQL so that at most one row comes back, because getOne would throw if
        // several rows shared both values; null is returned when none match.
        queryWrapper.last(" limit 1");

        return getOne(queryWrapper);
    }

    public List<PlanAnalysisType> findByLayerTypeId(String layerTypeId) {
        LambdaQueryWrapper<PlanAnalysisType> queryWrapper = Wrappers.<PlanAnalysisType>lambdaQuery();
        queryWrapper.eq(PlanAnalysisType::getLayerTypeId, layerTypeId);

        return list(queryWrapper);
    }
}
