/*
 * Manages data submission (汇交) tasks: creating, deleting, paged listing, and uploading task data.
 * Creation stamps the creation time and the publisher taken from the logged-in user; listing can
 * be narrowed to one user through an optional token. Every call is delegated to
 * ConcurrentTaskService, and each call made inside a try turns exceptions into a failure response
 * with the exception message.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.share.entity.ConcurrentTask;
import com.garralin.ns.share.service.ConcurrentTaskService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description: 汇交任务
 */
@Api(tags = "数据汇交任务")
@RestController
@RequestMapping("concurrentTask")

public class ConcurrentTaskController extends BaseController {

    private static final Logger log = LoggerFactory.getLogger(ConcurrentTaskController.class);

    /**
     * Holds the task logic behind every endpoint here.
     */
    @Resource
    private ConcurrentTaskService concurrentTaskService;

    /**
     * Resolves the logged-in user, from the request for creation and from an explicit token for
     * listing.
     */
    @Resource
    private ITokenService iTokenService;

    @ApiOperation("新增数据汇交任务:name(数据汇交任务名称)、templatesId(汇交模板id)、dataReceiver(数据接收人)、dataReceiverId(数据接收人id)、" +
            "telephone(联系电话)、concurrentMode(汇交模式：1 线上汇交 0 线下汇交)、concurrentType(汇交类型：0 主动申请 1 被动提交)、" +
            "deadline(截止时间)必填、如果汇交类型是1被动汇交，则任务接收人taskReceiverList(汇交任务接收人：数据格式为'[{taskReceiver:张三,taskReceiverId:1}," +
            "{taskReceiver:李四,taskReceiverId:2}])也必填,dataReceivingUnit(数据接收单位)、email(邮箱)、note(备注)选填")
    @OpLog(name = "新增数据汇交任务", opType = OpLog.OpType.add)
    @PostMapping(value = "addConcurrentTask",produces = "application/json;charset=UTF-8")
    public BaseResponse addConcurrentTask(HttpServletRequest request, @ModelAttribute ConcurrentTask concurrentTask) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        //获取登陆用户
        SysUser sysUser = iTokenService.getUserByToken(request,null);
        try {
            // The creation time and publisher are set on the server and override any values the
            // client bound into the entity.
            concurrentTask.setCreateTime(new Date());
            // The publisher's display name comes from getAlisname, and the id from the same user
            // record.
            concurrentTask.setTaskPublisher(sysUser.getAlisname());
            concurrentTask.setTaskPublisherId(sysUser.getId());
            concurrentTaskService.addConcurrentTask(concurrentTask);
            response.setData("数据汇交任务新建成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation("删除数据汇交任务:id(数据汇交任务id,存在多个用英文逗号隔开)必填")
    @OpLog(name = "删除数据汇交任务", opType = OpLog.OpType.del)
    @PostMapping(value = "deleteConcurrentTask",produces = "application/json;charset=UTF-8")
    public BaseResponse deleteConcurrentTask(@ModelAttribute ConcurrentTask concurrentTask) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The whole bound entity is passed on; its id may hold several comma-separated task
            // ids.
            concurrentTaskService.deleteConcurrentTask(concurrentTask);
            response.setData("数据汇交任务删除成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation("分页查询数据汇交任务任务信息：page(页码),rows(每页数据量)分页信息必填,name(数据汇交任务名称)、checkStatus(审批状态 -1 未审核 0 待审核 1 通过 2 拒绝)" +
            "startQueryDate(起始创建时间)、endQueryDate(截止创建时间)选填")
    @PostMapping(value = "queryConcurrentTaskPage",produces = "application/json;charset=UTF-8")
    public EasyUIResponse queryConcurrentTaskPage(@ModelAttribute ConcurrentTask concurrentTask,@RequestParam(value = "token",required = false) String token) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Without a token, userId keeps whatever was bound from the request, so the list is
            // not narrowed to the caller.
            if (StrUtil.isNotBlank(token)){
                SysUser sysUser = iTokenService.getUserByToken(token);
                concurrentTask.setUserId(sysUser.getId());
            }
            IPage<ConcurrentTask> concurrentTaskIPage = concurrentTaskService.queryConcurrentTaskPage(concurrentTask);
            // rows holds only the records of the requested page, while total is the count over all
            // pages, which an EasyUI grid needs for paging.
            response.setRows(concurrentTaskIPage.getRecords());
            response.setTotal(concurrentTaskIPage.getTotal());
            return response;
        } catch (Exception e) {
            // Uses the EasyUIResponse failure form so the grid gets its expected response shape
            // even on error.
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation("上传数据汇交任务数据")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestParam("file") MultipartFile multipartFile) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Only stores the file and returns its upload details; unlike the review upload,
            // nothing is compared with a template here.
            FileUploadResponse fileUploadResponse = concurrentTaskService.uploadFile(multipartFile);
            response.setData(fileUploadResponse);
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }


}
