/*
 * Exposes HTTP endpoints under /awsController that forward each request to IAwsService and wrap
 * the result in a BaseObjectResponse; every handler accepts GET or POST. Most handlers parse a
 * JSON string from the required "params" request parameter with fastjson. They pass it to the
 * service along with the AWS API endpoint and an operation-specific setting read from
 * AppSettingConfig, and the service result becomes the response data. The session check builds its
 * JSON from a single "sid" parameter instead. The menu handler skips the AWS service and reads the
 * access_token header for ITokenService. Every handler catches any exception, marks the response
 * failed and copies the exception message, so errors come back as an ordinary response body.
 */
package com.garralin.ns.api.controller.system;

import cn.hutool.core.lang.tree.Tree;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.sys.config.AppSettingConfig;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.IAwsService;
import com.garralin.ns.sys.service.ITokenService;
import com.github.xiaoymin.knife4j.annotations.ApiSort;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "AWS 用户操作接口")
@RestController
@ApiSort(12)
//跨域
@CrossOrigin(origins = "*", maxAge = 3600)
@RequestMapping(value = "/awsController")
public class AwsController extends BaseController {

    /**
     * Called by every handler except getRoleMenusByToken.
     */
    @Autowired
    private IAwsService awsService;
    /**
     * Supplies the shared AWS API endpoint and one extra setting per operation; each handler pairs
     * the endpoint with a different getter, so adding an operation means adding both a setting and
     * a service method.
     */
    @Autowired
    private AppSettingConfig appSettingConfig;
    /**
     * Used only by getRoleMenusByToken, which resolves menus from the caller's token rather than
     * from params.
     */
    @Autowired
    private ITokenService tokenService;

