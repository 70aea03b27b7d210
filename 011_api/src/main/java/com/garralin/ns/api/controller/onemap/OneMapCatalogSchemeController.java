/*
 * Serves the catalogue-scheme endpoints: listing schemes by catalogType, adding, deleting and
 * reordering them, reading, granting and revoking role access, and choosing a default. Each
 * endpoint makes one call to OneMapCatalogSchemeService. Two error styles coexist. The list, add
 * and delete handlers write status FAILURE and the exception message into the response they
 * already built. The remaining handlers return BaseResponse.buildFailuaResponse(ex). catalogType
 * travels alongside the id or role id into the sort, role-query, revoke and default calls.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.entity.OneMapCatalogScheme;
import com.garralin.ns.onemap.entity.OneMapCatalogSchemeRole;
import com.garralin.ns.onemap.service.OneMapCatalogSchemeService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.springframework.stereotype.Controller;
import org.springframework.util.StringUtils;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * @Description 目录控制层
 */
@Api(tags = "一张图目录方案操作")
@Controller
@RequestMapping(value = "/onemapCatalogSchemeController")
public class OneMapCatalogSchemeController extends BaseController {

    @Resource
    private OneMapCatalogSchemeService oneMapCatalogSchemeService;

    @ApiOperation(value = "获取目录方案列表")
    @RequestMapping(value = {"/getCatalogScheme.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getThemeCatalog(HttpServletRequest request,
                                        @RequestParam(value = "catalogType", required = false) Integer catalogType) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // catalogType is optional, so null is passed through when the parameter is absent; how
            // null is treated is decided by getCatalogSchemeList.
            List<OneMapCatalogScheme> list = oneMapCatalogSchemeService.getCatalogSchemeList(catalogType);
            response.setData(list);
        } catch (Exception ex) {
            // The failure path keeps the response built above, with status and message set and no
            // data, and returns it through the shared return below.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = ("增加目录方案"))
    @RequestMapping(value = "/addCatalogScheme.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "增加目录方案", opType = OpLog.OpType.add)
    public BaseResponse addThemeCatalog(HttpServletRequest request, @ModelAttribute OneMapCatalogScheme catalogScheme) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The Boolean from the service is sent as data unchanged.
            Boolean flag = oneMapCatalogSchemeService.addOneMapCatalogScheme(catalogScheme);
            response.setData(flag);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = "删除目录方案")
    @RequestMapping(value = "/deleteCatalogScheme.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    @OpLog(name = "删除目录方案", opType = OpLog.OpType.del)
    public BaseResponse deleteThemeCatalog(HttpServletRequest request,
                                           @RequestParam("id") String id) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // @RequestParam rejects a missing id, but an empty string still binds; in that case
            // the service is skipped and a response with no data and untouched status is returned.
            if (!StringUtils.isEmpty(id)) {
                // The Integer result is sent as data unchanged.
                Integer flag = oneMapCatalogSchemeService.deleteOneMapCatalogScheme(id);
                response.setData(flag);
            }
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = "排序")
    @RequestMapping(value = {"/sort.json"}, method = {RequestMethod.POST}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse sortCatalogScheme(HttpServletRequest request,
                                   Integer catalogType,
                                   String id,
                                   String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            // catalogType and id reach the service unconverted and may be null; sortType must
            // parse as an integer, otherwise the NumberFormatException is caught into a failure
            // response.
            oneMapCatalogSchemeService.sortCatalogScheme(catalogType, id, Integer.parseInt(sortType));
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "获取授权信息")
    @RequestMapping(value = {"/getCatalogSchemeRole.json"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse getCatalogSchemeRole(HttpServletRequest request,
                                             Integer catalogType, String roleId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Looks up grant records by the catalogType and roleId pair, both optional plain
            // parameters that arrive as null when absent.
            List<OneMapCatalogSchemeRole> catalogSchemeRole = oneMapCatalogSchemeService.getCatalogSchemeRole(catalogType, roleId);
            response.setData(catalogSchemeRole);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "授权目录方案")
    @RequestMapping(value = {"/upRole.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse upRole(HttpServletRequest request,
                               @ModelAttribute OneMapCatalogSchemeRole catalogSchemeRole) {
        BaseResponse response = new BaseResponse();
        try {
            // The grant is bound field by field from the request by @ModelAttribute and passed on
            // with no checks in the controller.
            oneMapCatalogSchemeService.upRole(catalogSchemeRole);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "取消目录方案授权")
    @RequestMapping(value = {"/cancelRole.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse cancelRole(HttpServletRequest request,
                                   Integer catalogType, String roleId) {
        BaseResponse response = new BaseResponse();
        try {
            // Revocation is keyed by catalogType and roleId, the same pair getCatalogSchemeRole
            // queries by, not by a scheme id.
            oneMapCatalogSchemeService.cancelRole(catalogType, roleId);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "默认方案设置")
    @RequestMapping(value = {"/addDefault.do"}, method = {RequestMethod.POST, RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse addDefault(HttpServletRequest request,
                                   String id,
                                   Integer catalogType) {
        BaseResponse response = new BaseResponse();
        try {
            // id and catalogType go to addDefault together; the success response carries no data.
            oneMapCatalogSchemeService.addDefault(id, catalogType);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
