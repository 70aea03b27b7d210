/*
 * Serves the /mdc/templateAudit REST endpoints for data template applications: paging audit
 * records, submitting an application, recording an audit decision and deleting a record by id. The
 * apply and audit handlers look up the current user through ITokenService, which may return null.
 * They name that user by the alias when it is not blank, otherwise by the username, and record the
 * name as the applicant or the auditor. All work is delegated to IDataTemplateAuditService, and
 * each handler turns any exception into an error response holding the exception message.
 */
package com.garralin.ns.mdc.controller;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.mdc.domain.DataTemplateAudit;
import com.garralin.ns.mdc.service.IDataTemplateAuditService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.DeleteMapping;
import org.springframework.web.bind.annotation.GetMapping;
import org.springframework.web.bind.annotation.PathVariable;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据模板审核申请控制器
 */
@Api(tags = "数据模板审核申请")
@RestController
@RequestMapping("/mdc/templateAudit")
public class DataTemplateAuditController {

    @Autowired
    private IDataTemplateAuditService auditService;

    @Autowired
    private ITokenService tokenService;

    /**
     * 查询审核记录列表
     */
    @ApiOperation(value = "查询审核记录列表")
    @GetMapping("/list")
    public DataResponse<IPage<DataTemplateAudit>> list(
            @RequestParam(defaultValue = "1") int pageIndex,
            @RequestParam(defaultValue = "10") int pageSize,
            @RequestParam(required = false) String templateName,
            @RequestParam(required = false) String applyType,
            @RequestParam(required = false) String auditStatus) {
        // pageIndex defaults to 1 and pageSize to 10; the three filters are optional, are passed
        // as null when absent, and pageList decides how they are applied.
        try {
            IPage<DataTemplateAudit> page = auditService.pageList(pageIndex, pageSize, templateName, applyType, auditStatus);
            return DataResponse.success(page);
        } catch (Exception e) {
            return DataResponse.error(e.getMessage());
        }
    }

    /**
     * 提交数据模板申请
     */
    @ApiOperation(value = "提交数据模板申请")
    @PostMapping("/apply")
    public BaseResponse apply(HttpServletRequest request, @RequestBody DataTemplateAudit audit) {
        try {
            // 获取当前用户信息
            SysUserDTO user = tokenService.queryCurrentSysUserWithNull();
            // Without a user, applicant keeps whatever value the request body supplied, because
            // the field is only overwritten when a user is found.
            if (user != null) {
                // Example: with a blank alias and username set, the username becomes the
                // applicant.
                audit.setApplicant(StringUtils.isNotBlank(user.getAlisname()) ? user.getAlisname() : user.getUsername());
            }
            auditService.submitApply(audit, request);
            return BaseResponse.success("申请提交成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 审核处理
     */
    @ApiOperation(value = "审核处理")
    @PostMapping("/audit")
    public BaseResponse audit(HttpServletRequest request, @RequestBody JSONObject param) {
        try {
            // fastjson's getString returns null for a missing key, so absent fields reach the
            // service as null.
            String id = param.getString("id");
            String auditStatus = param.getString("auditStatus");
            String auditRemark = param.getString("auditRemark");
            
            // 获取当前用户信息
            SysUserDTO user = tokenService.queryCurrentSysUserWithNull();
            // Starts as an empty string, so without a logged-in user the audit is passed an empty
            // auditor name rather than null.
            String auditor = "";
            if (user != null) {
                auditor = StringUtils.isNotBlank(user.getAlisname()) ? user.getAlisname() : user.getUsername();
            }
            
            auditService.audit(id, auditStatus, auditRemark, auditor, request);
            return BaseResponse.success("审核完成");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }

    /**
     * 删除申请记录
     */
    @ApiOperation(value = "删除申请记录")
    @DeleteMapping("/{id}")
    public BaseResponse delete(@PathVariable String id) {
        try {
            // Success is reported whenever delete returns without throwing, whether or not a
            // record with that id existed.
            auditService.delete(id);
            return BaseResponse.success("删除成功");
        } catch (Exception e) {
            return BaseResponse.error(e.getMessage());
        }
    }
}
