/*
 * Exposes HTTP endpoints for listing, looking up, adding, deleting and reordering field-alias
 * records, and each one delegates to FieldAliasesService. The paged list endpoints take page and
 * rows as strings. They pass page minus one as the start and rows as the limit, then copy the Page
 * total and content into an EasyUIResponse. Lookups wrap their data in a BaseObjectResponse. Every
 * handler catches exceptions itself and returns a failure response, so callers must check the
 * status rather than expect an HTTP error. The two add endpoints return void and write
 * Gson-serialized JSON straight to the servlet writer.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.catalog.FieldAliases;
import com.garralin.ns.onemap.domain.catalog.OneMapCatalog;
import com.garralin.ns.onemap.service.catalog.FieldAliasesService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 字段别名
 **/
@Api(tags = "字段别名字典操作")
@RestController
@RequestMapping("/field")
public class FieldController extends BaseController {

    /**
     * Field-injected service that every handler in this controller calls.
     */
    @Autowired
    FieldAliasesService fieldAliasesService;

    @ApiOperation(value = "字段列表")
    @RequestMapping(value = "/list.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse listByCatalogType(HttpServletRequest request, String filterParam, String page, String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Page arrives 1-based, so page=1, rows=20 reaches the service as start 0, limit 20. A
            // missing or non-numeric page or rows makes Integer.valueOf throw
            // NumberFormatException, which the catch below turns into a failure response.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            // A blank or null filter is replaced by an empty string, so the service always
            // receives a non-null filter.
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            // A fixed sort specification is passed here, while listAllField passes an empty one.
            // That is the only difference between the two queries.
            String sortParam = "SORT_sort_ASC";
            Page<FieldAliases> pager = fieldAliasesService.queryByFilter(filterParam, sortParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "字段数组")
    @RequestMapping(value = "/map.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    public BaseResponse queryForMap(HttpServletRequest request, String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike the list endpoints, this one rejects a blank filter. The thrown exception is
            // caught below and comes back as a failure response carrying that message.
            if (StringUtils.isBlank(filterParam)) {
                throw new Exception("参数不能为空");
            }
            // The second argument is always an empty string here.
            Map mapResult = fieldAliasesService.queryForMapByFilter(filterParam, "");
            response.setData(mapResult);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "查询全部")
    @RequestMapping(value = "/listAll.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    public EasyUIResponse listAllField(HttpServletRequest request, String filterParam, String page, String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            // Same paging conversion as list.json, but with an empty sort specification. Failures
            // are also logged before the failure response is returned.
            Page<FieldAliases> pager = fieldAliasesService.queryByFilter(filterParam, "", start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "新增字段")
    @RequestMapping(value = "/add.do", method = RequestMethod.POST,
            produces = "text/plain;charset=UTF-8")
    public void addServiceCatalog(HttpServletResponse httpResponse, @ModelAttribute FieldAliases field) {

        // The response keeps its constructed state unless save throws. In that case the exception
        // message and status FAILURE are written instead.
        BaseResponse response = new BaseResponse();
        try {
            fieldAliasesService.save(field);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        //构造返回结果
        try {
            // The method returns void, so the JSON is written by hand. If writing fails, the error
            // is only logged at debug level and the client may receive no body at all.
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }

    @ApiOperation(value = "批量增加字段")
    @RequestMapping(value = "/batchAddField.do", method = RequestMethod.POST,
            produces = "text/plain;charset=UTF-8")
    public void addBatchCatalog(HttpServletResponse httpResponse,
                                @RequestParam(value = "dataJson") String dataJson) {
        BaseResponse response = new BaseResponse();
        try {
            // dataJson must be a JSON array of FieldAliases objects. If parsing fails,
            // saveFieldAliases is never reached, nothing is saved, and the parse error is reported
            // as FAILURE.
            List<FieldAliases> fieldAliases = JSONArray.parseArray(dataJson, FieldAliases.class);
            fieldAliasesService.saveFieldAliases(fieldAliases);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }

        //构造返回结果
        try {
            // Written by hand as in addServiceCatalog, except that write errors are logged at
            // error level.
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
    }

    @ApiOperation("按id删除字段")
    @RequestMapping(value = "/deleteById.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    public BaseResponse deleteServiceCatalogById(HttpServletRequest request, String id) {
        // Whatever deleteOne throws for the given id, such as for a null or unknown id, becomes a
        // failure response through the catch.
        BaseResponse response = new BaseResponse();
        try {
            fieldAliasesService.deleteOne(id);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "查询pid列表")
    @RequestMapping(value = "/queryPidList.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    public BaseResponse queryPidList() {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The list of strings from the service is returned unchanged as the data payload.
            List<String> lists = fieldAliasesService.queryPidList();
            response.setData(lists);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "查询对应的资源目录")
    @RequestMapping(value = "/queryExistsCatalogLayers.json",
            method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    public BaseObjectResponse queryExistsCatalogLayers() {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            List<OneMapCatalog> catalogs = fieldAliasesService.queryExistsCatalogLayers();
            response.setData(catalogs);
        } catch (Exception ex) {
            // This handler neither logs nor returns the exception detail. Every failure yields the
            // same fixed message with the response marked as failed.
            response.markFailure();
            response.setMessage("查询失败");
        }
        return response;
    }

    @ApiOperation(value = "按名称或别名查询列表")
    @RequestMapping(value = "/listByNameOrAliases.json", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    public EasyUIResponse listByNameOrAliases(HttpServletRequest request, String filterParam, String page, String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // filterParam is not normalized here, so a missing parameter reaches
            // queryByNameOrAliases as null.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            Page<FieldAliases> pager = fieldAliasesService.queryByNameOrAliases(filterParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "批量删除字段")
    @RequestMapping(value = "/batchDeleteField.do", method = {RequestMethod.POST, RequestMethod.GET},
            produces = "application/json;charset=UTF-8")
    public BaseResponse batchDeleteField(HttpServletRequest request,
                                         @RequestParam Map<String, Object> params) {
        BaseResponse response = new BaseResponse();
        try {
            // If ids is absent, params.get returns null and toString throws NullPointerException,
            // which becomes a failure response. Splitting "a,b," gives ["a","b"] because
            // String.split drops trailing empty strings, but ",a" keeps a leading empty id.
            String idList = params.get("ids").toString();
            String[] ids = idList.split(",");
            fieldAliasesService.deleteBatch(ids);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "排序字段")
    @RequestMapping(value = "/sort.do", method = {RequestMethod.GET, RequestMethod.POST},
            produces = "application/json;charset=UTF-8")
    public BaseResponse sort(HttpServletRequest request,
                             String id, String sortType) {
        BaseResponse response = new BaseResponse();
        try {
            // sortType must parse as an int. A missing or non-numeric value throws
            // NumberFormatException before the service is called, and the catch returns a failure.
            fieldAliasesService.sort(id, Integer.parseInt(sortType));
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }
}
