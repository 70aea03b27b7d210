package com.garralin.ns.rule.service;

import com.garralin.ns.rule.dto.SysUserDto;

/**
 * 用户服务
 */
public interface UserService {


    /**
     * 获取系统用户
     * @param token  用户token
     * @return 系统用户
     */
    SysUserDto getSysUser(String token) throws Exception ;
}
