/*
 * Issues string tokens made of a mode tag followed by a UUID-derived suffix, and stores them as
 * ProxyToken rows keyed by that token. fetchToken is the main entry: temp mode gets a fresh
 * unsaved token, while other modes reuse the newest enabled row for the object and create one only
 * on request. setDisable toggles the flag that fetchToken filters on, so a disabled token stops
 * being returned.
 */
package com.garralin.ns.proxy.service.impl;

import cn.hutool.core.lang.UUID;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.proxy.constant.enums.TokenModel;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.proxy.mapper.ProxyApplicationMapper;
import com.garralin.ns.proxy.mapper.ProxyTokenMapper;
import com.garralin.ns.proxy.service.ProxyTokenService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProxyTokenServiceImpl  extends ServiceImpl<ProxyTokenMapper, ProxyToken>
        implements ProxyTokenService {

    private static final Logger log = LoggerFactory.getLogger(ProxyTokenServiceImpl.class);

    @Autowired
    ProxyApplicationMapper proxyApplicationMapper;

    @Override
    public String fetchToken(String objectId, String objectName, TokenModel tokenModel, Boolean isCreateNew) {

        // Temp tokens skip the database entirely: nothing is looked up or saved, so each call
        // yields a new token.
        if(tokenModel == TokenModel.temp){
            return createTempToken();
        }

        LambdaQueryWrapper<ProxyToken> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyToken::getObjectid,objectId);
        queryWrapper.eq(ProxyToken::getDisable,0);// 取启用的
        // Newest-first ordering plus " limit 1" picks the latest enabled token when an object has
        // several rows.
        queryWrapper.orderByDesc(ProxyToken::getCreatetime);
        queryWrapper.last(" limit 1");
        ProxyToken proxyToken = getOne(queryWrapper);


        if(proxyToken==null){

            // With no enabled row and creation not requested, the caller gets null rather than a
            // token.
            if(!isCreateNew){
                return null;
            }

            proxyToken = createProxyToken(objectId,objectName,tokenModel);
        }

        return  proxyToken.getId();
    }

    @Override
    public String createTempToken() {
        return createToken(TokenModel.temp);
    }

    @Override
    public ProxyToken createProxyToken(String objectId, String objectName, TokenModel tokenModel) {

        String token = createToken(tokenModel);

        ProxyToken proxyToken = new ProxyToken();
        // The generated token string doubles as the row's primary key, so fetchToken returns it
        // via getId.
        proxyToken.setId(token);
        proxyToken.setObjectid(objectId);
        proxyToken.setObjectname(objectName);
        proxyToken.setType(tokenModel.value);

        save(proxyToken);

        return proxyToken;
    }

    @Override
    public void setDisable(String id, boolean disable) {
        // Stored as 1 for disabled and 0 for enabled, matching the disable = 0 filter in
        // fetchToken.
        int flag = disable ? 1 : 0;
        LambdaUpdateWrapper<ProxyToken> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ProxyToken::getDisable,flag);
        updateWrapper.eq(ProxyToken::getId,id);
        update(updateWrapper);
    }

    private String createToken(TokenModel tokenModel){
        String tag = tokenModel.tag;
        // The first 20 characters of a UUID string include three hyphens (positions 8, 13 and 18),
        // so after removal the suffix is 17 hex digits; a tag "t" would give an 18-character
        // token.
        String uuid = UUID.randomUUID().toString().substring(0,20);
        String token = String.format("%s%s",tag, uuid.replace("-",""));

        return token;
    }
}
