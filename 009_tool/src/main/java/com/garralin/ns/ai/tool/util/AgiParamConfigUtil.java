/*
 * Reads one value from the ai-tools group of system parameters, such as the poi-api address used
 * by PoiUtil. It calls TenantUserUtil.userManage() before querying SysParamsService.
 */
package com.garralin.ns.ai.tool.util;

import com.garralin.adf.dms.common.web.SpringContextUtil;
import com.garralin.adf.dms.config.dto.sysparam.SysParamDTO;
import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.sys.utils.TenantUserUtil;

/**
 * poi接口访问地址为系统配置，各工具都会使用，因此抽成公共方法
 *
 */
public class AgiParamConfigUtil {
    private static final String AI_Tool_Key="ai-tools";
    public static String getParam(String key){
        TenantUserUtil tenantUserUtil = SpringContextUtil.getBean(TenantUserUtil.class);
        // Runs before the parameter query on every call; the two beans are fetched from the Spring
        // context each time.
        tenantUserUtil.userManage();

        SysParamsService sysParamsService = SpringContextUtil.getBean(SysParamsService.class);
        SysParamDTO detail = sysParamsService.getDetail(AI_Tool_Key, key);
        // Only a missing record throws, with a message naming the group and key, such as
        // 【ai-tools】->【poi-api】. A record with an empty value is returned as is.
        if (detail == null) {
            throw new RuntimeException("配置参数异常，请检查配置【"+AI_Tool_Key+"】->【"+key+"】");
        }
        return detail.getValue();
    }
}
