/*
 * Serves the service-application endpoints for paging, creating, marking read, viewing, uploading
 * attachments and previewing them. Most handlers first resolve the calling user from the access
 * token in the request header through the token service, then hand storage and lookup to the apply
 * service. Every handler except preview catches exceptions and reports them through the response
 * object's failure state and message instead of throwing, so the client still receives a JSON
 * body.
 */
package com.garralin.ns.share4.controller.servicecenter;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyAttachment;
import com.garralin.ns.share4.domain.servicecenter.ShareServiceApplyInfo;
import com.garralin.ns.share4.dto.servicecenter.ServiceApplyFilterDTO;
import com.garralin.ns.share4.service.servicecenter.ShareServiceApplyService;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.io.IOException;
import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;
import org.springframework.web.multipart.MultipartFile;

@Api(tags = "服务申请接口")
@RestController
@RequestMapping("share/apply")
@Slf4j
public class ServiceApplyController {

  @Resource
  private ITokenService tokenService;

  @Resource
  private ShareServiceApplyService applyService;

  @ApiOperation(value = "1-分页查询")
  @RequestMapping(value = "/listPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
  public @ResponseBody
  RowsResponse searchPage(HttpServletRequest request, ServiceApplyFilterDTO filterDTO) {
    RowsResponse<ShareServiceApplyInfo> response = new RowsResponse<>();
    try {
      String token = MyRequestUtil.queryAccessTokenInHeader(request);
      SysUserDTO sysUser = tokenService.querySysUserByToken(token);
      filterDTO.setHasReadApply(filterDTO.getHasRead());
      filterDTO.setHasReadCheck(-1);
      filterDTO.setUserId(sysUser.getId());
      IPage<ShareServiceApplyInfo> resultPage = applyService.queryPageByFilter(filterDTO);
      // Rows and total come from the same page object, so total is the count the page reports, not
      // the size of the returned rows.
      response.setRows(resultPage.getRecords());
      response.setTotal(resultPage.getTotal());
    } catch (Exception ex) {
      response.markFailure();
      response.setMessage(ex.getMessage());
      log.error(ex.getMessage(), ex);
    }
    return response;
  }

  @ApiOperation(value = "2-增加申请")
  @RequestMapping(value = "/add", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
  public @ResponseBody
  DataResponse add(HttpServletRequest request, @RequestBody ShareServiceApplyInfo shareServiceApplyInfo) {
    DataResponse<String> response = new DataResponse<>();
    try {
      // Creation time, owner id and owner name are set on the server and overwrite any values sent
      // in the request body.
      shareServiceApplyInfo.setCreateTime(new Date());
      String token = MyRequestUtil.queryAccessTokenInHeader(request);
      SysUserDTO sysUser = tokenService.querySysUserByToken(token);
      shareServiceApplyInfo.setUserId(sysUser.getId());
      shareServiceApplyInfo.setUserName(sysUser.getAlisname());
      applyService.saveOne(shareServiceApplyInfo);
      // The id is read from the entity after saveOne returns, so the response carries whatever id
      // the save left on it.
      response.setResult(shareServiceApplyInfo.getId());
    } catch (Exception ex) {
      response.markFailure(ex.getMessage());
      log.error(ex.getMessage(), ex);
    }
    return response;
  }

  @ApiOperation("3-设置消息为已读")
  @PostMapping(value = "setHasReadById", produces = "application/json;charset=UTF-8")
  public BaseResponse setHasReadById(HttpServletRequest request, @RequestParam(value = "id") String id,
                                     @RequestParam(value = "hasRead", required = false, defaultValue = "1") Integer hasRead) {
    BaseResponse response = new BaseResponse();
    try {
      // The record is loaded and only hasReadApply is changed before the whole entity is written
      // back with updateById; hasRead defaults to 1 when omitted. If no record has this id, the
      // call on the next line throws, and the exception is returned as a failure.
      ShareServiceApplyInfo applyInfo = applyService.getById(id);
      applyInfo.setHasReadApply(hasRead);
      applyService.updateById(applyInfo);
    } catch (Exception ex) {
      response.markFailure(ex.getMessage());
      log.error(ex.getMessage(), ex);
    }
    return response;
  }

  @ApiOperation("4-查看详情")
  @RequestMapping(value = "/detail", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
  public @ResponseBody
  DataResponse detail(HttpServletRequest request, @RequestParam("id") String id) {
    DataResponse<ShareServiceApplyInfo> response = new DataResponse<>();
    try {
      ShareServiceApplyInfo applyInfo = applyService.findDetailById(id);
      SysUserDTO sysUser = tokenService.querySysUserByToken(MyRequestUtil.queryAccessTokenInHeader(request));
      // The ownership check runs only for a found record. An unknown id yields success with a null
      // result, while a record owned by another user yields a failure with the message and no
      // data.
      if (applyInfo != null && !ObjectUtil.equals(applyInfo.getUserId(), sysUser.getId())) {
        response.markFailure("无权查看该申请");
        return response;
      }
      response.setResult(applyInfo);
    } catch (Exception ex) {
      response.markFailure(ex.getMessage());
      log.error(ex.getMessage(), ex);
    }
    return response;
  }

  @ApiOperation("5-上传附件")
  @RequestMapping(value = "/uploadFile", headers = "Accept=*/*", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
  public @ResponseBody
  BaseResponse uploadFile(@RequestParam("file") MultipartFile file) {
    // On success the response is a DataResponse holding the stored attachment; on failure a
    // separate response is built by BaseResponse.error with the exception message.
    DataResponse response = new DataResponse();
    try {
      ShareServiceApplyAttachment attachment = applyService.uploadFile(file);
      response.setResult(attachment);
      return response;
    } catch (Exception e) {
      e.printStackTrace();
      return BaseResponse.error(e.getMessage());
    }
  }

  @ApiOperation("6-预览附件")
  @RequestMapping(value = "/preview", method = RequestMethod.GET)
  public @ResponseBody
  void preview(HttpServletRequest request, HttpServletResponse response, @RequestParam("fileType") String fileType, @RequestParam("path") String path) throws IOException {
    // Writes directly to the servlet response and has no catch, so an IOException from the service
    // propagates out of the handler.
    applyService.preview(request, response, fileType, path);
  }

}
