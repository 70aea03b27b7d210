/*
 * Serves the HTTP endpoints under /dataSubmission for submission applications: saving one from
 * JSON, paging through them with filter and sort strings, reviewing one with a state and reason,
 * and counting them by state. Every handler delegates to DataSubmissionService and turns
 * exceptions into a failure response. The paged query returns an EasyUIResponse with total and
 * rows, while the other handlers return BaseObjectResponse or BaseResponse.
 */
package com.garralin.ns.api.controller.onemap;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.domain.datasubmission.DataSubmission;
import com.garralin.ns.onemap.service.datasubmission.DataSubmissionService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.commons.lang.StringUtils;
import org.springframework.data.domain.Page;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "数据主动发送操作")
@Controller
@RequestMapping("/dataSubmission")
public class DataSubmissionController extends BaseController {

    @Resource
    private DataSubmissionService dataSubmissionService;

    @ApiOperation("保存申请")
    @RequestMapping(value = "/saveOneApply.do", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse saveOneApply(HttpServletResponse request, @RequestParam("dataJson") String dataJson) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // fastjson maps the dataJson fields onto DataSubmission. Malformed JSON throws here,
            // before the service is called, and becomes a failure response.
            DataSubmission oneApply = JSON.parseObject(dataJson, DataSubmission.class);
            dataSubmissionService.saveOneApply(oneApply);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("查询申请")
    @RequestMapping(value = {"/queryApplys.json"}, method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse queryApplysByFilter(HttpServletRequest request, @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam, @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam, @RequestParam(value = "page", required = true) String page, @RequestParam(value = "rows", required = true) String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The page number is treated as starting at 1 and is shifted down by one. For example,
            // page=3 and rows=20 give start 2 and limit 20. A non-numeric page or rows value
            // becomes a failure response.
            int start = Integer.parseInt(page) - 1;
            int limit = Integer.parseInt(rows);
            // A blank sort string defaults to "SORT_createtime_DESC"; the filter string is passed
            // on as given, empty by default.
            if (StringUtils.isBlank(sortParam)) {
                sortParam = "SORT_createtime_DESC";
            }
            Page<DataSubmission> pager = this.dataSubmissionService.queryByFilter(filterParam, sortParam, start, limit);
            // total is the count of all matches, while rows holds only the current page's content.
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            // The exception is logged at info level with its stack trace before the failure
            // response is built.
            logger.info(ex.toString(), ex);
            return EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("查看申请详情")
    @RequestMapping(value = "/reviewOneApply.json", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse reviewOneApply(HttpServletResponse request, @RequestParam(value = "id") String id, @RequestParam(value = "state") String state, @RequestParam(value = "backreason") String backreason) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // state must parse as an integer, or the failure response is returned without calling
            // the service. The id, state and backreason parameters are all required.
            dataSubmissionService.reviewOneApply(id, Integer.parseInt(state), backreason);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation("统计差值")
    @RequestMapping(value = "/statisticDiffStateNums.json", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse statisticDiffStateNums(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            response.setData(dataSubmissionService.statisticAllStateNums());
        } catch (Exception ex) {
            // Failures are recorded on the same response object instead of a newly built one.
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

}
