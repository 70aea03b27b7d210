/*
 * Resolves login tokens stored in Redis to SysUser records and builds each user's visible menus. A
 * token is a Redis key whose value is the user id. queryUserMenuByUser merges menus from all the
 * user's roles, or takes every menu for an active level-0 role, then filters by system and
 * validity and sorts. constructMenuTree turns a flat list into a tree. For system 1, non-admins
 * also pass through queryFunctionMenu, which narrows each menu's onemapKey parameters to the
 * function keys their roles were granted.
 */
package com.garralin.ns.sys.service.impl;

import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.common.base.service.BaseService;
import com.garralin.ns.common.exception.TokenInvalidException;
import com.garralin.ns.common.support.StringUtils;
import com.garralin.ns.sys.dao.system.SysFunction2RoleRepository;
import com.garralin.ns.sys.dao.system.SysFunctionRepository;
import com.garralin.ns.sys.dao.system.SysMenuRepository;
import com.garralin.ns.sys.dao.system.SysRoleRepository;
import com.garralin.ns.sys.dao.system.SysUserRepository;
import com.garralin.ns.sys.domain.system.SimpleRole;
import com.garralin.ns.sys.domain.system.SysFunction;
import com.garralin.ns.sys.domain.system.SysFunction2Role;
import com.garralin.ns.sys.domain.system.SysMenu;
import com.garralin.ns.sys.domain.system.SysRole;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.sys.service.IMyTokenService;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@Transactional
public class MyTokenServiceImpl extends BaseService implements IMyTokenService {

	@Autowired
	RedisTemplate<String,String> redisTemplate;

	@Autowired
	SysUserRepository sysUserDao;

	@Autowired
	SysRoleRepository sysRoleDao;

	@Autowired
	SysMenuRepository sysMenuDao;

	@Autowired
	SysFunction2RoleRepository sysFunction2RoleDao;

	@Autowired
	SysFunctionRepository sysFunctionDao;

	@Override
	public String queryUserIdByToken(String token) {
		// An existing key is treated as an unexpired token; an absent key yields an empty string
		// rather than null.
		boolean isNotExpire = redisTemplate.hasKey(token);
		if (!isNotExpire) {//token过期
			return "";
		}
		String userId = redisTemplate.opsForValue().get(token);
		return userId;
	}

	@Override
	public SysUser querySysUserByToken(String token) throws TokenInvalidException{
		if (token == null) {
			throw new TokenInvalidException();
		}
		boolean isNotExpire = redisTemplate.hasKey(token);
		if (!isNotExpire) {//token过期
			throw new TokenInvalidException();
		}
		String userId = redisTemplate.opsForValue().get(token);// userId是ID，即：带引号的字符串
		// Removes every double quote from the stored value, so a value like "u1" wrapped in quotes
		// becomes u1 before the lookup.
		userId = userId.replace("\"", "");
		// Yields null when the token is valid but no user has that id.
		SysUser sysUser = sysUserDao.findById(userId).orElse(null);

		return sysUser;
	}

	@Override
	public SysUser querySysUserById(String token,String userId) throws Exception{
		if (token == null) {
			throw new TokenInvalidException();
		}
		boolean isNotExpire = redisTemplate.hasKey(token);
		if (!isNotExpire) {//token过期
			throw new TokenInvalidException();
		}
		// The token is only checked for existence; the user fetched is the one named by userId,
		// not necessarily the token's owner.
		SysUser sysUser = sysUserDao.findById(userId).orElse(null);

		return sysUser;
	}

	@Override
	public List<SysMenu> queryUserMenuByUser(SysUser sysUser,int systemId) {
		Set<SimpleRole> roles = sysUser.getRoles();
		List<SysMenu> menus = new ArrayList<SysMenu>();
		SysRole sysRole = null;
		Set<SysMenu> subMenuSet = null;
		Set<SysMenu> menuSets = new HashSet<SysMenu>();
		for(SimpleRole role:roles){
			// A role counts as super admin only when level is 0 and state is 1; any other
			// combination, such as level 0 with state 0, takes the per-role menus.
			if(role.getLevel() != 0 || role.getState() != 1){//非管理员，查询管理子角色的权限
				sysRole = sysRoleDao.findById(role.getId()).orElse(null);
				subMenuSet = sysRole.getMenus();
				if(subMenuSet != null && sysRole.getState() == 1){
					menuSets.addAll(subMenuSet);//同时拥有多个角色时的进行取并集；用set避免事先重复
				}
			}
			else{//超级管理员，所有都权限（则直接获取get空间下包含所有的权限即可）
				Iterable<SysMenu> itMenu = sysMenuDao.findAll();
				for(SysMenu menu:itMenu){
					menuSets.add(menu);
				}
				// Every menu is already included, so the remaining roles are skipped.
				break;//避免重复查询
			}
		}
		for(SysMenu menu :menuSets){//只添加当前系统的权限
			// The organizeManage menu is always excluded, even for super admins.
			if("organizeManage".equals(menu.getKey())) continue;

			if(menu.getSystemId() != systemId)continue;
			// A menu is kept when either valid or homeValid equals 1.
			if(menu.getValid() != 1 && menu.getHomeValid() != 1)continue;
			menus.add(menu);
		}
		Collections.sort(menus);
		return menus;
	}

