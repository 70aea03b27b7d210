/*
 * Pages hot tags within a given id set and adjusts their weights. Both searches order by weight,
 * heaviest first, so tags whose weight is raised move up the pages.
 */
package com.garralin.ns.sys.dao.cfg;

import com.garralin.ns.sys.domain.cfg.HotTags;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface HotTagsRepository extends CrudRepository<HotTags, String>,
        JpaSpecificationExecutor<HotTags> {

	/**
	 * Native query: name is bound as ?4 and used in LIKE as given, so the caller supplies any
	 * wildcards. A null type drops the type filter through the cast-is-null test. The offset is
	 * start*limit, so start is a zero-based page, e.g. limit 10, start 2 skips 20 rows.
	 */
	@Query(value = "select * from tb_biz_hottags where f_id in ?1 and f_name like ?4 and (cast(?5 as integer) is null or f_type = cast(?5 as integer)) order by f_weight desc limit ?2 offset ?3*?2", nativeQuery = true)
	List<HotTags> searchHotTagsPage(List<String> ids, int limit, int start, String name, Integer type);

	/**
	 * Same paging without the name filter; here type is bound as ?4.
	 */
	@Query(value = "select * from tb_biz_hottags where f_id in ?1 and (cast(?4 as integer) is null or f_type = cast(?4 as integer)) order by f_weight desc limit ?2 offset ?3*?2", nativeQuery = true)
	List<HotTags> searchHotTagsPage(List<String> ids, int limit, int start, Integer type);

	/**
	 * Adds one to each listed tag, counting a null weight as 0, so null becomes 1.
	 */
	@Modifying
	@Query("update HotTags t set t.weight = coalesce(t.weight, 0) + 1 where t.id in ?1")
	void addHotTagsWeight(List<String> ids);

	/**
	 * Subtracts one the same way, so a null weight becomes -1.
	 */
	@Modifying
	@Query("update HotTags t set t.weight = coalesce(t.weight, 0) - 1 where t.id in ?1")
	void deleteHotTagsWeight(List<String> ids);
}
