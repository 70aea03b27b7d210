/*
 * Wraps Hutool HTTP calls in GET and POST helpers that add headers and form parameters, run the
 * request synchronously and parse the body text with fastjson into either a RestResult<T> or a
 * List<T>. All four methods follow one pattern: build the request, execute it, log the URL and
 * return null when the body is null or empty, otherwise deserialize. The POST variants also
 * serialize a payload object into a JSON string body.
 */
package com.garralin.ns.ai.base;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.alibaba.fastjson.parser.Feature;
import com.alibaba.fastjson2.util.ParameterizedTypeImpl;
import com.garralin.ns.ai.base.controller.RestResult;

import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * HTTP工具类
 */
public class HttpUtils {

    private static final Logger logger= LoggerFactory.getLogger(HttpUtils.class);

    /**
     * get请求
     * @param url  地址
     * @param paramMap  参数
     * @param headerMap  请求头
     * @param tClass  泛型类
     * @return  泛型返回值
     */
    public static <T> RestResult<T> getHttp(String url, Map<String,Object> paramMap, Map<String,String> headerMap, Class<T> tClass) {

        HttpRequest httpRequest= HttpUtil.createRequest(Method.GET, url);
        httpRequest.addHeaders(headerMap);
        String returnStr = httpRequest.form(paramMap).execute().body();
        if (returnStr == null || returnStr.isEmpty()) {
            logger.error("url:{} 异常, return null.", url);
            return null;
        }
        // The anonymous TypeReference substitutes tClass for T, so the data inside RestResult is
        // built as tClass instances rather than generic maps. For example, tClass=User yields
        // RestResult<User>.
        return JSONObject.parseObject(returnStr, new TypeReference<RestResult<T>>(new Type[]{tClass}) {}, new Feature[0]);
    }


    /**
     * get请求
     * @param url  地址
     * @param paramMap  参数
     * @param headerMap  请求头
     * @param tClass  泛型类
     * @return  泛型返回值
     */
    public static <T> List<T> getHttpList(String url, Map<String,Object> paramMap, Map<String,String> headerMap, Class<T> tClass) {

        HttpRequest httpRequest= HttpUtil.createRequest(Method.GET, url);
        httpRequest.addHeaders(headerMap);
        String returnStr = httpRequest.form(paramMap).execute().body();
        if (returnStr == null || returnStr.isEmpty()) {
            logger.error("url:{} 异常, return null.", url);
            return null;
        }
        // Builds the runtime type List<tClass> with no owner type, so each array element is parsed
        // as tClass. This expects the body to be a bare JSON array, not a RestResult wrapper.
        ParameterizedTypeImpl inner = new ParameterizedTypeImpl(new Type[]{tClass}, null, List.class);
        return JSONObject.parseObject(returnStr, inner, new Feature[0]);
    }

    /**
     * post请求
     * @param url  地址
     * @param paramMap  参数
     * @param headerMap  请求头
     * @param jsonObject  json数据
     * @param tClass  泛型类
     * @return  泛型返回值
     */
    public static <T> RestResult<T> postHttp(String url, Map<String,Object> paramMap,  Map<String,String> headerMap, Object jsonObject, Class<T> tClass) {

        // A null payload is sent as an empty string body rather than the text null.
        String jsonObjectStr = "";
        if(jsonObject != null) {
            jsonObjectStr = JSONObject.toJSONString(jsonObject);
        }
        HttpRequest httpRequest= HttpUtil.createRequest(Method.POST, url);
        httpRequest.addHeaders(headerMap);
        String returnStr = httpRequest.form(paramMap).body(jsonObjectStr).execute().body();
        if (returnStr == null || returnStr.isEmpty()) {
            logger.error("url:{} 异常, return null.", url);
            return null;
        }
        // Parsed the same way as getHttpList's sibling getHttp. Empty bodies are handled above,
        // while text that is not JSON makes parseObject throw.
        return JSONObject.parseObject(returnStr, new TypeReference<RestResult<T>>(new Type[]{tClass}) {}, new Feature[0]);
    }


    /**
     * post请求
     * @param url  地址
     * @param paramMap  参数
     * @param headerMap  请求头
     * @param jsonObject  json数据
     * @param tClass  泛型类
     * @return  泛型返回值
     */
    public static <T> List<T> postHttpList(String url, Map<String,Object> paramMap,  Map<String,String> headerMap, Object jsonObject, Class<T> tClass) {

        String jsonObjectStr = "";
        if(jsonObject != null) {
            jsonObjectStr = JSONObject.toJSONString(jsonObject);
        }
        HttpRequest httpRequest= HttpUtil.createRequest(Method.POST, url);
        httpRequest.addHeaders(headerMap);
        String returnStr = httpRequest.form(paramMap).body(jsonObjectStr).execute().body();
        if (returnStr == null || returnStr.isEmpty()) {
            logger.error("url:{} 异常, return null.", url);
            return null;
        }
        // Same List<tClass> construction as getHttpList, so the response must be a JSON array.
        ParameterizedTypeImpl inner = new ParameterizedTypeImpl(new Type[]{tClass}, null, List.class);
        return JSONObject.parseObject(returnStr, inner, new Feature[0]);
    }
}
