/*
 * Spring MVC controller under /depot that lists and adds BizData records through BizDataService.
 * The list endpoint turns EasyUI's one-based page and rows parameters into a zero-based page index
 * and a limit, and applies a default sort when none is sent. It returns the Spring Data page
 * contents as EasyUI rows and total. addOne parses the posted JSON with fastjson, saves it, and
 * writes a Gson-serialized BaseResponse directly to the servlet response instead of returning a
 * body.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.datacenter.BizData;
import com.garralin.ns.onemap.service.datacenter.BizDataService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 数据按部门授权？
 */
@Api(tags = "数据按部门授权？")
@Controller
@RequestMapping(value = "/depot")
public class DataDepotController extends BaseController {

    @Autowired
    BizDataService bizDataService;

    @ApiOperation("查询列表")
    @RequestMapping(value = "/list.json",method = {RequestMethod.GET, RequestMethod.POST},produces="application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryByFilter(HttpServletRequest request,
                                        @RequestParam(value = "filterParam",required = false,defaultValue = "") String filterParam,
                                        @RequestParam(value = "sortParam",required = false,defaultValue = "") String sortParam,
                                        @RequestParam(value = "page", required = true) String page,
                                        @RequestParam(value = "rows", required = true) String rows){
        EasyUIResponse response = new EasyUIResponse();
            try {
                // EasyUI pages start at 1, so page=3 with rows=20 gives start=2 and limit=20.
                // Non-numeric page or rows throw NumberFormatException, which the catch returns as
                // a failure response.
                int start = Integer.valueOf(page) - 1;
                int limit = Integer.valueOf(rows);
                if (StringUtils.isBlank(sortParam)) {
                    sortParam = "SORT_createtime_DESC"; // 默认按创建时间降序排列
                }
                // filterParam may be the empty string by default, and the service receives it
                // unchanged.
                Page<BizData> pager = bizDataService.queryByFilter(filterParam, sortParam, start, limit);
                response.setTotal(pager.getTotalElements());
                response.setRows(pager.getContent());
            } catch (Exception ex) {
                return EasyUIResponse.buildFailuaResponse(ex);
            }
        return response;
    }

    @ApiOperation("新增")
    @RequestMapping(value = "/addOne.action",method = {RequestMethod.POST},produces="application/json;charset=UTF-8")
    @ResponseBody
    public void addOne(HttpServletResponse httpResponse,@RequestParam("dataJson") String dataJson){
        // Status and message are set only on failure, so a successful save sends the BaseResponse
        // exactly as constructed.
        BaseResponse response = new BaseResponse();
        try{
            // A malformed dataJson or a failing save lands in the catch, and its message is
            // reported to the client.
            BizData bizData  = JSON.parseObject(dataJson,BizData.class);
            bizDataService.saveOne(bizData);
        } catch (Exception ex){
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // Writing runs in its own try so the result is still attempted after a save failure. If
        // getWriter or write fails, the error is only logged at debug level and the client may
        // receive an empty body.
        try {
            com.google.gson.Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        }catch (Exception ex){
            logger.debug(ex.getMessage());
        }
    }



}
