/*
 * Repository for analysis catalog layers. The interface-level @Transactional gives each method a
 * transaction, which the @Modifying bulk updates and delete need to run.
 */
package com.garralin.ns.onemap.dao.analysis;

import com.garralin.ns.onemap.domain.analysis.AnalysisCatalogLayer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/*
 * 分析指标图层目录 api操作接口
 */
@Transactional
public interface AnalysisCatalogLayerRepository extends CrudRepository<AnalysisCatalogLayer, String>, JpaSpecificationExecutor<AnalysisCatalogLayer> {
	/**
	 * Bulk-sets isDefault on every layer under the parent, whatever its year.
	 */
	@Modifying
	@Query("update AnalysisCatalogLayer set isDefault=?1 where pid = ?2")
	void updateDefaultByPid(int isDefault, String id);
	
	/**
	 * Same as the pid update, limited to layers of one year.
	 */
	@Modifying
	@Query("update AnalysisCatalogLayer set isDefault=?1 where year=?2 and pid = ?3")
	void updateDefaultByPidAndYear(int isDefault, String year, String pid);
	
	@Modifying
	@Query("update AnalysisCatalogLayer set isDefault=?1 where id = ?2")
	void updateDefaultById(int isDefault, String id);
	
	/**
	 * Grouping by year returns each year under the parent once.
	 */
	@Query("select u.year from AnalysisCatalogLayer u where u.pid=?1 group by u.year")
	List<String> queryExistsYears(String pid);
	
	/**
	 * JPQL bulk delete. It removes all layers under any listed parent without loading the
	 * entities.
	 */
	@Modifying
    @Query("delete from AnalysisCatalogLayer u where u.pid in (?1)")
    void deleteByPids(List<String> pids);
	
}
