/*
 * Dictfld entity service exposing only the generic IService CRUD methods.
 */
package com.garralin.ns.zyfx.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.zyfx.domain.ZyfxDictfld;

public interface ZyfxDictfldService extends IService<ZyfxDictfld> {

}
