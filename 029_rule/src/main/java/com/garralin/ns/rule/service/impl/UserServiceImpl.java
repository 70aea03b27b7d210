/*
 * Resolves a token to a SysUserDto. It first looks for cached JSON in Redis under the token. On a
 * miss, it posts the token to a configured user service and parses the "data" field, but only when
 * the response code is 200. The result of a remote lookup is stored back under the token for 30
 * minutes.
 */
package com.garralin.ns.rule.service.impl;

import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.CharsetUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.rule.dto.SysUserDto;
import com.garralin.ns.rule.service.UserService;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl implements UserService {

    private static final Logger log= LoggerFactory.getLogger(UserServiceImpl.class);

    /**
     * If this URL is blank, the remote call is skipped and an empty user is cached for the token.
     */
    @Value("${spring.getUserMethodUrl}")
    private String getUserMethodUrl;

    @Resource
    private RedisTemplate<String,Object> redisTemplate;


    @Override
    public SysUserDto getSysUser(String token) throws Exception {
        SysUserDto sysUserDto=new SysUserDto();
        try {
            if(redisTemplate.hasKey(token)){
                String userString= Convert.toStr(redisTemplate.opsForValue().get(token));

                return JSON.parseObject(userString,SysUserDto.class);
            }

            if(StrUtil.isNotBlank(getUserMethodUrl)){
                JSONObject jsonObject=new JSONObject();
                jsonObject.put("token",token);

                // The token is sent twice, in the access_token header and in the JSON body.
                String result= HttpRequest.post(getUserMethodUrl)
                        .header("access_token",token)
                        .charset(CharsetUtil.CHARSET_UTF_8)
                        .body(jsonObject.toJSONString())
                        .execute().body();

                JSONObject object=JSON.parseObject(result);

                // A missing or non-numeric code defaults to -1, so only an explicit 200 fills the
                // user.
                if(ObjectUtil.isNotEmpty(object)&& Convert.toInt(object.get("code"),-1).equals(200)){
                    String userString=object.getString("data");
                    sysUserDto=JSON.parseObject(userString,SysUserDto.class);
                }
            }
        }catch (Exception e){
            // Failures are logged and an empty SysUserDto is returned without being cached, so the
            // next call retries the lookup.
            log.error("{},获取人员信息失败",new Date(),e);
            return sysUserDto;
        }
        // An empty result from a non-200 response is still cached for 30 minutes, so that lookup
        // is not retried for this token until it expires.
        redisTemplate.opsForValue().set(token, JSONObject.toJSONString(sysUserDto),30, TimeUnit.MINUTES);
        return sysUserDto;
    }
}
