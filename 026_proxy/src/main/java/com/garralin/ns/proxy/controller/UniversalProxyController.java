/*
 * Serves the temporary-proxy endpoint that UrlInterceptor forwards temporary-type gk requests to,
 * plus two POST endpoints that ask UniversalProxyService to issue a proxy key. getProxy passes
 * caller-supplied JSON through unchanged, while getTempProxy builds that JSON from a url and an
 * integer type. Both key endpoints return the issued string under the data entry of a
 * ResponseDataBase.
 */
package com.garralin.ns.proxy.controller;

import com.alibaba.fastjson2.JSON;
import com.garralin.ns.proxy.dto.ResponseDataBase;
import com.garralin.ns.proxy.service.UniversalProxyService;

import io.swagger.annotations.Api;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import java.util.HashMap;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.CrossOrigin;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RestController;

@Api(tags = "通用临时相关代理")
@CrossOrigin(origins = "*", maxAge = 3600)
@RestController
@RequestMapping("/")
public class UniversalProxyController {

    @Autowired
    private UniversalProxyService universalProxyService;


    @RequestMapping(value = {"/temporaryProxy"}, method = {RequestMethod.GET,RequestMethod.POST}, produces = "application/json;charset=UTF-8")
    public void temporaryProxy(String gk, HttpServletRequest request, HttpServletResponse response) throws Exception {
        universalProxyService.proxy(gk, request, response);
    }

    /**
     * 获取临时代理密钥
     *
     * @param params 代理参数(JSON)
     * @return 包含代理密钥的响应
     */
    @RequestMapping(value = "/getProxy", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getProxy(String params) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        String proxy = universalProxyService.getProxy(params);
        responseDataBase.put("data",proxy);
        return responseDataBase;
    }
    /**
     * 获取临时代理密钥
     *
     * @param url url
     * @param type type 临时,临时隐藏
     * @return 包含代理密钥的响应
     */
    @RequestMapping(value = "/getTempProxy", method = RequestMethod.POST, produces = "application/json;charset=UTF-8")
    public ResponseDataBase getTempProxy(String url,Integer type) throws Exception {
        ResponseDataBase responseDataBase = new ResponseDataBase();
        HashMap<String,Object> map = new HashMap<String, Object>(){{
            put("url",url);
            put("type",type);
        }};
        // This goes through the same service call as /getProxy, so both endpoints issue keys from
        // the same kind of JSON input.
        String proxy = universalProxyService.getProxy(JSON.toJSONString(map));
        responseDataBase.put("data",proxy);
        return responseDataBase;
    }

}
