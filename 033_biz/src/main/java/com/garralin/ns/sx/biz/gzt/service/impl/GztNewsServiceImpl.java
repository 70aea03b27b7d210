/*
 * Implements the news service with MyBatis-Plus. maxTime hands off to the mapper's own query.
 * pageQuery builds a page sorted by time with the newest first, optionally keeps only records at
 * or after a given day, and returns just that page's rows.
 */
package com.garralin.ns.sx.biz.gzt.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sx.biz.gzt.entity.GztNews;
import com.garralin.ns.sx.biz.gzt.mapper.GztNewsMapper;
import com.garralin.ns.sx.biz.gzt.service.GztNewsService;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.support.DateUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class GztNewsServiceImpl extends ServiceImpl<GztNewsMapper, GztNews> implements GztNewsService {
    @Override
    public Date maxTime() {
        return baseMapper.maxTime();
    }

    @Override
    public List<GztNews> pageQuery(String time, PageParam pageParam) {
        // Page numbers follow MyBatis-Plus, where page 2 with size 10 asks for the rows after the
        // first ten.
        Page<GztNews> page = new Page<>(pageParam.getPage().intValue(),pageParam.getSize().intValue());
        LambdaQueryWrapper<GztNews> queryWrapper = Wrappers.lambdaQuery(GztNews.class)
                .orderByDesc(GztNews::getTime);
        if(StringUtils.isNotEmpty(time)){
            // A null or empty time adds no lower bound; otherwise the text is parsed with the
            // yyyy-MM-dd pattern and records are kept where time >= that day.
            queryWrapper.ge(GztNews::getTime, DateUtils.dateTime("yyyy-MM-dd",time));
        }
        Page<GztNews> page2 = page(page, queryWrapper);
        // Only the rows are returned, so callers do not get the page's total count.
        return page2.getRecords();
    }
}
