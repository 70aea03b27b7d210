/*
 * Lookups come in overloads that take the token explicitly, read it from a request, or use the
 * current request. Some variants take an isThrowException flag, while queryCurrentSysUserWithNull
 * exists beside queryCurrentSysUser. Other methods give role ids, admin and checker checks, and
 * menu lists and trees per system id. There are also AWS session checks and SSO login returning
 * MyLoginResponseDTO.
 */
package com.garralin.ns.sys.service;

import cn.hutool.core.lang.tree.Tree;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.domain.system.SysMenu;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.dto.MyLoginResponseDTO;
import com.garralin.ns.sys.dto.SysUserDTO;

import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;

/**
 * Resolves access tokens to users, roles and menus. SysUser extends SysUserDTO, so the user it
 * returns serves callers of either type.
 */
public interface ITokenService {

    String getOauthEnable() throws Exception;

    /**
     * These three overloads differ only in where the token comes from: an explicit token plus
     * request, the request alone, or the token alone.
     */
    SysUser getUserByToken(HttpServletRequest request, String token) throws Exception;

    SysUser getUserByToken(HttpServletRequest request) throws Exception;

    SysUser getUserByToken(String token) throws Exception;

    SysUser querySysUserByToken(String token) throws Exception;

    /**
     * isThrowException is a boxed Boolean, so callers may pass null.
     */
    SysUser querySysUserByToken(String token, Boolean isThrowException) throws Exception;

    /**
     * querySysUserById and querySysUserByUserId take the same arguments and differ only by name.
     */
    SysUser querySysUserById(String token, String userId) throws Exception;

    SysUser querySysUserByUserId(String token, String userId) throws Exception;

    SysUser queryCurrentSysUser() throws Exception;

    SysUser queryCurrentSysUserWithNull() throws Exception;

    String queryCurrentSysUserId() throws Exception;

    String queryUserIdByRequest(HttpServletRequest request) throws Exception;

    /**
     * Guest tokens are resolved separately from access tokens, with the same isThrowException
     * flag.
     */
    SysUser queryGuestUserByGuestToken(String guestToken, Boolean isThrowException) throws Exception;

    List<SysUserDTO> getUserList(String token) throws Exception;

    List<SimpleRole> getRolesByToken(String token) throws Exception;

    /**
     * Returns the role ids as one String, while getRolesByToken returns SimpleRole objects.
     */
    String getRoleIdsByToken(String token) throws Exception;

    /**
     * isAdminRole takes a role value and declares no exception, unlike the token-based checks.
     */
    boolean isAdminRole(String role);

    Boolean isCheckerByToken(String token) throws Exception;

    /**
     * isChecker works from a user object already in hand; isCheckerByToken starts from the token.
     */
    Boolean isChecker(SysUserDTO sysUser) throws Exception;

    List<SysMenu> queryUserMenuListByTokenAndSystem(String token, int systemId) throws Exception;

    /**
     * Returns hutool Tree nodes keyed by String, not the SysMenu list of the method above.
     */
    List<Tree<String>> queryUserMenuTreeByTokenAndSystem(String token, int systemId) throws Exception;

    /**
     * Returns a raw Map.
     */
    Map checkAwsSessionIdValidity(JSONObject jsonObject) throws Exception;

    List<SysMenu> queryMenusByRoleIds(String token, int systemId) throws Exception;

    /**
     * queryFunctionMenu returns void and receives the SysMenu list it works on as an argument.
     */
    void queryFunctionMenu(String token, String roleIds, List<SysMenu> sysMenuList) throws Exception;

    MyLoginResponseDTO ssoLogin(String tokenId, String accessKey) throws Exception;

    MyLoginResponseDTO getMyLoginResponseDTOByAwsUid(JSONObject jsonObject, Map map) throws Exception;
}
