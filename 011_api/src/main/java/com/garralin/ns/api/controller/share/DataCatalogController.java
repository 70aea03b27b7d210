/*
 * Exposes HTTP endpoints that manage data catalog categories, linked by id and parent pid, and the
 * catalog permissions of roles. The category add, delete, update and set-default endpoints call
 * DataCatalogService only when their required fields are present. When one is blank they return
 * the response with no data and no failure message. The role endpoints either pass raw request
 * strings to DataCatalogRoleService or query it directly with a MyBatis-Plus lambda wrapper.
 * Exceptions from the service calls become failure responses carrying the exception's message.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.share.entity.CatalogRoleInfo;
import com.garralin.ns.share.entity.DataCatalog;
import com.garralin.ns.share.entity.DataCatalogRole;
import com.garralin.ns.share.service.DataCatalogRoleService;
import com.garralin.ns.share.service.DataCatalogService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "数据管理目录分类接口")
@RestController
@RequestMapping("dataCatalog")
public class DataCatalogController {

    private static final Logger log = LoggerFactory.getLogger(DataCatalogController.class);


    @Resource
    private DataCatalogService dataCatalogService;

    @Autowired
    private DataCatalogRoleService dataCatalogRoleService;


    /**
     * 新增目录分类
     *
     * @param dataCatalog
     * @param request
     * @return
     */
    @ApiOperation(value = "新增目录分类:pid(父id，默认先传-1)、name(目录分类名称)、必填")
    @OpLog(name = "新增目录分类", opType = OpLog.OpType.add)
    @PostMapping(value = "addDataCatalog", produces = {"application/json;charset=UTF-8"})
    public BaseResponse addDataCatalog(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        BaseObjectResponse response = new BaseObjectResponse();
        // pid is only checked for being non-blank, not against existing categories; per the API
        // note above, a top-level category is sent with pid -1.
        if (StrUtil.isNotBlank(dataCatalog.getPid()) && StrUtil.isNotBlank(dataCatalog.getName())) {
            try {
                dataCatalog.setCreateTime(new Date());
                // Every new category starts as non-default, whatever the client sent; a category
                // becomes default separately, through setDataCatalogDefault.
                dataCatalog.setIsDefault(0);
                dataCatalogService.addDataCatalog(dataCatalog);
                response.setData("目录分类新建成功");
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        // Reached with the same response object both on success and when validation fails, so a
        // client can tell the two apart only by whether data holds the success message.
        return response;
    }

    /**
     * 删除目录分类
     *
     * @param dataCatalog
     * @return
     */
    @ApiOperation(value = "删除目录分类:id(目录分类id)必填")
    @OpLog(name = "删除目录分类", opType = OpLog.OpType.del)
    @PostMapping(value = "deleteDataCatalog", produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteDataCatalog(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        BaseObjectResponse response = new BaseObjectResponse();
        // A blank id skips the service call entirely and yields a response without data, not a
        // failure.
        if (StrUtil.isNotBlank(dataCatalog.getId())) {
            try {
                dataCatalogService.deleteDataCatalog(dataCatalog);
                response.setData("目录分类删除成功");
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        return response;
    }

    /**
     * 修改目录分类
     */
    @ApiOperation(value = "修改目录分类：id(目录分类id)、pid(目录分类父id)、name(目录分类名称)必填")
    @OpLog(name = "修改目录分类", opType = OpLog.OpType.update)
    @PostMapping(value = "updateDataCatalog", produces = {"application/json;charset=UTF-8"})
    public BaseResponse updateDataCatalog(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        BaseObjectResponse response = new BaseObjectResponse();
        if (StrUtil.isNotBlank(dataCatalog.getId())&&StrUtil.isNotBlank(dataCatalog.getPid())&&StrUtil.isNotBlank(dataCatalog.getName())) {
            try {
                dataCatalogService.updateDataCatalog(dataCatalog);
                response.setData("目录分类修改成功");
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        return response;
    }

    /**
     * 查询目录分类
     *
     * @param dataCatalog
     * @return
     */
    @ApiOperation(value = "查询所有目录分类：name(目录分类名称)选填")
    @PostMapping(value = "queryDataCatalogList", produces = {"application/json;charset=UTF-8"})
    public EasyUIResponse queryDataCatalogList(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            List<DataCatalog> dataCatalogList = dataCatalogService.queryDataCatalogList(dataCatalog);
            response.setRows(dataCatalogList);
            // The list is not paged, so the total is just the number of rows returned; for three
            // categories the response carries three rows and total 3.
            response.setTotal(dataCatalogList.stream().count());
        } catch (Exception e) {
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * 设置默认目录
     *
     * @param dataCatalog
     * @return
     */
    @ApiOperation(value = "设置该目录为默认目录：id(目录分类id)、pid(目录分类父id)必填")
    @OpLog(name = "设置该目录为默认目录", opType = OpLog.OpType.update)
    @PostMapping(value = "setDataCatalogDefault", produces = {"application/json;charset=UTF-8"})
    public BaseResponse setDataCatalogDefault(HttpServletRequest request, @ModelAttribute DataCatalog dataCatalog) {
        BaseObjectResponse response = new BaseObjectResponse();
        // This method only checks that both ids are present; how the default is applied is left
        // entirely to the service.
        if (StrUtil.isNotBlank(dataCatalog.getPid()) && StrUtil.isNotBlank(dataCatalog.getId())) {
            try {
                dataCatalogService.setDataCatalogDefault(dataCatalog);
                response.setData("设置该目录为默认目录成功");
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        }
        return response;
    }

    /** 
    * @Description: 查询角色的目录权限
    * @Param: roleId   
    */
    @ApiOperation(value = "查询目录权限")
    @PostMapping(value = "queryDataCatalogRole", produces = {"application/json;charset=UTF-8"})
    public BaseResponse queryDataCatalogRole(String roleId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The method reference is taken from CatalogRoleInfo, which compiles only because
            // DataCatalogRole is that type or a subtype of it. roleId is bound from the request
            // parameter of the same name and is not checked, and every matching row is returned
            // without paging.
            List<DataCatalogRole> list = dataCatalogRoleService.list(Wrappers.<DataCatalogRole>lambdaQuery().eq(CatalogRoleInfo::getRoleId,roleId));
            response.setData(list);
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Hands the raw param string straight to saveInfo; its format and parsing belong to the
     * service, and nothing is checked here.
     */
    @ApiOperation(value = "保存目录权限")
    @PostMapping(value = "saveDataCatalogRole", produces = {"application/json;charset=UTF-8"})
    public BaseResponse saveDataCatalogRole(String param) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            dataCatalogRoleService.saveInfo(param);
            response.setData("保存成功！");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Both ids are passed unchecked to saveShowCatalog; a service exception comes back as a
     * failure response, and success returns only the fixed message.
     */
    @ApiOperation(value = "设置展示目录")
    @PostMapping(value = "showCatalog", produces = {"application/json;charset=UTF-8"})
    public BaseResponse showCatalog(String roleId,String catalogId){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            dataCatalogRoleService.saveShowCatalog(roleId,catalogId);
            response.setData("保存成功！");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }
}
