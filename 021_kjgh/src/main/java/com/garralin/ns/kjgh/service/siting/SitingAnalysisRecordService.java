/*
 * Stores SitingAnalysisRecord rows. findRichOne loads a record together with its
 * SitingAnalysisItem rows by calling SitingAnalysisItemService. All other methods pass straight to
 * MyBatis-Plus, and saving or deleting a record does not touch its items.
 */
package com.garralin.ns.kjgh.service.siting;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.kjgh.entity.sitinganalysis.SitingAnalysisRecord;
import com.garralin.ns.kjgh.mapper.sitinganalysis.SitingAnalysisRecordMapper;
import com.garralin.ns.sys.utils.MyBatisQueryMapperUtil;

import java.util.List;

import lombok.AllArgsConstructor;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
/**
 * 服务实现类
 *
 */
@AllArgsConstructor
public class SitingAnalysisRecordService extends ServiceImpl<SitingAnalysisRecordMapper, SitingAnalysisRecord> {
    @Autowired
    SitingAnalysisItemService sitingAnalysisItemService;

    /**
     * Returns true when saveOrUpdate inserted or updated the row.
     */
    public boolean saveOne(SitingAnalysisRecord record) {
        return saveOrUpdate(record);
    }

    public void delete(String id) {
        removeById(id);
    }

    /**
     * There is no paging: all rows matching the filter and sort strings are returned.
     */
    public List<SitingAnalysisRecord> queryByFilter(String filterParam, String sortParam) throws Exception {
        MyBatisQueryMapperUtil<SitingAnalysisRecord> qmu = new MyBatisQueryMapperUtil<>();
        QueryWrapper<SitingAnalysisRecord> queryWrapper = qmu.queryMapper(
                filterParam,
                sortParam,
                SitingAnalysisRecord.class
        );

        return list(queryWrapper);
    }

    public SitingAnalysisRecord findOne(String id) {
        return getById(id);
    }

    /**
     * Returns null for an unknown id, as getById does. Items come from a second query, not a join.
     */
    public SitingAnalysisRecord findRichOne(String id) {
        SitingAnalysisRecord record = getById(id);
        if (record == null) {
            return null;
        }
        // Replaces any item list the entity already held; if no item has this analysisId, the
        // record gets an empty list.
        record.setAnalysisItemList(sitingAnalysisItemService.findByAnalysisRecordId(id));

        return record;
    }
}
