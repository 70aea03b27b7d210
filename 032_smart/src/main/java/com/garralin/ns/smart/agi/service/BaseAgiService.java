/*
 * Contract for AGI functions selected by getType and run either synchronously with a JSON result
 * or asynchronously with none.
 */
package com.garralin.ns.smart.agi.service;

import com.alibaba.fastjson2.JSONObject;

import java.util.Map;

public interface BaseAgiService {

    //获取类型server
    public String getType();
    //执行 单个agi功能
    public JSONObject execute(Map params) throws Exception;
    //异步执行
    public void executeAsync(Map params);
}
