/*
 * Fetches the user behind a token from a UIS server. getUserInfo reads the base URL and appkey
 * from UISConfigServiceImpl on every call, so a changed setting applies to the next request. It
 * posts the token and appkey as a JSON body to a fixed path and parses the reply text into a
 * JSONObject for the caller.
 */
package com.garralin.ns.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.http.HttpConnectionUtil;
import com.garralin.ns.sys.dao.system.SysConfigRepository;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * UIS V2.0版，REST API服务接口实现
 */
@Service("uisRestAPIServiceV2Impl")
public class UISRestAPIServiceV2Impl extends BaseService {
    @Autowired
    SysConfigRepository sysConfigDao;
    @Autowired
    UISConfigServiceImpl uisConfigServiceImpl;

    public JSONObject getUserInfo(String token) throws Exception{
        String api = "/rest/user/getUserInfo";

        String appkey = uisConfigServiceImpl.getAppkey();

        // The base URL is joined to the path with no separator handling, so a base ending in a
        // slash would give a double slash before rest.
        String url = uisConfigServiceImpl.getUISURL() + api;
        JSONObject postParam = new JSONObject();
        postParam.put("token", token);
        postParam.put("appkey", appkey);

        // The third argument is null, so the token and appkey travel only in the JSON body, and
        // the raw response text is parsed next.
        String jsonStr = HttpConnectionUtil.doPostOKHttpJson(url, postParam, null);
        JSONObject jsonObject = JSONObject.parseObject(jsonStr);
        return jsonObject;
    }

    public JSONObject getUserById(String token, String userId) throws Exception {
        return null;
    }

    public JSONObject getSimpleUserInfo(String token, String username) throws Exception {
        return null;
    }

    public JSONObject getUserList(String token) throws Exception {
        return null;
    }

    public JSONObject getOrgTree(String pid, String recursive, String token) throws Exception {
        return null;
    }

    public JSONObject getOrgInfo(String id, String recursive, String username, String token) throws Exception {
        return null;
    }

    public JSONObject modifyUserPwd(String username, String id, String password, String token) throws Exception {
        return null;
    }

    public String getVersion() {
        return null;
    }

    public JSONObject getRoleTree(String token, String filterParam) throws Exception {
        return null;
    }
}
