/*
 * Maps HTTP endpoints under /smart/ydsphlpd onto TbYdsphlpdTaskService, doing little beyond
 * shaping arguments and wrapping results. Creating a task uploads a txt part and a shp part;
 * paging, detail, start, delete and txt-to-shapefile download all delegate straight to the
 * service. The batch endpoints take one comma-separated id string and split it into a list before
 * the call. createTask returns the bare entity, txt2Shp writes its output into the servlet
 * response, and the other endpoints wrap their results in RestResult.success.
 */
package com.garralin.ns.smart.ydsphlpd.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.smart.ydsphlpd.dto.TbYdsphTaskFilterDTO;
import com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTask;
import com.garralin.ns.smart.ydsphlpd.service.TbYdsphlpdTaskService;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.List;
import java.util.stream.Collectors;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "用地审批合理判定相关接口")
@RestController
@CrossOrigin
@RequestMapping("/smart/ydsphlpd")
public class YdsphlpdController {

    /**
     * This is the only collaborator, and each endpoint passes its work to it.
     */
    @Autowired
    private TbYdsphlpdTaskService tbYdsphlpdTaskService;


    @ApiOperation(value = "1.创建任务")
    @RequestMapping(value = "/task/create",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    public TbYdsphlpdTask createTask(@RequestPart("txt") MultipartFile txt,
                                     @RequestPart("shp") MultipartFile shp) throws Exception {
        // @RequestPart makes both parts required, and the new entity comes back without the
        // RestResult wrapper used elsewhere.
        return tbYdsphlpdTaskService.createTask(txt,shp);
    }

    @ApiOperation(value = "2.任务分页查询")
    @RequestMapping(value = "/task/page",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    public RestResult<IPage<TbYdsphlpdTask>> queryUpdateContent(
            @RequestBody TbYdsphTaskFilterDTO filter) throws Exception {
        // The filter arrives as a JSON body, and the service's page object is wrapped as a success
        // without being inspected.
        return RestResult.success(tbYdsphlpdTaskService.pageTask(filter));
    }

    @ApiOperation(value = "3.查询任务详情")
    @RequestMapping(value = "/task/detail",method = RequestMethod.GET,produces = "application/json;charset=UTF-8")
    public RestResult<TbYdsphlpdTask> taskDetail(@RequestParam String taskId) throws Exception {
        return RestResult.success(tbYdsphlpdTaskService.taskDetail(taskId));
    }

    @ApiOperation(value = "4.启动任务（支持单个和批量）")
    @RequestMapping(value = "/task/start",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    public RestResult<String> startTask(String taskIds) throws Exception {
        // For example, "t1,t2," becomes [t1, t2] because split drops trailing empty strings, while
        // spaces around ids are kept and an empty string gives a single empty id.
        List<String> lstTaskIds = Arrays.stream(taskIds.split(",")).collect(Collectors.toList());
        tbYdsphlpdTaskService.startTask(lstTaskIds);
        return RestResult.success("启动成功");
    }

    @ApiOperation(value = "5.删除任务（支持单个和批量）")
    @RequestMapping(value = "/task/delete",method = RequestMethod.POST,produces = "application/json;charset=UTF-8")
    public RestResult<String> deleteTask(String taskIds) throws Exception {
        // The ids are split the same way as in startTask, and the success message is returned only
        // if the service call does not throw.
        List<String> lstTaskIds = Arrays.stream(taskIds.split(",")).collect(Collectors.toList());
        tbYdsphlpdTaskService.deleteTask(lstTaskIds);
        return RestResult.success("删除成功");
    }

    @ApiOperation(value = "6.下载项目范围：txt转矢量后（支持单个和批量）")
    @RequestMapping(value = "/task/txt2Shp",method = RequestMethod.POST)
    @ResponseBody
    public void txt2Shp(HttpServletRequest request, HttpServletResponse response,String taskIds) throws Exception {
        // Nothing is returned here because the service streams the converted result directly into
        // the response.
        List<String> lstTaskIds = Arrays.stream(taskIds.split(",")).collect(Collectors.toList());
        tbYdsphlpdTaskService.txt2Shp(response,lstTaskIds);
    }
}
