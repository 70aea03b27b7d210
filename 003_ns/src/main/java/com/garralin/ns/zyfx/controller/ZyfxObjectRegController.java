/*
 * Backs the registration and review lists for resource object sets, and also deletes object sets
 * and records a review result. Both list endpoints apply the same defaults and resolve the current
 * user id, first from the SSO session and then from the token service. They pass that id, with the
 * type, filter, sort and paging values, to the registration/review service, and copy the page it
 * returns into the rows response. The review endpoint needs a system user resolved from the access
 * token before it records the status and comment. Errors are logged and returned as a failure mark
 * on the response.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.RowsResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.service.ZyfxImageService;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.ns.zyfx.service.ZyfxRegAvalService;
import com.garralin.sso.client.rpc.SsoUser;
import com.garralin.sso.client.util.SessionUtils;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import javax.servlet.http.HttpServletRequest;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.PostMapping;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

/**
 * 对象集注册审核接口
 */
@Api(tags = "对象集注册审核接口")
@RestController
@RequestMapping(value = "zyfx/regaval")
public class ZyfxObjectRegController {
    private static final Logger log = LoggerFactory.getLogger(ZyfxObjectRegController.class);

    @Autowired
    ZyfxObjectService zyfxObjectService;

    @Autowired
    ZyfxImageService zyfxImageService;

    @Autowired
    ZyfxRegAvalService zyfxRegAvalService;

    @Autowired
    ITokenService tokenService;

    /**
     * 查询资源对象集注册列表
     *
     * @param request HttpServletRequest
     * @param groupType 类型
     * @param filterParam 过滤条件
     * @param sortParam 排序
     * @return res
     */
    @ApiOperation(value = "查询资源对象集注册列表")
    @RequestMapping(value = "/reglist", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public RowsResponse queryCatalogRegList(HttpServletRequest request,
                          @RequestParam(value = "groupType", required = true) Integer groupType,
                          @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                          @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                          @RequestParam(value = "page", required = true) Integer page,
                          @RequestParam(value = "size", required = true) Integer size) {
        RowsResponse<ZyfxObject> response = new RowsResponse<ZyfxObject>();
        try {
            // A blank sort, including the empty default, falls back to the fixed value
            // SORT_createtime_ASC.
            if (StrUtil.isBlank(sortParam)) {
                sortParam = "SORT_createtime_ASC";
            }
            // If the filter contains no Q_lylx_S_EQ clause, a fixed clause is appended to the end
            // of the string as it stands. The empty default filter therefore becomes just that
            // clause. A filter that already names Q_lylx_S_EQ anywhere is left unchanged.
            if(filterParam.indexOf("Q_lylx_S_EQ")==-1) {
                filterParam += "Q_lylx_S_EQ=\u5171\u4eab\u6ce8\u518c";
            }
            // The SSO session user is tried first, using the access token from the request header.
            // Its id is used when present.
            SsoUser user = SessionUtils.getUser(request, MyRequestUtil.queryAccessTokenInHeader());
            String userId = null;
            if(user!=null) {
                userId = user.getId();
            }
            // When there is no SSO user or it has no id, the token service's current system user
            // id is used instead.
            if(userId==null) {
                userId = tokenService.queryCurrentSysUserId();
            }
            // The user id, type, filter, sort, page and size go to the registration-list query.
            // The returned page's records and total become the response rows and total.
            IPage<ZyfxObject> objectList = zyfxRegAvalService.queryPageByRegUserFilter(userId, groupType, filterParam, sortParam, page, size);
            response.setRows(objectList.getRecords());
            response.setTotal(objectList.getTotal());
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 查询资源对象集审核列表
     *
     * @param request HttpServletRequest
     * @param groupType 类型
     * @param filterParam 过滤条件
     * @param sortParam 排序
     * @return res
     */
    @ApiOperation(value = "查询资源对象集审核列表")
    @RequestMapping(value = "/avallist", method = {RequestMethod.POST,
            RequestMethod.GET}, produces = {"application/json;charset=UTF-8"})
    @ResponseBody
    public RowsResponse queryCatalogAvalList(HttpServletRequest request,
                          @RequestParam(value = "groupType", required = true) Integer groupType,
                          @RequestParam(value = "filterParam", required = false, defaultValue = "") String filterParam,
                          @RequestParam(value = "sortParam", required = false, defaultValue = "") String sortParam,
                          @RequestParam(value = "page", required = true) Integer page,
                          @RequestParam(value = "size", required = true) Integer size) {
        RowsResponse<ZyfxObject> response = new RowsResponse<ZyfxObject>();
        try {
            if (StrUtil.isBlank(sortParam)) {
                sortParam = "SORT_createtime_ASC";
            }
            if(filterParam.indexOf("Q_lylx_S_EQ")==-1) {
                filterParam += "Q_lylx_S_EQ=\u5171\u4eab\u6ce8\u518c";
            }
            SsoUser user = SessionUtils.getUser(request, MyRequestUtil.queryAccessTokenInHeader());
            String userId = null;
            if(user!=null) {
                userId = user.getId();
            }
            if(userId==null) {
                userId = tokenService.queryCurrentSysUserId();
            }
            // Same preparation as the registration list, but this calls the review-list query. Its
            // result is copied into rows and total in the same way.
            IPage<ZyfxObject> objectList = zyfxRegAvalService.queryPageByAvalUserFilter(userId, groupType, filterParam, sortParam, page, size);
            response.setRows(objectList.getRecords());
            response.setTotal(objectList.getTotal());
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 删除对象集
     *
     * @param request HttpServletRequest
     * @param ids ids
     * @return res
     */
    @ApiOperation(value = "删除对象集")
    @PostMapping(value = "delete", produces = {"application/json;charset=UTF-8"})
    public BaseResponse realDelete(HttpServletRequest request, @RequestParam(value = "ids", defaultValue = "") String ids) {
        BaseResponse response = new BaseResponse();
        try {
            // ids defaults to an empty string and is passed on as one unparsed string. Splitting
            // it and handling an empty value are left to the object service.
            zyfxObjectService.realDelete(ids);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }

    /**
     * 审核注册的对象集
     *
     * @param request HttpServletRequest
     * @param objectId id
     * @param status 审核结果
     * @param comment 审核意见
     * @return res
     */
    @ApiOperation(value = "审核注册的数据")
    @PostMapping(value = "aval", produces = {"application/json;charset=UTF-8"})
    public BaseResponse realDelete(HttpServletRequest request,
                                   @RequestParam("id") String objectId,
                                   @RequestParam("status") int status,
                                   @RequestParam("comment")  String comment) {
        BaseResponse response = new BaseResponse();
        try {
            // Reads the access token from this request's header and looks up the system user it
            // belongs to.
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                // Returns a separate error response built by DataResponse.error rather than the
                // local response. So nothing is recorded when no user can be resolved from the
                // token.
                return DataResponse.error("系统未登入");
            }
            // id, status and comment are required request parameters and reach the service
            // unchanged. What each status value means is settled by the service.
            zyfxRegAvalService.aval(objectId,status,comment);
        }
        catch (Exception e) {
            log.error(e.getMessage(), e);
            response.markFailure(e.getMessage());
        }
        return response;
    }
}