	@Override
	public List<SysMenu> queryUserMenuTreeByUser(SysUser sysUser,int systemId) {
		List<SysMenu> menus = queryUserMenuByUser(sysUser,systemId);
		List<SysMenu> menuTrees = constructMenuTree(menus);
		return menuTrees;
	}

	/**
	 * Groups menus by pid, leaving out an empty pid or -1, and attaches each group as the children
	 * of the menu with that id. It returns only the menus at the smallest level found. With levels
	 * 1, 2 and 3, the level-1 menus are the roots. A menu whose parent is absent from the list and
	 * whose level is above the minimum appears nowhere. Children keep the input order, and the
	 * input menus are changed through setChildren.
	 */
	private List<SysMenu> constructMenuTree(List<SysMenu> menuSets) {
		int minLevel = 99;
		Map<String, List<SysMenu>> mapParam = new HashMap<String, List<SysMenu>>();
		for (SysMenu menu : menuSets) {
			String key = menu.getPid();// 父id
			if (!StringUtils.isEmpty(key) && !key.equals("-1")) {
				if (mapParam.containsKey(key)) {
					mapParam.get(key).add(menu);
				} else {
					List<SysMenu> initMenus = new ArrayList<SysMenu>();
					initMenus.add(menu);
					mapParam.put(key, initMenus);
				}
			}
			// Tracks the smallest level. 99 is only a start value, so an empty list returns an
			// empty result.
			if (menu.getLevel() < minLevel) {
				minLevel = menu.getLevel();
			}
		}
		for (String key : mapParam.keySet()) {
			List list = mapParam.get(key);
		}
		List<SysMenu> results = new ArrayList<SysMenu>();
		for (SysMenu menu : menuSets) {
			String key = menu.getId();
			if (!StringUtils.isEmpty(key)) {
				if (mapParam.containsKey(key)) {
					menu.setChildren(mapParam.get(key));
				}
			}
		}
		for (SysMenu menu : menuSets) {
			if (menu.getLevel() == minLevel)
				results.add(menu);
		}		
		return results;
	}
	
	@Override
	public List<SysMenu> queryUserMenuByToken(String token,int systemId) {
		List<SysMenu> menus = null;

		SysUser sysUser = querySysUserByToken(token);
		menus = queryUserMenuByUser(sysUser,systemId);

		return menus;
	}

	@Override
	public List<SysMenu> queryUserMenuTreeByTokenAndSystem(String token,int systemId) {
		List<SysMenu> menuTrees = new ArrayList<SysMenu> ();
		SysUser sysUser = querySysUserByToken(token);
		List<SysMenu> menus = queryUserMenuByUser(sysUser,systemId);

		Boolean isAdmin = false;
		List<String> roleIds = new ArrayList<String>();
		if(sysUser != null){
			Set<SimpleRole> roles = sysUser.getRoles();
			for(SimpleRole role:roles) {
				// Detection stops at the first active level-0 role, so roleIds may be partial, but
				// it is only used for non-admins.
				if (role.getLevel() == 0 && role.getState() == 1) {//管理员直接继续展示
					isAdmin = true;
					break;
				}
				else{
					roleIds.add(role.getId());
				}
			}
		}
		// Only system 1 non-admins get their menu parameters narrowed to granted functions.
		if(systemId == 1 && !isAdmin){
			List<SysMenu> menuList = queryFunctionMenu(roleIds,menus);
			menuTrees = constructMenuTree(menuList);
		}
		else{
			menuTrees = constructMenuTree(menus);
		}

		return menuTrees;
	}

	@Override
	public List<SysMenu> queryUserMenuTreeByAdminAndSystem(SysUser sysUser,int systemId) {
		List<SysMenu> menus = null;
		menus = queryUserMenuByUser(sysUser,systemId);
		List<SysMenu> menuTrees = constructMenuTree(menus);

		return menuTrees;
	}

