/*
 * Declares the MyBatis-Plus service contract for ZyfxObjectGeom entities, with no methods of its
 * own.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxObjectGeom;

public interface ZyfxObjectGeomService extends IService<ZyfxObjectGeom> {

}
