/*
 * Serves the news and notice lists as two GET endpoints under /gztNews. Each endpoint hands the
 * raw time string and the paging parameters to its service's pageQuery and wraps the returned list
 * in a success RestResult.
 */
package com.garralin.ns.sx.biz.gzt.controller;

import com.garralin.ns.sx.biz.gzt.entity.GztNews;
import com.garralin.ns.sx.biz.gzt.entity.GztNotice;
import com.garralin.ns.sx.biz.gzt.service.GztNewsService;
import com.garralin.ns.sx.biz.gzt.service.GztNoticeService;
import com.garralin.ns.sys.dto.PageParam;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@RestController
@Api(tags = "工作台新闻和通知公告")
@RequestMapping("/gztNews")
public class GztNewsController {

    @Autowired
    private GztNewsService gztNewsService;

    @Autowired
    private GztNoticeService gztNoticeService;

    /**
     * time is bound from the query parameter of that name and is null when it is absent. It is
     * passed on unparsed, so its format is whatever pageQuery expects.
     */
    @GetMapping("/news")
    private RestResult<List<GztNews>> newsList(String time, PageParam pageParam){
        return RestResult.success(gztNewsService.pageQuery(time, pageParam));
    }

    @GetMapping("/notices")
    private RestResult<List<GztNotice>> noticesList(String time, PageParam pageParam){
        return RestResult.success(gztNoticeService.pageQuery(time, pageParam));
    }
}
