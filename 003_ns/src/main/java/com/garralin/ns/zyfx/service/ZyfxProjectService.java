/*
 * Declares the MyBatis-Plus service contract for ZyfxProject entities, with no methods of its own.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxProject;

public interface ZyfxProjectService extends IService<ZyfxProject> {

}
