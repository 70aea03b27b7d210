package com.garralin.ns.rule.service;

import com.garralin.ns.rule.dto.SysUserDto;

/**
 * 用户服务
 */
public interface UserService {


    /**
     * 获取系统用户
     * @param userId  系统用户人员Id
     * @return 系统用户
     */
    SysUserDto getSysUser(String userId) throws Exception ;
}
