/*
 * MyBatis-Plus mapper for SxUserInfo offering only the inherited generic methods.
 */
package com.garralin.ns.sx.biz.sys.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sx.biz.sys.domain.SxUserInfo;

public interface SxUserInfoMapper extends BaseMapper<SxUserInfo> {
}
