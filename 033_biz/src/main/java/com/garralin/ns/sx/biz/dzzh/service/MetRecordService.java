package com.garralin.ns.sx.biz.dzzh.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.entity.MetRecord;
import com.garralin.ns.sx.biz.dzzh.seo.MetRecordSeo;
import com.garralin.ns.sx.biz.dzzh.vo.QxyjGradeCountVo;

import java.util.Map;

/**
 * Meteorological records: paged query, listing by name and name1, and grade counts.
 */
public interface MetRecordService {
    IPage<MetRecord> page(MetRecordSeo seo);

    Map<String, Object> metRecordList(String name, String name1);

    QxyjGradeCountVo qxyjGradeCount(String name);
}
