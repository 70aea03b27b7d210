/*
 * Maintains the links between data classifies and hot tags. It can delete one link and collect the
 * tag ids linked to a set of classifies.
 */
package com.garralin.ns.sys.dao.cfg;

import com.garralin.ns.sys.domain.cfg.DataClassifyHotTags;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface DataClassifyHotTagsRepository extends CrudRepository<DataClassifyHotTags, String>,
        JpaSpecificationExecutor<DataClassifyHotTags> {

	@Modifying
	@Query("delete from DataClassifyHotTags t where t.dataClassifyId = ?1 and t.hotTagsId = ?2")
	void deleteDataClassifyHotTagsByIds(String dataClassifyId, String hotTagsId);

	/**
	 * Distinct, so a tag linked to several of the given classifies appears once.
	 */
	@Query("select distinct t.hotTagsId from DataClassifyHotTags t where t.dataClassifyId in ?1")
	List<String> getHotTagsIdListByDataClassifyIds(List<String> dataClassifyIds);
}
