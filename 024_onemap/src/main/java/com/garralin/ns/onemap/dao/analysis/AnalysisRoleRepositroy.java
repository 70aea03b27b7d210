/*
 * Transactional repository mapping roles to analysis ids. It looks up by one or many roles and
 * deletes by analysis id.
 */
package com.garralin.ns.onemap.dao.analysis;

import com.garralin.ns.onemap.domain.analysis.AnalysisRole;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 自定义分析模块分析指标角色接口
 */
@Transactional
public interface AnalysisRoleRepositroy extends CrudRepository<AnalysisRole, String>, JpaSpecificationExecutor<AnalysisRole> {

	/**
	 * Derived query by roleId. It returns one entity, so duplicate roleIds would make Spring Data
	 * throw.
	 */
	AnalysisRole findByRoleId(String roleId);

	@Query("select u from AnalysisRole u where u.roleId in (?1)")
    List<AnalysisRole> findByRoleIds(List<String> roleIds);
	
	/**
	 * Returns analyId per matching row, so roles sharing an analysis yield repeated ids.
	 */
	@Query("select u.analyId from AnalysisRole u where u.roleId in (?1)")
    List<String> findAnalyIdByRoleIds(List<String> roleIds);

	/**
	 * Bulk delete of every role row for the analysis.
	 */
	@Modifying
    @Query("delete from AnalysisRole u where u.analyId = ?1")
	void deleteByAnalyId(String analyId);


}
