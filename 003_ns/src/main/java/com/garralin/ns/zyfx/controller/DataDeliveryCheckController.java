/*
 * Handles the review workflow for data delivery records under dataDelivery/check: a reviewer
 * approves or rejects a record, and records can also be deleted, listed by page, flagged as read
 * and shown in detail. Every endpoint except setHasReadById first turns the access token into a
 * SysUserDTO through the token service. It then passes that user to DataDeliveryService along with
 * the request values. searchPage and queryShareExDeliveryInfoDetails take a token request
 * parameter first and fall back to the header. The others read only the header. Exceptions are
 * caught in each endpoint and returned as failure responses instead of propagating.
 */
package com.garralin.ns.zyfx.controller;

import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.sys.dto.BaseObjectResponse;
import com.garralin.ns.sys.dto.BaseResponse;
import com.garralin.ns.sys.dto.DataResponse;
import com.garralin.ns.sys.dto.EasyUIResponse;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.impl.TokenServiceImpl;
import com.garralin.ns.sys.utils.MyRequestUtil;
import com.garralin.ns.zyfx.domain.DataDelivery;
import com.garralin.ns.zyfx.dto.RestServiceDeliveryQueryParams;
import com.garralin.ns.zyfx.service.DataDeliveryService;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Date;

import javax.annotation.Resource;
import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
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
 * 数据汇交审核Controller
 */
@Api(tags = "数据汇交")
@RestController
@RequestMapping("dataDelivery/check")
public class DataDeliveryCheckController {
    /**
     * Used only by simpleCheck, which logs the caught exception with its stack trace.
     */
    private static final Logger log = LoggerFactory.getLogger(DataDeliveryCheckController.class);
    /**
     * Every read and write of delivery records goes through this service; the controller only sets
     * fields and picks the call.
     */
    @Resource
    private DataDeliveryService dataDeliveryService;
    /**
     * Resolves the header or parameter token to a user, and in simpleCheck also decides whether
     * that user may review.
     */
    @Autowired
    private TokenServiceImpl tokenService;

    /**
     * The steps run in a fixed order: resolve the user, reject if not logged in, reject if not a
     * reviewer, load the record, set the review fields, maybe generate the certificate, then save.
     * checkstatus defaults to 0 when omitted, so a call with only an id saves status 0. The record
     * comes from the same detail query the detail endpoint uses, with the user passed in.
     */
    @ApiOperation(value = "2-审核")
    @RequestMapping(value = "/simpleCheck", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse simpleCheck(HttpServletRequest request,
                                    @RequestParam(value = "checkstatus", defaultValue = "0", required = false) Integer checkstatus,//审核状态
                                    @RequestParam(value = "comment", required = false) String comment,//审核意见
                                    @RequestParam(value = "id") String id) {//数据id
        DataResponse<DataDelivery> response = new DataResponse();
        try {
            // 获取当前登录用户信息
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            // The early rejections return new DataResponse.error objects and leave the local
            // response unused.
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
           //校验是否是审核人
            if (!tokenService.isChecker(sysUser)){
                return DataResponse.error("当前用户无审批权限");
            }

            // Status, remark and update time are set on the loaded object, so saveOne later writes
            // them together with the record's other fields.
            DataDelivery dataDelivery = dataDeliveryService.queryShareExDeliveryInfoDetails(id,sysUser);
            dataDelivery.setStatus(checkstatus);
            dataDelivery.setReviewremark(comment); //审核意见
            dataDelivery.setUpdateTime(new Date()); //更新时间

            //状态为2且类型为1时生成提交证明文件
            if(checkstatus==2&&Integer.valueOf(1).equals(dataDelivery.getType())){
                dataDeliveryService.generateDeliveryCertificate(dataDelivery) ;
            }

            // saveOne receives the user as well as the modified record; its return value becomes
            // the response result.
            response.setResult( dataDeliveryService.saveOne(sysUser, dataDelivery));
        } catch (Exception ex) {
            // Any exception from loading, certificate generation or saving ends here, and the
            // response carries only the exception message.
            response.markFailure(ex.getMessage());
            log.error(ex.getMessage(), ex);
        }
        return response;
    }

    @ApiOperation(value = "根据id删除")
    @RequestMapping(value = "deleteById",method = {RequestMethod.POST, RequestMethod.GET},produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseResponse deleteById(HttpServletRequest request,String id) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // 获取当前登录用户信息
            String token = MyRequestUtil.queryAccessTokenInHeader(request);
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            if (sysUser == null) {
                return DataResponse.error("系统未登入");
            }
            response.setData(dataDeliveryService.deleteById(sysUser,id));
        } catch (Exception e) {
            return BaseResponse.buildFailuaResponse(e.getMessage());
        }
        return response;
    }

    /**
     * Sorting defaults fill only blank values. Example: order="" and orderType=null becomes order
     * f_createtime with orderType desc, while a client-supplied order=name keeps name and still
     * gets desc. Rows and total are copied from the MyBatis-Plus page the service returns.
     */
    @ApiOperation("分页查询")
    @RequestMapping(value = "/searchPage.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse searchPage(HttpServletRequest request, RestServiceDeliveryQueryParams params, @RequestParam(value = "token", required = false) String token) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            if (StringUtils.isEmpty(token)) {
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            // There is no explicit login check here. The user id is written into the filter, so
            // the client cannot choose it. A null user throws at getId, and the catch turns that
            // into a failure response.
            params.setUserId(sysUser.getId());
            if (StrUtil.isBlank(params.getOrder())){
                params.setOrder("f_createtime");
            }
            if (StrUtil.isBlank(params.getOrderType())){
                params.setOrderType("desc");
            }
            IPage<DataDelivery> resultPage = dataDeliveryService.searchPage(params, sysUser);
            response.setRows(resultPage.getRecords());
            response.setTotal(resultPage.getTotal());
        } catch (Exception ex) {
            ex.printStackTrace();
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Resolves no user, so the service receives only the id and the flag. hasRead defaults to 1
     * when omitted.
     */
    @ApiOperation("设置消息为已读")
    @PostMapping(value = "setHasReadById",  produces = "application/json;charset=UTF-8")
    public BaseObjectResponse setHasReadById(HttpServletRequest request,
                                             @RequestParam("id") String id,
                                             @RequestParam(value = "hasRead", required = false,defaultValue = "1") Integer hasRead) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            dataDeliveryService.setHasReadById(id,hasRead);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * 数据汇交查看详情
     */
    @RequestMapping(value = "/query-shareExDeliveryInfoDetails", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public BaseResponse queryShareExDeliveryInfoDetails(String id,HttpServletRequest request, @RequestParam(value = "token", required = false) String token) {
        // The token parameter takes precedence over the header. The resolved user, possibly null,
        // is passed straight to the service without a check here.
        BaseObjectResponse responseDataBase = new BaseObjectResponse();
        try {
            if (StringUtils.isEmpty(token)){
                token = MyRequestUtil.queryAccessTokenInHeader(request);
            }
            SysUserDTO sysUser = tokenService.querySysUserByToken(token);
            DataDelivery dataDelivery = dataDeliveryService.queryShareExDeliveryInfoDetails(id,sysUser);
            responseDataBase.setData(dataDelivery);
        } catch (Exception e) {
            return BaseObjectResponse.error(e.getMessage());
        }
        return responseDataBase;
    }

}