	/**
	 * 获取所有的有效菜单
	 */
	@Override
	public List<SysMenu> queryAllValidMenusTree(String token){
		List<SysMenu> menus = new ArrayList<>();
		List<SysMenu> allMenus = new ArrayList<SysMenu> ();
		SysUser user = null;
		if(!StringUtils.isBlank(token)){//完全认证
			user = querySysUserByToken(token);
			allMenus = queryUserMenuByUser(user, 1);
		}
		else{//不认证，只返回可生成web的菜单
			allMenus = sysMenuDao.findAllMenu(1);
		}

		Boolean isAdmin = false;
		List<String> roleIds = new ArrayList<String>();
		if(user != null){
			Set<SimpleRole> roles = user.getRoles();
			for(SimpleRole role:roles) {
				if (role.getLevel() == 0 && role.getState() == 1) {//管理员直接继续展示
					isAdmin = true;
					break;
				}
				else{
					roleIds.add(role.getId());
				}
			}
		}

		if(isAdmin){
			for (SysMenu menu : allMenus) {//只获取可用的系统管理的权限
				// This requires valid == 1, which is stricter than queryUserMenuByUser, where
				// homeValid == 1 also passes.
				if (menu.getValid() == 1 && menu.getSystemId() == 1) {
					menus.add(menu);
				}
			}
		}
		else{
			List<SysMenu> menuList = queryFunctionMenu(roleIds,allMenus);
			for (SysMenu menu : menuList) {//只获取可用的系统管理的权限
				if (menu.getValid() == 1 && menu.getSystemId() == 1) {
					menus.add(menu);
				}
			}
		}

		// Sorting before the tree is built fixes the order of both the roots and each children
		// list.
		Collections.sort(menus);
		List<SysMenu> menuTrees = constructMenuTree(menus);
		return menuTrees;
	}

	/**
	 * With no role ids, the input menus are returned as they are. Otherwise each menu is replaced
	 * by a new SysMenu built from it, and only that instance's params are rewritten. The function
	 * data is loaded once, before the loop.
	 */
	private List<SysMenu> queryFunctionMenu(List<String> roleIds,List<SysMenu> menuList){
		List<SysMenu> menus = new ArrayList<>();
		//查询当前用户拥有的功能
		List<SysFunction2Role> functionList = null;
		List<SysFunction> dictList = null;
		if(roleIds != null && roleIds.size() > 0){
			functionList = sysFunction2RoleDao.findFunctionRolesByRoleIds(roleIds);
			dictList = sysFunctionDao.findFunctionByType("onemap");//目前只处理，专题地图这些功能的子功能
		}

		for(SysMenu menu:menuList){
			if(roleIds != null && roleIds.size() > 0) {
				SysMenu newMenu = new SysMenu(menu);
				//取出该菜单能访问的参数，如onemapKey
				List<String> paramList = new ArrayList<>();
				if(functionList != null && functionList.size() > 0){
					for(SysFunction2Role fun : functionList){
						// Collects the keys of onemap-type functions linked to this menu through
						// any of the given roles.
						if(menu.getId().equals(fun.getMenuId())){
							if(dictList != null && dictList.size() > 0){
								for(SysFunction dict : dictList){
									if(fun.getFunctionId().equals(dict.getId())){
										paramList.add(dict.getKey());
										break;
									}
								}
							}
						}
					}
				}

				// Clears params when the roles were granted no onemap key for this menu.
				if(paramList != null && paramList.size() > 0){
					String params = newMenu.getParams();
					// Params without onemapKey are left as they are; only those containing it are
					// parsed as JSON.
					if(!StringUtils.isEmpty(params) && params.indexOf("onemapKey") > -1){
						JSONObject jsonObject = JSONObject.parseObject(params);
						String newOnemapKey = jsonObject.getString("onemapKey");
						String defaultKey = jsonObject.getString("defaultKey");
						if(!StringUtils.isEmpty(newOnemapKey)){
							List<String> keys = new ArrayList<>();
							// If onemapKey is "a,b,c", the granted keys are [b,c] and defaultKey
							// is "a", this yields onemapKey "b,c" and defaultKey "b".
							String[] newKeys = newOnemapKey.split(",");
							if(newKeys.length > 0){
								for(int j = 0; j < newKeys.length ; j++){
									if(paramList.contains(newKeys[j])){
										keys.add(newKeys[j]);
									}
								}
							}

							if(keys != null && keys.size() > 0){
								newOnemapKey = StringUtils.join(keys,",");
								if(!paramList.contains(defaultKey)){
									defaultKey = keys.get(0);
								}
								// The rebuilt params hold only onemapKey and defaultKey, so any
								// other fields in the original JSON are dropped.
								Map<String,String> obj = new HashMap<String,String>();
								obj.put("onemapKey",newOnemapKey);
								obj.put("defaultKey",defaultKey);
								newMenu.setParams(JSONObject.toJSONString(obj));
							}
							else{//当前无权限
								// None of the configured keys is granted, so the menu keeps no
								// params.
								newMenu.setParams(null);
							}
						}
					}
				}
				else{
					newMenu.setParams(null);
				}
				menus.add(newMenu);
			}
			else{
				menus.add(menu);
			}
		}

		return menus;
	}
}
