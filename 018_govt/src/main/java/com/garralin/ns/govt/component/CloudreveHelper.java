/*
 * Builds and sends JSON POST requests to a Cloudreve cloud-drive server. Every address is read
 * from system parameters through SysParamsService at call time, and nothing is cached, so each
 * getter queries the parameter store again on every call. A request URL is the plain concatenation
 * url + version + endpoint path, so the stored values must join without extra separators. create
 * registers a drive account derived from a system user, and userLogin signs in and hands back the
 * session cookie once result has accepted the reply.
 */
package com.garralin.ns.govt.component;

import cn.hutool.core.util.StrUtil;
import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpResponse;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.sys.dto.SysUserDTO;

import java.net.HttpCookie;
import java.util.HashMap;
import java.util.Map;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;
import org.springframework.util.Assert;

@Component
public class CloudreveHelper {
    /**
     * Name of the session cookie that userLogin takes from the login reply; CloudreveController
     * sets a browser cookie under the same name.
     */
    private final static String COOKIE_NAME = "cloudreve-session";
    @Resource
    private SysParamsService sysParamsService;

    /**
     * 设置cloudreve系统url
     *
     * @return
     */
    public String getUrl() {
        // 设置系统
        SysParamDTO sysParamDTO = sysParamsService.getDetail("CloudReserve", "url");
        // A missing url parameter is fatal for every request, because the url is the first part of
        // each endpoint address built in create and userLogin.
        if (sysParamDTO == null) {
            throw new RuntimeException("请设置云盘的url系统参数");
        }
        String url = sysParamDTO.getValue();

        return url;
    }

    /**
     * 版本号
     *
     * @return
     */
    public String getVersion() {
        // 设置系统
        SysParamDTO sysParamDTO = sysParamsService.getDetail("CloudReserve", "version");
        if (sysParamDTO == null) {
            throw new RuntimeException("请设置云盘的version系统参数");
        }
        String version = sysParamDTO.getValue();

        return version;
    }

    /**
     * Endpoint path for account creation, read from group CloudReserve key create; create appends
     * it after url and version.
     */
    public String getCreate() {
        // 设置系统
        SysParamDTO sysParamDTO = sysParamsService.getDetail("CloudReserve", "create");
        if (sysParamDTO == null) {
            throw new RuntimeException("请设置云盘的create系统参数");
        }
        String createUrl = sysParamDTO.getValue();
        return createUrl;
    }

    /**
     * 云盘 后缀
     *
     * @return
     */
    public String getSuffix() {
        // 设置系统
        SysParamDTO sysParamDTO = sysParamsService.getDetail("GovtCloudReve", "create");
        // The suffix comes from group GovtCloudReve key create, which is a different group from
        // getCreate's CloudReserve, so the two values are configured separately despite sharing a
        // key name.
        if (sysParamDTO == null) {
            throw new RuntimeException("请设置云盘的create系统参数");
        }
        String createUrl = sysParamDTO.getValue();
        return createUrl;
    }


    /**
     * Login endpoint path from group GovtCloudReve key login; userLogin appends it after url and
     * version.
     */
    public String getLogin() {
        // 设置系统
        SysParamDTO sysParamDTO = sysParamsService.getDetail("GovtCloudReve", "login");
        if (sysParamDTO == null) {
            throw new RuntimeException("请设置云盘的login系统参数");
        }
        String loginUrl = sysParamDTO.getValue();
        return loginUrl;
    }

    /**
     * 创建用户
     * 用户名与密码均为 username + 云盘后缀
     *
     * @return
     */
    public JSONObject create(SysUserDTO user) throws Exception {
        // Example: url "A/", version "v/" and create "c" give the address "A/v/c", so each stored
        // part must carry its own separator.
        HttpRequest post = HttpUtil.createPost(this.getUrl() + this.getVersion() + this.getCreate());
        post.contentType("application/json");
        JSONObject jsonObject = new JSONObject();
        // The same string is sent as both userName and Password; for example, username "u1" with
        // suffix "@d" sends "u1@d" in both fields.
        String userName = user.getUsername() + this.getSuffix();
        jsonObject.put("userName", userName);
        jsonObject.put("Password", userName);
        HttpResponse execute = post.body(JSONObject.toJSONString(jsonObject)).execute();
        String body = execute.body();
        JSONObject object = JSONObject.parseObject(body);
        // The server signals success with code 0 in its JSON body, and any other code becomes an
        // Exception carrying the server's msg. The HTTP status is not checked here, unlike in
        // userLogin.
        if (object.getInteger("code") != 0) {
            throw new Exception(object.getString("msg"));
        }
        // Returns the request payload rather than the server reply, so callers receive the
        // generated account name and password.
        return jsonObject;
    }

    /**
     * 云盘用户登录
     *
     * @param username
     * @param password
     * @return
     */
    public HttpCookie userLogin(String username, String password) {
        HttpRequest post = HttpUtil.createPost(this.getUrl() + this.getVersion() + this.getLogin());
        post.contentType("application/json");
        Map<String, Object> params = new HashMap<>();
        params.put("username", username);
        params.put("password", password);

        post.body(JSONObject.toJSONString(params));
        HttpResponse httpResponse = post.execute();
        // result throws IllegalStateException on a non-2xx status, an empty body or a non-zero
        // code, so the cookie is read only after a successful login. The JSON it returns is not
        // used.
        this.result(httpResponse);
        HttpCookie httpCookie = httpResponse.getCookie(COOKIE_NAME);
        return httpCookie;
    }


    /**
     * 返回结果结果
     *
     * @param response
     * @return
     */
    private JSONObject result(HttpResponse response) {
        // In hutool, isOk accepts status codes from 200 through 299; Assert.state throws
        // IllegalStateException with the given message.
        Assert.state(response.isOk(), "请求 cloudreve 服务器失败, 错误码 : " + response.getStatus());

        String body = response.body();
        Assert.state(StrUtil.isNotEmpty(body), "请求结果异常!");

        JSONObject jsonObject = JSONObject.parseObject(body);
        // A code of 0 is the only value treated as success; otherwise the server's msg becomes the
        // exception text.
        Assert.state(jsonObject.getInteger("code") == 0, "请求失败 : " + jsonObject.getString("msg"));
        return jsonObject;
    }

}
