/*
 * REST endpoints under "concurrentTask" create, delete, page through and upload files for data
 * submission tasks, delegating storage to ConcurrentTaskService and ConcurrentCheckService.
 * Creating a task stamps the current user as publisher, lets the task service store the task and
 * return its check rows, then links each row to the new task id and sets its check status before
 * saving them in one batch. Deleting goes the other way: the task service removes the tasks and
 * returns their ids, which then select the check rows to remove. Errors raised inside each
 * handler's try block come back as a failure response carrying the exception message.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.EasyUIResponse;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.domain.ConcurrentCheck;
import com.garralin.ns.zyfx.domain.ConcurrentTask;
import com.garralin.ns.zyfx.service.ConcurrentCheckService;
import com.garralin.ns.zyfx.service.ConcurrentTaskService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;
import java.util.List;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = {"数据汇交任务"})
@RestController
@RequestMapping("concurrentTask")
public class ConcurrentTaskController {

    private static final Logger log = LoggerFactory.getLogger(ConcurrentTaskController.class);

    @Resource
    private ConcurrentTaskService concurrentTaskService;

    @Resource
    private ConcurrentCheckService concurrentCheckService;

    @Resource
    private ITokenService tokenService;

    @ApiOperation(value = "新增数据汇交任务:name(数据汇交任务名称)、templatesId(汇交模板id)、" +
            "dataReceiver(数据接收人)、dataReceiverId(数据接收人id)、telephone(联系电话)、concurrentMode(汇交模式：1 线上汇交 0 线下汇交)、" +
            "concurrentType(汇交类型：0 主动申请 1 被动提交)、deadline(截止时间)必填、" +
            "如果汇交类型是1被动汇交，则任务接收人taskReceiverList(汇交任务接收人：数据格式为'[{taskReceiver:张三,taskReceiverId:1},{taskReceiver:李四,taskReceiverId:2}])也必填," +
            "dataReceivingUnit(数据接收单位)、email(邮箱)、note(备注)选填")
    @PostMapping(value = "addConcurrentTask", produces = {"application/json;charset=UTF-8"})
    public BaseResponse addConcurrentTask(HttpServletRequest request, @ModelAttribute ConcurrentTask concurrentTask) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();

        // The current user is looked up before the try block, so a failure here leaves the handler
        // as an exception (it declares throws Exception) rather than becoming a failure response.
        SysUserDTO sysUser = tokenService.queryCurrentSysUser();

        try {
            //设置创建时间，任务发起人就是当前操作的用户
            concurrentTask.setCreateTime(new Date());
            // Publisher name and id always come from the logged-in user and overwrite any values
            // bound from the request.
            concurrentTask.setTaskPublisher(sysUser.getAlisname());
            concurrentTask.setTaskPublisherId(sysUser.getId());

            // The loop below reads concurrentTask.getId() after this call, so linking the check
            // rows depends on the service setting the id on this same object.
            List<ConcurrentCheck> concurrentCheckList = concurrentTaskService.addConcurrentTask(concurrentTask);

            //任务上传对应关联表
            concurrentCheckList.forEach(concurrentCheck -> {
                //任务id
                concurrentCheck.setTaskId(concurrentTask.getId());

                //主动申请为待审核(0)，其余为未审核(-1)
                if(concurrentTask.getConcurrentType() == 0){

                    // For example a task with concurrentType 0 gets status 0 on every check row,
                    // while concurrentType 1, or any other non-zero value, falls to the else
                    // branch and gets -1.
                    concurrentCheck.setCheckStatus(0);
                }else{

                    concurrentCheck.setCheckStatus(-1);
                }
            });

            // The check rows are written in a separate call after the task itself; if this throws,
            // its message is returned as the failure response.
            concurrentCheckService.saveBatch(concurrentCheckList);

            response.setData("数据汇交任务新建成功");
        } catch (Exception e){

            return BaseResponse.buildFailuaResponse(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "删除数据汇交任务:id(数据汇交任务id,存在多个用英文逗号隔开)必填")
    @PostMapping(value = "deleteConcurrentTask", produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteConcurrentTask(@ModelAttribute ConcurrentTask concurrentTask) {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // The service performs the task deletion and returns the ids it handled, and those ids
            // drive the cleanup below.
            List<String> idList = concurrentTaskService.deleteConcurrentTask(concurrentTask);

            //删除对应外表检查记录
            QueryWrapper<ConcurrentCheck> concurrentCheckWrapper = new QueryWrapper<>();
            // Builds a "taskId IN (idList)" condition through the lambda wrapper; the cast picks
            // the SFunction column overload of in().
            concurrentCheckWrapper.lambda().in((SFunction<ConcurrentCheck, ?>) ConcurrentCheck::getTaskId, idList);
            // Only check rows belonging to the returned task ids are removed.
            concurrentCheckService.remove(concurrentCheckWrapper);

            response.setData("数据汇交任务删除成功");
        } catch (Exception e){

            return BaseResponse.buildFailuaResponse(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "分页查询数据汇交任务任务信息：page(页码),rows(每页数据量)分页信息必填,name(数据汇交任务名称)、" +
            "checkStatus(审批状态 -1 未审核 0 待审核 1 通过 2 拒绝)" +
            "startQueryDate(起始创建时间)、endQueryDate(截止创建时间)选填")
    @PostMapping(value = "queryConcurrentTaskPage", produces = {"application/json;charset=UTF-8"})
    public BaseResponse queryConcurrentTaskPage(HttpServletRequest request,
                                                @ModelAttribute ConcurrentTask concurrentTask,
                                                @RequestParam(value = "token", required = false) String token) {
        EasyUIResponse response = new EasyUIResponse();

        try {
            //未传入token时从请求头获取，有token则只查询当前用户的数据
            if(StrUtil.isBlank(token)){
                // The header token is only a fallback; a non-blank token parameter takes
                // precedence.
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }

            if(StrUtil.isNotBlank(token)){
                // queryCurrentSysUser takes no argument, so the user is resolved by the token
                // service itself and the local token only decides whether the userId filter is
                // applied; with no token anywhere the query is not restricted by user.
                SysUserDTO sysUser = tokenService.queryCurrentSysUser();
                concurrentTask.setUserId(sysUser.getId());
            }

            // The bound object carries both paging fields and filters; records and total from the
            // returned page fill the EasyUI rows and total.
            IPage<ConcurrentTask> concurrentTaskIPage = concurrentTaskService.queryConcurrentTaskPage(concurrentTask);

            response.setRows(concurrentTaskIPage.getRecords());
            response.setTotal(concurrentTaskIPage.getTotal());
        } catch (Exception e){
            // Unlike the other handlers, this one prints the stack trace before turning the error
            // into a failure response.
            e.printStackTrace();

            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "上传数据汇交任务数据")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestPart("file") MultipartFile multipartFile) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The upload is handled entirely by the service, and its file-server result is
            // returned unchanged as the response data.
            FileServerResponse fileUploadResponse = concurrentTaskService.uploadFile(multipartFile);
            response.setData(fileUploadResponse);
        } catch (Exception e){
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }
}
