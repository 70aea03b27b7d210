/*
 * Exposes HTTP endpoints that create, delete, update, page through, upload and download data
 * submission templates, passing the bound ConcurrentTemplates entity or the request value to
 * ConcurrentTemplatesService. Add and update first check their required string fields and return a
 * failure response without calling the service when one is blank. An exception raised inside a try
 * block becomes a failure response carrying the exception's message; download instead logs it. Add
 * also asks the token service for the current user so it can record the builder name and id.
 */
package com.garralin.ns.api.controller.share;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.common.base.dto.FileUploadResponse;
import com.garralin.ns.share.constant.EnumConcurrentTemplateStatus;
import com.garralin.ns.share.entity.ConcurrentTemplates;
import com.garralin.ns.share.service.ConcurrentTemplatesService;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.ITokenService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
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

@Api(tags = "数据汇交模板")
@RestController
@RequestMapping("concurrentTemplates")
public class ConcurrentTemplatesController extends BaseController {

    /**
     * Used only by downloadFileById, which has no response body to put an error in, so it logs the
     * failure instead.
     */
    private static final Logger log = LoggerFactory.getLogger(ConcurrentTemplatesController.class);


    @Resource
    private ConcurrentTemplatesService concurrentTemplatesService;

    /**
     * Resolves the calling user from the request; only addConcurrentTemplates uses it.
     */
    @Resource
    private ITokenService iTokenService;

