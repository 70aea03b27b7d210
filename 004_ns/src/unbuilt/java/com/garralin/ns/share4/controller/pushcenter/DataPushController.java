/*
 * Exposes the push side of data applications: admin and per-user listing of Passive-type
 * applications, and creating a push that is saved and immediately passed through review. It also
 * serves downloads of pushed data, details, re-extraction and recording of offline copy details.
 * All handlers except downloadFile catch exceptions and report them as a failed response with the
 * message; downloadFile lets them propagate. The admin list and the per-user list differ only in
 * the user id placed on the filter.
 */
package com.garralin.ns.share4.controller.pushcenter;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.share4.constant.EnumCheckStatus;
import com.garralin.ns.share4.constant.datacenter.EnumDataApplyType;
import com.garralin.ns.share4.domain.datacenter.ShareDataApplyInfo;
import com.garralin.ns.share4.domain.datacenter.ShareDataCopy;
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

import jakarta.annotation.Resource;
import jakarta.servlet.http.HttpServletRequest;

import java.util.Date;

import lombok.extern.slf4j.Slf4j;

import org.springframework.web.bind.annotation.ModelAttribute;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据推送相关接口
 */
@Api(tags="数据推送接口")
@Slf4j
@RestController
@RequestMapping("push")
public class DataPushController {

    /**
     * Used only by listPage, to find the caller's user id.
     */
    @Resource
    private ITokenService tokenService;
    @Resource
    private ShareDataApplyService applyService;

    @ApiOperation("1-分页查询-管理员")
    @RequestMapping(value = "/listPageAdmin", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public RowsResponse searchPageAdmin(HttpServletRequest request,
                                        DataApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ShareDataApplyInfo> response = new RowsResponse<>();
        try {
            // The admin list overwrites any userId sent by the caller, whereas listPage replaces
            // it with the caller's own id; this is the only filter difference between the two
            // endpoints.
            dataApplyFilterDTO.setUserId("");
            // Both read flags are forced to -1 regardless of the request values.
            dataApplyFilterDTO.setHasReadCheck(-1);
            dataApplyFilterDTO.setHasReadApply(-1);
            // Restricted to Passive applications, the counterpart of the Initiative list in the
            // review controller.
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Passive.value);
            IPage<ShareDataApplyInfo> resultPage = applyService.queryPageByFilter(
                    dataApplyFilterDTO);

            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("2-分页查询")
    @RequestMapping(value = "/listPage", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public RowsResponse searchPage(HttpServletRequest request,
                                   DataApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ShareDataApplyInfo> response = new RowsResponse<>();
        try {
            // The user id comes from the access token, not from the request, so a userId sent by
            // the caller is ignored; a token without a user makes getId throw and the call fails.
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            dataApplyFilterDTO.setUserId(sysUser.getId());
            dataApplyFilterDTO.setHasReadCheck(-1);
            dataApplyFilterDTO.setHasReadApply(-1);
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Passive.value);
            IPage<ShareDataApplyInfo> resultPage = applyService.queryPageByFilter(
                    dataApplyFilterDTO);

            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("3-增加推送")
    @RequestMapping(value = "/add", method = RequestMethod.POST, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public DataResponse add(HttpServletRequest request, @RequestBody ShareDataApplyInfo shareDataApplyInfo) {
        DataResponse<String> response = new DataResponse<>();
        try {
            // createTime and the type are forced before saving, so the saved record is always a
            // Passive application.
            shareDataApplyInfo.setCreateTime(new Date());
            shareDataApplyInfo.setDataApplyType(EnumDataApplyType.Passive.value);
            // The record is saved first and then passed through check with status Pass and the
            // current date, so a push needs no separate approval; unlike the review endpoint, no
            // checkPersonId is set.
            applyService.saveOne(shareDataApplyInfo);
            shareDataApplyInfo.setCheckStatus(EnumCheckStatus.Pass.value);
            shareDataApplyInfo.setCheckDate(new Date());
            // If check throws, the handler reports failure even though saveOne has already been
            // called.
            applyService.check(shareDataApplyInfo);
            // The id is read after both service calls, so it is whatever saveOne and check left on
            // the object.
            response.setResult(shareDataApplyInfo.getId());
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("4-下载推送数据")
    @RequestMapping(value = "/downloadFile", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public void downloadFile(@RequestParam("applyId") String id) throws Exception {
        // There is no try/catch here, so any exception leaves the method and is handled by
        // Spring's error handling instead of a failure response; how the data reaches the client
        // is up to download.
        applyService.download(id);
    }

    @ApiOperation("5-查看详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public DataResponse detail(HttpServletRequest request, @RequestParam("id") String id) {
        DataResponse<ShareDataApplyInfo> response = new DataResponse<>();
        try {
            // Same lookup as the review controller's detail endpoint.
            ShareDataApplyInfo applyInfo = applyService.findDetailById(id);
            response.setResult(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("6-重新提取")
    @RequestMapping(value = "/reexport", method = RequestMethod.GET, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public BaseResponse reExport(HttpServletRequest request, @RequestParam("id") String id) {
        BaseResponse response = new BaseResponse();
        try {
            // Delegates straight to the service, exactly as the review controller's reexport does.
            applyService.reExport(id);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation("7-保存线下拷贝信息")
    @PostMapping(value = "saveCopyDetail", produces = {"application/json;charset=UTF-8"})
    public BaseResponse saveCopyDetail(HttpServletRequest request, @ModelAttribute ShareDataCopy shareServiceCopy) {
        BaseResponse response = new BaseResponse();
        try {
            // A null or empty status defaults to 1; a supplied status is kept as sent.
            if(ObjectUtil.isEmpty(shareServiceCopy.getStatus())){
                shareServiceCopy.setStatus(1);
            }
            // copyDate is always set to the server's current time, overwriting any value sent.
            shareServiceCopy.setCopyDate(new Date());
            applyService.saveCopyDetail(shareServiceCopy);
        } catch (Exception ex) {
            // As in the list handlers, the failure flag and the message are set in separate calls.
            response.markFailure();
            response.setMessage(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }
}
