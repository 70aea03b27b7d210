/*
 * Reads UIS connection settings from SysConfig rows keyed "oauth.*". Each getter does its own
 * repository lookup and falls back to a default when the row is absent: "1.0" for the version and
 * an empty string for the rest.
 */
package com.garralin.ns.sys.service.impl;

import com.garralin.ns.sys.dao.system.SysConfigRepository;
import com.garralin.ns.sys.domain.system.SysConfig;
import com.garralin.ns.sys.service.IUISConfigService;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * UIS配置信息操作处理
 *
 */
@Service
@Transactional
public class UISConfigServiceImpl implements IUISConfigService {
	@Autowired
	SysConfigRepository sysConfigDao;
	
	@Override
	public boolean isUISEnable() {
		// UIS counts as enabled only when "oauth.enable" equals "true", ignoring case. A missing
		// row reads as "" and so gives false.
		SysConfig config=sysConfigDao.queryByKey("oauth.enable");
		String value=config!=null?config.getValue():"";
		String[] uisKeys = {"true", "uis", "sso" };
		return "true".equalsIgnoreCase(value);
	}

	@Override
	public String getVersion() {
		SysConfig config=sysConfigDao.queryByKey("oauth.version");
		return config!=null?config.getValue():"1.0";
	}

	@Override
	public String getXservice() {
		// Like the URL, appkey and appsecret getters, this returns "" rather than null when the
		// row is absent, so callers that concatenate it never see "null".
		SysConfig config=sysConfigDao.queryByKey("oauth.xservice");
		return config!=null?config.getValue():"";
	}

	@Override
	public String getUISURL() {
		SysConfig config=sysConfigDao.queryByKey("oauth.UISURL");
		return config!=null?config.getValue():"";
	}

	@Override
	public String getAppkey() {
		SysConfig config=sysConfigDao.queryByKey("oauth.appkey");
		return config!=null?config.getValue():"";
	}

	@Override
	public String getAppsecret() {
		SysConfig config=sysConfigDao.queryByKey("oauth.appsecret");
		return config!=null?config.getValue():"";
	}

}
