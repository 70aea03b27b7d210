package com.garralin.ns.onemap.ztfx.service;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.ztfx.dto.SingleZTFXRequestData;
import com.garralin.ns.onemap.ztfx.dto.SingleZTFXResult;
import com.garralin.ns.onemap.ztfx.entity.TbZTFXScheme;
import com.garralin.ns.onemap.ztfx.entity.ZtfxSchemeUser;

import java.util.List;

/**
 * @Description:	专题方案表
 */
public interface TbZTFXSchemeService extends IService<TbZTFXScheme> {

	/**
	 * Returns a String, unlike the boolean saveOrUpdateInfo of the other services.
	 */
	String saveOrUpdateInfo(TbZTFXScheme ztfxScheme);
	
	List<TbZTFXScheme> queryList(String name) throws Exception;

	/** 检索用户的专题方案列表 */
	List<TbZTFXScheme> listByUser() throws Exception;

	/** 查询默认方案 */
	TbZTFXScheme queryDefault();
	
	boolean setDefault(String id);
	
	boolean deleteById(String schemeId);

	SingleZTFXResult singleAnalysis(SingleZTFXRequestData requestData);

	/**
	 * userIds is a single String, and every user added by one call gets the same role.
	 */
	String addPlanUser(String schemeId, String userIds, String role);

	void deletePlanUser(String taRelationPlanUserId);

	/**
	 * pageNo and size select one page of the matching users.
	 */
	IPage<ZtfxSchemeUser> queryPlanUserList(String userName, String oldUserId, int pageNo, int size);
	
	JSONObject getCoverInfo(String schemeId, String level);

	String copyScheme(String planId);
}
