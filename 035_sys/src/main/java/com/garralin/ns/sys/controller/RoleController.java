/*
 * REST entry point under /roleSys for paged role lookups. GET /roleSys/page binds page, size and
 * key from the query string and hands them unchanged to RoleService.queryPage, then wraps the
 * returned IPage in RestResult.success. page and size have no defaults, so a missing one reaches
 * the service as null; a missing key arrives as an empty string.
 */
package com.garralin.ns.sys.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.RestResult;
import com.garralin.ns.sys.service.RoleService;
import com.garralin.ns.sys.vo.RoleVO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 角色管理
 *
 */
@Api(tags = "角色管理")
@RestController
@RequestMapping("/roleSys")
public class RoleController {
    /**
     * Filled in by Spring field injection, so it is null if the class is built outside the
     * container.
     */
    @Autowired
    private RoleService roleService;

    /**
     * 分页
     *
     * @param page 页码
     * @param size 每页数量
     * @param key  查询条件
     * @return 角色分页结果
     */
    @ApiOperation(value = "1-分页查询")
    @RequestMapping(value = "/page", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    public RestResult<IPage<RoleVO>> page(Integer page, Integer size, @RequestParam(value = "key", required = false, defaultValue = "") String key) {
        // There is no try block here, so any exception from queryPage propagates out to Spring's
        // own error handling.
        return RestResult.success(roleService.queryPage(page, size, key));
    }

}
