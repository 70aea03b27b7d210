/*
 * Turns the stored import field relations into lookup maps for one table and version. Both map
 * methods load every relation row without a tag filter, keep only rows for the requested system
 * code and key the result either by application field or by the other field.
 */
package com.garralin.ns.mdc.service;

import com.garralin.ns.mdc.domain.AutoimportRel;
import com.garralin.ns.mdc.mapper.AutoimportRelMapper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.springframework.stereotype.Service;

@Service
public class AutoImportService {
	@Resource
	AutoimportRelMapper autoimportRelMapper;
	
	/**
	 * Passes the tag through to the query, unlike the map methods below, which always pass null.
	 */
	public List<AutoimportRel> getAutoImportRel(String taskId,String version,String tag){
		return autoimportRelMapper.getImportTableFields(taskId, version,tag);
	}

	/**
	 * 获取应用字段对应图库字段映射
	 * @param tableid 应用表名
	 * @param version 图库版本
	 * @param syscode 应用系统标识
	 * @return 映射字段
	 * @throws Exception 
	 */
	public Map<String,String> getFiledMap(String tableid, String version, String syscode) throws Exception{
		// With no system code given, only rows whose code is "web" are kept.
		if(StringUtils.isEmpty(syscode)) {
			syscode = "web";
		}
		List<AutoimportRel> fields=autoimportRelMapper.getImportTableFields(tableid, version, null);
		Map<String,String> fieldsMap=new HashMap<String,String>();
		// Only an empty query result throws; rows that exist but all carry another system code
		// give an empty map instead.
		if(fields.size()<=0) {
			throw new Exception("获取配置信息失败");
		}else {
			for (AutoimportRel value : fields) {
				if(value.getSyscode().equals(syscode)) {
					// If two matching rows share a field name, the later row overwrites the
					// earlier one.
					fieldsMap.put(value.getFieldname(), value.getImFieldname());
				}
			}
		}
		return fieldsMap;
	}
	
	/**
	 * 获取应用字段对应图库字段映射(与getFiledMap相反)
	 * @param tableid 应用表名
	 * @param version 图库版本
	 * @param syscode 应用系统标识
	 * @return 映射字段
	 * @throws Exception 
	 */
	public Map<String,String> getReverseFiledMap(String tableid, String version, String syscode) throws Exception{
		List<AutoimportRel> fields=autoimportRelMapper.getImportTableFields(tableid, version, null);
		if(StringUtils.isEmpty(syscode)) {
			syscode = "web";
		}
		Map<String,String> fieldsMap=new HashMap<String,String>();
		if(fields.size()<=0) {
			throw new Exception("获取配置信息失败");
		}else {
			for (AutoimportRel value : fields) {
				if(value.getSyscode().equals(syscode)) {
					// Keys and values are swapped compared with getFiledMap, so two rows with the
					// same target field name keep only the last one read.
					fieldsMap.put(value.getImFieldname(), value.getFieldname());
				}
			}
		}
		return fieldsMap;
	}

}
