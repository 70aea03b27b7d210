/*
 * Declares the MyBatis-Plus service contract for ZyfxServiceset entities, with no methods of its
 * own.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxServiceset;

public interface ZyfxServicesetService extends IService<ZyfxServiceset> {

}
