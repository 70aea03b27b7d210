/*
 * Builds response maps. Every instance starts with StatusCode 200 and Message "success", and the
 * static ok and error factories then add entries or overwrite those defaults. The error overloads
 * funnel into the two- and four-argument forms, which fill in 500 and a fixed message when these
 * are left out. Because put returns this, calls can be chained, for example ok().put("x", 1).
 */
package com.garralin.ns.geoserver3.dto;

import com.garralin.ns.geoserver3.constant.CommonConstant;

import java.util.HashMap;
import java.util.Map;

/**
 * @description: 返回结果
 */
public class BaseResponseData extends HashMap<String, Object> {

    public BaseResponseData() {
        put(CommonConstant.STATUSCODE, CommonConstant.STATUS_SUCCESS);
        put(CommonConstant.MESSAGE, "success");
    }

    public static BaseResponseData error(String msg) {
        return error(CommonConstant.STATUS_FAIL, msg);
    }

    public static BaseResponseData error(int code, String msg) {
        BaseResponseData r = new BaseResponseData();
        r.put(CommonConstant.STATUSCODE, code);
        r.put(CommonConstant.MESSAGE, msg);
        return r;
    }

    /**
     * The two strings here are the task ID and the analysis ID, not a message, so a call such as
     * error("timeout", "id") binds to this overload rather than error(String msg).
     */
    public static BaseResponseData error(String uniquetaskid, String analysisid) {
        return error(CommonConstant.STATUS_FAIL, "未知异常", uniquetaskid, analysisid);
    }

    public static BaseResponseData error(String msg, String uniquetaskid, String analysisid) {
        return error(CommonConstant.STATUS_FAIL, msg, uniquetaskid, analysisid);
    }

    public static BaseResponseData error(int code, String msg, String uniquetaskid, String analysisid) {
        BaseResponseData r = new BaseResponseData();
        r.put(CommonConstant.STATUSCODE, code);
        r.put(CommonConstant.MESSAGE, msg);
        r.put(CommonConstant.UniqueTaskID, uniquetaskid);
        r.put(CommonConstant.ANALYSISID, analysisid);
        return r;
    }

    public static BaseResponseData ok(String uniquetaskid, String analysisid) {
        BaseResponseData r = new BaseResponseData();
        r.put(CommonConstant.UniqueTaskID, uniquetaskid);
        r.put(CommonConstant.ANALYSISID, analysisid);
        return r;
    }

    /**
     * putAll runs after the defaults, so a map that holds StatusCode or Message replaces them. A
     * null map throws from putAll.
     */
    public static BaseResponseData ok(Map<String, Object> map) {
        BaseResponseData r = new BaseResponseData();
        r.putAll(map);
        return r;
    }

    public static BaseResponseData ok() {
        return new BaseResponseData();
    }

    @Override
    public BaseResponseData put(String key, Object value) {
        super.put(key, value);
        return this;
    }
}
