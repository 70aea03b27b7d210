/*
 * Spring Data repository for OneMapColor records: it lists them by descending id, renames one
 * through a bulk update and counts name clashes.
 */
package com.garralin.ns.onemap.dao.catalognew;

import com.garralin.ns.onemap.domain.catalognew.OneMapColor;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapColorRepository extends CrudRepository<OneMapColor,String>,
        JpaSpecificationExecutor<OneMapColor> {

    @Query("select u from OneMapColor u order by u.id desc")
    List<OneMapColor> findAllSort();

    @Modifying
    @Query("update OneMapColor u set u.name=?2,u.describe=?3 where u.id = ?1")
    int updateColor(String id, String name, String describe);

    /**
     * Counts records other than the given id that already use the name, so zero means the name is
     * unique when saving that record.
     */
    @Query("select count(u) from OneMapColor u where u.id <> ?1 and u.name = ?2")
    int counts(String id, String name);

}
