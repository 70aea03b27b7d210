/*
 * Declares the MyBatis-Plus service for ZyfxToolset, adding one boolean toggle applied to ids
 * passed as a single String.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxToolset;

public interface ZyfxToolsetService extends IService<ZyfxToolset> {

    boolean toggleInYyJk(String ids, boolean isInYyJk);
}
