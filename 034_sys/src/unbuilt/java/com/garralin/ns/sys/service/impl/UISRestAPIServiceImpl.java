/*
 * Calls the UIS REST service for user, organisation and role data. Each public method builds a
 * JSON body with the token plus its own fields and hands it to postUISApi. postUISApi reads the
 * base URL, appkey and appsecret from IUISConfigService, signs the query string with AES-ECB using
 * an MD5-derived key from the secret, and POSTs JSON with the token in the access_token header.
 * Responses are returned parsed as a JSONObject.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.util.CharsetUtil;
import cn.hutool.http.HttpRequest;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.support.AESECB;
import com.garralin.ns.common.support.Md5Utils;
import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.garralin.ns.sys.service.IUISConfigService;
import com.garralin.ns.sys.service.IUISRestAPIService;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * UIS REST API的实现
 * 
 */
@Service(value = "uisRestAPIServiceImpl")
public class UISRestAPIServiceImpl extends BaseService implements IUISRestAPIService {
    @Autowired
    SysConfigRepository sysConfigDao;
    @Autowired
    IUISConfigService uisConfigService;

    @Override
    public JSONObject getUserInfo(String token) throws Exception {
        String api = "/rest/user/getUserInfo";
        JSONObject postParam = new JSONObject();
        postParam.put("token", token);
        return postUISApi(api, postParam, token);
    }

    @Override
    public JSONObject getUserById(String token, String userId) throws Exception {
        // Uses the same endpoint as getUserInfo; the extra userId field selects a user other than
        // the token's owner.
        String api = "/rest/user/getUserInfo";
        JSONObject postParam = new JSONObject();
        postParam.put("token", token);
        postParam.put("userId", userId);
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
    public JSONObject getUserList(String token) throws Exception {
        String api = "/rest/user/getUserList";
        JSONObject postParam = new JSONObject();
        postParam.put("token", token);
        postParam.put("pageIndex", 1);
        // Fetches all users in one request by asking for page 1 with Integer.MAX_VALUE as the page
        // size.
        postParam.put("pageSize", Integer.MAX_VALUE);
        return postUISApi(api, postParam, token);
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

    @Override
    public JSONObject modifyUserPwd(String username, String id, String password, String token) throws Exception {
        // The user's id, username and new password are sent nested under a "user" object, next to
        // the token.
        String api = "/rest/user/modify";
        JSONObject postParam = new JSONObject();
        JSONObject userJson = new JSONObject();
        userJson.put("id", id);
        userJson.put("username", username);
        userJson.put("password", password);
        postParam.put("user", userJson);
        postParam.put("token", token);
        return postUISApi(api, postParam, token);
    }

    @Override
    public String getVersion() {
        SysConfig config = sysConfigDao.queryByKey("oauth.version");
        return config != null ? config.getValue() : "1.0";
    }

    @Override
    public JSONObject getRoleTree(String token, String filterParam) throws Exception {
        String api = "/rest/role/queryTree";
        JSONObject postParam = new JSONObject();
        postParam.put("filterParam", filterParam);
        postParam.put("token", token);
        return postUISApi(api, postParam, token);
    }

    /**
     * 签名后调用UIS接口
     * 
     * @param api
     * @param postParam -额外请求参数
     * @param token     -身份验证令牌
     * @return
     * @throws Exception
     */
    private JSONObject postUISApi(String api, JSONObject postParam, String token) throws Exception {
        // Each call re-reads the URL, appkey and appsecret, so config changes apply to the next
        // request.
        String url = uisConfigService.getUISURL() + api;
        String appkey = uisConfigService.getAppkey();
        String appsecret = uisConfigService.getAppsecret();
        // The timestamp uses server local time in the 14-digit yyyyMMddHHmmss format and goes into
        // both the query and the body.
        String timestamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
        // The signature covers this exact URL, including the appkey, timestamp and token query, so
        // the order of parameters here must match what UIS checks.
        url = String.format("%s?appkey=%s&timestamp=%s&token=%s", url, appkey, timestamp, token);
        String appsecretMd5 = Md5Utils.getMD5Str16(appsecret, "utf-8");
        String sign = null;
        try {
            // Any encryption failure is rethrown as a plain Exception that carries only the
            // message.
            sign = AESECB.encrypt(appsecretMd5, url);
        } catch (Exception e) {
            throw new Exception(e.getMessage());
        }
        // The sign parameter is appended only after encrypting, because the signed text must not
        // contain itself.
        url = String.format("%s&sign=%s", url, sign);

        JSONObject realPostParam = new JSONObject();
        realPostParam.put("appkey", appkey);
        realPostParam.put("timestamp", timestamp);
        realPostParam.put("sign", sign);
        // postParam entries are copied after appkey, timestamp and sign, so a postParam key with
        // one of those names would overwrite it in the body.
        if (postParam != null) {
            for (String key : postParam.keySet()) {
                realPostParam.put(key, postParam.get(key));
            }
        }

        // The body is sent as UTF-8 JSON and the response text is parsed as a JSON object. The
        // same token travels in the header, the query string and usually the body.
        String result = HttpRequest.post(url).header("access_token", token).body(realPostParam.toJSONString())
                .contentType("application/json").charset(CharsetUtil.CHARSET_UTF_8).execute().body();
        return JSONObject.parseObject(result);
    }

}
