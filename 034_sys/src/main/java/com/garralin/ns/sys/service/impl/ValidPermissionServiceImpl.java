/*
 * Decides whether a token may use a menu key in one system, by looking for that key among the
 * menus the token service returns for the token and system id. A normal return means access is
 * granted. No match throws PermissionException. Any failure while loading the menus is rethrown as
 * TokenInvalidException with the original message.
 */
package com.garralin.ns.sys.service.impl;

import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.exception.PermissionException;
import com.garralin.ns.common.exception.TokenInvalidException;
import com.garralin.ns.sys.domain.system.SysMenu;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.sys.service.IValidPermissionService;

import java.util.List;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class ValidPermissionServiceImpl extends BaseService implements IValidPermissionService {
    @Autowired
    ITokenService tokenService;


    @Override
    public void validPermission(String token, String key,  int systemId) throws TokenInvalidException, PermissionException {
        boolean flag = false;

        try {
            // Any exception in this block, from the lookup or from a menu with a null key, is
            // caught below and reported as an invalid token, not as a missing permission.
            List<SysMenu> menus = tokenService.queryUserMenuListByTokenAndSystem(token, systemId);

            for(SysMenu menu : menus){
                // Keys are compared exactly and case-sensitively, and the first match ends the
                // loop.
                if(menu.getKey().equals(key)){
                    flag = true;
                    break;
                }
            }

        }catch (Exception ex){
            throw new TokenInvalidException(ex.getMessage());
        }

        if(flag){
            System.out.println("具有权限");
        }else{
            System.out.println("无权限");
            // This is thrown outside the try, so it reaches the caller as a PermissionException
            // and is not turned into a token error.
            throw new PermissionException();
        }
    }
}
