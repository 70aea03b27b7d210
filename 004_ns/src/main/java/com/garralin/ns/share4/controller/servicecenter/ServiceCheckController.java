/*
 * Exposes the "share/check" endpoints that reviewers use for service applications: paged listing,
 * performing a review, marking a review notice as read, and viewing one application. Every call is
 * delegated to ShareServiceApplyService. The review call first identifies the reviewer from the
 * access token in the request header. Each handler catches any exception, logs it and returns a
 * failure response.
 */
package com.garralin.ns.share4.controller.servicecenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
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

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * @description: 服务申请 审核接口
 **/
@Api(tags = "服务审批接口")
@RestController
@RequestMapping("share/check")
@Slf4j
public class ServiceCheckController {
    @Resource
    private ITokenService tokenService;

    @Resource
    private ShareServiceApplyService applyService;


    /**
     * filterDTO is bound from the query string. Before querying, userId is forced to an empty
     * string and hasReadApply to -1 whatever the client sent. The client's hasRead is then copied
     * into hasReadCheck, so the read filter acts on the reviewer-side flag.
     */
    @ApiOperation(value = "1-分页查询")
    @RequestMapping(value = "/listPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse searchPage(HttpServletRequest request, ServiceApplyFilterDTO filterDTO) {
        RowsResponse<ShareServiceApplyInfo> response = new RowsResponse<>();

        try {
            filterDTO.setUserId("");
            filterDTO.setHasReadApply(-1);
            filterDTO.setHasReadCheck(filterDTO.getHasRead());
            IPage<ShareServiceApplyInfo> resultPage = applyService.queryPageByFilter(filterDTO);

            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * checkDate and checkPersonid are stamped from the server clock and the token's user before
     * check runs, so values sent in the body are overwritten. If the token lookup returns null,
     * getId throws and the request fails. The same stamped object is echoed back.
     */
    @ApiOperation(value = "2-审核")
    @RequestMapping(value = "/check", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse check(HttpServletRequest request, @RequestBody ShareServiceApplyInfo shareServiceApplyInfo) {
        DataResponse<ShareServiceApplyInfo> response = new DataResponse<>();
        try {
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);

            shareServiceApplyInfo.setCheckDate(new Date());
            shareServiceApplyInfo.setCheckPersonid(sysUser.getId());

            applyService.check(shareServiceApplyInfo);

            response.setResult(shareServiceApplyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * hasRead defaults to 1. The record is loaded, only hasReadCheck is changed, and the whole
     * entity is written back with updateById. If no record exists for the id, the setter throws
     * and a failure is returned.
     */
    @ApiOperation(value = "3-设置消息为已读")
    @PostMapping(value = "setHasReadById", produces = "application/json;charset=UTF-8")
    public BaseResponse setHasReadById(HttpServletRequest request,
                                       @RequestParam("id") String id,
                                       @RequestParam(value = "hasRead", required = false, defaultValue = "1") Integer hasRead) {
        BaseResponse response = new BaseResponse();
        try {
            ShareServiceApplyInfo applyInfo = applyService.getById(id);
            applyInfo.setHasReadCheck(hasRead);
            applyService.updateById(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }


    /**
     * Delegates to findDetailById; a lookup that throws becomes a failure response carrying its
     * message.
     */
    @ApiOperation(value = "4-查看详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse detail(HttpServletRequest request, @RequestParam("id") String id) {
        DataResponse<ShareServiceApplyInfo> response = new DataResponse<>();
        try {
            ShareServiceApplyInfo applyInfo = applyService.findDetailById(id);
            response.setResult(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }
}
