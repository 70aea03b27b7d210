/*
 * Declares task operations that each return an AgiTaskResult.
 */
package com.garralin.ns.smart.agi.service;

import com.alibaba.fastjson2.JSONObject;
import com.garralin.ns.smart.agi.vo.AgiTaskResult;

import java.util.Map;

public interface AgiTaskService {
	
	//AI解析
    public AgiTaskResult analysisAI(Map<String, Object> params, String slug, String chatSlug);

    /**
     * Receives an earlier AgiTaskResult along with the params, unlike analysisAI, which takes
     * workspace and chat slugs.
     */
    public AgiTaskResult analysis(AgiTaskResult rst, Map<String, Object> params);

    public AgiTaskResult test(JSONObject jsonObject, String chatSlug);
}
