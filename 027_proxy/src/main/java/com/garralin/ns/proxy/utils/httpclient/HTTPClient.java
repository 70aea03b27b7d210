package com.garralin.ns.proxy.utils.httpclient;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * HTTPClient接口
 */
public interface HTTPClient {
    /**
     * fetch接口
     *
     * @param url       请求的 URL
     * @param request   请求对象
     * @param response  响应对象
     * @return 请求结果数据
     * @throws Exception 异常
     */
    Map<String, Object> fetch(String url, HttpServletRequest request, HttpServletResponse response ) throws Exception;

    /**
     * fetch接口
     *
     * @param url        请求的 URL
     * @param userInfo   用户信息
     * @param request    请求对象
     * @param response   响应对象
     * @return 请求结果数据
     * @throws Exception   异常
     */
    Map<String, Object> fetch(String url, String userInfo, HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * 增强型代理接口，允许注入私有参数
     *
     * @param url          请求的 URL
     * @param params       要添加的参数
     * @param request      请求对象
     * @param response     响应对象
     * @throws Exception   异常
     */
    void fetchs(String url, Map<String, Object> params, HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * 增强型代理接口，允许注入私有参数并传递userInfo
     *
     * @param url        请求的 URL
     * @param params     要添加的参数
     * @param userInfo   用户信息
     * @param request    请求对象
     * @param response   响应对象
     * @throws Exception 异常
     */
    void fetchs(String url, Map<String, Object> params, String userInfo, HttpServletRequest request, HttpServletResponse response) throws Exception;

    /**
     * 关闭
     */
    void close();
}
