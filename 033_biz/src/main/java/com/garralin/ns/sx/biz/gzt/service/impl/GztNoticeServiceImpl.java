/*
 * Implements the notice service the same way as news. maxTime is a plain mapper call, and
 * pageQuery pages notices sorted by time with the newest first, with an optional lower bound on
 * time. It returns only the rows of the requested page.
 */
package com.garralin.ns.sx.biz.gzt.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sx.biz.gzt.entity.GztNotice;
import com.garralin.ns.sx.biz.gzt.mapper.GztNoticeMapper;
import com.garralin.ns.sx.biz.gzt.service.GztNoticeService;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.support.DateUtils;

import java.util.Date;
import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class GztNoticeServiceImpl extends ServiceImpl<GztNoticeMapper, GztNotice> implements GztNoticeService {
    @Override
    public Date maxTime() {
        return baseMapper.maxTime();
    }

    @Override
    public List<GztNotice> pageQuery(String time, PageParam pageParam) {
        // The page number and size are converted to int for the MyBatis-Plus Page, where page 1 is
        // the first page.
        Page<GztNotice> page = new Page<>(pageParam.getPage().intValue(),pageParam.getSize().intValue());
        LambdaQueryWrapper<GztNotice> queryWrapper = Wrappers.lambdaQuery(GztNotice.class)
                .orderByDesc(GztNotice::getTime);
        if(StringUtils.isNotEmpty(time)){
            // An empty time means no filter; any other value is parsed as yyyy-MM-dd and becomes
            // an inclusive lower bound on time.
            queryWrapper.ge(GztNotice::getTime, DateUtils.dateTime("yyyy-MM-dd",time));
        }
        Page<GztNotice> page2 = page(page, queryWrapper);
        // The page's total count is dropped and only its records are returned.
        return page2.getRecords();
    }
}
