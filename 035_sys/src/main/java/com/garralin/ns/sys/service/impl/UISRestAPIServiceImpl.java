/*
 * Calls the remote user service over HTTP with Hutool and parses each reply body with fastjson.
 * Most lookups go through postUISApi, which appends appkey, timestamp and token to the URL, signs
 * that URL with a key derived from the app secret, and posts a JSON body. getUserList uses
 * postFormUrlencodedUISApi, which signs the same way but sends a form-encoded body. The
 * organization, count and list queries send unsigned GET requests instead. Every request carries
 * access_token, tenantId and tenantKey headers, and the base URL, app key and secret are read from
 * uisConfigService on each call.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;
import cn.hutool.http.Method;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.sys.service.IUISConfigService;
import com.garralin.ns.sys.service.IUISRestAPIService;
import com.garralin.ns.sys.support.AESECB;
import com.garralin.ns.sys.utils.Md5Utils;
import com.garralin.ns.sys.utils.MyRequestUtil;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service("uisRestAPIServiceImpl")
public class UISRestAPIServiceImpl implements IUISRestAPIService {

    /**
     * Source of the base URL, app key and app secret; read on every request rather than cached in
     * this class.
     */
    @Autowired
    IUISConfigService uisConfigService;

    @Override
    public JSONObject getUserInfo(String token) throws Exception {
        String api = "/rest/user/getUserInfo";
        JSONObject postParam = new JSONObject();
        // The token goes in the body here and, through postUISApi, also in the URL query and the
        // access_token header.
        postParam.put("token", token);
        return postUISApi(api, postParam, token);
    }

    @Override
    public JSONObject getUserById(String token, String userId) throws Exception {
        String api = "/rest/user/getUserInfo";
        JSONObject postParam = new JSONObject();
        // userId is concatenated unencoded into the path, so postUISApi sees the '?' and appends
        // its own parameters with '&', e.g.
        // /rest/user/getUserInfo?userId=7&appkey=K&timestamp=T&token=X.
        api = api + "?userId=" + userId;
        return postUISApi(api, postParam, token);
    }

    /**
     * 查询用户信息
     * @param token
     * @param userId
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getUserById(String token, String userId, Integer userSys) throws Exception {
        String api = "/rest/user/getUserInfo";
        JSONObject postParam = new JSONObject();
        // A null userSys is appended as the literal text null, because string concatenation turns
        // it into that.
        api = api + "?userId=" + userId + "&userSys=" + userSys;
        return postUISApi(api, postParam, token);
    }

    @Override
    public JSONObject getSimpleUserInfo(String token, String username) throws Exception {
        String api = "/rest/user/getSimpleUserInfo";
        JSONObject postParam = new JSONObject();
        postParam.put("token", token);
        postParam.put("username", username);
        return postUISApi(api, postParam, token);
    }

    @Override
    public JSONObject getUserList(String token, String filterParam) throws Exception {
        String api = "/rest/user/getUserList";
        JSONObject postParam = new JSONObject();
        postParam.put("token", token);
        // Page 1 with Integer.MAX_VALUE as the page size asks for all matching users in a single
        // reply.
        postParam.put("pageIndex", 1);
        postParam.put("pageSize", Integer.MAX_VALUE);
        // filterParam is sent only when non-empty, so the null passed by the one-argument overload
        // adds no field to the form body.
        if(StringUtils.isNotEmpty(filterParam)){
            postParam.put("filterParam", filterParam);
        }
        // Unlike the other user calls, this one is sent form-encoded rather than as JSON.
        return postFormUrlencodedUISApi(api, postParam, token);
    }

    @Override
    public JSONObject getUserList(String token) throws Exception {
        return getUserList(token, null);
    }

    @Override
    public JSONObject queryUserList(String token, String filterParam) throws Exception {
        String api = "/user/queryList";
        // getHttp supplies the base URL and the headers, and its access_token header comes from
        // MyRequestUtil rather than from the token argument; no appkey or sign is added.
        HttpRequest httpPost = getHttp(api, Method.GET);
        httpPost.form("filterParam", filterParam);
        httpPost.form("page", 1);
        httpPost.form("size", Integer.MAX_VALUE);
        HttpResponse resp = httpPost.execute();
        return JSON.parseObject(resp.body());
    }

    @Override
    public JSONObject getOrgTree(String pid, String recursive, String token) throws Exception {
        String api = "/rest/org/getOrgTree";
        JSONObject postParam = new JSONObject();
        postParam.put("pid", pid);
        postParam.put("recursive", recursive);
        postParam.put("token", token);
        return postUISApi(api, postParam, token);
    }

    @Override
    public JSONObject getOrgInfo(String id, String recursive, String username, String token) throws Exception {
        String api = "/rest/org/getOrgInfo";
        JSONObject postParam = new JSONObject();
        postParam.put("id", id);
        postParam.put("recursive", recursive);
        postParam.put("token", token);
        postParam.put("username", username);
        return postUISApi(api, postParam, token);
    }

    /**
     *  修改用户密码
     *
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject modifyUserPwd(String username, String id, String password, String token) throws Exception {
        String api = "/rest/user/modify";
        JSONObject postParam = new JSONObject();
        JSONObject userJson = new JSONObject();
        userJson.put("id", id);
        userJson.put("username", username);
        userJson.put("password", password);
        // The user fields are nested under a user object, while token stays at the top level next
        // to the appkey, timestamp and sign that postUISApi adds.
        postParam.put("user", userJson);
        postParam.put("token", token);
        return postUISApi(api, postParam, token);
    }

    /**
     * 查询角色
     * @param token
     * @param filterParam
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getRoleTree(String token, String filterParam) throws Exception {
        String api = "/rest/role/queryTree";
        JSONObject postParam = new JSONObject();
        postParam.put("filterParam", filterParam);
        postParam.put("token", token);
        return postUISApi(api, postParam, token);
    }

    /**
     * 查询权限
     * @param token
     * @param roleIds
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject getPermission(String token, String roleIds) throws Exception {
        String api = "/rest/role/permissions";
        JSONObject postParam = new JSONObject();
        postParam.put("roleIds", roleIds);
        postParam.put("token", token);
        return postUISApi(api, postParam, token);
    }

    /**
     * 查询机构树
     * @param token
     * @param filterParam
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject queryOrgListTree(String token, String filterParam) throws Exception {
        String api = "/organization/queryTree";
        // These organization and count queries skip signing: each is a plain GET with the filter
        // as form parameters and the token sent only as a header.
        String url = uisConfigService.getUISURL() + api;
        Map<String, Object> formParam = new HashMap<>();
        formParam.put("filterParam", filterParam);
        String tenantid = MyRequestUtil.queryAccessAppTENANTIDInHeader();
        String tenantkey = MyRequestUtil.queryAccessAppTENANTKEYInHeader();
        String result = HttpRequest.get(url)
            .header("access_token", token)
            .header("tenantId", tenantid)
            .header("tenantKey", tenantkey)
            .form(formParam)
            .contentType("application/json")
            .charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        return JSONObject.parseObject(result);
    }

    /**
     * 查询机构信息
     * @param token
     * @param id
     * @param filterParam
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject queryOrgInfo(String token, String id, String filterParam) throws Exception {
        String api = "/organization/findOne";
        String url = uisConfigService.getUISURL() + api;
        Map<String, Object> formParam = new HashMap<>();
        formParam.put("id", id);
        formParam.put("filterParam", filterParam);
        String tenantid = MyRequestUtil.queryAccessAppTENANTIDInHeader();
        String tenantkey = MyRequestUtil.queryAccessAppTENANTKEYInHeader();
        String result = HttpRequest.get(url)
            .header("access_token", token)
            .header("tenantId", tenantid)
            .header("tenantKey", tenantkey)
            .form(formParam)
            .contentType("application/json")
            .charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        return JSONObject.parseObject(result);
    }

    /**
     * 查询机构下的用户
     * @param token
     * @param orgId
     * @return
     * @throws Exception
     */
    @Override
    public JSONObject queryRelUsers(String token, String orgId) throws Exception {
        // orgId goes in the query string, so postUISApi joins its signing parameters with '&' and
        // posts a body holding only appkey, timestamp and sign.
        String api = "/organization/users?orgId=" + orgId;
        JSONObject postParam = new JSONObject();
        return postUISApi(api, postParam, token);
    }

    /**
     * 查询人员数量
     * @param token
     * @param filterParam
     * @return
     */
    @Override
    public JSONObject queryUserCount(String token, String filterParam){
        String api = "/user/queryCount";
        String url = uisConfigService.getUISURL() + api;
        Map<String, Object> formParam = new HashMap<>();
        formParam.put("filterParam", filterParam);
        String tenantid = MyRequestUtil.queryAccessAppTENANTIDInHeader();
        String tenantkey = MyRequestUtil.queryAccessAppTENANTKEYInHeader();
        String result = HttpRequest.get(url)
            .header("access_token", token)
            .header("tenantId", tenantid)
            .header("tenantKey", tenantkey)
            .form(formParam)
            .contentType("application/json")
            .charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        return JSONObject.parseObject(result);
    }

    /**
     * 获取授权码:通过token
     *
     * @param token
     * @return
     */
    @Override
    public String queryCodeByToken(String token) throws Exception {
        String api = "/oauth2/access_code?access_token=" + token;
        HttpRequest http = getHttp("/oauth2/access_code", Method.GET);
        // The app key and secret are sent as form parameters here instead of being used to build a
        // signature.
        http.form("appId", uisConfigService.getAppkey());
        http.form("appSecret", uisConfigService.getAppsecret());
        http.form("access_token", token);
        HttpResponse execute = http.execute();
        JSONObject object = JSON.parseObject(execute.body());
        // Only a reply whose code field equals 200 yields its data; any other code becomes a
        // RuntimeException carrying the service's message.
        Integer code = object.getInteger("code");
        if (code != 200) {
            throw new RuntimeException("集成框架调用失败：" + object.getString("message"));
        }
        return object.getString("data");
    }

    /**
     * Builds a request to the base URL plus path with the access_token, tenantId and tenantKey
     * headers set; callers add parameters and execute it.
     */
    private HttpRequest getHttp(String path, Method method) {
        String access_token = MyRequestUtil.queryAccessTokenInHeader();
        String tenantid = MyRequestUtil.queryAccessAppTENANTIDInHeader();
        MyRequestUtil.queryAccessAppTENANTISOLATEInHeader();
        String tenantkey = MyRequestUtil.queryAccessAppTENANTKEYInHeader();
        return HttpUtil.createRequest(method, uisConfigService.getUISURL() + path)
                .header("access_token", access_token)
                .header("tenantId", tenantid)
                .header("tenantKey", tenantkey);
    }

    /**
     * Signs and posts a JSON request, returning the parsed reply without checking its status.
     */
    private JSONObject postUISApi(String api, JSONObject postParam, String token) throws Exception {
        String url = uisConfigService.getUISURL() + api;
        String appkey = uisConfigService.getAppkey();
        String appsecret = uisConfigService.getAppsecret();
        // The 14-digit timestamp (yyyyMMddHHmmss, server local time) is sent both in the URL and
        // in the body, and the URL copy is inside the signed text.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The separator depends on whether api already has a query: /rest/org/getOrgTree gets
        // '?appkey=...', while /organization/users?orgId=3 gets '&appkey=...'. None of the
        // appended values is URL-encoded.
        if (url.indexOf("?") == -1) {
            url = String.format("%s?appkey=%s&timestamp=%s&token=%s", url, appkey, timestamp, token);
        } else {
            url = String.format("%s&appkey=%s&timestamp=%s&token=%s", url, appkey, timestamp, token);
        }
        String appsecretMd5 = Md5Utils.getMD5Str16(appsecret, "utf-8");
        String sign = null;
        try {
            // The signature covers the full URL as built so far, with scheme, host and every query
            // parameter, but before sign itself is appended; anything added to the URL after this
            // line is outside it.
            sign = AESECB.encrypt(appsecretMd5, url);
        } catch (Exception e) {
            // Only the message is kept; the original exception's type and stack trace are dropped.
            throw new Exception(e.getMessage());

        }
        url = String.format("%s&sign=%s", url, sign);
        // appkey, timestamp and sign are put in first, so a caller key with the same name
        // overwrites them in the body.
        JSONObject realPostParam = new JSONObject();
        realPostParam.put("appkey", appkey);
        realPostParam.put("timestamp", timestamp);
        realPostParam.put("sign", sign);
        if (postParam != null) {
            for (String key : postParam.keySet()) {
                realPostParam.put(key, postParam.get(key));
            }
        }
        String tenantid = MyRequestUtil.queryAccessAppTENANTIDInHeader();
        String tenantkey = MyRequestUtil.queryAccessAppTENANTKEYInHeader();
        // The token travels as a header here, as well as in the URL query.
        String result = HttpRequest.post(url)
                .header("access_token", token)
                .header("tenantId", tenantid)
                .header("tenantKey", tenantkey)
                .body(realPostParam.toJSONString())
                .contentType("application/json")
                .charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        return JSONObject.parseObject(result);
    }

    /**
     * 表单post提交数据
     * @param api
     * @param postParam
     * @param token
     * @return
     * @throws Exception
     */
    private JSONObject postFormUrlencodedUISApi(String api, JSONObject postParam, String token) throws Exception {
        // Signs the same way as postUISApi, but the URL always gets '?' because getUserList's path
        // has no query, and sign is sent only in the URL, not in the body.
        String url = uisConfigService.getUISURL() + api;
        String appkey = uisConfigService.getAppkey();
        String appsecret = uisConfigService.getAppsecret();
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        url = String.format("%s?appkey=%s&timestamp=%s&token=%s", url, appkey, timestamp, token);
        String appsecretMd5 = Md5Utils.getMD5Str16(appsecret, "utf-8");
        String sign = null;
        try {
            sign = AESECB.encrypt(appsecretMd5, url);
        } catch (Exception e) {
            throw new Exception(e.getMessage());

        }
        url = String.format("%s&sign=%s", url, sign);
        // Builds key=value pairs in keySet order, each URL-encoded in UTF-8; e.g. token "a b" and
        // pageIndex 1 become &token=a+b&pageIndex=1 before the leading '&' is cut. Values pass
        // through String.valueOf, so Integer.MAX_VALUE is sent as 2147483647.
        String postData = "";
        if (postParam != null) {
            for (String key : postParam.keySet()) {
                postData +=  ("&" + URLEncoder.encode(key, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(postParam.get(key)), "UTF-8"));
            }
        }
        // Cutting the first '&' leaves an empty body when postParam is null or has no keys.
        if (postData.startsWith("&")) {
            postData = postData.substring(1);
        }
        String tenantid = MyRequestUtil.queryAccessAppTENANTIDInHeader();
        String tenantkey = MyRequestUtil.queryAccessAppTENANTKEYInHeader();
        String result = HttpRequest.post(url).header("access_token", token)
            .header("tenantId", tenantid)
            .header("tenantKey", tenantkey)
            .body(postData)
            .contentType("application/x-www-form-urlencoded")
            .charset(CharsetUtil.CHARSET_UTF_8)
            .execute().body();
        return JSONObject.parseObject(result);
    }

}
