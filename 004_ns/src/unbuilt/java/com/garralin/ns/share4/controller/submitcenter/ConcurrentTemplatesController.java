/*
 * REST endpoints under submit/templates create, delete, update, page through, upload and download
 * submission templates, passing the work to ConcurrentTemplatesService. Create and update check
 * the required fields first (name, upload URL and structure tree, plus id for an update) and
 * return the required-parameter failure without calling the service when any is blank. On create
 * the controller fills in both timestamps, a default status, and the builder name and id of the
 * user found from the access_token header. The other endpoints catch service exceptions and return
 * a failure response with the message; download instead sets a 500 status.
 */
package com.garralin.ns.share4.controller.submitcenter;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share4.constant.submitcenter.EnumConcurrentTemplateStatus;
import com.garralin.ns.share4.domain.submitcenter.ConcurrentTemplates;
import com.garralin.ns.share4.dto.submitcenter.TemplateFilterDTO;
import com.garralin.ns.share4.service.submitcenter.ConcurrentTemplatesService;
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
import jakarta.servlet.http.HttpServletResponse;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Slf4j
@Api(tags = "数据汇交模板")
@RestController
@RequestMapping("submit/templates")
public class ConcurrentTemplatesController {

    @Resource
    private ConcurrentTemplatesService concurrentTemplatesService;
    @Resource
    private ITokenService iTokenService;

    @PostMapping(value = "addConcurrentTemplates", produces = "application/json;charset=UTF-8")
    @ApiOperation("1-新增模板")
    public BaseResponse addConcurrentTemplates(HttpServletRequest request, @ModelAttribute ConcurrentTemplates concurrentTemplates
    ) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        String token = MyRequestUtil.queryAccessTokenInHeader(request);
        SysUserDTO sysUser = iTokenService.querySysUserByToken(token);
        if (StrUtil.isNotBlank(concurrentTemplates.getName()) &&
                StrUtil.isNotBlank(concurrentTemplates.getTemplatesUploadUrl()) &&
                StrUtil.isNotBlank(concurrentTemplates.getTemplateStructureTree())
        ) {
            try {
                // Create and update times come from two separate new Date() calls, so they can
                // differ by a few milliseconds.
                concurrentTemplates.setCreateTime(new Date());
                concurrentTemplates.setUpdateTime(new Date());
                // The default status is applied only when the client sent none (ObjectUtil.isEmpty
                // is true for null); a status that was sent is kept.
                if (ObjectUtil.isEmpty(concurrentTemplates.getStatus())) {
                    concurrentTemplates.setStatus(EnumConcurrentTemplateStatus.No.value);
                }
                // The builder is recorded from the token user's alias name and id, and values
                // posted by the client are overwritten.
                concurrentTemplates.setBuilder(sysUser.getAlisname());
                concurrentTemplates.setBuilderId(sysUser.getId());
                concurrentTemplatesService.addConcurrentTemplates(concurrentTemplates);
                response.setData("数据汇交模板新建成功");
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        } else {
            return BaseResponse.buildFailuaResponse("必填参数不能为空");
        }
        return response;
    }

    @PostMapping(value = "deleteConcurrentTemplates", produces = "application/json;charset=UTF-8")
    @ApiOperation("2-删除模板")
    public BaseResponse deleteConcurrentTemplates(@ModelAttribute ConcurrentTemplates concurrentTemplates
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            concurrentTemplatesService.deleteConcurrentTemplates(concurrentTemplates);
            response.setData("数据汇交模板删除成功");
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @PostMapping(value = "updateConcurrentTemplates", produces = "application/json;charset=UTF-8")
    @ApiOperation("3-修改模板")
    public BaseResponse updateConcurrentTemplates(@ModelAttribute ConcurrentTemplates concurrentTemplates
    ) {
        BaseObjectResponse response = new BaseObjectResponse();
        // An update also needs the id, and it leaves the timestamps and builder for the service to
        // handle, since none are set here.
        if (StrUtil.isNotBlank(concurrentTemplates.getId()) &&
                StrUtil.isNotBlank(concurrentTemplates.getName()) &&
                StrUtil.isNotBlank(concurrentTemplates.getTemplatesUploadUrl()) &&
                StrUtil.isNotBlank(concurrentTemplates.getTemplateStructureTree())
        ) {
            try {
                concurrentTemplatesService.updateConcurrentTemplates(concurrentTemplates);
                response.setData("数据汇交模板修改成功");
            } catch (Exception e) {
                log.error(e.getMessage(), e);
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        } else {
            return BaseResponse.buildFailuaResponse("必填参数不能为空");
        }
        return response;
    }

    @PostMapping(value = "queryConcurrentTemplatesPage", produces = "application/json;charset=UTF-8")
    @ApiOperation("4-分页查询")
    public BaseResponse queryConcurrentTemplatesPage(@ModelAttribute TemplateFilterDTO concurrentTemplates
    ) {
        // The page is returned as an EasyUIResponse, with its records as rows and its total count
        // as total.
        EasyUIResponse response = new EasyUIResponse();
        try {
            IPage<ConcurrentTemplates> concurrentTemplatesIPage = concurrentTemplatesService.queryConcurrentTemplatesPage(concurrentTemplates);
            response.setRows(concurrentTemplatesIPage.getRecords());
            response.setTotal(concurrentTemplatesIPage.getTotal());
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("5-上传模板")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestParam("file") MultipartFile multipartFile) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Unlike the check controller's upload, this only stores the template file and returns
            // its details, with no comparison.
            FileUploadResponse fileUploadResponse = concurrentTemplatesService.uploadFile(multipartFile);
            response.setData(fileUploadResponse);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation("6-下载模板")
    @GetMapping("/downloadFileById")
    public void downloadFileById(@RequestParam("id") String id, HttpServletResponse response) {
        try {
            concurrentTemplatesService.downloadFileById(id, response);
        } catch (Exception e) {
            log.error(e.getMessage(), e);
            e.printStackTrace();
            // A failed download sets a 500 status on the response; unlike the check controller,
            // there is no reset of partial output first.
            response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
        }
    }

}
