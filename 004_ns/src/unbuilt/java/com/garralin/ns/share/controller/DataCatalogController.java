/*
 * REST endpoints under dataCatalog for a tree of catalog categories (add, delete, update, list,
 * mark as default) and for per-role catalog permissions. Each handler creates a response object,
 * checks its required fields with StrUtil.isNotBlank, calls one service method and turns any
 * exception into a failure through markFailure with the exception message. If a required field is
 * blank, the fresh response is returned without a message and without being marked as failed.
 * Nothing is rethrown to Spring, so the caller sees errors only in the response body.
 */
package com.garralin.ns.share.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.share.entity.CatalogRoleInfo;
import com.garralin.ns.share.entity.DataCatalog;
import com.garralin.ns.share.entity.DataCatalogRole;
import com.garralin.ns.share.service.DataCatalogRoleService;
import com.garralin.ns.share.service.DataCatalogService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.RowsResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.List;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 数据管理目录
 */
@Api(tags = "数据管理目录分类接口")
@RestController
@RequestMapping("dataCatalog")
@Slf4j
public class DataCatalogController {
    /**
     * Handles catalog creation, deletion, update, listing and the default flag.
     */
    @Resource
    private DataCatalogService dataCatalogService;
    /**
     * Serves the role permission endpoints at the end of this class.
     */
    @Autowired
    private DataCatalogRoleService dataCatalogRoleService;

    /**
     * 新增目录分类
     *
     * @param request
     * @param dataCatalog pid(父id，默认先传-1)、name(目录分类名称)、必填
     * @return
     */
    @ApiOperation(value = "新增目录分类:pid(父id，默认先传-1)、name(目录分类名称)、必填")
    @PostMapping(value = "addDataCatalog", produces = "application/json;charset=UTF-8")
    public BaseResponse addDataCatalog(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        BaseResponse response = new BaseResponse();
        //判断参数
        if (StrUtil.isNotBlank(dataCatalog.getPid()) && StrUtil.isNotBlank(dataCatalog.getName())) {
            try {
                // The server fills the creation time and sets isDefault to 0, so a new catalog
                // never starts out as the default, whatever the client sent.
                dataCatalog.setCreateTime(new Date());
                dataCatalog.setIsDefault(0);
                dataCatalogService.addDataCatalog(dataCatalog);
                response.setMessage("目录分类新建成功");
            } catch (Exception e) {
                // Only the exception message is kept. A null message gives a failure with no text.
                response.markFailure(e.getMessage());
            }
        }
        return response;
    }

    /**
     * 删除目录分类
     *
     * @param request
     * @param dataCatalog id(目录分类id)必填
     * @return
     */
    @ApiOperation(value = "删除目录分类:id(目录分类id)必填")
    @PostMapping(value = "deleteDataCatalog", produces = "application/json;charset=UTF-8")
    public BaseResponse deleteDataCatalog(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        BaseResponse response = new BaseResponse();
        //判断参数
        if (StrUtil.isNotBlank(dataCatalog.getId())) {
            try {
                dataCatalogService.deleteDataCatalog(dataCatalog);
                response.setMessage("目录分类删除成功");
            } catch (Exception e) {
                response.markFailure(e.getMessage());
            }
        }
        return response;
    }

    /**
     * 修改目录分类
     *
     * @param request
     * @param dataCatalog id(目录分类id)、pid(目录分类父id)、name(目录分类名称)必填
     * @return
     */
    @ApiOperation(value = "修改目录分类：id(目录分类id)、pid(目录分类父id)、name(目录分类名称)必填")
    @PostMapping(value = "updateDataCatalog", produces = "application/json;charset=UTF-8")
    public BaseResponse updateDataCatalog(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        BaseResponse response = new BaseResponse();
        //判断参数
        if (StrUtil.isNotBlank(dataCatalog.getId()) && StrUtil.isNotBlank(dataCatalog.getPid()) && StrUtil.isNotBlank(dataCatalog.getName())) {
            try {
                dataCatalogService.updateDataCatalog(dataCatalog);
                response.setMessage("目录分类修改成功");
            } catch (Exception e) {
                response.markFailure(e.getMessage());
            }
        }
        return response;
    }

