/*
 * Reads the instant-messaging service's settings from system parameters in group Echat: the base
 * url, the user-list path and the add-user path. Each getter queries SysParamsService again on
 * every call and throws RuntimeException when its parameter is absent. No requests are built in
 * this class.
 */
package com.garralin.ns.govt.component;

import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;

import javax.annotation.Resource;

import org.springframework.stereotype.Component;

@Component
public class EchartHelper {
    @Resource
    private SysParamsService sysParamsService;

    /**
     * 设置及时通讯系统url
     *
     * @return
     */
    public String getUrl() {
        // 设置系统
        SysParamDTO sysParamDTO = sysParamsService.getDetail("Echat", "url");
        if (sysParamDTO == null) {
            throw new RuntimeException("请设置及时通讯的url系统参数");
        }
        String url = sysParamDTO.getValue();

        return url;
    }

    /**
     * 及时通讯用户列表系统参数
     *
     * @return
     */
    public String getVersion() {
        // 设置系统
        SysParamDTO sysParamDTO = sysParamsService.getDetail("Echat", "listUser");
        // The value comes from key listUser, so callers of getVersion receive the user-list path.
        if (sysParamDTO == null) {
            throw new RuntimeException("请设置及时通讯的listUser系统参数");
        }
        String version = sysParamDTO.getValue();

        return version;
    }

    /**
     * 及时通讯添加用户列表
     *
     * @return
     */
    public String getAddUser() {
        // 设置系统
        SysParamDTO sysParamDTO = sysParamsService.getDetail("Echat", "addUser");
        // The value comes from key addUser.
        if (sysParamDTO == null) {
            throw new RuntimeException("请设置及时通讯的addUser系统参数");
        }
        String version = sysParamDTO.getValue();

        return version;
    }
}
