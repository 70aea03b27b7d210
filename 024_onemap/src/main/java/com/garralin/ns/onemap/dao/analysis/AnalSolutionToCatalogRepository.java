/*
 * Repository for solution-to-catalog link rows. It checks, lists and fetches links by solution id
 * and analysis id.
 */
package com.garralin.ns.onemap.dao.analysis;

import com.garralin.ns.onemap.domain.analysis.AnalSolution2Catalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/*
 * 分析方案-目录 关联表操作接口
 */
public interface AnalSolutionToCatalogRepository extends CrudRepository<AnalSolution2Catalog, String>, JpaSpecificationExecutor<AnalSolution2Catalog> {
	
	/**
	 * Returns how many rows link this solution to this analysis entry. Above 0 means the link
	 * exists.
	 */
	@Query("select count(u) from AnalSolution2Catalog u where u.solutionid=?1 and u.analysisid=?2 ")
    int hasExits(String solutionid,String analysisid);
	
	@Query("select u from AnalSolution2Catalog u where u.solutionid=?1")
	List<AnalSolution2Catalog> findByBySolutionId(String solutionid);
	
	/**
	 * Declared as a single result, so two matching rows make Spring Data throw instead of
	 * returning one.
	 */
	@Query("select u from AnalSolution2Catalog u where u.solutionid=?1 and u.analysisid=?2")
	AnalSolution2Catalog findByTwoIds(String solutionid, String analysisid);
}