    /**
     * 查询所有目录分类
     *
     * @param request
     * @param dataCatalog name(目录分类名称)选填
     * @return
     */
    @ApiOperation(value = "查询所有目录分类：name(目录分类名称)选填")
    @PostMapping(value = "queryDataCatalogList", produces = "application/json;charset=UTF-8")
    public RowsResponse queryDataCatalogList(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        // No validation here, because the name filter is optional and the bound object is passed
        // through as the query.
        RowsResponse<DataCatalog> response = new RowsResponse<>();
        try {
            List<DataCatalog> dataCatalogList = dataCatalogService.queryDataCatalogList(dataCatalog);
            response.setRows(dataCatalogList);
            // The total is the size of the returned list, not a separate count. For example, 3
            // rows give a total of 3.
            response.setTotal((long) dataCatalogList.size());
        } catch (Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 设置该目录为默认目录
     *
     * @param request
     * @param dataCatalog id(目录分类id)、pid(目录分类父id)必填
     * @return
     */
    @ApiOperation(value = "设置该目录为默认目录：id(目录分类id)、pid(目录分类父id)必填")
    @PostMapping(value = "setDataCatalogDefault", produces = "application/json;charset=UTF-8")
    public BaseResponse setDataCatalogDefault(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        BaseResponse response = new BaseResponse();
        //判断参数
        if (StrUtil.isNotBlank(dataCatalog.getPid()) && StrUtil.isNotBlank(dataCatalog.getId())) {
            try {
                dataCatalogService.setDataCatalogDefault(dataCatalog);
                response.setMessage("设置该目录为默认目录成功");
            } catch (Exception e) {
                response.markFailure(e.getMessage());
            }
        }
        return response;
    }

    /**
     * 查询目录权限
     */
    @ApiOperation(value = "查询目录权限")
    @PostMapping(value = "queryDataCatalogRole", produces = "application/json;charset=UTF-8")
    public RowsResponse queryDataCatalogRole(String roleId) {
        RowsResponse<DataCatalogRole> response = new RowsResponse<>();
        try {
            // Builds a MyBatis-Plus lambda query with one condition: the role id column equals
            // roleId.
            List<DataCatalogRole> list = dataCatalogRoleService.list(Wrappers.lambdaQuery(DataCatalogRole.class).eq(CatalogRoleInfo::getRoleId, roleId));

            response.setRows(list);
            // The total again equals the number of rows returned.
            response.setTotal((long) list.size());
        } catch (Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 保存目录权限
     */
    @ApiOperation(value = "保存目录权限")
    @PostMapping(value = "saveDataCatalogRole", produces = "application/json;charset=UTF-8")
    public BaseResponse saveDataCatalogRole(String param) {
        BaseResponse response = new BaseResponse();
        try {
            // The raw param string is handed to saveInfo unchanged, so any parsing and checks
            // happen there.
            dataCatalogRoleService.saveInfo(param);
            response.setMessage("保存成功！");
        } catch (Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 设置展示目录
     */
    @ApiOperation(value = "设置展示目录")
    @PostMapping(value = "showCatalog", produces = "application/json;charset=UTF-8")
    public BaseResponse showCatalog(String roleId, String catalogId) {
        BaseResponse response = new BaseResponse();
        try {
            // Role id and catalog id are passed on without a blank check, unlike the catalog
            // endpoints above.
            dataCatalogRoleService.saveShowCatalog(roleId, catalogId);
            response.setMessage("保存成功！");
        } catch (Exception e) {
            response.markFailure(e.getMessage());
        }
        return response;
    }
}
