/*
 * Calls a proxy service over HTTP form posts to fetch temporary or object-bound proxy URLs, edit
 * an IP blacklist and clear a route cache. Every call reads the service base URL afresh from the
 * system parameter service, so a changed setting applies to the next call. The two Spring services
 * are looked up once, in the static initializer, so the Spring context must be running before the
 * class is first used. Replies are JSON: the URL queries check a numeric code of 200 and return
 * the data string, and the other calls check a success flag.
 */
package com.garralin.ns.sys.utils;

import cn.hutool.http.HttpRequest;
import cn.hutool.http.HttpUtil;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.adf.dms.common.util.StringUtil;
import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.dto.user.LoginUserInfo;
import com.garralin.adf.dms.config.service.LoginUserService;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.adf.dms.config.util.ThreadLocalUtil;
import com.garralin.ns.sys.enums.SysParamGroupEnum;

import javax.servlet.http.HttpServletRequest;

import org.apache.commons.lang3.StringUtils;
import org.springframework.util.Assert;
import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

/**
 * @Description: 代理工具类
 */
public class ProxyUtil {
    private static SysParamsService sysParamsService;
    private static LoginUserService loginUserService;
    static {
        // An exception thrown here leaves the class unusable, and the JVM reports later uses as
        // NoClassDefFoundError.
        sysParamsService = SpringContextUtil.getBean(SysParamsService.class);
        loginUserService = SpringContextUtil.getBean(LoginUserService.class);
    }

    /**
     * 根据真实URL查询临时代理
     * @param url
     * @return
     */
    public static String queryTempProxyURL(String url){
        // Each shorter overload passes null for the remaining arguments. A null leaves that form
        // field out, except userId, which is then taken from the current user.
        return queryTempProxyURL(url, null);
    }

    /**
     * 根据真实URL查询临时代理
     */
    public static String queryTempProxyURL(String url, String subDomain){
        return queryTempProxyURL(url, subDomain, null);
    }

    /**
     * 根据真实URL查询临时代理
     */
    public static String queryTempProxyURL(String url, String subDomain, Boolean offset){
        return queryTempProxyURL(url, subDomain, offset, null);
    }

    /**
     * 根据URL查询临时代理
     * @param url 真实URL
     * @param subDomain 动态子域名、二级目录;隔开
     * @param offset 坐标偏移参数
     * @return
     */
    public static String queryTempProxyURL(String url, String subDomain, Boolean offset, String userId){
        HttpRequest post = HttpUtil.createPost(getProxyURL() + "/getTempProxy");
        post.form("url", url);
        post.form("type", 10); //默认固定为10
        if(subDomain != null){
            post.form("isDomain", true);
            // Commas become semicolons, so "a,b" is sent as "a;b"; isDomain is sent only together
            // with subDomain.
            post.form("subDomain", subDomain.replaceAll(",", ";"));
        }
        if(offset != null){
            post.form("offset", offset);
        }
        //获取userid
        if(StringUtils.isEmpty(userId)){
            // With no userId given, the user comes from getCurrentUser, which throws if there is
            // no thread-bound user and no web request. A user with a blank id leaves userId
            // unsent.
            LoginUserInfo userInfo = getCurrentUser();
            if(userInfo != null && !StringUtil.isEmptyOrWhiteSpace(userInfo.getUserId())){
                userId = userInfo.getUserId();
            }
        }
        if(StringUtils.isNotEmpty(userId)){
            post.form("userId", userId);
        }
        //发起请求
        String resultJson = post.execute().body();
        JSONObject jsonObject = JSONObject.parseObject(resultJson);
        // Any code other than 200 becomes a RuntimeException carrying the service's message.
        if(jsonObject.getInteger("code") != 200){
            throw new RuntimeException(jsonObject.getString("message"));
        }
        return jsonObject.getString("data");
    }

