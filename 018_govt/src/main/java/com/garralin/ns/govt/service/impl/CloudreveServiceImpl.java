/*
 * Links local users to Cloudreve accounts and logs them in. queryByUserId returns the stored link
 * for a user. If there is none, it resolves the user from the token, has CloudreveHelper create
 * the remote account, and saves the new link. login signs in through the helper with a suffixed
 * user name.
 */
package com.garralin.ns.govt.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.govt.component.CloudreveHelper;
import com.garralin.ns.govt.entity.CloudreveRelation;
import com.garralin.ns.govt.mapper.CloudreveRelationMapper;
import com.garralin.ns.govt.service.ICloudreveService;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;

import java.net.HttpCookie;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
public class CloudreveServiceImpl extends ServiceImpl<CloudreveRelationMapper, CloudreveRelation> implements ICloudreveService {

    @Autowired
    private CloudreveHelper cloudreveHelper;
    @Autowired
    private ITokenService tokenService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public CloudreveRelation queryByUserId(String userid, String token) throws Exception {
        // The transaction covers only the local insert; the remote account created by
        // cloudreveHelper.create is outside it.
        CloudreveRelation cloudreveRelation = getOne(Wrappers.<CloudreveRelation>lambdaQuery()
                .eq(CloudreveRelation::getUserId, userid));
        // 用户还没有cloudreve账号时：创建
        if (cloudreveRelation == null) {
            // 用户还没有cloudreve账号时 从业务系统取
            SysUserDTO user = getUser(userid, token);
            // 1.调用cloudreve的api
            JSONObject res = cloudreveHelper.create(user);
            // 2.存到自己的系统中
            cloudreveRelation = new CloudreveRelation();
            cloudreveRelation.setUserId(userid);
            // cuid takes the userName returned by the create call, so it matches the remote
            // account rather than the local name.
            cloudreveRelation.setCuid(res.getString("userName")); // 与cloudreve中的保持一致
            cloudreveRelation.setCuname(user.getUsername()); // 用户名
            // 3.保存关联关系
            this.save(cloudreveRelation);
        }
        return cloudreveRelation;
    }

    @Override
    public HttpCookie login(String userid,String userName){
        // The login name is the given name plus the helper's suffix, and the same suffixed string
        // is passed as the password.
        userName = userName + cloudreveHelper.getSuffix();
        String pwd = userName;
        return cloudreveHelper.userLogin(userName, pwd);
    }

    private SysUserDTO getUser(String userId, String token) throws Exception {
        // The user is resolved from the token alone; true is passed through to
        // querySysUserByToken.
        return tokenService.querySysUserByToken(token,true);
    }
}
