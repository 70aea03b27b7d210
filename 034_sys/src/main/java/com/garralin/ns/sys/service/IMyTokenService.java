/*
 * Contract for turning a login token into a user and for listing the menus that user may open,
 * either as a flat sorted list or as a tree, filtered by system id.
 */
package com.garralin.ns.sys.service;

import com.garralin.ns.common.exception.TokenInvalidException;
import com.garralin.ns.sys.domain.system.SysMenu;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.List;

public interface IMyTokenService {

	public String queryUserIdByToken(String token);
	
	/**
	 * Declares TokenInvalidException for a missing or unknown token.
	 */
	public SysUser querySysUserByToken(String token)throws TokenInvalidException;
	public SysUser querySysUserById(String token,String userId)throws Exception;

	public List<SysMenu> queryUserMenuByUser(SysUser sysUser,int systemId);

	public List<SysMenu> queryUserMenuTreeByUser(SysUser sysUser,int systemId);
	
	public List<SysMenu> queryUserMenuByToken(String token,int systemId);
	
	public List<SysMenu> queryUserMenuTreeByTokenAndSystem(String token,int systemId);
	
	public List<SysMenu> queryUserMenuTreeByAdminAndSystem(SysUser sysUser,int systemId);
	
    List<SysMenu> queryAllValidMenusTree(String token);
}