    /**
     * 根据objectId查询代理URL
     * @param proxyObjectId objectId
     * @return 代理服务URL
     */
    public static String queryProxyURLByObjectId(String proxyObjectId){
        HttpRequest post = HttpUtil.createPost(getProxyURL() + "/getProxyURL");
        post.form("objectId", proxyObjectId);
        //发起请求
        String resultJson = post.execute().body();
        JSONObject jsonObject = JSONObject.parseObject(resultJson);
        if(jsonObject.getInteger("code") != 200){
            throw new RuntimeException(jsonObject.getString("message"));
        }
        return jsonObject.getString("data");
    }

    /**
     * 获取代理服务URL
     * @return
     */
    public static String getProxyURL(){
        // Looked up by group API and key API_PROXY_URL. Callers append paths directly to this
        // value, e.g. the base value followed by "/getTempProxy".
        SysParamDTO api = sysParamsService.getDetail(SysParamGroupEnum.API.value, SysParamGroupEnum.API_PROXY_URL.value);
        return api.getValue();
    }

    /**
     * 从redis中移除黑名单
     * @param ip
     * @param isRemoveDB
     */
    public static void removeFromBlacklistRedis(String ip, Boolean isRemoveDB){
        try{
            String proxyUrl = getProxyURL();
            HttpRequest post = HttpUtil.createPost(proxyUrl + "/api/blacklist/remove");
            post.form("ip", ip);
            post.form("isRemoveDB", isRemoveDB);

            String resultJson = post.execute().body();
            JSONObject jsonObject = JSONObject.parseObject(resultJson);
            // getBooleanValue treats a missing success field as false, so a reply without it
            // counts as a failure.
            if(!jsonObject.getBooleanValue("success")){
                throw new RuntimeException("移除黑名单失败: " + jsonObject.getString("message"));
            }
        }catch (Exception e){
            // Every exception, including the failure thrown just above, is wrapped once more, so
            // callers see a RuntimeException whose cause holds the real error.
            throw new RuntimeException(e);
        }
    }

    /**
     * 添加到Redis黑名单
     * @param ip
     * @param expireSeconds
     * @param reason
     * @param isAddDB
     */
    public static void addToBlacklistRedis(String ip, Long expireSeconds, String reason, Boolean isAddDB){
        try{
            String proxyUrl = getProxyURL();
            HttpRequest post = HttpUtil.createPost(proxyUrl + "/api/blacklist/add");
            post.form("ip", ip);
            post.form("expireSeconds", expireSeconds);
            post.form("reason", reason);
            post.form("isAddDB", isAddDB);

            String resultJson = post.execute().body();
            JSONObject jsonObject = JSONObject.parseObject(resultJson);
            if(!jsonObject.getBooleanValue("success")){
                throw new RuntimeException("添加黑名单失败: " + jsonObject.getString("message"));
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    /**
     * 清除路由缓存
     * @param token
     */
    public static void clearRouteCache(String token){
        try{
            String proxyUrl = getProxyURL();
            HttpRequest post = HttpUtil.createPost(proxyUrl + "/clearRouteCache");
            post.form("token", token);

            String resultJson = post.execute().body();
            JSONObject jsonObject = JSONObject.parseObject(resultJson);
            if(!jsonObject.getBooleanValue("success")){
                throw new RuntimeException("清除路由缓存失败: " + jsonObject.getString("message"));
            }
        }catch (Exception e){
            throw new RuntimeException(e);
        }
    }

    public static LoginUserInfo getCurrentUser(){
        // The thread-bound user takes priority. Only when none is set is the current request
        // resolved through LoginUserService, and Assert throws IllegalArgumentException when there
        // is no web request.
        LoginUserInfo userInfo = ThreadLocalUtil.getCurrentUser();
        if(userInfo == null){
            ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes) RequestContextHolder.getRequestAttributes();
            Assert.notNull(servletRequestAttributes, "非web上下文, 获取请求信息失败!");
            HttpServletRequest request = servletRequestAttributes.getRequest();
            userInfo = loginUserService.getUserInfo(request);
        }
        return userInfo;
    }
}
