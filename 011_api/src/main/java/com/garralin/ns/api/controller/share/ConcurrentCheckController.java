/*
 * Handles review of data submission (汇交) records: approving or rejecting a submission, uploading
 * submitted data and comparing it with a template, updating it, downloading it, and summary
 * figures. Each endpoint delegates to ConcurrentCheckService and wraps the result in a
 * BaseObjectResponse; exceptions become failure responses that carry only the exception message.
 * Uploading is a fixed sequence: store the file, compare its structure with the template, then
 * attach the tree and a pass or fail flag to the upload result. An optional token narrows the
 * overview to one user's submissions.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.FileStructureDTO;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.share.entity.ConcurrentCheck;
import com.garralin.ns.share.service.ConcurrentCheckService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.io.IOException;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletResponse;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

/**
 * @description: 数据汇交审核信息
 */
@Api(tags = "数据汇交审核")
@RestController
@RequestMapping("concurrentCheck")
public class ConcurrentCheckController {

    /**
     * Used only when sending the error status of a failed download itself fails.
     */
    private static final Logger log = LoggerFactory.getLogger(ConcurrentCheckController.class);

    /**
     * Turns a token into a SysUser in concurrentSurvey.
     */
    @Resource
    private ITokenService iTokenService;

    @Resource
    private ConcurrentCheckService concurrentCheckService;

    @ApiOperation("审核数据汇交任务:id(审核信息id)，checkStatue(审批状态 1 通过 2 拒绝)必填,approvalOpinion审批意见选填")
    @OpLog(name = "审核数据汇交任务", opType = OpLog.OpType.update)
    @PostMapping(value = "checkConcurrentTask",produces = "application/json;charset=UTF-8")
    public BaseResponse checkConcurrentTask(@ModelAttribute ConcurrentCheck concurrentCheck) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Any check the service rejects arrives here as an exception, and its message becomes
            // the failure text.
            concurrentCheckService.checkConcurrentTask(concurrentCheck);
            response.setData("审核数据汇交任务成功");
            return response;
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation("上传数据汇交数据")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestParam("file") MultipartFile multipartFile,@RequestParam("templatesId") String templatesId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
           //上传文件并且反显文件结构信息
            FileUploadResponse fileUploadResponse = concurrentCheckService.uploadFile(multipartFile);
            // Must follow uploadFile, because the comparison reads the stored file described by
            // fileUploadResponse.
            List<FileStructureDTO> compareTreeList = concurrentCheckService.compareUploadConcurrentData(templatesId,fileUploadResponse);
            fileUploadResponse.setTreeList(compareTreeList);
            // A failure while computing the flag does not fail the upload: the client still gets
            // the tree, with compareResult set to false.
            try {
                fileUploadResponse.setCompareResult(concurrentCheckService.getCompareResult(compareTreeList,true));
            } catch (Exception e) {
                fileUploadResponse.setCompareResult(false);
            }
            response.setData(fileUploadResponse);
            return response;
        } catch (Exception e) {
            e.printStackTrace();
            // Reached when storing the file or building the comparison tree throws.
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation("通过审核id更新汇交数据信息")
    @PostMapping("/updateConcurrentDataById")
    public BaseResponse updateConcurrentDataById(@ModelAttribute ConcurrentCheck concurrentCheck){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service does the update; the success text is returned only if it does not throw.
            concurrentCheckService.updateConcurrentDataById(concurrentCheck);
            response.setData("汇交数据提交成功");
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation("通过数据汇交审核id下载汇交数据")
    @GetMapping("/downloadFileById")
    public void downloadFileById(@RequestParam("id")String id,HttpServletResponse response){
        try {
            // The service writes the file body and headers directly into the servlet response.
            concurrentCheckService.downloadFileById(id,response);
        } catch (Exception e) {
            e.printStackTrace();
            // Once bytes have been committed, the status and headers can no longer change, so the
            // error is only printed. Before that point, reset clears buffered output and headers
            // so sendError can send a clean 500.
            if (!response.isCommitted()) {
                try {
                    response.reset();
                    response.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
                } catch (IOException ioe) {
                    log.error("sendError failed", ioe);
                }
            }
        }
    }

    @ApiOperation("我的汇交/汇交任务-概览:我的汇交时需传入登录用户的token，汇交任务时不用传入")
    @PostMapping("/concurrentSurvey")
    public BaseResponse concurrentSurvey(@RequestParam(value = "token",required = false) String token){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Starts with empty criteria; without a token no receiver filter is set.
            ConcurrentCheck concurrentCheck = ConcurrentCheck.builder().build();
            if(StrUtil.isNotBlank(token)){
                SysUser sysUser = iTokenService.getUserByToken(token);
                // With a token, the overview counts only tasks whose receiver id is this user's
                // id.
                concurrentCheck.setTaskReceiverId(sysUser.getId());
            }
            // The service returns the overview as a map, which is passed unchanged as the response
            // data.
            Map<String,Object> surveyMap = concurrentCheckService.concurrentSurvey(concurrentCheck);
            response.setData(surveyMap);
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation("数据模板/汇交审核概览")
    @GetMapping("/concurrentSurveyShowBarGraph")
    public BaseResponse concurrentTemplatesSurvey(){
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Each map in the list is one entry of the bar graph data, returned to the client as
            // is.
            List<Map<String,Object>> barGraphList = concurrentCheckService.concurrentSurveyShowBarGraph();
            response.setData(barGraphList);
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

}
