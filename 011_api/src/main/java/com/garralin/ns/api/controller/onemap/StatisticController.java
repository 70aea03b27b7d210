/*
 * Returns the statistic list from StatisticService, filtered and sorted by two optional string
 * parameters and wrapped in a BaseObjectResponse; any exception becomes the failure response built
 * by BaseResponse.
 */
package com.garralin.ns.api.controller.onemap;

import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.onemap.domain.catalog.Statistic;
import com.garralin.ns.onemap.service.catalog.StatisticService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "数据统计")
@Controller
@RequestMapping(value = "/statistic")
public class StatisticController extends BaseController {

    /**
     * Supplies the list; queryByFilter is its only caller here.
     */
    @Autowired
    StatisticService statisticService;


    /**
     * 查询列表
     *
     * @param request
     * @param filterParam
     * @param sortParam
     * @return
     */
    @ApiOperation(value = "查询列表")
    @RequestMapping(value = "/getList.json", method = {
            RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse queryByFilter(HttpServletRequest request
            ,
                                      @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                                      @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {

            // Missing parameters already default to empty, and these checks also turn
            // whitespace-only values such as "  " into empty, so the service never receives null
            // or blank-only text.
            if (StringUtils.isBlank(filterParam)) {
                filterParam = "";
            }
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "";
            }
            // The list becomes the data payload as returned.
            List<Statistic> list = statisticService.queryList(filterParam, sortParam);
            response.setData(list);

            return response;

        } catch (Exception ex) {
            // A failure returns a response built from the exception instead of the data wrapper
            // above.
            return BaseResponse.buildFailuaResponse(ex);
        }

    }
}
