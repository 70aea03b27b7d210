package com.garralin.ns.sx.biz.dzzh.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.entity.MetRecord;
import com.garralin.ns.sx.biz.dzzh.seo.MetRecordSeo;
import com.garralin.ns.sx.biz.dzzh.vo.QxyjGradeCountVo;

import java.util.Map;

/**
 * Meteorological records: paged query, listing by xzqdm and uptime, and grade counts.
 */
public interface MetRecordService {
    IPage<MetRecord> page(MetRecordSeo seo);

    Map<String, Object> metRecordList(String xzqdm, String uptime);

    QxyjGradeCountVo qxyjGradeCount(String areaCode);
}
