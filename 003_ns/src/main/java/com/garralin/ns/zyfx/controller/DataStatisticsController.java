/*
 * Serves dashboard statistics under /zyfx/dataStatistics. Each endpoint forwards its request
 * parameters, with their defaults, to DataStatisticsService and wraps the result in a
 * DataResponse. Only dataOverview reads the access token, and it hands it on without resolving a
 * user. Every endpoint handles errors the same way: print the stack trace, mark the local response
 * failed, then rethrow the exception wrapped in a RuntimeException. The error therefore leaves the
 * controller instead of being returned as a response body.
 */
package com.garralin.ns.zyfx.controller;

import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.dto.DataOverviewDTO;
import com.garralin.ns.zyfx.service.DataStatisticsService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据统计controller
 *
 */
@Api(tags = "数据统计")
@RestController
@RequestMapping("/zyfx/dataStatistics")
public class DataStatisticsController {

    private static final Logger log = LoggerFactory.getLogger(DataStatisticsController.class);

    /**
     * Injected by field and used by every endpoint; holds all of the counting logic.
     */
    @Autowired
    DataStatisticsService dataStatisticsService;

    /**
     * The raw header token goes to the service, so any user-specific filtering of the overview
     * happens there.
     */
    @ApiOperation("首页数据统计")
    @GetMapping("/dataOverview.json")
    public DataResponse<DataOverviewDTO> dataOverview(HttpServletRequest request) {
        DataResponse<DataOverviewDTO> response = new DataResponse<>();

        try {
            // 获取当前登录用户信息
            String token = MyRequestUtil.queryAccessTokenInHeader(request);

            DataOverviewDTO dataOverviewDTO = dataStatisticsService.dataOverview(token);

            response.setResult(dataOverviewDTO);

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            // Wrapping keeps checked exceptions from the service compatible with the method
            // signature. The failure marked on the response just above is not what the client
            // receives.
            throw new RuntimeException(e);
        }
    }

    /**
     * groupType is a required primitive int, so a missing or non-numeric value fails binding
     * before the method runs. staticType defaults to YYYY and filterParam to an empty string,
     * while isApplication stays null when omitted. All four are passed on in the same order.
     */
    @ApiOperation("资源总量统计")
    @GetMapping("/datasetsStatics.json")
    public DataResponse<Map<String, Object>> datasetsStatics(HttpServletRequest request,
                                                             @RequestParam("groupType") int groupType,
                                                             @RequestParam(value = "staticType", required = false, defaultValue = "YYYY") String staticType,
                                                             @RequestParam(value = "isApplication", required = false) String isApplication,
                                                             @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
                                                             ) {
        DataResponse<Map<String, Object>> response = new DataResponse<>();

        try {
            Map<String, Object> maps = dataStatisticsService.datasetsStatics(groupType, staticType, isApplication, filterParam);

            response.setResult(maps);

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes the same staticType and filterParam defaults as datasetsStatics but no groupType or
     * isApplication.
     */
    @ApiOperation("资源分组统计")
    @GetMapping("/datasetsStaticsByType.json")
    public DataResponse<Map<String, Object>> datasetsStaticsByType(HttpServletRequest request,
                                                             @RequestParam(value = "staticType", required = false, defaultValue = "YYYY") String staticType,
                                                             @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam
                                                             ) {
        DataResponse<Map<String, Object>> response = new DataResponse<>();

        try {
            Map<String, Object> maps = dataStatisticsService.datasetsStaticsByType(staticType, filterParam);

            response.setResult(maps);

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * maxCount defaults to 10 and, being a primitive int, cannot arrive as null; it goes to the
     * service after filterParam.
     */
    @ApiOperation("数据申请下载统计")
    @GetMapping("/applyDataStatic.json")
    public DataResponse<List<Map<String, Object>>> applyDataStatic(
            HttpServletRequest request,
            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
            @RequestParam(value = "maxCount", required = false, defaultValue = "10") int maxCount
    ) {

        DataResponse<List<Map<String, Object>>> response = new DataResponse<>();

        try {
            List<Map<String, Object>> maps = dataStatisticsService.applyDataStatic(filterParam, maxCount);

            response.setResult(maps);

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes only filterParam, which defaults to an empty string when omitted.
     */
    @ApiOperation("数据类型统计")
    @GetMapping("/dataTypeStatic.json")
    public DataResponse<List<Map<String, Object>>> dataTypeStatic(HttpServletRequest request,
                                                            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam) {
        DataResponse<List<Map<String, Object>>> response = new DataResponse<>();

        try {
            List<Map<String, Object>> maps = dataStatisticsService.dataTypeStatic(filterParam);

            response.setResult(maps);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            throw new RuntimeException(e);
        }
    }

    /**
     * Takes filterParam first and staticType second, matching the service call order; staticType
     * falls back to YYYY.
     */
    @ApiOperation("审批类型统计")
    @GetMapping("/applyTypeStatic.json")
    public DataResponse<List<Map<String, Object>>> applyTypeStatic(HttpServletRequest request,
                                                            @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                                            @RequestParam(value = "staticType", required = false, defaultValue = "YYYY") String staticType
                                                                        ) {
        DataResponse<List<Map<String, Object>>> response = new DataResponse<>();

        try {
            List<Map<String, Object>> maps = dataStatisticsService.applyTypeStatic(filterParam, staticType);

            response.setResult(maps);

            return response;
        } catch (Exception e) {
            e.printStackTrace();
            response.markFailure(e.getMessage());
            throw new RuntimeException(e);
        }
    }
}
