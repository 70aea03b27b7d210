/*
 * Contract that resolves a user by token, or by token and user id, for a given authType string.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.sys.domain.system.SysUser;

public interface IUserTokenService {

    SysUser querySysUserByToken(String token, String authType) throws Exception;

    SysUser querySysUserById(String token, String authType, String userId) throws Exception;
}
