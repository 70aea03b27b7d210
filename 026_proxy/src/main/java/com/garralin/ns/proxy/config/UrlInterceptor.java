/*
 * Checks each request before its handler runs and, when a non-blank gk parameter is present,
 * forwards it inside the servlet container to one of three proxy endpoints picked from the first
 * two characters of gk. Before forwarding, it stores the full request URL and the servlet path,
 * each with the query string appended, as the request attributes requestURL and requestPath so the
 * forwarded handler can read them. Requests without gk go on to their own handler, and api-docs
 * paths are stopped outright.
 */
package com.garralin.ns.proxy.config;

import com.baomidou.mybatisplus.core.toolkit.StringUtils;
import com.garralin.ns.proxy.constant.enums.ServerProxyType;
import com.garralin.ns.proxy.constant.enums.TempProxyType;

import javax.servlet.RequestDispatcher;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.springframework.stereotype.Component;
import org.springframework.web.servlet.HandlerInterceptor;
import org.springframework.web.servlet.ModelAndView;

/**
 * 根据 gk 参数转发代理请求的拦截器
 */
@Component
public class UrlInterceptor implements HandlerInterceptor {

    @Override
    public boolean preHandle(HttpServletRequest request, HttpServletResponse response, Object handler) throws Exception {
        String gk = request.getParameter("gk");
        // Returning false ends handling of any path containing /v2/api-docs before its handler
        // runs, and before gk is checked.
        if (request.getServletPath().contains("/v2/api-docs")){
            return false;
        }
        //将请求地址和请求路径写入request属性中
        String requestURL = String.valueOf(request.getRequestURL()) + "?" + request.getQueryString();
        request.setAttribute("requestURL",requestURL);

        String servletPath = request.getServletPath() + "?" + request.getQueryString();
        request.setAttribute("requestPath",servletPath);
        if (StringUtils.isNotBlank(gk)){
            String type = getType(request);
            // Both temporary types share one endpoint. Any prefix that matches neither of them nor
            // the PROXY_MODEL text falls through to the plain /proxy endpoint.
            if (TempProxyType.TEMP_PROXY.name.equals(type)||TempProxyType.TEMP_PROXY_HIDE.name.equals(type)){
                //临时代理转发
                RequestDispatcher requestDispatcher = request.getRequestDispatcher("/temporaryProxy");
                requestDispatcher.forward(request, response);
            } else if(ServerProxyType.PROXY_MODEL.text.equals(type)){
                //代理模型转发
                RequestDispatcher requestDispatcher = request.getRequestDispatcher("/proxyModel");
                requestDispatcher.forward(request, response);
            } else {
                //正常http转发
                RequestDispatcher requestDispatcher = request.getRequestDispatcher("/proxy");
                requestDispatcher.forward(request, response);
            }
            // False keeps the original handler from running after the forward, because the
            // forwarded endpoint has already handled the request.
            return false;
        }

        return true;
    }

    @Override
    public void postHandle(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, ModelAndView modelAndView) throws Exception {

    }

    @Override
    public void afterCompletion(HttpServletRequest httpServletRequest, HttpServletResponse httpServletResponse, Object handler, Exception exception) throws Exception {

    }

    /**
     * 获取类型  两位字符  去参数中获取
     *
     * @param request 参数
     * @return string
     */
    private String getType(HttpServletRequest request) {
        String gk = request.getParameter("gk");
        if (StringUtils.isNotBlank(gk)) {
            // Requires gk to have at least two characters. A one-character gk makes substring
            // throw StringIndexOutOfBoundsException.
            return gk.substring(0, 2);
        }
        return TempProxyType.SERVICE_PROXY.name;
    }
}
