/*
 * Service contract for SxUserInfo, adding nothing to the generic MyBatis-Plus service.
 */
package com.garralin.ns.sx.biz.sys.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sx.biz.sys.domain.SxUserInfo;

public interface SxUserInfoService extends IService<SxUserInfo> {
}
