/*
 * Exposes only the generic MyBatis-Plus IService CRUD methods for ZtfxSchemeUser.
 */
package com.garralin.ns.onemap.ztfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.ztfx.entity.ZtfxSchemeUser;

public interface ZtfxSchemeUserService extends IService<ZtfxSchemeUser> {
}
