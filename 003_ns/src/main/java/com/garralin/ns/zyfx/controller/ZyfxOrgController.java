/*
 * Handles organization data through three endpoints. A GET endpoint returns the organization tree
 * built by the organization service, with optional filter and sort. Two POST endpoints delete one
 * node by id and save a node bound from request fields. Each call delegates to the service and
 * turns exceptions into a logged failure mark on the response instead of propagating them.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.zyfx.domain.ZyfxOrganization;
import com.garralin.ns.zyfx.service.ZyfxOrganizationService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 机构接口
 */
@Api(tags = "机构接口")
@RestController
@RequestMapping(value = "zyfx/org")
public class ZyfxOrgController {
    private static final Logger log = LoggerFactory.getLogger(ZyfxOrgController.class);

    @Resource
    ZyfxOrganizationService zyfxOrganizationService;

    /**
     * 获取机构
     *
     * @param request HttpServletRequest
     * @param filterParam 过滤条件
     * @param sortParam 排序
     * @return res
     */
    @ApiOperation(value = "查询机构树")
    @GetMapping(value = "listTree", produces = {"application/json;charset=UTF-8"})
    public RowsResponse listTree(HttpServletRequest request,
                                 @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                 @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam) {
        RowsResponse<ZyfxOrganization> response = new RowsResponse<ZyfxOrganization>();
        try {
            // Only an empty sort is replaced, with SORT_sort_ASC. Because isEmpty is used, a
            // whitespace-only value is kept, unlike in the object-set lists, which use isBlank.
            if (StrUtil.isEmpty(sortParam)) {
                sortParam = "SORT_sort_ASC";
            }
            // The filter is passed on as given, including the empty default. The total is set to
            // the number of elements in the list the service returns.
            List<ZyfxOrganization> organizations = zyfxOrganizationService.queryTree(filterParam,sortParam);
            response.setRows(organizations);
            response.setTotal((long)organizations.size());
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }


    /**
     * 删除目录
     *
     * @param request HttpServletRequest
     * @param id id
     * @return res
     */
    @ApiOperation(value = "删除目录节点")
    @PostMapping(value = "delete", produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteCatalog(HttpServletRequest request, String id) {
        BaseResponse response = new BaseResponse();
        // id is bound from the request parameter of the same name. A null or empty id skips the
        // removal and still returns a default success response.
        if (StrUtil.isNotEmpty(id)) {
            try {
                zyfxOrganizationService.removeById(id);
            } catch (Exception e) {
                e.printStackTrace();
                log.error(e.getMessage(), e);
                response.markFailure(e.getMessage());
            }
        }

        return response;
    }

    /**
     * 保存机构
     *
     * @param request HttpServletRequest
     * @param org ZyfxOrganization
     * @return res
     */
    @ApiOperation(value = "保存目录节点")
    @PostMapping(value = "save", produces = {"application/json;charset=UTF-8"})
    public BaseResponse saveCatalog(HttpServletRequest request, @ModelAttribute ZyfxOrganization org) {
        BaseResponse response = new BaseResponse();
        try {
            // The organization is bound from form or query fields onto a ZyfxOrganization and
            // passed whole to saveOrganization, with no checks made here.
            zyfxOrganizationService.saveOrganization(org);
        } catch (Exception e) {
            e.printStackTrace();
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
}