    /**
     * 新增数据汇交模板
     *
     * @param concurrentTemplates
     * @param request
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "新增数据汇交模板:name(数据汇交模板名称)、templatesUploadUrl(汇交模板上传到服务器的url)、templateStructureTree(汇交模板目录结构树)必填，,description(汇交模板说明)选填")
    @OpLog(name = "新增数据汇交模板", opType = OpLog.OpType.add)
    @PostMapping(value = "addConcurrentTemplates", produces = {"application/json;charset=UTF-8"})
    public BaseResponse addConcurrentTemplates(HttpServletRequest request, @ModelAttribute ConcurrentTemplates concurrentTemplates) throws Exception {
        // When any required field below is blank, nothing is saved and a failure response is
        // returned.
        BaseObjectResponse response = new BaseObjectResponse();
        //获取用户信息
        SysUser sysUser = iTokenService.getUserByToken(request, null);
        // The user lookup above runs before this check and outside the try block, so an exception
        // it throws leaves this method instead of becoming a failure response; description is
        // optional and is not checked.
        if (StrUtil.isNotBlank(concurrentTemplates.getName()) && StrUtil.isNotBlank(concurrentTemplates.getTemplatesUploadUrl()) && StrUtil.isNotBlank(concurrentTemplates.getTemplateStructureTree())) {
            try {
                concurrentTemplates.setCreateTime(new Date());
                concurrentTemplates.setUpdateTime(new Date());
                // ObjectUtil.isEmpty is true for a null status, so only a missing status gets the
                // default; any value the client sends, even one outside the enum, is saved
                // unchanged.
                if (ObjectUtil.isEmpty(concurrentTemplates.getStatus())) {
                    //默认是未启用
                    concurrentTemplates.setStatus(EnumConcurrentTemplateStatus.No.value);
                }
                // Builder name and id always come from the token's user and overwrite any values
                // bound from the request.
                concurrentTemplates.setBuilder(sysUser.getAlisname());
                concurrentTemplates.setBuilderId(sysUser.getId());
                concurrentTemplatesService.addConcurrentTemplates(concurrentTemplates);
                // Success is shown only by this fixed message in data; the saved entity and its id
                // are not returned to the caller.
                response.setData("数据汇交模板新建成功");
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        } else {
            return BaseResponse.buildFailuaResponse("数据汇交模板名称、模板上传url、模板目录结构树不能为空");
        }
        return response;
    }



    /**
     * 删除数据汇交模板
     *
     * @param concurrentTemplates
     * @return
     */
    @ApiOperation(value = "删除数据汇交模板:id(数据汇交模板id，存在多个用英文逗号隔开)必填")
    @OpLog(name = "删除数据汇交模板", opType = OpLog.OpType.del)
    @PostMapping(value = "deleteConcurrentTemplates", produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteConcurrentTemplates(@ModelAttribute ConcurrentTemplates concurrentTemplates) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // No id check is made here; the bound entity, whose id may hold several
            // comma-separated ids, goes to the service unchanged, so any validation of it happens
            // there.
            concurrentTemplatesService.deleteConcurrentTemplates(concurrentTemplates);
            response.setData("数据汇交模板删除成功");
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * 修改数据汇交模板
     *
     * @param concurrentTemplates
     * @return
     */
    @ApiOperation(value = "修改数据汇交模板：id(数据汇交模板id)、name(数据汇交模板名称)、templatesUploadUrl(汇交模板上传到服务器的url)、templateStructureTree(汇交模板目录结构树)必填，,description(汇交模板说明)选填")
    @OpLog(name = "修改数据汇交模板", opType = OpLog.OpType.update)
    @PostMapping(value = "updateConcurrentTemplates", produces = {"application/json;charset=UTF-8"})
    public BaseResponse updateConcurrentTemplates(@ModelAttribute ConcurrentTemplates concurrentTemplates) {
        BaseObjectResponse response = new BaseObjectResponse();
        // Update adds id to the fields that add requires. The controller sets no timestamps or
        // builder fields, so the entity reaches the service exactly as bound from the request.
        if (StrUtil.isNotBlank(concurrentTemplates.getId()) && StrUtil.isNotBlank(concurrentTemplates.getName()) && StrUtil.isNotBlank(concurrentTemplates.getTemplatesUploadUrl()) && StrUtil.isNotBlank(concurrentTemplates.getTemplateStructureTree())) {
            try {
                concurrentTemplatesService.updateConcurrentTemplates(concurrentTemplates);
                response.setData("数据汇交模板修改成功");
            } catch (Exception e) {
                return BaseResponse.buildFailuaResponse(e.getMessage());
            }
        } else {
            return BaseResponse.buildFailuaResponse("数据汇交模板id、名称、模板上传url、模板目录结构树不能为空");
        }
        return response;
    }


    /**
     * 分页查询数据汇交模板模板信息
     *
     * @param concurrentTemplates
     * @return
     */
    @ApiOperation(value = "分页查询数据汇交模板模板信息：page(页码),rows(每页数据量)分页信息必填,name(数据汇交模板名称)、status(模板启用状态:1 启用 0 未启用)、startQueryDate(起始创建时间)、endQueryDate(截止创建时间)选填")
    @PostMapping(value = "queryConcurrentTemplatesPage", produces = {"application/json;charset=UTF-8"})
    public EasyUIResponse queryConcurrentTemplatesPage(@ModelAttribute ConcurrentTemplates concurrentTemplates) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The only input is the bound entity, so page, rows and the optional filters listed
            // above reach the service only through its fields.
            IPage<ConcurrentTemplates> concurrentTemplatesIPage = concurrentTemplatesService.queryConcurrentTemplatesPage(concurrentTemplates);
            response.setRows(concurrentTemplatesIPage.getRecords());
            // getTotal is the count of all matching records, not the size of this page, which is
            // what an EasyUI pager needs.
            response.setTotal(concurrentTemplatesIPage.getTotal());
        } catch (Exception e) {
            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * 上传数据汇交模板文件
     *
     * @param multipartFile 文件数据
     * @return 上传结果
     */
    @ApiOperation(value = "上传数据汇交模板数据")
    @PostMapping(value = "/uploadFile")
    public BaseResponse uploadFile(@RequestParam("file") MultipartFile multipartFile) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service's FileUploadResponse is returned unchanged as data; this method saves
            // nothing to any template record.
            FileUploadResponse fileUploadResponse = concurrentTemplatesService.uploadFile(multipartFile);
            response.setData(fileUploadResponse);
            return response;
        } catch (Exception e) {
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
    }

    /**
     * 通过数据汇交模板id下载模板
     * @param id 数据汇交模板id
     * @param response
     */
    @ApiOperation("通过数据汇交模板id下载模板")
    @GetMapping(value = "/downloadFileById")
    public void downloadFileById(@RequestParam(value = "id") String id, HttpServletResponse response) {
        try {
             // The service writes the file straight to the servlet response. On failure the
             // exception is logged; if nothing was sent yet the client gets an error status,
             // otherwise it gets whatever was written before the failure.
             concurrentTemplatesService.downloadFileById(id,response);
        } catch (Exception e) {
           log.error("数据汇交模板下载失败", e);
           // reset discards any headers and buffered body the service wrote, so the error status
           // goes out alone. The servlet API throws IllegalStateException on reset after commit,
           // which is why the check comes first.
           if (!response.isCommitted()) {
               response.reset();
               response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
           }
        }
    }
}
