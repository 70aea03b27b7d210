/*
 * Rewrites a service URL onto the configured proxy when sys_config enables this, keeping the
 * original path.
 */
package com.garralin.ns.onemap.service.sharedservice;

import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysConfig;
import org.apache.commons.lang.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 服务代理地址：sys_config proxyServer-enable 为 true 时，把服务地址的路径接到 proxyServer-url 上（已是代理地址的不再改）
 */
@Service
public class ProxyService {

    @Autowired
    private SysConfigRepository sysConfigDao;

    public String getProxyUrl(String url, Integer type) {
        SysConfig enable = sysConfigDao.queryByKey("proxyServer-enable");
        if (enable == null || !"true".equals(enable.getValue()) || StringUtils.isEmpty(url)) {
            return url;
        }
        SysConfig proxyUrl = sysConfigDao.queryByKey("proxyServer-url");
        if (url.startsWith(proxyUrl.getValue())) {
            return url;
        }
        int index = url.indexOf("/", url.indexOf("/") + 2);
        return proxyUrl.getValue() + (index < 0 ? "" : url.substring(index));
    }
}
