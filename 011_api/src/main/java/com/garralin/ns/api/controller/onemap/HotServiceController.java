/*
 * Exposes HTTP endpoints under /hotService for keeping the list of analysis items linked to hot
 * services. There is a bulk add that takes a JSON array, a list query with an optional filter
 * string, and a delete of one service and analysis pair. Each endpoint hands its input straight to
 * the injected AnalysisHotService and wraps the outcome in a BaseResponse, and no state is kept
 * between calls. The add endpoint serialises its reply itself with Gson and writes it to the
 * servlet response, while the other two return the response object for Spring to convert.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSONArray;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.domain.analysis.AnalSolution2Hotservice;
import com.garralin.ns.onemap.service.analysis.AnalysisHotService;
import com.google.gson.Gson;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "热门服务可配置操作(新疆)")
@Controller
@RequestMapping("/hotService")
public class HotServiceController extends BaseController {
    @Autowired
    AnalysisHotService analysisHotService;


    /**
     * Parses dataJson as a JSON array of AnalSolution2Hotservice objects and saves them all in one
     * service call. A parse error and a service exception land in the same catch, and the
     * exception message becomes the FAILURE reply.
     */
    @ApiOperation("新增热门服务")
    @RequestMapping(value = "/addAnalHotService.do", method = RequestMethod.POST, produces = "text/plain;charset=UTF-8")
    @ResponseBody
    public void addAnalHotService(HttpServletResponse httpResponse,
                                  @RequestParam("dataJson") String dataJson) {
        BaseResponse response = new BaseResponse();
        try {
            List<AnalSolution2Hotservice> solution2Hotservice = JSONArray.parseArray(dataJson, AnalSolution2Hotservice.class);
            analysisHotService.saveAnalItemIdToHotservice(solution2Hotservice);
            response.setStatus("OK");
            response.setMessage("保存成功!");
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        // The reply is written in a second try, so an error while writing is only logged at debug
        // level and does not propagate out of the handler.
        try {
            Gson gson = new Gson();
            String jsonResult = gson.toJson(response);
            httpResponse.getWriter().write(jsonResult);
            httpResponse.getWriter().flush();
        } catch (Exception ex) {
            logger.debug(ex.getMessage());
        }
    }

    @ApiOperation("查询全部热门服务")
    @RequestMapping(value = "/queryHoserviceAnalyisAll.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryHoserviceAnalyisAll(HttpServletRequest request,
                                                 @RequestParam(value = "filterParam", required = false) String filterParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A missing or whitespace-only filter is turned into an empty string, so the service
            // never receives a null filter.
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            List<AnalSolution2Hotservice> analysis = analysisHotService.listAllHotserviceAnalyis(filterParam);
            response.setData(analysis);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }

    /**
     * serviceid and analysisid are bound from request parameters of the same names. On success the
     * freshly created BaseResponse is returned without a status or message being set.
     */
    @ApiOperation("从热门服务里删除分析项")
    @RequestMapping(value = "/deleteOneItemToHotservice.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteOneItemToHotservice(HttpServletResponse httpResponse, String serviceid, String analysisid) {
        BaseResponse response = new BaseResponse();
        try {
            analysisHotService.deleteOneItemToHotservice(serviceid, analysisid);
            return response;
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
    }
}
