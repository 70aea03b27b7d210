/*
 * Serves admin endpoints under /authority for users and roles: paging, saving and deleting them,
 * changing a user's password or region code, linking users to roles and roles to menus, and
 * looking up roles by user. Most handlers delegate to AuthorityServiceImpl and turn any exception
 * into a failure response. Role deletion also passes the same ids to OneMapCatalogJsonService. The
 * org-tree and role-tree handlers forward the caller's access_token header to
 * UISRestAPIServiceImpl and return its JSONObject as is. Because the class is a plain Controller,
 * each handler carries ResponseBody so its return value is written as JSON.
 */
package com.garralin.ns.api.controller.system;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.annotation.OpLog;
import com.garralin.ns.common.annotation.ValidPermission;
import com.garralin.ns.common.base.controller.BaseController;
import com.garralin.ns.common.base.dto.BaseObjectResponse;
import com.garralin.ns.common.base.dto.BaseResponse;
import com.garralin.ns.common.base.dto.EasyUIResponse;
import com.garralin.ns.onemap.service.catalog.OneMapCatalogJsonService;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.domain.system.SysUser2Role;
import com.garralin.ns.sys.service.impl.AuthorityServiceImpl;
import com.garralin.ns.sys.service.impl.UISRestAPIServiceImpl;
import com.github.xiaoymin.knife4j.annotations.ApiSort;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.util.Arrays;
import java.util.Date;
import java.util.List;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang.StringUtils;
import org.hibernate.exception.ConstraintViolationException;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.domain.Page;
import org.springframework.http.MediaType;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;

@Api(tags = "权限管理控制层")
@ApiSort(value = 14)
@Controller
@RequestMapping("/authority")
@ValidPermission(menu = "userManage", systemId = 2)
public class AuthorityController extends BaseController {

    /**
     * Main service here: every handler except the org-tree and role-tree lookups calls it.
     */
    @Autowired
    AuthorityServiceImpl authorityService;

    /**
     * Used only by getOrgTree and getRoleTree, which pass it the access_token header of the
     * request.
     */
    @Autowired
    UISRestAPIServiceImpl uisRestAPIService;

    /**
     * Used only by deleteRole, which hands it the same ids after the authority-side delete.
     */
    @Autowired
    OneMapCatalogJsonService oneMapCatalogJsonService;

