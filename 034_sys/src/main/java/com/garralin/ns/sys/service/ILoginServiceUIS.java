/*
 * Contract for the UIS sign-in service. It signs in by password with codes or by CA serial number,
 * refreshes and revokes tokens, and checks menu permissions. It also lists menus and users per
 * token and system id, and changes passwords. Sign-in results come back as MyLoginResponseDTO,
 * which carries failures through addFailure.
 */
package com.garralin.ns.sys.service;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.domain.system.SimpleUser;
import com.garralin.ns.sys.domain.system.SysMenu;
import com.garralin.ns.sys.dto.MyLoginResponseDTO;

import java.util.List;

public interface ILoginServiceUIS {

    /**
     * Tells callers whether the UIS sign-in path is enabled.
     */
    boolean isUISEnable();

    MyLoginResponseDTO checkLogin(String username, String password, String vCode, String code);

    MyLoginResponseDTO freshToken(String username);

    MyLoginResponseDTO checkLoginByCA(String sn);

    void logOut(String token);

    /**
     * Same arguments as IValidPermissionService.validPermission, but declared to throw plain
     * Exception.
     */
    void validPermission(String token, String key, int systemId) throws Exception;

    MyLoginResponseDTO queryUserMenusByToken(String token, int systemId);

    List<SysMenu> queryUserMenuTreeByTokenAndSystem(String token, int systemId) throws Exception;

    /**
     * modifyUserPwd and changeUserPwd share one signature and return the raw JSON answer.
     */
    JSONObject modifyUserPwd(String token, String uderName, String userid, String password) throws Exception;

    JSONObject changeUserPwd(String token, String uderName, String userid, String password) throws Exception;

    List<SimpleUser> getUserList(String token) throws Exception;

    List<String> queryRoleIdsByToken(String token) throws Exception;
}
