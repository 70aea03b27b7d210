/*
 * Stores system applications and rewrites an application's access parameters in one bulk update.
 */
package com.garralin.ns.sys.dao.system;

import com.garralin.ns.sys.domain.system.SysApplication;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface SysApplicationRepository extends CrudRepository<SysApplication, String>,
        JpaSpecificationExecutor<SysApplication> {

	/**
	 * Positional parameters map in order to username, appId, appSecret, ca_sn and callbackUrl, and
	 * the last one is the row id; entities already loaded keep their old values.
	 */
	@Modifying
	@Query("update SysApplication t set t.username = ?1, t.appId = ?2, t.appSecret = ?3, t.ca_sn = ?4, t.callbackUrl = ?5 where t.id = ?6")
	void updateUserParam(String username, String appId, String appSecret, String caSn, String callbackUrl, String id);
}
