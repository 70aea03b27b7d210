/*
 * Spring Data repository for DataClassify entries keyed by a String id. It combines CRUD and
 * specification queries with hand-written JPQL and native SQL over tb_cfg_data_classify. Entries
 * form a tree through pid, which the sort, child-listing and recursive descendant queries depend
 * on. The @Modifying updates are bulk statements run inside the interface-level transaction, so
 * they do not pass through entities already loaded in the persistence context.
 */
package com.garralin.ns.sys.dao.cfg;

import com.garralin.ns.sys.domain.cfg.DataClassify;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface DataClassifyRepository extends CrudRepository<DataClassify, String>,
        JpaSpecificationExecutor<DataClassify> {
	/**
	 * Sets isDefault on every direct child of the given pid, not on the row whose id is pid.
	 */
	@Modifying
	@Query("update DataClassify set isDefault=?1 where pid = ?2")
	void updateDefaultByPid(int isDefault, String pid);

	@Modifying
	@Query(value = "update tb_cfg_data_classify set f_name=?1 where f_id = ?2", nativeQuery = true)
	void updateNameById(String name, String id);

	@Modifying
	@Query("update DataClassify set isDefault=?1 where id = ?2")
	void updateDefaultById(int isDefault, String id);

	/**
	 * Returns null rather than 0 when pid has no children, because max over no rows is null; a
	 * caller computing the next sort value must handle that.
	 */
	@Query("select max(u.sort) from DataClassify u where u.pid = ?1")
	Integer queryMaxSortByParentId(String pid);

	@Query("select count(u.id) from DataClassify u where u.mapserviceid = ?1")
	Integer countByServiceId(String serviceId);

	@Query(value = "select * from tb_cfg_data_classify  where f_id = ?1", nativeQuery = true)
	DataClassify queryParentLevel(String id);

	@Query("select u from DataClassify u where u.pid = ?1 order by u.sort asc")
	List<DataClassify> queryByParentId(String pid);

	/**
	 * Starts from the row with the given id and repeatedly adds rows whose f_pid is an id already
	 * collected, so the result holds that id plus all its descendants at any depth.
	 */
	@Query(value = "with RECURSIVE cte as ("
			+ " select a.f_id from tb_cfg_data_classify a where a.f_id = ?1"
			+ " union all select k.f_id from tb_cfg_data_classify k join cte c on c.f_id = k.f_pid"
			+ " )select f_id from cte", nativeQuery = true)
	List<String> queryIdsByParentId(String id);

	@Modifying
	@Query("update DataClassify t set t.year=?1,t.datatype=?2 where t.mapserviceid = ?3")
	void updateServiceInfoBySvd(int year, String datatype, String mapServiceId);

	@Modifying
	@Query("update DataClassify t set t.weight = t.weight + 1 where t.id in ?1")
	void addDataClassifyWeight(List<String> ids);

	@Modifying
	@Query("update DataClassify t set t.weight = t.weight - 1 where t.id in ?1")
	void deleteDataClassifyWeight(List<String> ids);

	/**
	 * Only level-3 rows are counted.
	 */
	@Query("select count(u) from DataClassify u where u.type = ?1 and u.level = 3")
	int queryDataClassifyInfoNumCount(int type);

	/**
	 * Yields one count per distinct non-null year, so the list size is the number of distinct
	 * years; list order is not specified.
	 */
	@Query("select count(u.year) from DataClassify u where u.type = ?1 and u.level = 3 and u.year is not null group by u.year")
	List<Integer> queryDataClassifyInfoYearCount(int type);

	@Query("select count(u.area) from DataClassify u where u.type = ?1 and u.level = 3 and u.area is not null group by u.area")
	List<Integer> queryDataClassifyInfoAreaCount(int type);

	@Query(value = "select count(b.*) from tb_biz_hottags t join tb_dataclassify_hottags h on t.f_id = h.f_hottagsid join tb_cfg_data_classify b on h.f_dataclassifyid = b.f_id where t.f_id = ?1", nativeQuery = true)
	long searchDataClassifyPageCountByHotTagsId(String hotTagsId);

	/**
	 * Parameters are limit then offset: page 3 with size 10 gives limit 10, offset 20. The count
	 * query above uses the same joins, so its total matches these pages.
	 */
	@Query(value = "select b.* from tb_biz_hottags t join tb_dataclassify_hottags h on t.f_id = h.f_hottagsid join tb_cfg_data_classify b on h.f_dataclassifyid = b.f_id where t.f_id = ?1 limit ?2 offset ?3", nativeQuery = true)
	List<DataClassify> searchDataClassifyPageByHotTagsId(String hotTagsId, int limit, int offset);
}
