/*
 * Decides whether an IP address is allowed by a comma-separated rule list, where each rule is an
 * exact address, a one- to three-octet prefix or a begin-end range; a blank list allows every
 * address.
 */
package com.garralin.ns.proxy.utils;

import cn.hutool.core.util.StrUtil;

import org.springframework.stereotype.Component;

/**
 * 验证ip 是否在 范围内
 */
@Component
public class IpVerification {

    /**
     * 判断 ip 是否在规则范围内
     * @return true ： 能访问，异常后或者false：不能访问
     */
    public boolean ipExistsInRange(String ip, String ipSection) {
        // Stays true for a blank list; otherwise the first matching rule returns true, and if no
        // rule matches the result is false.
        boolean flag = true;
        if (StrUtil.isNotBlank(ipSection)){
            ip = ip.trim();
            ipSection = ipSection.trim();
            String[] split = ipSection.split(",");
            for (int i = 0; i < split.length; i++) {
                flag = ipType(split[i].trim(),ip);
                if (flag){
                    return flag;
                }
            }
        }
        return flag;

    }

    public long getIp(String ip){
        ip = ip.trim();
        String[] ips = ip.split("\\.");
        long ipLong = 0L;
        for (int i = 0; i < 4; i++) {
            ipLong = ipLong << 8 | Integer.parseInt(ips[i]);
        }
        return ipLong;
    }

    public boolean ipType(String ips, String ip){
        if (StrUtil.isNotBlank(ips)){
            Integer i = ips.split("\\.").length;
            if (i == 1){
                ips = ips + ".0.0.0-" + ips + ".255.255.255";
            }else if (i == 2){
                ips = ips + ".0.0-" + ips + ".255.255";
            }else if (i == 3){
                ips = ips + ".0-" + ips + ".255";
            }else if (i == 4){
                return ips.equals(ip);
            }
            int idx = ips.indexOf('-');
            if(idx > 0)
            {
                String beginIP = ips.substring(0, idx);
                String endIP = ips.substring(idx + 1);
                // Accepts the range with its bounds written in either order.
                return (getIp(beginIP) <= getIp(ip)) && (getIp(ip) <= getIp(endIP))
                        || (getIp(endIP) <= getIp(ip)) && (getIp(ip) <= getIp(beginIP));
            }
        }
        return false;
    }
}