    @ApiOperation(value = "查询用户")
    @RequestMapping(value = "/findUsers.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse findUsers(String filterParam, String sortParam, String page, String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // The one-based page becomes a zero-based start: page "2" with rows "15" gives start 1
            // and limit 15. A missing or non-numeric value throws and comes back as an
            // EasyUIResponse failure.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            // Null or empty filter and sort are normalised to "" before the query.
            if (StringUtils.isEmpty(filterParam))
                filterParam = "";
            if (StringUtils.isEmpty(sortParam))
                sortParam = "";
            Page<SysUser> pager = authorityService.querySysUsersByFilter(filterParam, sortParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            response = EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "查询角色")
    @RequestMapping(value = "/findRoles.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = "application/json;charset=UTF-8")
    @ResponseBody
    public EasyUIResponse findRoles(String filterParam, String sortParam, String page, String rows) {
        EasyUIResponse response = new EasyUIResponse();
        try {
            // Same conversion as findUsers: page "1" gives start 0.
            int start = Integer.valueOf(page) - 1;
            int limit = Integer.valueOf(rows);
            if (StringUtils.isEmpty(filterParam))
                filterParam = "";
            if (StringUtils.isEmpty(sortParam))
                sortParam = "";
            // getTotalElements reports the count across all matching roles, while getContent holds
            // only the requested page.
            Page<SysRole> pager = authorityService.queryRolesByFilter(filterParam, sortParam, start, limit);
            response.setTotal(pager.getTotalElements());
            response.setRows(pager.getContent());
        } catch (Exception ex) {
            response = EasyUIResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "删除用户")
    @RequestMapping(value = "/deleteUser.json", method = {RequestMethod.POST , RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "删除用户", opType = OpLog.OpType.del)
    public BaseResponse deleteUser(HttpServletRequest request, String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // ids is forwarded as received; on success the response carries no data.
            authorityService.deleteUser(ids);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "新增用户")
    @RequestMapping(value = "/addUser.do", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "添加或更新用户", opType = OpLog.OpType.update)
    public BaseResponse addUsers(String user) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Blank input skips the save and returns an empty success response.
            if (StringUtils.isNotBlank(user)) {
                // fastjson maps the JSON onto SysUser; malformed JSON throws and is handled by the
                // catch below.
                SysUser sysUser = JSON.parseObject(user, SysUser.class);
                authorityService.AddUser(sysUser);
            }
        } catch (Exception ex) {
            // Only a ConstraintViolationException that is the direct cause becomes the
            // duplicate-name message, returned as a failure response. Any other cause yields a
            // generic failure.
            Throwable t1 = ex.getCause();
            if (t1 instanceof ConstraintViolationException) {
                return BaseResponse.buildFailuaResponse("用户名重复");
            } else {
                return BaseResponse.buildFailuaResponse(ex);
            }
        }
        return response;
    }

    @ApiOperation(value = "修改密码")
    @RequestMapping(value = "/modifyPassword.json", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "修改用户密码", opType = OpLog.OpType.update)
    public BaseResponse modifyPassword(String id, String passwd, String oldPwd) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // The service gets the target id, the new password and the old one; the int it returns
            // is placed in the response data unchanged.
            int result = authorityService.ModifyUserPasswd(id, passwd, oldPwd);
            response.setData(result);
        } catch (Exception ex) {
            return BaseObjectResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "修改用户行政区代码")
    @RequestMapping(value = "/modifyXzqdm.json", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "修改用户行政区代码", opType = OpLog.OpType.update)
    public BaseResponse modifyXzqdm(String id, String xzqdm) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Only the id and the new region code are passed; success returns with no data.
            authorityService.ModifyUserXzqdm(id, xzqdm);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


    @ApiOperation(value = "添加或修改角色")
    @RequestMapping(value = "/addRole.do", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "添加或修改角色", opType = OpLog.OpType.update)
    public BaseResponse addRole(String role) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isNotBlank(role)) {
                SysRole sysRole = JSON.parseObject(role, SysRole.class);
                // Unlike updateRole, this handler stamps the current time and level 1 before
                // saving, overriding any values from the JSON.
                sysRole.setCreateTime(new Date());
                sysRole.setLevel(1); //角色
                authorityService.AddRole(sysRole);
            }
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * The role is saved exactly as parsed, so createTime and level come only from the client JSON,
     * and this handler carries no OpLog annotation.
     */
    @ApiOperation(value = "修改角色")
    @RequestMapping(value = "/updateRole.do", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    public BaseResponse updateRole(String role) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            if (StringUtils.isNotBlank(role)) {
                // A blank role string skips the update and still returns success.
                SysRole sysRole = JSON.parseObject(role, SysRole.class);
                authorityService.updateRole(sysRole);
            }
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "删除角色")
    @RequestMapping(value = "/deleteRole.json", method = {RequestMethod.POST , RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "删除角色", opType = OpLog.OpType.del)
    public BaseResponse deleteRole(String ids) {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // Roles are deleted first, then the same ids string goes to the catalog service. If
            // either call throws, the failure response is returned and no data is set. The list
            // from the first call becomes the response data only after both calls succeed.
            List<SysRole> result = authorityService.deleteRole(ids);
            oneMapCatalogJsonService.deleteRoleByRoleId(ids);
            response.setData(result);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * Both parameters are required by RequestParam, so Spring rejects a request missing either
     * before this method runs.
     */
    @ApiOperation(value = "修改用户关联角色")
    @RequestMapping(value = "/userRole.do", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "修改用户关联角色", opType = OpLog.OpType.update)
    public BaseResponse userRole(@RequestParam(value = "userId") String userId, @RequestParam(value = "roleIds") String roleIds) {
        BaseResponse response = new BaseResponse();
        try {
            authorityService.modifyUserRole(userId, roleIds);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    /**
     * roleId and menus are required and forwarded as raw strings; a service exception becomes a
     * failure response.
     */
    @ApiOperation(value = "修改角色所属菜单")
    @RequestMapping(value = "/roleMenus.do", method = RequestMethod.POST, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    @OpLog(name = "修改角色所属菜单", opType = OpLog.OpType.update)
    public BaseResponse roleMenus(@RequestParam(value = "roleId") String roleId, @RequestParam(value = "menus") String menus) {
        BaseResponse response = new BaseResponse();
        try {
            authorityService.modifyRoleMenus(roleId, menus);
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }


    @ApiOperation(value = "查询机构树")
    @RequestMapping(value = "/getOrgTree.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    public JSONObject getOrgTree(HttpServletRequest request, @RequestParam(value = "pid") String pid, @RequestParam(value = "recursive") String recursive) throws Exception {
        // getHeader returns null when the header is absent, and that null token is forwarded as
        // is. Without a try/catch, exceptions from the call leave the method and go to Spring's
        // handling instead of becoming a failure response.
        String token = request.getHeader("access_token");
        JSONObject object = uisRestAPIService.getOrgTree(pid, recursive, token);
        return object;
    }

    /**
     * 通过userid查找角色
     * @param request
     * @param userId
     * @return
     * @throws Exception
     */
    @ApiOperation(value = "通过userid查找角色")
    @RequestMapping(value = "/getRoleListByUserId.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    public BaseResponse getRoleListByUserId(HttpServletRequest request, @RequestParam(value = "userId") String userId) throws Exception {
        BaseObjectResponse response = new BaseObjectResponse();
        try {
            // An empty userId skips the lookup and returns success with no data.
            if (StringUtils.isNotEmpty(userId)) {
                // The id list is split on commas, so "u1,u2" becomes ["u1","u2"]. String.split
                // drops trailing empty strings, so "u1," yields just ["u1"], while "u1,,u2" keeps
                // an empty id in the middle. Arrays.asList returns a fixed-size list backed by the
                // array.
                List<String> list = Arrays.asList(userId.split(","));

                List<SysUser2Role> result = authorityService.getUserRoles(list);
                response.setData(result);
            }
        } catch (Exception ex) {
            return BaseResponse.buildFailuaResponse(ex);
        }
        return response;
    }

    @ApiOperation(value = "查询角色树")
    @RequestMapping(value = "/getRoleTree.json", method = {RequestMethod.POST,RequestMethod.GET}, produces = MediaType.APPLICATION_JSON_UTF8_VALUE)
    @ResponseBody
    public JSONObject getRoleTree(HttpServletRequest request, @RequestParam(value = "filterParam", required = false) String filterParam) throws Exception {
        // filterParam is optional and may be null; it is passed along with the header token. This
        // handler uses the same no-catch error path as getOrgTree.
        String token = request.getHeader("access_token");
        JSONObject object = uisRestAPIService.getRoleTree(token, filterParam);
        return object;
    }


}
