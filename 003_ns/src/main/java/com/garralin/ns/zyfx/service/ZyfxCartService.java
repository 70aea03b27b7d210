/*
 * Cart entity service with only the generic IService CRUD methods.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxCart;

public interface ZyfxCartService extends IService<ZyfxCart> {

}
