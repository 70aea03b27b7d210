/*
 * Exposes HTTP endpoints under /dataClassifyHotTags that link a data classification to hot tags,
 * remove those links and query them, with each endpoint handing its parameters to
 * DataClassifyHotTagsService. The add and delete endpoints write their BaseResponse straight to
 * the servlet response through buildJsonResponse and return nothing. The three query endpoints
 * instead return a response object for Spring to serialize. Every endpoint catches any exception
 * and reports its message: most set status FAILURE, while the paged query builds its failure
 * through EasyUIResponse.buildFailuaResponse.
 */
package com.garralin.ns.api.controller.onemap;

import cn.hutool.core.convert.Convert;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.sys.domain.cfg.HotTags;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.impl.cfg.DataClassifyHotTagsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 *  数据和标签管理
 */
@Api(tags={"数据与标签关联关系"})
@Controller
@RequestMapping("/dataClassifyHotTags")
public class DataClassifyHotTagsController extends BaseController {
    // Service behind every endpoint here; it does the storing, deleting and querying of
    // classification-to-tag links.
    @Autowired
    private DataClassifyHotTagsService dataClassifyHotTagsService;
    // Used only by the add endpoint, to find the user behind the request's token.
    @Autowired
    private ITokenService tokenService;


    /**
     * 数据新增标签时使用
     * @param request
     * @param httpResponse
     * @param dataClassifyId  数据分类id
     * @param hotTagsIds 多个标签id
     */
    @ApiOperation(value = "数据新增标签")
    @RequestMapping(value = {"/addDataClassifyHotTags.do"},
            method = {RequestMethod.POST},produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "数据新增标签",opType= OpLog.OpType.add)
    public void addDataClassifyHotTags(HttpServletRequest request,
                                       HttpServletResponse httpResponse,
                                       @RequestParam(value = "dataClassifyId", required = true) String dataClassifyId,
                                       @RequestParam(value = "hotTagsIds", required = true) String hotTagsIds) throws Exception {
        BaseResponse response = new BaseResponse();
        try {
            // The user goes to the save call; if the token lookup throws, the catch below turns it
            // into a FAILURE response.
            SysUser sysUser = tokenService.getUserByToken(request, null);
            // String.split drops trailing empty strings, so "a,b" gives two ids, an empty string
            // gives one empty id, and only an input made of commas alone, such as ",,", gives
            // zero.
            String[] hotTagsArray = hotTagsIds.split(",");
            if(hotTagsArray.length<=0) {
                // Thrown inside the same try, so the caller sees this text as the response message
                // with status FAILURE.
                throw new IllegalAccessException("标签不存在");
            }
            // Arrays.asList gives a fixed-size list backed by the array, so the service cannot add
            // to or remove from it.
            List<String> hotTagsList = Arrays.asList(hotTagsArray);
            dataClassifyHotTagsService.saveDataClassifyHotTags(dataClassifyId,hotTagsList,sysUser);
            response.setMessage("数据添加标签成功！");
            // Of all the endpoints here, only this success path sets code 200.
            response.setCode(200);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // Placed after the try/catch so that both the success and the failure outcome are written
        // to the client.
        response.buildJsonResponse(httpResponse, response, logger);
    }


    /**
     * 数据删除标签时使用
     * @param httpResponse
     * @param id dataClassifyHotTags 标签关联关系id
     */
    @ApiOperation(value = "数据删除标签")
    @RequestMapping(value = {"/deleteDataClassifyHotTags.do"},
            method = {RequestMethod.POST},produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "数据删除标签",opType= OpLog.OpType.del)
    public void deleteDataClassifyHotTags(HttpServletResponse httpResponse,
                                       @RequestParam(value = "id", required = false) String id) {
        BaseResponse response = new BaseResponse();
        try {
            // id is optional, so it may arrive as null and is passed on unchecked.
            dataClassifyHotTagsService.deleteDataClassifyHotTags(id);
            response.setMessage("删除标签成功！");
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        response.buildJsonResponse(httpResponse, response, logger);
    }

    /**
     * 数据删除标签时使用
     * @param httpResponse
     * @param hotTagsId
     * @param dataClassifyId
     */
    @ApiOperation(value = "数据删除标签")
    @RequestMapping(value = {"/deleteDataClassifyHotTagsByIds.do"},
            method = {RequestMethod.POST},produces = "text/plain;charset=UTF-8")
    @ResponseBody
    @OpLog(name = "数据删除标签",opType= OpLog.OpType.del)
    public void deleteDataClassifyHotTagsByIds(HttpServletResponse httpResponse,
                                       @RequestParam(value = "hotTagsId", required = true) String hotTagsId,
                                       @RequestParam(value = "dataClassifyId", required = true) String dataClassifyId) {
        BaseResponse response = new BaseResponse();
        try {
            // The service takes dataClassifyId first and hotTagsId second, the reverse of the
            // request parameter order.
            dataClassifyHotTagsService.deleteDataClassifyHotTagsByIds(dataClassifyId,hotTagsId);
            response.setMessage("删除标签成功！");
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        response.buildJsonResponse(httpResponse, response, logger);
    }

    @ApiOperation(value = "分页查询标签")
    @RequestMapping(value = { "/searchDataClassifyHotTagsPage.do" },
            method = { RequestMethod.POST, RequestMethod.GET },produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchDataClassifyHotTagsPage(HttpServletRequest request,
                                         @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                         @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                                         @RequestParam(value = "page", required = true) String page,
                                         @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // A non-numeric page or rows throws NumberFormatException, which the catch turns into
            // a failure response.
            int limit = Integer.valueOf(rows);
            // Pages are 1-based: page=3 and rows=10 give start=(3-1)*10=20, so rows 20 to 29 are
            // requested; page=1 gives start 0.
            int start = (Integer.valueOf(page) - 1) * limit;
            if (StringUtils.isBlank(sortParam)) {
                // A blank sort falls back to newest first by creation time.
                sortParam = "SORT_createTime_DESC";
            }
            // The service returns a map holding "total" and "rows" entries, read below.
            Map<String,Object> map = dataClassifyHotTagsService.searchDataClassifyHotTagsPage(filterParam,sortParam, start, limit);
            // A missing or unconvertible total counts as 0, so the empty branch is taken and any
            // "rows" value is ignored.
            if (Convert.toLong(map.get("total"), 0L) > 0L) {
                response.setRows(Convert.toList(map.get("rows")));
                response.setTotal(Convert.toLong(map.get("total")));
            } else {
                // An empty list, rather than null, keeps the EasyUI grid's rows field an array.
                response.setRows(new ArrayList());
                response.setTotal(0L);
            }
            return response;
        } catch (Exception ex) {
            return EasyUIResponse.buildFailuaResponse(ex);
        }
    }

    @ApiOperation(value = "查询标签列表")
    @RequestMapping(value = { "/searchDataClassifyHotTagsList.do" },
            method = { RequestMethod.POST, RequestMethod.GET },produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse searchDataClassifyHotTagsList(HttpServletRequest request,
                                         @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                         @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Same default sort as the paged query.
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createTime_DESC";
            }
            List<HotTags>  hotTagsList = dataClassifyHotTagsService.searchDataClassifyHotTagsList(filterParam,sortParam);
            response.setData(hotTagsList);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = "查询列表详情")
    @RequestMapping(value = { "/searchDataClassifyHotTagsOne.do" },
            method = { RequestMethod.POST, RequestMethod.GET },produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse searchDataClassifyHotTagsOne(HttpServletRequest request,
                                                      @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {

            // filterParam defaults to an empty string; whatever the service returns, including
            // null, becomes the data.
            HotTags  hotTags = dataClassifyHotTagsService.searchDataClassifyHotTagsOne(filterParam);
            response.setData(hotTags);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

 }
