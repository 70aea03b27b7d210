package com.garralin.ns.proxy.service;

import com.alibaba.fastjson.JSONObject;

import javax.servlet.http.HttpServletRequest;

/**
 * 访问验证服务接口
 */
public interface AccessVerifcationService {
    
    /**
     * 验证请求合法性
     * 
     * @param token 访问Token
     * @param request HTTP请求
     * @return 验证结果
     */
    JSONObject verification(String token, HttpServletRequest request) throws Exception;
    
    /**
     * 验证Referer
     * 
     * @param refererWhitelist Referer白名单
     * @param referer 请求的Referer
     * @throws Exception 验证失败时抛出异常
     */
    void verifaicationReferer(String refererWhitelist, String referer) throws Exception;
}
