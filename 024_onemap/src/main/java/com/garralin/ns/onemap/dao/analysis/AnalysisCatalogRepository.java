/*
 * Repository for the analysis catalog tree, linked through pid. A native recursive query returns
 * the start id plus every descendant id found by following f_pid. That id list has the shape
 * deleteByIds takes. The interface is transactional so the updates and delete can run.
 */
package com.garralin.ns.onemap.dao.analysis;

import com.garralin.ns.onemap.domain.analysis.AnalysisCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/*
 * 分析指标目录 api操作接口
 */
@Transactional
public interface AnalysisCatalogRepository extends CrudRepository<AnalysisCatalog, String>, JpaSpecificationExecutor<AnalysisCatalog> {

	/**
	 * 根据父节点获取同级别中最大的可排序字段
	 * @param pid
	 * @return
	 */
	@Query("select max(u.sort) from AnalysisCatalog u where  u.pid = ?1")
	Integer queryMaxSortByParentId(String pid);
	
	/**
	 * 根据父节点获取所有子节点,按sort排序子节点返回
	 * @param pid
	 * @return List<AnalysisCatalog>
	 */
    @Query("select u from AnalysisCatalog u where u.pid = ?1 order by u.sort asc")
    List<AnalysisCatalog> queryByParentId(String pid);

    /**
     * Matches on the key field, not the id, so several entries can come back.
     */
    @Query("select u from AnalysisCatalog u where u.key = ?1")
    List<AnalysisCatalog> queryByAnalKey(String id);

    /**
     * Reads only the jsonStr column. It gives null when no entry has the id.
     */
    @Query("select u.jsonStr from AnalysisCatalog u where u.id = ?1")
    String queryJsonStr(String id);

    /**
     * Bulk update of jsonStr for one id, bypassing entity loading.
     */
    @Modifying
    @Query("update AnalysisCatalog set jsonStr=?1 where id = ?2")
    void updateJsonStrById(String jsonstr, String id);
    
    //使用原生sql联动过其下所有目录追溯出来
    @Query(value = "with RECURSIVE cte as ( " + 
    		"select a.f_id from tb_biz_analysis a where a.f_id = ?1 " + 
    		"union all " + 
    		"select k.f_id from tb_biz_analysis k join cte c on c.f_id = k.f_pid " + 
    		")" + 
    		"select f_id from cte",nativeQuery = true)
    List<String> queryIdsByParentId(String pid);
    
    /**
     * Deletes every listed id in one statement. It removes only those rows, not their children.
     */
    @Modifying
    @Query("delete from AnalysisCatalog u where u.id in (?1)")
    void deleteByIds(List<String> ids);

}
