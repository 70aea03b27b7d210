/*
 * Reads dictionary values: CRUD and specification queries, plus a lookup of all values under a
 * dictionary key.
 */
package com.garralin.ns.sys.dao;

import com.garralin.ns.sys.domain.DictValue;
import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;

public interface DictValueRepository extends CrudRepository<DictValue, String>,
        JpaSpecificationExecutor<DictValue> {

	/**
	 * Native join from values to their dictionary through f_dictid, filtered on the dictionary's
	 * f_key and ordered by f_sort; an unknown key gives an empty list.
	 */
	@Query(value = "select v.* from tb_cfg_dict_value v join tb_cfg_dict d on v.f_dictid = d.f_id where d.f_key = ?1 order by v.f_sort asc", nativeQuery = true)
	List<DictValue> getDictValueByDictKey(String dictKey);
}
