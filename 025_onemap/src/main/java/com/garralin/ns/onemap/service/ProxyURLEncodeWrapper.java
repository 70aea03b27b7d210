/*
 * Rewrites base-map service URLs to proxy URLs after CmBaseMapServiceImpl.list returns, when the
 * proxy.onemap.enable property is true. Each service's extension JSON decides whether it is
 * proxied. Its subdomain and rectifyOffset are passed to ProxyUtil to build the replacement URL.
 */
package com.garralin.ns.onemap.service;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.config.dto.basemap.BaseMapDTO;
import com.garralin.adf.dms.config.dto.basemap.BaseMapGroupDTO;
import com.garralin.adf.dms.config.dto.basemap.BaseMapServiceDTO;
import com.garralin.ns.sys.utils.ProxyUtil;

import java.util.List;

import org.apache.commons.lang3.StringUtils;
import org.aspectj.lang.ProceedingJoinPoint;
import org.aspectj.lang.annotation.Around;
import org.aspectj.lang.annotation.Aspect;
import org.aspectj.lang.annotation.Pointcut;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

/**
 * 对底图服务列表中允许代理的服务地址替换为代理URL
 * com.garralin.adf.dms.config.service.impl.CmBaseMapServiceImpl.list
 */
@Aspect
@Component
public class ProxyURLEncodeWrapper {

    //默认代理关闭
    @Value("${proxy.onemap.enable:false}")
    public Boolean proxyEnable;

    @Pointcut("execution(* com.garralin.adf.dms.config.service.impl.CmBaseMapServiceImpl.list(..))")
    private void pointCut() {

    }

    @Around("pointCut()")
    private Object BaseMapmanage(ProceedingJoinPoint joinPoint) throws Throwable {

        // The original arguments are passed through unchanged; only the returned list is altered.
        Object proceed = joinPoint.proceed(joinPoint.getArgs());
        // With the property off (the default), the result is returned untouched.
        if (proxyEnable) {
            List<BaseMapGroupDTO> list = (List<BaseMapGroupDTO>) proceed;
            for (BaseMapGroupDTO dto : list) {
                List<BaseMapDTO> services = dto.getServices();
                for (BaseMapDTO service : services) {
                    try {
                        // Each service must actually be a BaseMapServiceDTO; otherwise the cast
                        // throws and is handled below.
                        BaseMapServiceDTO serviceDTO = (BaseMapServiceDTO) (Object) service;
                        String subdomain=null;
                        Boolean offset=null;
                        String extension = serviceDTO.getExtension();
                        if (StringUtils.isNotBlank(extension)) {
                            JSONObject object = JSON.parseObject(extension);
                            Boolean activeToken = object.getBoolean("allowProxy");
                            // Only an explicit allowProxy of true triggers rewriting; missing or
                            // false leaves the URL as returned.
                            if (activeToken!=null && activeToken) {
                                subdomain=object.getString("subdomain");
                                offset = object.getBoolean("rectifyOffset");
                                String tempURL = ProxyUtil.queryTempProxyURL(serviceDTO.getServiceUrl(), subdomain, offset);
                                serviceDTO.setServiceUrl(tempURL);
                            }
                        }
                    } catch (Exception e) {
                        // Failures are per service, such as bad JSON or a failed proxy lookup, so
                        // one bad entry keeps its URL while the others are still processed.
                        e.printStackTrace();
                    }
                }
            }
            // Returns the same list object, now mutated in place.
            return list;
        } else {
            return proceed;
        }
    }
}
