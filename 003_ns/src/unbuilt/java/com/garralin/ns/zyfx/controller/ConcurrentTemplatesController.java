/*
 * REST endpoints under "concurrentTemplates" manage data submission templates: create, delete,
 * update, paged query, file upload and download by id. Create and update check their required
 * fields in the controller and return a failure response before any service call when one is
 * blank. Create also fills in timestamps, a default status and the builder taken from the current
 * user before handing the object to ConcurrentTemplatesService. Service errors in the JSON
 * endpoints become failure responses carrying the exception message. Download differs because the
 * service writes the file straight to the servlet response, so errors there are logged and
 * reported through the HTTP status instead.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.EasyUIResponse;
import com.garralin.ns.sys.dto.FileServerResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.zyfx.constant.submitcenter.EnumConcurrentTemplateStatus;
import com.garralin.ns.zyfx.domain.ConcurrentTemplates;
import com.garralin.ns.zyfx.service.ConcurrentTemplatesService;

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
import org.springframework.web.bind.annotation.RequestPart;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = {"数据汇交模板"})
@RestController
@RequestMapping("concurrentTemplates")
public class ConcurrentTemplatesController {

    private static final Logger log = LoggerFactory.getLogger(ConcurrentTemplatesController.class);

    @Resource
    private ConcurrentTemplatesService concurrentTemplatesService;

    @Resource
    private ITokenService iTokenService;

    @Resource
    private ITokenService tokenService;

    @ApiOperation(value = "新增数据汇交模板:name(数据汇交模板名称)、templatesUploadUrl(汇交模板上传到服务器的url)、" +
            "templateStructureTree(汇交模板目录结构树)必填，," +
            "description(汇交模板说明)选填")
    @PostMapping(value = "addConcurrentTemplates", produces = {"application/json;charset=UTF-8"})
    public BaseResponse addConcurrentTemplates(HttpServletRequest request, @ModelAttribute ConcurrentTemplates concurrentTemplates) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();

        // The user is fetched before validation and outside the try block, so a lookup failure
        // escapes as an exception even when the submitted fields are invalid.
        SysUserDTO sysUser = tokenService.queryCurrentSysUser();

        // When a required field is blank, a failure response with a message is returned.
        if(StrUtil.isBlank(concurrentTemplates.getName())
                || StrUtil.isBlank(concurrentTemplates.getTemplatesUploadUrl())
                || StrUtil.isBlank(concurrentTemplates.getTemplateStructureTree())){

            return BaseResponse.buildFailuaResponse("名称、模板上传url、模板目录结构树不能为空");
        }

        try {
            //设置一些新增属性
            concurrentTemplates.setCreateTime(new Date());
            concurrentTemplates.setUpdateTime(new Date());

            // A missing status defaults to EnumConcurrentTemplateStatus.No.value; a status
            // supplied by the client is kept.
            if(ObjectUtil.isEmpty(concurrentTemplates.getStatus())){
                concurrentTemplates.setStatus(EnumConcurrentTemplateStatus.No.value);
            }


            // Builder name and id always come from the logged-in user, overwriting anything bound
            // from the request.
            concurrentTemplates.setBuilder(sysUser.getAlisname());
            concurrentTemplates.setBuilderId(sysUser.getId());

            // Any exception from the service, including one raised during persistence, is caught
            // below and its message returned.
            concurrentTemplatesService.addConcurrentTemplates(concurrentTemplates);

            response.setData("数据汇交模板新建成功");
        } catch (Exception e){

            return BaseResponse.buildFailuaResponse(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "删除数据汇交模板:id(数据汇交模板id，存在多个用英文逗号隔开)必填")
    @PostMapping(value = "deleteConcurrentTemplates", produces = {"application/json;charset=UTF-8"})
    public BaseResponse deleteConcurrentTemplates(@ModelAttribute ConcurrentTemplates concurrentTemplates) {
        BaseObjectResponse response = new BaseObjectResponse();

        try {
            // All deletion logic lives in the service; unlike task deletion, the controller
            // removes no related rows here.
            concurrentTemplatesService.deleteConcurrentTemplates(concurrentTemplates);

            response.setData("数据汇交模板删除成功");
        } catch (Exception e){

            return BaseResponse.buildFailuaResponse(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "修改数据汇交模板：id(数据汇交模板id)、name(数据汇交模板名称)、templatesUploadUrl(汇交模板上传到服务器的url)、" +
            "templateStructureTree(汇交模板目录结构树)必填，," +
            "description(汇交模板说明)选填")
    @PostMapping(value = "updateConcurrentTemplates", produces = {"application/json;charset=UTF-8"})
    public BaseResponse updateConcurrentTemplates(@ModelAttribute ConcurrentTemplates concurrentTemplates) {
        BaseObjectResponse response = new BaseObjectResponse();

        // An update needs the id in addition to the fields required on create; if any is blank, a
        // failure response is returned without calling the service.
        if(StrUtil.isBlank(concurrentTemplates.getId())
                || StrUtil.isBlank(concurrentTemplates.getName())
                || StrUtil.isBlank(concurrentTemplates.getTemplatesUploadUrl())
                || StrUtil.isBlank(concurrentTemplates.getTemplateStructureTree())){

            return BaseResponse.buildFailuaResponse("id、名称、模板上传url、模板目录结构树不能为空");
        }

        try {
            // The bound object goes to the service as it is; the controller sets no timestamps or
            // builder on update.
            concurrentTemplatesService.updateConcurrentTemplates(concurrentTemplates);

            response.setData("数据汇交模板修改成功");
        } catch (Exception e){

            return BaseResponse.buildFailuaResponse(e.getMessage());
        }

        return response;
    }

    @ApiOperation(value = "分页查询数据汇交模板模板信息：page(页码),rows(每页数据量)分页信息必填,name(数据汇交模板名称)、" +
            "status(模板启用状态:1 启用 0 未启用)、startQueryDate(起始创建时间)、endQueryDate(截止创建时间)选填")
    @PostMapping(value = "queryConcurrentTemplatesPage", produces = {"application/json;charset=UTF-8"})
    public BaseResponse queryConcurrentTemplatesPage(@ModelAttribute ConcurrentTemplates concurrentTemplates) {
        EasyUIResponse response = new EasyUIResponse();

        try {
            // The bound object carries both paging fields and filters; the page's records and
            // total fill the EasyUI rows and total.
            IPage<ConcurrentTemplates> concurrentTemplatesIPage = concurrentTemplatesService.queryConcurrentTemplatesPage(concurrentTemplates);

            response.setRows(concurrentTemplatesIPage.getRecords());
            response.setTotal(concurrentTemplatesIPage.getTotal());
        } catch (Exception e){

            return EasyUIResponse.buildFailuaResponse(e.getMessage());
        }

        return response;
    }


    @ApiOperation(value = "上传数据汇交模板数据")
    @PostMapping("/uploadFile")
    public BaseResponse uploadFile(@RequestPart("file") MultipartFile multipartFile) {

        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The upload is handled entirely by the service, and its file-server result is
            // returned as the response data.
            FileServerResponse fileUploadResponse = concurrentTemplatesService.uploadFile(multipartFile);
            response.setData(fileUploadResponse);
        } catch (Exception e){
            return BaseObjectResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    @ApiOperation(value = "通过数据汇交模板id下载模板")
    @GetMapping("/downloadFileById")
    public void downloadFileById(@RequestParam("id") String id, HttpServletResponse response) {
        try {
            // The service writes the file straight into the servlet response. On an exception an
            // error status is set if the response is not yet committed; otherwise the client gets
            // whatever was written before the failure.
            concurrentTemplatesService.downloadFileById(id, response);
        } catch (Exception e){
            // Passing the exception as the last argument after the id placeholder makes SLF4J log
            // its stack trace along with the id.
            log.error("数据汇交模板下载失败, id: {}", id, e);
            if (!response.isCommitted()) {
                // reset() clears any buffered body and headers the service already set, so the
                // client receives a bare 500 rather than a partial file with file headers.
                response.reset();
                response.setStatus(HttpServletResponse.SC_INTERNAL_SERVER_ERROR);
            }
        }
    }
}
