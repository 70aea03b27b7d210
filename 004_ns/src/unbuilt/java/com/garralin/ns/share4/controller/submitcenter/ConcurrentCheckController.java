/*
 * REST endpoints under submit/check pass submission-task review, uploads of submitted data,
 * updates, downloads and overview statistics to ConcurrentCheckService. An upload is stored first
 * and then compared with the chosen template's structure, and the compared tree and a pass/fail
 * result are returned with the file details. Each JSON endpoint catches any exception and returns
 * a failure response carrying the exception message, so callers see a failure body rather than an
 * error status; the download endpoint writes to the servlet response and can only set a 500
 * status. The overview is limited to the user found from the access_token header.
 */
package com.garralin.ns.share4.controller.submitcenter;

import com.garralin.ns.share4.domain.submitcenter.ConcurrentCheck;
import com.garralin.ns.share4.service.submitcenter.ConcurrentCheckService;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.FileStructureDTO;
import com.garralin.ns.sys.dto.FileUploadResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;

import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Api(tags = "数据汇交审核")
@RestController
@RequestMapping("submit/check")
public class ConcurrentCheckController {

    @Resource
    private ITokenService iTokenService;
    @Resource
    private ConcurrentCheckService concurrentCheckService;

    @PostMapping(value = "checkConcurrentTask", produces = "application/json;charset=UTF-8")
    @ApiOperation("1-审核数据汇交任务")
    public BaseResponse checkConcurrentTask(@ModelAttribute ConcurrentCheck concurrentCheck
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            concurrentCheckService.checkConcurrentTask(concurrentCheck);
            response.setData("审核数据汇交任务成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("2-上传数据汇交数据")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestParam("file") MultipartFile multipartFile,@RequestParam("templatesId") String templatesId) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            FileUploadResponse fileUploadResponse = concurrentCheckService.uploadFile(multipartFile);
            List<FileStructureDTO> compareTreeList = concurrentCheckService.compareUploadConcurrentData(templatesId, fileUploadResponse );
            fileUploadResponse.setTreeList(compareTreeList);
            // A failure while working out the compare result only marks it false; the upload and
            // tree are still returned as a success.
            try {
                fileUploadResponse.setCompareResult(concurrentCheckService.getCompareResult(compareTreeList,true));
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                fileUploadResponse.setCompareResult(false);
            }
            response.setData(fileUploadResponse);
            return response;
        } catch (Exception e) {
            // Failures in storing or comparing go to standard error through printStackTrace, not
            // to the logger, before the failure response is built.
            e.printStackTrace();
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    @PostMapping("/updateConcurrentDataById")
    @ApiOperation("3-更新汇交数据信息")
    public BaseResponse updateConcurrentDataById(@ModelAttribute ConcurrentCheck concurrentCheck
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            concurrentCheckService.updateConcurrentDataById(concurrentCheck);
            response.setData("汇交数据提交成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @GetMapping("/downloadFileById")
    @ApiOperation("4-下载汇交数据")
    public void downloadFileById(@RequestParam("id") String id, HttpServletResponse response) {
        try {
            concurrentCheckService.downloadFileById(id, response);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            if (!response.isCommitted()) {
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }

    @PostMapping("/concurrentSurvey")
    @ApiOperation("5-我的汇交/汇交任务-概览")
    public BaseResponse concurrentSurvey(HttpServletRequest request
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Starts from an empty ConcurrentCheck, and only the receiver id is set, so the
            // overview covers just the tasks received by the user behind the token.
            ConcurrentCheck concurrentCheck = ConcurrentCheck.builder().build();

            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = iTokenService.querySysUserByToken(token);
            concurrentCheck.setTaskReceiverId(sysUser.getId());

            Map<String, Object> surveyMap = concurrentCheckService.concurrentSurvey(concurrentCheck);
            response.setData(surveyMap);

        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @GetMapping("/concurrentSurveyShowBarGraph")
    @ApiOperation("6-数据模板/汇交审核概览")
    public BaseResponse concurrentTemplatesSurvey(
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Takes no parameters and no token, so the bar graph is the same for every caller.
            List<Map<String, Object>> barGraphList = concurrentCheckService.concurrentSurveyShowBarGraph();
            response.setData(barGraphList);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }
}
