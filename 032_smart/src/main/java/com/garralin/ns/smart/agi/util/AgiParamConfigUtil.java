/*
 * Looks up a value under the fixed "ai-tools" group of system parameters through SysParamsService.
 * The service clients in this package use it for base URLs and tokens, and a missing entry throws
 * naming both group and key.
 */
package com.garralin.ns.smart.agi.util;

import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Component;

@Component
public class AgiParamConfigUtil {

    private final String AI_Tool_Key = "ai-tools";

    @Autowired
    private SysParamsService sysParamsService;

    public String getParam(String key) {
        SysParamDTO sysParamsDTO = sysParamsService.getDetail(AI_Tool_Key,key);
        if (sysParamsDTO == null) {
            throw new RuntimeException("配置参数异常，请检查配置【" + AI_Tool_Key + "】->【" + key + "】");
        }
        return sysParamsDTO.getValue();
    }
}
