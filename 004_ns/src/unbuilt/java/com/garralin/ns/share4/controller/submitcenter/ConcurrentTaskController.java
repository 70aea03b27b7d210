/*
 * REST endpoints under submit/task that create, delete and page through data submission tasks and
 * accept uploaded task files. Creation and paged query identify the caller from the access token
 * in the request header through the token service. Creation and deletion each call the task
 * service and then the check service, in that order. Exceptions thrown inside each endpoint's try
 * block are logged and returned as a failure response carrying the exception message.
 */
package com.garralin.ns.share4.controller.submitcenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTask;
import com.garralin.ns.share4.dto.submitcenter.ConcurrentTaskFilterDTO;
import com.garralin.ns.share4.service.submitcenter.ConcurrentCheckService;
import com.garralin.ns.share4.service.submitcenter.ConcurrentTaskService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.EasyUIResponse;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Api(tags = "数据汇交任务")
@RestController
@RequestMapping("submit/task")
public class ConcurrentTaskController {

    @Resource
    private ConcurrentTaskService concurrentTaskService;
    @Resource
    private ITokenService iTokenService;
    @Resource
    private ConcurrentCheckService concurrentCheckService;

    @PostMapping(value = "addConcurrentTask", produces = "application/json;charset=UTF-8")
    @ApiOperation("1-新增任务")
    public BaseResponse addConcurrentTask(HttpServletRequest request, @ModelAttribute ConcurrentTask concurrentTask
    ) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        // The token lookup sits before the try block, so an exception here propagates out of the
        // method rather than becoming a failure response.
        String token = MyRequestUtil.queryAccessTokenInHeader(request);
        SysUserDTO sysUser = iTokenService.querySysUserByToken(token);
        try {
            // Creation time and publisher name and id are set on the server, overwriting any
            // values the client bound into these fields.
            concurrentTask.setCreateTime(new Date());
            concurrentTask.setTaskPublisher(sysUser.getAlisname());
            concurrentTask.setTaskPublisherId(sysUser.getId());
            // The task service stores the task first and the same object then goes to the check
            // service; if the second call throws, the first has already returned, yet the client
            // still receives a failure response.
            concurrentTaskService.addConcurrentTask(concurrentTask);
            concurrentCheckService.addConcurrentTask(concurrentTask);
            response.setData("数据汇交任务新建成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @PostMapping(value = "deleteConcurrentTask", produces = "application/json;charset=UTF-8")
    @ApiOperation("2-删除任务")
    public BaseResponse deleteConcurrentTask(String id
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The task is deleted before its checks are removed by the same task id; a failure in
            // the second call leaves the first already done.
            concurrentTaskService.deleteConcurrentTask(id);
            concurrentCheckService.deleteConcurrentCheckByTaskid(id);
            response.setData("数据汇交任务删除成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @PostMapping(value = "queryConcurrentTaskPage", produces = "application/json;charset=UTF-8")
    @ApiOperation("3-分页查询")
    public BaseResponse queryConcurrentTaskPage(
            HttpServletRequest request,
            @ModelAttribute ConcurrentTaskFilterDTO concurrentTask) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Unlike creation, the token lookup here is inside the try block, so its failures come
            // back as a failure response.
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = iTokenService.querySysUserByToken(token);
            // The user id from the token replaces any user id sent in the filter, so the query
            // runs for the calling user.
            concurrentTask.setUserId(sysUser.getId());

            IPage<ConcurrentTask> concurrentTaskIPage = concurrentTaskService.queryConcurrentTaskPage(concurrentTask);
            // Only the current page's records go into rows, while total carries the full match
            // count for the grid's pager.
            response.setRows(concurrentTaskIPage.getRecords());
            response.setTotal(concurrentTaskIPage.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("上传数据汇交任务数据")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestParam("file") MultipartFile multipartFile) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Whatever upload result the service returns is passed back unchanged as the response
            // data.
            FileUploadResponse fileUploadResponse = concurrentTaskService.uploadFile(multipartFile);
            response.setData(fileUploadResponse);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }
}
