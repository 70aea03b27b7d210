package com.garralin.ns.sx.biz.dzzh.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sx.biz.dzzh.entity.MonitorRecord;
import com.garralin.ns.sx.biz.dzzh.seo.MonitorRecordSeo;

import java.util.Map;

/**
 * Monitor records: a paged query and a listing by xzqdm.
 */
public interface MonitorRecordService {
    IPage<MonitorRecord> page(MonitorRecordSeo seo);

    Map<String, Object> monitorRecordList(String xzqdm);
}
