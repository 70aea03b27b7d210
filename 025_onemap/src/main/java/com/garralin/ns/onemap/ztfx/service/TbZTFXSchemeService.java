/*
 * Declares the service contract for TbZTFXScheme records, extending MyBatis-Plus IService with
 * listing, default selection, single analysis, cover lookup, copying and management of the users
 * tied to a scheme through ZtfxSchemeUser. Only signatures are declared here.
 */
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

	String saveOrUpdateInfo(TbZTFXScheme ztfxScheme);
	
	/**
	 * Declares the checked Exception, so every caller must catch or rethrow it.
	 */
	List<TbZTFXScheme> queryList(String group) throws Exception;

	/** 检索用户的专题方案列表 */
	List<TbZTFXScheme> listByUser() throws Exception;

	/** 查询默认方案 */
	TbZTFXScheme queryDefault();
	
	boolean setDefault(String id);
	
	boolean deleteById(String schemeId);

	SingleZTFXResult singleAnalysis(SingleZTFXRequestData requestData);

	/**
	 * ids is a single String of comma-separated user ids.
	 */
	String addPlanUser(String token, String planId, String ids);

	/**
	 * Returns void, so a failure can only reach the caller as an exception.
	 */
	void deletePlanUser(String ids);

	/**
	 * page and size select one page of the matching users.
	 */
	IPage<ZtfxSchemeUser> queryPlanUserList(String planId, String key, int page, int size);
	
	JSONObject getCoverInfo(String uniqueTaskId, String catalogId);

	String copyScheme(String planId);
}
