/*
 * Exposes the review side of data applications over HTTP: it lists Initiative-type applications,
 * records a review decision stamped with the reviewer taken from the access token, marks a review
 * notice as read, returns details and triggers a re-extraction. Every handler delegates to
 * ShareDataApplyService and catches any exception. It turns the exception into a failed response
 * carrying its message and logs it, so callers get a response object rather than an error status.
 */
package com.garralin.ns.share4.controller.datacenter;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share4.constant.datacenter.EnumDataApplyType;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyInfo;
import com.garralin.ns.share4.dto.datacenter.DataApplyFilterDTO;
import com.garralin.ns.share4.service.datacenter.ShareDataApplyService;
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
 * 数据审批相关接口
 */
@Api(tags="数据审批接口")
@Slf4j
@RestController
@RequestMapping("dataCenter/check")
public class DataCheckController {

    /**
     * Resolves the caller from the access token; in this controller only check uses it.
     */
    @Resource
    private ITokenService tokenService;
    /**
     * Backs every endpoint here; all reads and writes go through it.
     */
    @Resource
    private ShareDataApplyService applyService;

    @ApiOperation("1-分页查询")
    @RequestMapping(value = "/listPage", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public RowsResponse searchPage(HttpServletRequest request,
                                   DataApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ShareDataApplyInfo> response = new RowsResponse<>();
        try {
            // Filter fields are overwritten rather than merged: hasReadApply is forced to -1 and
            // the caller's hasRead is moved into hasReadCheck, so on this list the read flag
            // applies to the review-side notice.
            dataApplyFilterDTO.setHasReadApply(-1);
            dataApplyFilterDTO.setHasReadCheck(dataApplyFilterDTO.getHasRead());
            // The application type is fixed to Initiative whatever the request sent, so this
            // endpoint never returns Passive (push) records.
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Initiative.value);
            IPage<ShareDataApplyInfo> resultPage = applyService.queryPageByFilter(
                    dataApplyFilterDTO);

            // Only the current page's records and the overall total are copied out; page number
            // and size are not echoed back.
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            // The failure flag and the message are set in two calls here, unlike the other
            // handlers, which pass the message to markFailure.
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("2-审核")
    @RequestMapping(value = "/check", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public DataResponse check(HttpServletRequest request, @RequestBody ShareDataApplyInfo shareServiceApplyInfo) {
        DataResponse<ShareDataApplyInfo> response = new DataResponse<>();
        try {
            // Client-supplied createTime, checkDate and checkPersonId are all overwritten, so the
            // request body cannot choose who reviewed or when.
            shareServiceApplyInfo.setCreateTime(new Date());
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            // If the token resolves to no user, reading its id throws, and the handler returns a
            // failed response without calling the service.
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            shareServiceApplyInfo.setCheckDate(new Date());
            shareServiceApplyInfo.setCheckPersonId(sysUser.getId());
            // The reviewer stamps must be set before this call so the service receives them; the
            // same object, now carrying those stamps, is returned as the result.
            applyService.check(shareServiceApplyInfo);
            response.setResult(shareServiceApplyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("3-设置消息为已读")
    @PostMapping(value = "setHasReadById", produces = {"application/json;charset=UTF-8"})
    public BaseResponse setHasReadById(HttpServletRequest request, @RequestParam("id") String id,
                                    @RequestParam(value = "hasRead", required = false, defaultValue = "1") Integer hasRead) {
        BaseResponse response = new BaseResponse();
        try {
            // If the lookup returns null for an unknown id, the next line throws and the request
            // is reported as a failure.
            ShareDataApplyInfo applyInfo = applyService.getById(id);
            // hasRead defaults to 1 when omitted; only the review-side read flag is changed, and
            // the whole record is then written back.
            applyInfo.setHasReadCheck(hasRead);
            applyService.updateById(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("4-查看详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public DataResponse detail(HttpServletRequest request, @RequestParam("id") String id) {
        DataResponse<ShareDataApplyInfo> response = new DataResponse<>();
        try {
            // Unlike setHasReadById, details come from findDetailById rather than getById.
            ShareDataApplyInfo applyInfo = applyService.findDetailById(id);
            response.setResult(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("5-重新提取")
    @RequestMapping(value = "/reexport", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse reExport(HttpServletRequest request, @RequestParam("id") String id) {
        BaseResponse response = new BaseResponse();
        try {
            // On success the response carries nothing beyond its defaults; any exception from the
            // service becomes the failure message.
            applyService.reExport(id);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }
}
