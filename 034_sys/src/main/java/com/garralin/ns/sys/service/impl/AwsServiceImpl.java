/*
 * Calls a remote platform over HTTP. Each public method hands its endPoint, cmd and params to
 * call, then parses the returned data text with fastjson into its own result type. call posts
 * everything as a form and adds the configured access key. Any reply whose result is not "ok"
 * becomes an Exception carrying the reply's msg.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.config.AppSettingConfig;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.IAwsService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * AWS 平台接口：向 endPoint 以表单提交 cmd、access_key 与参数，应答 {"result":"ok","data":…}，其余应答按失败抛出。
 */
@Service
public class AwsServiceImpl implements IAwsService {

    @Autowired
    private AppSettingConfig appSettingConfig;

    private String call(String endPoint, String cmd, JSONObject params) throws Exception {
        // The params are copied into a new map, so the caller's JSONObject is left unchanged.
        Map<String, Object> form = new HashMap<>();
        if (params != null) {
            form.putAll(params);
        }
        // cmd is written after the copy, so it overrides any cmd in params. putIfAbsent lets an
        // access_key in params take the place of the configured one.
        form.put("cmd", cmd);
        form.putIfAbsent("access_key", appSettingConfig.getAWSAccessKey());
        // Hutool sends the map as a form-encoded POST, and the response body text is parsed as one
        // JSON object.
        JSONObject result = JSON.parseObject(HttpRequest.post(endPoint).form(form).execute().body());
        if (result == null || !"ok".equals(result.getString("result"))) {
            throw new Exception(result == null ? "AWS平台无应答" : result.getString("msg"));
        }
        // data is returned as text, and a nested object or array comes back as its JSON form for
        // the caller to parse.
        return result.getString("data");
    }

    @Override
    public SysUser getAwsUser(String endPoint, String cmd, JSONObject params) throws Exception {
        return JSON.parseObject(call(endPoint, cmd, params), SysUser.class);
    }

    @Override
    public List<String> getPermissionIds(String endPoint, String cmd, JSONObject params) throws Exception {
        return JSON.parseArray(call(endPoint, cmd, params), String.class);
    }

    @Override
    public List<SysRole> getRolesByToken(String endPoint, String cmd, JSONObject params) throws Exception {
        return JSON.parseArray(call(endPoint, cmd, params), SysRole.class);
    }

    @Override
    public List<SysRole> getOrganizationTree(String endPoint, String cmd, JSONObject params) throws Exception {
        return JSON.parseArray(call(endPoint, cmd, params), SysRole.class);
    }

    @Override
    public List<SysRole> getUsersByCompanyId(String endPoint, String cmd, JSONObject params) throws Exception {
        return JSON.parseArray(call(endPoint, cmd, params), SysRole.class);
    }

    @Override
    public List<SysRole> getAllRoles(String endPoint, String cmd, JSONObject params) throws Exception {
        return JSON.parseArray(call(endPoint, cmd, params), SysRole.class);
    }

    @Override
    public Map getCommonAwsMap(String endPoint, String cmd, JSONObject params) throws Exception {
        return JSON.parseObject(call(endPoint, cmd, params));
    }

    @Override
    public List<Map> getAllAppInfo(String endPoint, String cmd, JSONObject params) throws Exception {
        return JSON.parseArray(call(endPoint, cmd, params), Map.class);
    }
}
