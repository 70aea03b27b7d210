/*
 * Serves the special statistics workflow: listing the statistical models, saving a task and
 * starting it, paging and deleting tasks, and fetching a task's result. Each handler calls one of
 * three services and reports errors by putting the exception message and status FAILURE into an
 * EasyUIResponse. The task id, sent as the id field of the request DTO, links the delete and
 * result calls to tasks taken from the paged list.
 */
package com.garralin.ns.api.controller.onemap;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.entity.SpecialStatModel;
import com.garralin.ns.onemap.entity.SpecialStatResult;
import com.garralin.ns.onemap.entity.SpecialStatTask;
import com.garralin.ns.onemap.service.SpecialStatModelService;
import com.garralin.ns.onemap.service.SpecialStatResultService;
import com.garralin.ns.onemap.service.SpecialStatTaskService;
import com.garralin.ns.sys.dto.BizRequestParamDTO;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.ResponseBody;

/**
 * 专项统计分析操作
 */
@Api(tags = "专项统计分析")
@Controller
@RequestMapping(value = "/specialStatController")
public class SpecialStatController {
    /**
     * Source of the model list for searchAllStatModel.
     */
    @Autowired
    private SpecialStatModelService specialStatModelService;

    /**
     * Saves, starts, pages and deletes tasks.
     */
    @Autowired
    private SpecialStatTaskService specialStatTaskService;

    /**
     * Looks up the stored result for a task id.
     */
    @Autowired
    private SpecialStatResultService specialStatResultService;

    @ApiOperation(value = "查询所有的统计分析模型")
    @RequestMapping(value = "/searchAllStatModel.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchAllStatModel(HttpServletRequest request) throws Exception {
        EasyUIResponse response = new EasyUIResponse();
        try {
            List<SpecialStatModel> models = specialStatModelService.listAll();
            // Models go out as rows, with no total set.
            response.setRows(models);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = "保存并开始执行任务")
    @RequestMapping(value = "/saveStatTask.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse saveAndStartTask(HttpServletRequest request, @ModelAttribute SpecialStatTask specialStatTask) throws Exception {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Saving and starting happen in one service call; the response carries no task data,
            // only a FAILURE status if the call throws.
            specialStatTaskService.saveAndStartTask(specialStatTask);
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = "创建任务")
    @RequestMapping(value = "/searchStatTaskPage.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchStatTaskPage(HttpServletRequest request, @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The bound DTO carries the paging and filter values that the service reads.
            IPage<SpecialStatTask> page = specialStatTaskService.searchSpecialStatTaskPage(bizRequestParamDTO);
            // An empty map is set beside the rows and the total; nothing is ever added to it.
            Map<String, Object> map = new HashMap<>();
            response.setMap(map);
            response.setRows(page.getRecords());
            response.setTotal(page.getTotal());
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = "创建任务")
    @RequestMapping(value = "/deleteStatTask.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse deleteStatTask(HttpServletRequest request, @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Only the DTO's id is used; other bound fields play no part in the delete.
            specialStatTaskService.deleteTask(bizRequestParamDTO.getId());
        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }

    @ApiOperation(value = "获取统计结果")
    @RequestMapping(value = "/searchStatResult.json", method = {
            RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchStatResult(HttpServletRequest request, @ModelAttribute BizRequestParamDTO bizRequestParamDTO) throws Exception {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The id is passed to the result service as the task id.
            SpecialStatResult result = specialStatResultService.getResultByTaskId(bizRequestParamDTO.getId());
            Map<String, Object> map = new HashMap<>();
            // A task without a stored result gives an empty map instead of a failure, so clients
            // must check for the result key.
            if (result != null) {
                map.put("result", result.getResult());
            }
            response.setMap(map);

        } catch (Exception ex) {
            response.setMessage(ex.getMessage());
            response.setStatus("FAILURE");
        }
        return response;
    }
}
