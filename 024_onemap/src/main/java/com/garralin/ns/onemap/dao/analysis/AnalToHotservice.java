/*
 * Repository for analysis-to-resident-service link rows. It offers existence counts and lookups by
 * service, pair, type or all rows.
 */
package com.garralin.ns.onemap.dao.analysis;

import com.garralin.ns.onemap.domain.analysis.AnalSolution2Hotservice;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

/*
 * 分析指标-常驻服务 api操作接口
 */
public interface AnalToHotservice extends CrudRepository<AnalSolution2Hotservice, String>, JpaSpecificationExecutor<AnalSolution2Hotservice> {
	
	/**
	 * Count of rows for the service and analysis pair. Above 0 means linked.
	 */
	@Query("select count(u) from AnalSolution2Hotservice u where u.serviceid=?1 and u.analysisid=?2 ")
    int hasExits(String serviceid,String analysisid);
	
	@Query("select u from AnalSolution2Hotservice u where u.serviceid=?1")
	List<AnalSolution2Hotservice> findByByServiceId(String serviceid);
	
	/**
	 * Single result, so more than one matching row causes an exception.
	 */
	@Query("select u from AnalSolution2Hotservice u where u.serviceid=?1 and u.analysisid=?2 ")
	AnalSolution2Hotservice findByTwoIds(String serviceid, String analysisid);
	
	 /**
	  * Returns every link row, unfiltered.
	  */
	 @Query("select u from AnalSolution2Hotservice u")
	 List<AnalSolution2Hotservice> listAllAnalyis();
	 
	 @Query("select u from AnalSolution2Hotservice u where u.servicetype=?1")
	 List<AnalSolution2Hotservice> findByByServiceType(String servicetype);
}
