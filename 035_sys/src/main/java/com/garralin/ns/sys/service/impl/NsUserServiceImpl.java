/*
 * Edits the current user's profile through the SSO UserClient. Each update method reads the
 * current user, changes fields and sends the whole record back with modifyCurrentUserInfo, and a
 * password change is forwarded unchanged.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.service.NsUserService;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysUser;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class NsUserServiceImpl implements NsUserService {

    @Autowired
    UserClient userClient;

    @Override
    public void updateUserBaseInfo2(String systemTitle,String tenantKey) {
        RpcSysUser sysUserOrigin = userClient.getCurrentUserInfo();
        // params holds a JSON object string. Other keys already in it are kept, and a blank value
        // starts a fresh object.
        JSONObject parseObject =  StrUtil.isNotBlank(sysUserOrigin.getParams())? JSON.parseObject(sysUserOrigin.getParams()):new JSONObject();
        // The literal strings "undefined" and "null" are treated like a missing tenant key, so no
        // entry is written under them; systemTitle is always written.
        if(StrUtil.isNotEmpty(tenantKey)&&!tenantKey.equals("undefined")&&!tenantKey.equals("null")){
            parseObject.put(tenantKey,systemTitle);
        }
        parseObject.put("systemTitle",systemTitle);
        sysUserOrigin.setParams(parseObject.toJSONString());
        userClient.modifyCurrentUserInfo(sysUserOrigin);
    }

    @Override
    public void updateUserBaseInfo(String tel,String workTel,String email) {
        RpcSysUser sysUserOrigin = userClient.getCurrentUserInfo();
        // A blank argument leaves the existing field unchanged, so these fields cannot be cleared
        // here.
        if (StrUtil.isNotBlank(tel)){
            sysUserOrigin.setTel(tel);
        }
        if(StrUtil.isNotBlank(workTel)){
            sysUserOrigin.setWorktel(workTel);
        }
        if(StrUtil.isNotBlank(email)){
            sysUserOrigin.setEmail(email);
        }
        userClient.modifyCurrentUserInfo(sysUserOrigin);
    }

    @Override
    public void changePasswordByUserId(String oldPwd, String newPwd) throws Exception{
        userClient.modifyCurrentUserPassword(oldPwd,newPwd);
    }
}
