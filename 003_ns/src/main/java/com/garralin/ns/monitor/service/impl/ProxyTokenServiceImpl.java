/*
 * Creates and looks up proxy tokens, using each token string as its row id. fetchToken returns a
 * new temp-token string without saving it, or else the newest enabled stored token for an object
 * id, creating and saving one when asked. Each token is the model's tag followed by random UUID
 * characters. Dynamic tokens also get a key and a 128-character hex secret.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.lang.UUID;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.LambdaUpdateWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.constants.enums.TokenModel;
import com.garralin.ns.monitor.entity.ProxyToken;
import com.garralin.ns.monitor.mapper.ProxyApplicationMapper;
import com.garralin.ns.monitor.mapper.ProxyTokenMapper;
import com.garralin.ns.monitor.service.ProxyTokenService;
import com.garralin.ns.sys.service.ITokenService;

import java.security.SecureRandom;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class ProxyTokenServiceImpl extends ServiceImpl<ProxyTokenMapper, ProxyToken> implements ProxyTokenService {
    private static final Logger log = LoggerFactory.getLogger(ProxyTokenServiceImpl.class);

    @Autowired
    ITokenService tokenService;

    @Autowired
    ProxyApplicationMapper proxyApplicationMapper;

    private static final String CHARS = "0123456789abcdef";
    private static final SecureRandom random = new SecureRandom();
    /**
     * Each of the 128 positions draws one of 16 hex digits from SecureRandom, giving 512 random
     * bits.
     */
    public static String generate128CharHexId() {
        StringBuilder sb = new StringBuilder(128);
        for (int i = 0; i < 128; i++) {
            sb.append(CHARS.charAt(random.nextInt(CHARS.length())));
        }
        return sb.toString();
    }

    @Override
    public String fetchToken(String objectId, String objectName, TokenModel tokenModel, Boolean isCreateNew) {
        // Temp tokens are never stored, so objectId, objectName and isCreateNew play no part for
        // them.
        if(tokenModel==TokenModel.temp){
            return this.createTempToken();
        }

        LambdaQueryWrapper<ProxyToken> queryWrapper = Wrappers.lambdaQuery();
        queryWrapper.eq(ProxyToken::getObjectid,objectId);
        // Only enabled tokens (disable 0) count, newest createtime first, one row at most; the
        // type is not filtered, so a token of any model for this object matches.
        queryWrapper.eq(ProxyToken::getDisable,0);
        queryWrapper.orderByDesc(ProxyToken::getCreatetime);
        queryWrapper.last(" limit 1");
        ProxyToken proxyToken = this.getOne(queryWrapper);
        if(proxyToken ==null){
            // With isCreateNew false, a missing token yields null and nothing is written.
            if(!isCreateNew){
                return null;
            }
            proxyToken = this.createProxyToken(objectId, objectName, tokenModel);
        }

       return proxyToken.getId();
    }



    @Override
    public String createTempToken() {
        return createToken(TokenModel.temp);
    }


    @Override
    public ProxyToken createProxyToken(String objectId, String objectName, TokenModel tokenModel) {
        String token = createToken(tokenModel);
        ProxyToken proxyToken = new ProxyToken();
        proxyToken.setId(token);
        proxyToken.setObjectid(objectId);
        proxyToken.setObjectname(objectName);
        proxyToken.setType(tokenModel.value);
        if(tokenModel == TokenModel.dynamicToken) {
            // The key is a full UUID with its hyphens removed, which is 32 hex characters.
            proxyToken.setTokenKey(UUID.randomUUID().toString().replace("-",""));
            proxyToken.setTokenSecret(ProxyTokenServiceImpl.generate128CharHexId());
        }
        this.save(proxyToken);
        return proxyToken;
    }

    @Override
    public void setDisable(String id, boolean disable) {
        // True stores 1 and false stores 0, the same flag that fetchToken filters on.
        int flag = disable? 1:0 ;
        LambdaUpdateWrapper<ProxyToken> updateWrapper = Wrappers.lambdaUpdate();
        updateWrapper.set(ProxyToken::getDisable,flag);
        updateWrapper.eq(ProxyToken::getId,id);
        this.update(updateWrapper);
    }

    /**
     * The first 20 UUID characters hold 17 hex digits and 3 hyphens (8-4-4-1), so the token is the
     * tag plus 17 hex digits.
     */
    private String createToken(TokenModel tokenModel){
        String tag = tokenModel.tag;
        String uuid = UUID.randomUUID().toString().substring(0,20);
        String token = String.format("%s%s",tag,uuid.replace("-",""));
        return token;
    }
}
