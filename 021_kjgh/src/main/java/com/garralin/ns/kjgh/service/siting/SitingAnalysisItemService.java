/*
 * Stores SitingAnalysisItem rows, which point to their siting analysis record through analysisId.
 * SitingAnalysisRecordService calls findByAnalysisRecordId to attach these rows to a record. The
 * other methods pass straight through to MyBatis-Plus.
 */
package com.garralin.ns.kjgh.service.siting;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisItem;
import com.garralin.ns.kjgh.mapper.sitinganalysis.SitingAnalysisItemMapper;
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
public class SitingAnalysisItemService extends ServiceImpl<SitingAnalysisItemMapper, SitingAnalysisItem> {

    /**
     * Returns saveOrUpdate's boolean, which is true when a row was inserted or updated, instead of
     * returning the entity.
     */
    public boolean saveOne(SitingAnalysisItem item) {
        return saveOrUpdate(item);
    }

    public void delete(String id) {
        removeById(id);
    }

    /**
     * There is no paging: every row matching the filter is returned, and the query util may throw
     * on malformed strings.
     */
    public List<SitingAnalysisItem> queryByFilter(String filterParam, String sortParam) throws Exception {
        MyBatisQueryMapperUtil<SitingAnalysisItem> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper<SitingAnalysisItem> queryWrapper = qmu.queryMapper(
                filterParam,
                sortParam,
                SitingAnalysisItem.class
        );

        return list(queryWrapper);
    }

    public SitingAnalysisItem findOne(String id) {
        return getById(id);
    }

    public List<SitingAnalysisItem> findByAnalysisRecordId(String analysisRecordId) {
        LambdaQueryWrapper<SitingAnalysisItem> queryWrapper = Wrappers.<SitingAnalysisItem>lambdaQuery();
        // The argument is matched against the analysisId column; no match gives an empty list.
        queryWrapper.eq(SitingAnalysisItem::getAnalysisId, analysisRecordId);

        return list(queryWrapper);
    }
}
