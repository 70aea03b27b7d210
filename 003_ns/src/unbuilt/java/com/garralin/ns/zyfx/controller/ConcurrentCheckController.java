/*
 * Exposes review endpoints for data-submission tasks under concurrentCheck, each delegating to
 * ConcurrentCheckService. JSON endpoints wrap the payload in a BaseObjectResponse and turn any
 * exception into a failure response carrying its message, so errors reach clients as body data
 * rather than HTTP status. The upload endpoint chains three service calls: store the file, compare
 * it with the chosen template, then summarise the comparison. The download endpoint streams into
 * the servlet response instead, and the survey endpoint asks ITokenService for the current user
 * only when a token is supplied.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.FileStructureDTO;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.zyfx.domain.ConcurrentCheck;
import com.garralin.ns.zyfx.service.ConcurrentCheckService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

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
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "数据汇交审核")
@RestController
@RequestMapping("concurrentCheck")
public class ConcurrentCheckController {

    /**
     * Used only by downloadFileById; the other endpoints report errors through the response body
     * or printStackTrace.
     */
    private static final Logger log = LoggerFactory.getLogger(ConcurrentCheckController.class);
    @Resource
    private ITokenService tokenService;
    @Resource
    private ConcurrentCheckService concurrentCheckService;

    @ApiOperation(value = "审核数据汇交任务:id(审核信息id)，checkStatue(审批状态 1 通过 2 拒绝)必填,approvalOpinion审批意见选填")
    @PostMapping(value = "checkConcurrentTask", produces = "application/json;charset=UTF-8")
    public BaseResponse checkConcurrentTask(@ModelAttribute ConcurrentCheck concurrentCheck) {
        BaseObjectResponse response = new BaseObjectResponse<>();
        try {
            concurrentCheckService.checkConcurrentTask(concurrentCheck);
            response.setData("审核数据汇交任务成功");
            return response;
        } catch (Exception e) {
            // Any exception becomes a failure response with its message, so callers must inspect
            // the body, not the HTTP status.
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation(value = "上传数据汇交数据")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestPart("file") MultipartFile multipartFile,
                                   @RequestParam("templatesId") String templatesId) {
        BaseObjectResponse response = new BaseObjectResponse<>();
        try {
            // The upload must succeed first, because its FileServerResponse is both the comparison
            // input and the object returned to the client.
            FileServerResponse fileUploadResponse = concurrentCheckService.uploadFile(multipartFile);
            // The resulting tree is attached to the upload response so the client sees the
            // uploaded structure as compared against templatesId.
            List<FileStructureDTO> compareTreeList = concurrentCheckService.compareUploadConcurrentData(templatesId, fileUploadResponse);
            fileUploadResponse.setTreeList(compareTreeList);
            // Summarising runs in its own try, so a failure there still returns the stored file
            // and tree, with message set to the string false instead of failing the request.
            try {
                fileUploadResponse.setMessage(concurrentCheckService.getCompareResult(compareTreeList, true).toString());
            } catch (Exception e) {
                fileUploadResponse.setMessage("false");
            }
            response.setData(fileUploadResponse);
            return response;
        } catch (Exception e) {
            // A failure in either the upload or the comparison ends the request with the exception
            // message; nothing from the upload is returned.
            e.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation(value = "通过审核id更新汇交数据信息")
    @PostMapping("/updateConcurrentDataById")
    public BaseResponse updateConcurrentDataById(@ModelAttribute ConcurrentCheck concurrentCheck) {
        BaseObjectResponse response = new BaseObjectResponse<>();
        try {
            // Uses the same bind-and-delegate pattern as checkConcurrentTask, with a different
            // fixed success message.
            concurrentCheckService.updateConcurrentDataById(concurrentCheck);
            response.setData("汇交数据提交成功");
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * The service writes the file straight into the servlet response, so there is no JSON wrapper
     * here. A failure is logged and reported through the HTTP status, or aborts a response already sent.
     */
    @ApiOperation(value = "通过数据汇交审核id下载汇交数据")
    @GetMapping("/downloadFileById")
    public void downloadFileById(@RequestParam(value = "id") String id,
                                 HttpServletResponse response) {
        try {
            concurrentCheckService.downloadFileById(id, response);
        } catch (Exception e) {
            log.error("download failed, id={}", id, e);
            // Reset is allowed only before commit; it drops any partial headers and body so the
            // client receives a bare 500.
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            } else {
                // After commit the status can no longer change, so an unchecked rethrow is the
                // only remaining signal to the container.
                throw new IllegalStateException(e);
            }
        }
    }

    @ApiOperation(value = "我的汇交/汇交任务-概览:我的汇交时需传入登录用户的token，汇交任务时不用传入")
    @PostMapping("/concurrentSurvey")
    public BaseResponse concurrentSurvey(@RequestParam(value = "token", required = false) String token) {
        BaseObjectResponse response = new BaseObjectResponse<>();
        try {
            // Starts from an empty filter, so without a token no receiver restriction is applied.
            ConcurrentCheck concurrentCheck = ConcurrentCheck.builder().build();
            if (StrUtil.isNotBlank(token)) {
                // The token value only acts as a switch and is not passed on; a null user here
                // ends in the generic failure response.
                SysUserDTO sysUser = tokenService.queryCurrentSysUser();
                concurrentCheck.setTaskReceiverId(sysUser.getId());
            }
            Map<String, Object> surveyMap = concurrentCheckService.concurrentSurvey(concurrentCheck);
            response.setData(surveyMap);
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @ApiOperation(value = "数据模板/汇交审核概览")
    @GetMapping("/concurrentSurveyShowBarGraph")
    public BaseResponse concurrentTemplatesSurvey() {
        BaseObjectResponse response = new BaseObjectResponse<>();
        try {
            // The list of maps from the service is returned as-is, with no reshaping in this
            // layer.
            List<Map<String, Object>> barGraphList = concurrentCheckService.concurrentSurveyShowBarGraph();
            response.setData(barGraphList);
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

}