    /**
     * Because "params" is a required request parameter, a request without it is rejected by Spring
     * before this method runs. A blank or whitespace-only value skips the service call, so the
     * response returns with no data and without markFailure. Text that is not valid JSON makes
     * parseObject throw and is reported through the catch block.
     */
    @ApiOperation(value = "获取AWS用户")
    @RequestMapping(value = "/getAwsUser.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getAwsUser(HttpServletRequest request,@RequestParam("params") String params) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StrUtil.isNotBlank(params)) {
                JSONObject jsonObject = JSONObject.parseObject(params);
                // The roles-and-user-info setting is the second argument; the parsed JSON is
                // forwarded whole, so the keys it must contain are decided by the service.
                SysUser sysUser = awsService.getAwsUser(appSettingConfig.getAWSApiEndPoint(), appSettingConfig.getRolesAndUserInfoByUuid(), jsonObject);
                response.setData(sysUser);
            }
        } catch (Exception ex) {
            // setData only runs after a successful service call, so a failed response carries no
            // data, only the failure mark and the exception message.
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Follows the same flow as getAwsUser, but with the permission-ids setting; the result is a
     * list of strings.
     */
    @ApiOperation(value = "获取权限ID数组")
    @RequestMapping(value = "/getPermissionIds.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getPermissionIds(HttpServletRequest request,@RequestParam("params") String params) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StrUtil.isNotBlank(params)) {
                JSONObject jsonObject = JSONObject.parseObject(params);
                List<String> list = awsService.getPermissionIds(appSettingConfig.getAWSApiEndPoint(), appSettingConfig.getPermissionIdsByUuid(), jsonObject);
                response.setData(list);
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    /**
     * No header is read here despite the name: whatever identifies the caller must be inside
     * params, which is forwarded whole with the roles setting.
     */
    @ApiOperation(value = "按照token获取角色")
    @RequestMapping(value = "/getRolesByToken.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getRolesByToken(HttpServletRequest request,@RequestParam("params") String params) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StrUtil.isNotBlank(params)) {
                JSONObject jsonObject = JSONObject.parseObject(params);
                List<SysRole> list = awsService.getRolesByToken(appSettingConfig.getAWSApiEndPoint(), appSettingConfig.getRolesByUuid(), jsonObject);
                response.setData(list);
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    /**
     * Follows the same params-to-service flow, using the organization-tree setting; the returned
     * list is placed in the response unchanged.
     */
    @ApiOperation(value = "获取机构目录树")
    @RequestMapping(value = "/getOrganizationTree.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getOrganizationTree(HttpServletRequest request,@RequestParam("params") String params) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StrUtil.isNotBlank(params)) {
                JSONObject jsonObject = JSONObject.parseObject(params);
                List<SysRole> list = awsService.getOrganizationTree(appSettingConfig.getAWSApiEndPoint(),appSettingConfig.getOrganizationTree(), jsonObject);
                response.setData(list);
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    /**
     * Follows the same flow with the users-by-company setting; any company id must be supplied
     * inside the params JSON.
     */
    @ApiOperation(value = "按单位ID查询用户")
    @RequestMapping(value = "/getUsersByCompanyId.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getUsersByCompanyId(HttpServletRequest request,@RequestParam("params") String params) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StrUtil.isNotBlank(params)) {
                JSONObject jsonObject = JSONObject.parseObject(params);
                List<SysRole> list = awsService.getUsersByCompanyId(appSettingConfig.getAWSApiEndPoint(),appSettingConfig.getUsersByCompanyId(), jsonObject);
                response.setData(list);
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Still requires a non-blank params value even though it lists all roles; with blank params
     * the service is not called and no data is returned.
     */
    @ApiOperation(value = "查询所有角色")
    @RequestMapping(value = "/getAllRoles.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getAllRoles(HttpServletRequest request,@RequestParam("params") String params) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StrUtil.isNotBlank(params)) {
                JSONObject jsonObject = JSONObject.parseObject(params);
                List<SysRole> list = awsService.getAllRoles(appSettingConfig.getAWSApiEndPoint(),appSettingConfig.getRoles(), jsonObject);
                response.setData(list);
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }


    /**
     * Takes no request parameters at all; the caller is identified only by the access_token
     * header.
     */
    @ApiOperation(value = "按角色查询菜单")
    @RequestMapping(value = "/getRoleMenusByToken.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getRoleMenusByToken(HttpServletRequest request) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // A missing header yields null, which is passed on as is; how a null token is handled
            // is left to the token service.
            String token = request.getHeader("access_token");
            // The second argument is fixed at 1 for every caller, so all requests query the same
            // system's menu tree.
            List<Tree<String>> sysMenus = tokenService.queryUserMenuTreeByTokenAndSystem(token, 1);
            response.setData(sysMenus);
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Takes a plain "sid" request parameter instead of a JSON string. It wraps the value as a
     * one-key JSON object so the service receives the same shape as other calls; for example,
     * sid=abc becomes {"sid":"abc"}.
     */
    @ApiOperation(value = "检验session")
    @RequestMapping(value = "/checkAwsSessionIdValidity.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse checkAwsSessionIdValidity(HttpServletRequest request,@RequestParam("sid") String sid) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StrUtil.isNotBlank(sid)) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("sid",sid);
                // getCommonAwsMap returns the raw map without conversion, and that map is sent
                // back as the response data.
                Map result = awsService.getCommonAwsMap(appSettingConfig.getAWSApiEndPoint(),appSettingConfig.getCheckAwsSessionIdValidity(), jsonObject);
                response.setData(result);
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }

    /**
     * Follows the same flow with the all-app-info setting; each list element is an untyped Map
     * passed through to the client.
     */
    @ApiOperation(value = "获取所有应用信息")
    @RequestMapping(value = "/getAllAppInfo.json", method = {RequestMethod.GET, RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public BaseObjectResponse getAllAppInfo(HttpServletRequest request,@RequestParam("params") String params) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StrUtil.isNotBlank(params)) {
                JSONObject jsonObject = JSONObject.parseObject(params);
                List<Map> list = awsService.getAllAppInfo(appSettingConfig.getAWSApiEndPoint(),appSettingConfig.getAllAppInfo(), jsonObject);
                response.setData(list);
            }
        } catch (Exception ex) {
            response.markFailure();
            response.setMessage(ex.getMessage());
        }
        return response;
    }
}
