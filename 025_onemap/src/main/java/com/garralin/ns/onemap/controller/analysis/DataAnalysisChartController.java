/*
 * Saves, lists and deletes chart records attached to a data analysis, each endpoint accepting GET
 * or POST and producing UTF-8 JSON. Every method builds a BaseObjectResponse, sets status "OK" or
 * "FAILURE" with a message, and catches any exception so its text is returned in the message
 * instead of being thrown. Saving goes through the service's customSave. Listing and deleting
 * build MyBatis-Plus QueryWrapper conditions on database column names, so those strings must match
 * the table columns.
 */
package com.garralin.ns.onemap.controller.analysis;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.garralin.ns.onemap.analysis.entity.TbBizDataAnalysisChart;
import com.garralin.ns.onemap.analysis.service.DataAnalysisChartService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 大数据分析专题
 */
@Api(tags = "大数据分析专题")
@RestController
@RequestMapping("dataAnalysisChart")
public class DataAnalysisChartController {

    private final Logger logger = LoggerFactory.getLogger(DataAnalysisChartController.class);

    @Resource
    private DataAnalysisChartService dataAnalysisChartService;


    /**
     * 保存数据分析图表信息
     * @param dataAnalysisChart
     * @return
     */
    @ApiOperation(value = "保存数据分析图表")
    @RequestMapping(value = "/save.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    BaseResponse save(@ModelAttribute TbBizDataAnalysisChart dataAnalysisChart) {
        // On success the bound entity itself is returned as data, so any fields customSave set on
        // that same object reach the caller; on failure data stays unset.
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A false result gives FAILURE with a fixed message; an exception instead puts the
            // exception text in the message.
            if (dataAnalysisChartService.customSave(dataAnalysisChart)) {
                response.setStatus("OK");
                response.setMessage("保存成功！");
                response.setData(dataAnalysisChart);
            }else {
                response.setStatus("FAILURE");
                response.setMessage("保存失败！");
            }
        } catch (Exception e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

    /**
     * 根据dataAnalysisId查询数据分析图表列表
     * @param fdataAnalysisId  数据分析id
     * @return
     */
    @ApiOperation(value = "查询数据分析图表列表")
    @RequestMapping(value = "/list.json", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    BaseResponse list(@RequestParam(value="fdataAnalysisId",required = false) String fdataAnalysisId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            QueryWrapper<TbBizDataAnalysisChart> queryWrapper = new QueryWrapper<>();
            // Filters on column f_data_analysis_id using the request parameter, which the mapping
            // marks as optional.
            queryWrapper.eq("f_data_analysis_id",fdataAnalysisId);
            List<TbBizDataAnalysisChart> list = dataAnalysisChartService.list(queryWrapper);
            // An empty list still reports OK; only an exception from the query turns the reply
            // into FAILURE.
            response.setMessage("成功！");
            response.setStatus("OK");
            response.setData(list);
        } catch (Exception e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }


    /**
     * 删除数据分析图表信息
     * @param dataAnalysisChart
     * @return
     */
    @ApiOperation(value = "删除数据分析图表信息")
    @RequestMapping(value = "/delete.do", method = {RequestMethod.POST, RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    public @ResponseBody
    BaseResponse delete(@ModelAttribute TbBizDataAnalysisChart dataAnalysisChart) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            QueryWrapper<TbBizDataAnalysisChart> queryWrapper = new QueryWrapper<>();
            // Deletion matches rows by the f_id column against the bound entity's fid; the
            // entity's other fields play no part in the condition.
            queryWrapper.eq("f_id",dataAnalysisChart.getFid());
            // MyBatis-Plus remove returns false when no row was deleted, for example an unknown
            // id, which is reported as FAILURE.
            if (dataAnalysisChartService.remove(queryWrapper)) {
                response.setMessage("删除成功！");
                response.setStatus("OK");
            }else {
                response.setMessage("删除失败！");
                response.setStatus("FAILURE");
            }
        } catch (Exception e) {
            response.setStatus("FAILURE");
            response.setMessage(e.getMessage());
        }
        return response;
    }

}
