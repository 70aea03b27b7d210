/*
 * Exposes REST endpoints for a user's data applications: paged listing, creation, marking as read,
 * detail view, download and recording offline copies. Handlers that need the caller read the
 * access token from the request header and resolve it to a user through the token service before
 * calling the apply service. Most handlers catch every exception and report it in the response
 * with a failure mark and the message. downloadFile is the exception: its failures propagate as
 * thrown exceptions. Detail and download both pass through isOwnApply before any data leaves the
 * controller.
 */
package com.garralin.ns.share4.controller.datacenter;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share4.constant.datacenter.EnumDataApplyType;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyInfo;
import com.garralin.ns.share4.domain.datacenter.ShareDataCopy;
import com.garralin.ns.share4.dto.datacenter.DataApplyFilterDTO;
import com.garralin.ns.share4.service.datacenter.ShareDataApplyService;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterAccessService;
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

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @Description 数据申请
 */
@Api(tags = "数据申请接口")
@Slf4j
@RestController
@RequestMapping("dataCenter/apply")
public class DataApplyController {
    /**
     * Resolves header tokens to the current user; listing, adding and the ownership check each
     * call it.
     */
    @Resource
    private ITokenService tokenService;
    @Resource
    private ShareDataApplyService applyService;
    @Autowired
    private ShareDataCenterAccessService accessService;

    /**
     * Lists the caller's initiative applications page by page; the filter is bound from query
     * parameters, and several of its fields are then overwritten on the server side before the
     * query runs.
     */
    @ApiOperation("1-分页查询")
    @RequestMapping(value = "/listPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse searchPage(HttpServletRequest request, DataApplyFilterDTO dataApplyFilterDTO) {

        RowsResponse<ShareDataApplyInfo> response = new RowsResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);

            // Replaces any userId bound from the query string, so the query is always scoped to
            // the token's user.
            dataApplyFilterDTO.setUserId(sysUser.getId());
            dataApplyFilterDTO.setHasReadCheck(-1);
            // The client's hasRead value is copied into hasReadApply, while hasReadCheck is set to
            // a fixed -1.
            dataApplyFilterDTO.setHasReadApply(dataApplyFilterDTO.getHasRead());
            // Restricts the page to applications of type Initiative, code 0.
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Initiative.value);

            IPage<ShareDataApplyInfo> resultPage = applyService.queryPageByFilter(dataApplyFilterDTO);
            // Rows and total come straight from the MyBatis-Plus page, so total counts all
            // matches, not just this page.
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            // On any error the rows stay unset and the message is returned with a failure mark.
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Creates an application from the JSON body. Creation time, type and owner are set here and
     * overwrite any values the client sent.
     */
    @ApiOperation("2-增加申请")
    @RequestMapping(value = "/add", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse add(HttpServletRequest request, @RequestBody ShareDataApplyInfo shareDataApplyInfo) {

        DataResponse<String> response = new DataResponse<>();
        try {
            shareDataApplyInfo.setCreateTime(new Date());
            // Forces the type to Initiative (0) regardless of the body.
            shareDataApplyInfo.setDataApplyType(EnumDataApplyType.Initiative.value);
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            // Owner id and display name come from the token's user, with the name taken from
            // getAlisname.
            shareDataApplyInfo.setUserId(sysUser.getId());
            shareDataApplyInfo.setUserName(sysUser.getAlisname());

            applyService.saveOne(shareDataApplyInfo);
            // Reads the id from the same object after saveOne, so this relies on saveOne filling
            // in the generated id.
            response.setResult(shareDataApplyInfo.getId());
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Sets hasReadApply on the record with the given id, using 1 when hasRead is absent, then
     * writes the whole entity back.
     */
    @ApiOperation("3-设置消息为已读")
    @PostMapping(value = "setHasReadById",produces = "application/json;charset=UTF-8")
    public BaseResponse setHasReadById(HttpServletRequest request,@RequestParam("id") String id,@RequestParam(value = "hasRead",required = false,defaultValue = "1")Integer hasRead){
        BaseResponse response=new BaseResponse();
        try {
            // An unknown id makes getById return null, and the resulting exception is reported as
            // a failure.
            ShareDataApplyInfo applyInfo=applyService.getById(id);
            applyInfo.setHasReadApply(hasRead);
            applyService.updateById(applyInfo);

        }catch (Exception ex){
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * Loads the full detail first, then withholds it unless isOwnApply passes; the early return
     * keeps the record out of the response.
     */
    @ApiOperation("4-查看详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse detail(HttpServletRequest request, @RequestParam("id") String id){
        DataResponse<ShareDataApplyInfo> response = new DataResponse<>();
        try {
            ShareDataApplyInfo applyInfo = applyService.findDetailById(id);
            if (!isOwnApply(request, applyInfo)) {
                response.markFailure("无权查看该申请");
                return response;
            }
            response.setResult(applyInfo);
        }catch (Exception ex){
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("5-下载申请数据")
    @RequestMapping(value = "/downloadFile", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void downloadFile(HttpServletRequest request, @RequestParam("applyId") String applyId) throws Exception {
        // Ownership is checked against the plain record from getById, not the detail view, before
        // delegating.
        if (!isOwnApply(request, applyService.getById(applyId))) {
            throw new RuntimeException("无权下载该申请");
        }
        // This handler returns no body of its own; a refusal or service error reaches the client
        // as a thrown exception, not as a failure response.
        applyService.download(applyId);
    }

    /** 申请属于请求 token 的用户（或申请不存在）时为 true */
    private boolean isOwnApply(HttpServletRequest request, ShareDataApplyInfo applyInfo) throws Exception {
        // Resolves the token again on each call, so detail and download each look up the user
        // separately from their other work.
        String token = MyRequestUtil.queryAccessTokenInHeader(request);
        SysUserDTO sysUser = tokenService.querySysUserByToken(token);
        // ObjectUtil.equals compares null-safely, so a record whose userId is null matches only a
        // user whose id is also null.
        return applyInfo == null || ObjectUtil.equals(applyInfo.getUserId(), sysUser.getId());
    }
    @ApiOperation("6-保存线下拷贝信息")
    @PostMapping(value = "saveCopyDetail", produces = "application/json;charset=UTF-8")
    public BaseResponse saveCopyDetail(HttpServletRequest request, @ModelAttribute ShareDataCopy shareServiceCopy){
        BaseResponse response=new BaseResponse();

        try {
            // ObjectUtil.isEmpty treats null as empty, so a request without status gets 1.
            if(ObjectUtil.isEmpty(shareServiceCopy.getStatus())){
                shareServiceCopy.setStatus(1);
            }

            // copyDate is always the server time and overwrites any value the client sent.
            shareServiceCopy.setCopyDate(new Date());

            applyService.saveCopyDetail(shareServiceCopy);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }

        return response;
    }

}
