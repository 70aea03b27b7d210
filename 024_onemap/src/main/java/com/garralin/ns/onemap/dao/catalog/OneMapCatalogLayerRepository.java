/*
 * Manages catalog layer rows grouped under a parent pid. It sets the isDefault flag, lists the
 * distinct versions under a parent, and deletes layers by one or many parents, each inside the
 * interface-level transaction.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OneMapCatalogLayer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
* @Description: 管理服务层
*/

@Transactional
public interface OneMapCatalogLayerRepository extends CrudRepository<OneMapCatalogLayer,String>, JpaSpecificationExecutor<OneMapCatalogLayer> {



    /**
     * Sets isDefault on every layer of the parent. Call it before updateDefaultById when moving
     * the default, or it erases the new flag.
     */
    @Modifying
    @Query("update OneMapCatalogLayer set isDefault=?1 where pid = ?2")
    void updateDefaultByPid(int isDefault,String pid);

    /**
     * Flags a single layer by id.
     */
    @Modifying
    @Query("update OneMapCatalogLayer set isDefault=?1 where id = ?2")
    void updateDefaultById(int isDefault,String id);

    /**
     * Versions are Strings sorted as text, so "10" comes before "9".
     */
    @Query("select DISTINCT u.version from OneMapCatalogLayer u  where u.pid = ?1 order by u.version")
    List<String> queryExistsVersions(String pid);


    /**
     * Bulk delete of every layer under the parent without loading them.
     */
    @Modifying
    @Query("delete from OneMapCatalogLayer u where u.pid = ?1")
    void deleteByPid(String pid);

    /**
     * Same bulk delete as deleteByPid, for many parents in one statement.
     */
    @Modifying
    @Query("delete from OneMapCatalogLayer u where u.pid in (?1)")
    void deleteByPids(List<String> ids);


}
