/*
 * Puts a fixed administrator user (id "1", name "admin") into the current thread's user slot, but
 * only when tenant support is enabled. The variants can also set a tenant key and id and the
 * tenant-admin flag, and removeUser clears the slot.
 */
package com.garralin.ns.sys.utils;

import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.util.ThreadLocalUtil;

import org.springframework.beans.factory.annotation.Value;
import org.springframework.core.annotation.Order;
import org.springframework.stereotype.Component;

@Component
@Order(value = 1)
public class TenantUserUtil {

    /**
     * Spring injects the property after construction, so for a Spring-managed bean the default is
     * false despite the initializer.
     */
    @Value("${right.tenant-enabled:false}")
    private Boolean tenantEnable = true;

    public void userManage(){
        if(tenantEnable){
            LoginUserInfo loginUserInfo = new LoginUserInfo();
            loginUserInfo.setUserId("1");
            loginUserInfo.setUserName("admin");
            ThreadLocalUtil.addCurrentUser(loginUserInfo);
        }
    }

    public void userManage(String tenantKey){
        if(tenantEnable){
            LoginUserInfo loginUserInfo = new LoginUserInfo();
            loginUserInfo.setUserId("1");
            loginUserInfo.setUserName("admin");
            loginUserInfo.setTenantKey(tenantKey);
            loginUserInfo.setTenantAdmin(true);
            ThreadLocalUtil.addCurrentUser(loginUserInfo);
        }
    }


    public void userManage(String tenantId,String tenantKey){
        if(tenantEnable){
            LoginUserInfo loginUserInfo = new LoginUserInfo();
            loginUserInfo.setUserId("1");
            loginUserInfo.setUserName("admin");
            loginUserInfo.setTenantId(tenantId);
            loginUserInfo.setTenantKey(tenantKey);
            loginUserInfo.setTenantAdmin(true);
            ThreadLocalUtil.addCurrentUser(loginUserInfo);
        }
    }

    /**
     * Runs whether or not tenant support is on, so it can follow any userManage variant, e.g. in a
     * finally block.
     */
    public void removeUser(){
        ThreadLocalUtil.removeUser();
    }
}
