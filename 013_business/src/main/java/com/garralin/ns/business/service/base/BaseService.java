/*
 * Static helpers for service classes. They copy query parameters and bean properties, read a token
 * header, and make HTTP calls whose JSON reply is parsed and, for POST, checked. buildBean merges
 * a new bean into the first record of a list before saving. The class keeps no state, so the
 * helpers can be called in any order.
 */
package com.garralin.ns.business.service.base;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.bean.copier.CopyOptions;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.map.MapUtil;
import cn.hutool.core.util.ReflectUtil;
import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.business.dto.base.CommonQueryParam;

import javax.servlet.http.HttpServletRequest;

import java.util.Date;
import java.util.List;
import java.util.Map;

import javax.security.auth.login.AccountException;

import lombok.extern.slf4j.Slf4j;

/**
 * 服务基类
 */
@Slf4j
public abstract class BaseService {

    /**
     * 复制查询参数中的排序与时间范围，生成新的CommonQueryParam
     *
     * @param reqDTO
     * @return
     */
    public static CommonQueryParam convertToCommonQueryParam(CommonQueryParam reqDTO) {
        // A null request gives null, so callers must allow for a missing parameter object.
        if (reqDTO == null) {
            return null;
        }
        // Only the sort field, sort order and time range are copied, and every other field of the
        // new object stays unset.
        CommonQueryParam bean = new CommonQueryParam();
        bean.setField(reqDTO.getField());
        bean.setOrder(reqDTO.getOrder());
        bean.setQueryStartTime(reqDTO.getQueryStartTime());
        bean.setQueryEndTime(reqDTO.getQueryEndTime());
        return bean;
    }

    public static JSONObject getAwsData(String url , Map<String, Object> param) {
        // The GET reply is parsed without the result check that the POST helpers apply.
        String result = HttpUtil.get(url, param);
        return JSONObject.parseObject(result);
    }

    public static JSONObject postAwsData(String url , Map<String, Object> param) throws Exception {
        // A null or empty map skips the request and returns null.
        if(!MapUtil.isEmpty(param)){
            String result = HttpUtil.post(url, param);
            return judgeAwsResult(result);
        }
        return null;
    }

    public static JSONObject postAwsData(String url , String json) throws Exception {
        // A blank body likewise skips the request and returns null.
        if(StrUtil.isNotBlank(json)){
            String result = HttpUtil.post(url, json);
            return judgeAwsResult(result);
        }
        return null;
    }

    public static JSONObject judgeAwsResult(String result) throws Exception {
        JSONObject object =  JSONObject.parseObject(result);
        String ok = "OK";
        String status = "result";
        // The reply passes only when its "result" field is "OK" in any case: {"result":"ok"}
        // returns, while {"result":"FAIL"} is logged and thrown with the raw reply in the message.
        if(object != null && !object.isEmpty() && ok.equalsIgnoreCase(object.getString(status))){
            return object;
        }
        log.error("接口调用异常，异常参数!,原因：{}",result);
        throw new Exception("接口调用异常，请联系管理员！,原因："+result);
    }

    public static <T,U> T convertToDO(U source, T target ) {
        if (source == null) {
            return null;
        }
        // Null source properties are skipped, so they never overwrite values in the target, and
        // copy errors are ignored.
        BeanUtil.copyProperties(source,target, CopyOptions.create().setIgnoreNullValue(true).setIgnoreError(true));
        return target;
    }

    /**
     * 检测请求头中的 Token 并返回
     * @param request
     * @return
     * @throws AccountException
     */
    public static String checkTokenAndGetUser(HttpServletRequest request) throws Exception {
        String token = request.getHeader("token");
        if (StrUtil.isBlank(token)) {
            // A missing or blank token header fails with AccountException.
            throw new AccountException("Header中token为空");
        }
        return token;
    }

    public static <T> T buildBean(List<T> tList, T t){
        // With an empty list, t is returned unchanged. The list itself must not be null.
        if(!tList.isEmpty()){
            String createTime = "createTime";
            String versionNum = "versionNum";
            String updateTime = "updateTime";
            String lastUpdateTime = "lastUpdateTime";
            if (ReflectUtil.hasField(t.getClass(), createTime )){
                // Keeps the stored createTime, or uses the current time if it is missing or cannot
                // be converted.
                ReflectUtil.setFieldValue(t, createTime, Convert.toDate(ReflectUtil.getFieldValue(tList.get(0),createTime),new Date()));
            }
            if (ReflectUtil.hasField(t.getClass(), versionNum)){
                // Bumps the stored version: 3 becomes 4, and a missing value becomes 0+1 = 1.
                ReflectUtil.setFieldValue(t, versionNum, Convert.toInt(ReflectUtil.getFieldValue(tList.get(0),versionNum),0)+1);
            }
            if (ReflectUtil.hasField(t.getClass(), updateTime)){
                ReflectUtil.setFieldValue(t, updateTime, new Date());
            }
            if (ReflectUtil.hasField(t.getClass(), lastUpdateTime)){
                ReflectUtil.setFieldValue(t, lastUpdateTime, Convert.toDate(ReflectUtil.getFieldValue(tList.get(0),lastUpdateTime),new Date()));
            }
            // The non-null fields of t are copied onto the stored record, and that record is
            // returned in place of t.
            convertToDO(t,tList.get(0));
            t = tList.get(0);
        }
        return t;
    }

}
