/*
 * Reads the access token and three tenant values (id, isolate flag, key) from an HTTP request,
 * trying a fixed list of places in turn until one is non-blank. The overloads without arguments
 * fetch the request bound to the current thread by Spring's RequestContextHolder, returning null
 * when none is bound, such as on a non-request thread. The others take the request directly. All
 * three tenant lookups share one helper that differs only in the names passed in.
 */
package com.garralin.ns.sys.utils;

import cn.hutool.core.util.StrUtil;

import com.garralin.sso.client.util.CookieUtils;

import javax.servlet.http.HttpServletRequest;

import org.springframework.web.context.request.RequestContextHolder;
import org.springframework.web.context.request.ServletRequestAttributes;

public class MyRequestUtil {


    /**
     * Each value has a request parameter name, a hyphenated header name and a cookie name; the
     * helper also falls back to an underscored header such as access_tenantid.
     */
    public final static String COOKIE_ACCESS_TenantId = "ns-app-tenantId";
    public final static String PARAM_TENANTID = "tenantid";
    public final static String HEADER_ACCESS_TENANTID = "access-tenantid";


    public final static String COOKIE_ACCESS_TenantISOLATE = "ns-app-tenantIsolate";
    public final static String PARAM_TENANTISOLATE = "tenantisolate";
    public final static String HEADER_ACCESS_TENANTISOLATE = "access-tenantisolate";

    public final static String COOKIE_ACCESS_TenantKEY = "ns-app-tenantKey";
    public final static String PARAM_TENANTKEY = "tenantkey";
    public final static String HEADER_ACCESS_TENANTKEY = "access-tenantkey";

    /**
     * Example: with ?tenantid=t1 and a header access-tenantid: t2 both present, the parameter wins
     * and t1 is returned.
     */
    public static String queryAccessAppTENANTIDInHeader(HttpServletRequest request) {

      return  queryAccessParamFromHeader(request,PARAM_TENANTID,HEADER_ACCESS_TENANTID,COOKIE_ACCESS_TenantId,"access_tenantid");

    }

    /**
     * Tries the token parameter, the access_token header, then the ns-design-token cookie, each
     * only if non-blank. The last header, access-token, is returned as is, so the result may be
     * blank or null.
     */
    public static String queryAccessTokenInHeader(HttpServletRequest request) {
        String  parameterToken= request.getParameter("token");
        if (StrUtil.isNotBlank(parameterToken)) {
            return parameterToken;
        }
        String authToken = request.getHeader("access_token");
        if (StrUtil.isNotBlank(authToken)) {
            return authToken;
        }
        String sessionCookieName = CookieUtils.getCookie(request,"ns-design-token");
        if (StrUtil.isNotBlank(sessionCookieName)) {
            return sessionCookieName;
        }
        return request.getHeader("access-token");
    }

    public static String queryAccessTokenInHeader() {
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        if (servletRequestAttributes == null) {
            return null;
        } else {
            HttpServletRequest request = servletRequestAttributes.getRequest();
            return queryAccessTokenInHeader(request);
        }
    }


    public static String queryAccessAppTENANTIDInHeader(){
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        if (servletRequestAttributes == null) {
            return null;
        } else {
            HttpServletRequest request = servletRequestAttributes.getRequest();
            return queryAccessAppTENANTIDInHeader(request);
        }
    }


    public static String queryAccessAppTENANTISOLATEInHeader(){
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        if (servletRequestAttributes == null) {
            return null;
        } else {
            HttpServletRequest request = servletRequestAttributes.getRequest();
            return queryAccessAppTENANTISOLATEInHeader(request);
        }
    }

    public static String queryAccessAppTENANTKEYInHeader(){
        ServletRequestAttributes servletRequestAttributes = (ServletRequestAttributes)RequestContextHolder.getRequestAttributes();
        if (servletRequestAttributes == null) {
            return null;
        } else {
            HttpServletRequest request = servletRequestAttributes.getRequest();
            return queryAccessAppTENANTKEYInHeader(request);
        }
    }

    public static String queryAccessAppTENANTISOLATEInHeader(HttpServletRequest request) {

        return  queryAccessParamFromHeader(request,PARAM_TENANTISOLATE,HEADER_ACCESS_TENANTISOLATE,COOKIE_ACCESS_TenantISOLATE,"access_tenantisolate");
    }

    public static String queryAccessAppTENANTKEYInHeader(HttpServletRequest request) {

        return  queryAccessParamFromHeader(request,PARAM_TENANTKEY,HEADER_ACCESS_TENANTKEY,COOKIE_ACCESS_TenantKEY,"access_tenantkey");
    }


    // 依次从请求参数、请求头、Cookie 中取值，都没有时取 defaultKey 请求头
    private static String queryAccessParamFromHeader(HttpServletRequest request,String PARAM_key,String HEADER_ACCESS_key,String COOKIE_ACCESS_key,String defaultKey){

        // Blank values, such as a parameter sent as "tenantid= ", are skipped so that a later
        // source can supply the value.
        String  parameterTenantid= request.getParameter(PARAM_key);
        if (StrUtil.isNotBlank(parameterTenantid)) {
            return parameterTenantid;
        }
        String authTenantid = request.getHeader(HEADER_ACCESS_key);
        if (StrUtil.isNotBlank(authTenantid)) {
            return authTenantid;
        }
        String sessionCookieName = CookieUtils.getCookie(request, COOKIE_ACCESS_key);
        if (StrUtil.isNotBlank(sessionCookieName)) {
            return sessionCookieName;
        }

        // The underscored fallback header is not checked for blankness, so a blank or missing
        // header is returned unchanged.
        return  request.getHeader(defaultKey);
    }
}
