/*
 * Handles backlog items under /api/v1/backlog. It inherits the generic endpoints of
 * BaseController, which is built from BacklogService and a blank Backlog, and adds POST /add,
 * which reads a Backlog from the JSON request body.
 */
package com.garralin.ns.govt.controller;

import com.garralin.ns.govt.entity.Backlog;
import com.garralin.ns.govt.service.BacklogService;
import com.garralin.ns.sys.controller.BaseController;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * <p>
 * 待办事项表 前端控制器
 * </p>
 *
 */
@Api(tags = "待办事项管理")
@RestController
@RequestMapping("/api/v1/backlog")
public class BacklogController extends BaseController<Backlog, BacklogService> {

    /**
     * The service is also field-injected, besides the instance handed to BaseController through
     * the constructor, because addBacklog uses it directly.
     */
    @Autowired
    private BacklogService backlogService;

    public BacklogController(BacklogService backlogService) {
        super(backlogService, new Backlog());
    }

    @ApiOperation("添加待办事项")
    @PostMapping("/add")
    public BaseResponse addBacklog(@RequestBody Backlog backlog) {
        // Exceptions from addBacklog are not caught here and propagate to Spring's error handling;
        // when the call returns normally, the response is BaseResponse.success().
        backlogService.addBacklog(backlog);
        return BaseResponse.success();
    }
}
