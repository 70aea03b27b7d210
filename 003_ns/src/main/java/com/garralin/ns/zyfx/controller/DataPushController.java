/*
 * Exposes the "push" endpoints, which work on ZyfxObjectApply records of the Passive apply type
 * through ZyfxObjectApplyService. Both listing endpoints overwrite the client's userId,
 * hasReadCheck, hasReadApply and apply type before querying. The admin listing blanks the user id,
 * and the user listing fills it from the token. add stores a new push and at once runs the
 * service's check step with a Pass status, so a push is approved as soon as it is created. Except
 * for downloadFile, every endpoint catches exceptions, logs them and marks the response failed.
 */
package com.garralin.ns.zyfx.controller;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.constant.EnumCheckStatus;
import com.garralin.ns.zyfx.constant.datacenter.EnumDataApplyType;
import com.garralin.ns.zyfx.domain.ZyfxObjectApply;
import com.garralin.ns.zyfx.dto.ZyfxApplyFilterDTO;
import com.garralin.ns.zyfx.service.ZyfxObjectApplyService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.web.bind.annotation.RequestBody;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 数据推送Controller
 */
@Api(tags = "数据推送接口")
@RestController
@RequestMapping("push")
public class DataPushController {
    /**
     * Logs exceptions caught in the listing, add and detail endpoints.
     */
    private static final Logger log = LoggerFactory.getLogger(DataPushController.class);
    /**
     * Only searchPage uses this, to look up the caller from the header token.
     */
    @Resource
    private ITokenService tokenService;
    @Resource
    private ZyfxObjectApplyService applyService;

    /**
     * Whatever userId the client sent is replaced with an empty string, where searchPage uses the
     * token user's id instead. Both read flags are forced to -1 regardless of the request.
     */
    @ApiOperation("1-分页查询-管理员")
    @RequestMapping(value = "/listPageAdmin", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse searchPageAdmin(HttpServletRequest request, ZyfxApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ZyfxObjectApply> response = new RowsResponse();
        try {
            dataApplyFilterDTO.setUserId("");
            dataApplyFilterDTO.setHasReadCheck(-1);
            dataApplyFilterDTO.setHasReadApply(-1);
            // The apply type is fixed to Passive, so this listing cannot be steered to other apply
            // types through the filter.
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Passive.value);
            IPage<ZyfxObjectApply> resultPage = applyService.queryPageByFilter(dataApplyFilterDTO);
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
    @RequestMapping(value = "/listPage", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public RowsResponse searchPage(HttpServletRequest request, ZyfxApplyFilterDTO dataApplyFilterDTO) {
        RowsResponse<ZyfxObjectApply> response = new RowsResponse();
        try {
            // Only the header is consulted here; unlike the delivery controller, there is no token
            // request parameter fallback.
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);

            // The token user's id overrides any client value, so this listing is always scoped to
            // the caller.
            dataApplyFilterDTO.setUserId(sysUser.getId());
            dataApplyFilterDTO.setHasReadCheck(-1);
            dataApplyFilterDTO.setHasReadApply(-1);
            dataApplyFilterDTO.setApplyType(EnumDataApplyType.Passive.value);
            IPage<ZyfxObjectApply> resultPage = applyService.queryPageByFilter(dataApplyFilterDTO);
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
     * Creation time and the Passive type are set before saveOne so they are part of what is saved.
     * The check status is then set to Pass and check runs with a null second argument. The id
     * returned is the one on the object after both calls.
     */
    @ApiOperation(value = "3-增加推送")
    @RequestMapping(value = "/add", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse add(HttpServletRequest request, @RequestBody ZyfxObjectApply shareDataApplyInfo) {
        DataResponse<String> response = new DataResponse();
        try {
            shareDataApplyInfo.setCreatetime(new Date());
            shareDataApplyInfo.setDataApplyType(EnumDataApplyType.Passive.value);
            applyService.saveOne(shareDataApplyInfo);
            shareDataApplyInfo.setCheckstatus(EnumCheckStatus.Pass.value);
            applyService.check(shareDataApplyInfo, null);
            response.setResult(shareDataApplyInfo.getId());
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    /**
     * No try/catch and no return value. Exceptions declared by throws Exception leave the
     * controller, and any output depends entirely on the service's download call.
     */
    @ApiOperation(value = "4-下载推送数据")
    @RequestMapping(value = "/downloadFile", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public void downloadFile(@RequestParam("applyId") String id) throws Exception {
        applyService.download(id);
    }

    /**
     * Looks up a single record by the required id without resolving a user.
     */
    @ApiOperation("5-查看详情")
    @RequestMapping(value = "/detail", method = RequestMethod.GET, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public DataResponse detail(HttpServletRequest request, @RequestParam("id") String id) {
        DataResponse<ZyfxObjectApply> response = new DataResponse();
        try {
            ZyfxObjectApply applyInfo = applyService.findDetailById(id);
            response.setResult(applyInfo);
        } catch (Exception ex) {
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

}
