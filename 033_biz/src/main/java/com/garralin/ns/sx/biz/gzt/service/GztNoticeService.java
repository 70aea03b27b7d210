/*
 * Service contract for notice records that adds the latest record time and a newest-first,
 * optionally date-bounded page query.
 */
package com.garralin.ns.sx.biz.gzt.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sx.biz.gzt.entity.GztNotice;
import com.garralin.ns.sys.dto.PageParam;

import java.util.Date;
import java.util.List;

public interface GztNoticeService extends IService<GztNotice> {
    Date maxTime();
    List<GztNotice> pageQuery(String time, PageParam pageParam);
}
