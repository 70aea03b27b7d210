/*
 * Looks up the entity SysConfig stored under a key.
 */
package com.garralin.ns.sys.service.system;

import com.garralin.ns.sys.entity.SysConfig;

public interface ISysConfigService {

    SysConfig querySysConfigByKey(String key);
}
