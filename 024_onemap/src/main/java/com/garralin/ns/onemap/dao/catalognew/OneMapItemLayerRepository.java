/*
 * Spring Data repository for OneMapItemLayer rows, the versioned services of an item, each with a
 * url, a service type, a zoom range, params and a sort position. Version queries check for and
 * fetch layers by itemId and version. clearDefault writes the default flag on every layer of an
 * item while updateDefault writes it on one row, so setting a single default means clearing first.
 * findMax, findMin, findSortUp, findSortDown and upSort handle ordering within an item.
 */
package com.garralin.ns.onemap.dao.catalognew;

import com.garralin.ns.onemap.domain.catalognew.OneMapItemLayer;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapItemLayerRepository extends CrudRepository<OneMapItemLayer, String>,
        JpaSpecificationExecutor<OneMapItemLayer> {

     /**
      * Orders by version, a String, so the ordering is lexical and "10" sorts before "9".
      */
     @Query("select u from OneMapItemLayer u order by u.version ")
     List<OneMapItemLayer> findAllOrder();

    @Query("select u.version from OneMapItemLayer u where u.itemId = ?1 order by u.version")
     List<String> finds(String itemId);

    /**
     * Returns only the layers of the item whose sort is below the second argument, with no ORDER
     * BY.
     */
    @Query("select u from OneMapItemLayer u where u.itemId = ?1 and u.sort < ?2")
     List<OneMapItemLayer> findOneMapItemLayerByItemId(String itemId, Integer sort);

     @Query("select u.itemId from OneMapItemLayer u where u.id = ?1")
     String findItemId(String id);

    @Modifying
    @Query("delete from OneMapItemLayer u where u.itemId = :itemId")
    int deleteItem(String itemId);

    int deleteOneMapItemLayerByItemId(String id);

    int countOneMapItemLayerByItemIdAndVersion(String datalayer, String version);

    /**
     * Rewrites every editable column of one layer in a single statement. The fourth argument lands
     * in serviceType, the fifth and sixth in minLevel and maxLevel, and the seventh in params.
     */
    @Modifying
    @Query("update OneMapItemLayer u set u.version = ?2, u.url = ?3, u.serviceType = ?4, u.minLevel = ?5, u.maxLevel = ?6, u.params = ?7 where u.id = ?1")
    int updateAll(String id, String version, String url, Integer type, Integer min, Integer max, String value);

    OneMapItemLayer findOneMapItemLayerById(String ly_id);

    @Modifying
    @Query("update OneMapItemLayer u set u.isDefault = ?2 where u.id = ?1")
    int updateDefault(String id, Integer isdefault);

    @Modifying
    @Query("update OneMapItemLayer u set u.isDefault = ?2 where  u.itemId = ?1")
    int clearDefault(String itemId, int i);

    @Query("select u from OneMapItemLayer u where u.itemId = ?1 and u.sort = ( select max(o.sort) from OneMapItemLayer o  where o.itemId = ?1 )")
    OneMapItemLayer findMax(String logicLayer);

    @Query("select u from OneMapItemLayer u where u.itemId = ?1 and u.sort = ( select min(o.sort) from OneMapItemLayer o where o.itemId = ?1)")
    OneMapItemLayer findMin(String logiclayerid);

    @Modifying
    @Query("update OneMapItemLayer u set u.sort = ?2 where u.id = ?1")
    Integer upSort(String hl_id, Integer value);

    /**
     * Finds the nearest layer with a higher sort in the item: with sorts 10, 20 and 30, sort 20
     * yields the layer at 30. The result is null when nothing is higher.
     */
    @Query("select u from  OneMapItemLayer u where u.itemId =?1 and u.sort = ( select min(o.sort) from OneMapItemLayer o where o.itemId =?1 and o.sort > ?2) ")
    OneMapItemLayer findSortUp(String layer, Integer sort);

    @Query("select u from  OneMapItemLayer u where u.itemId =?1 and u.sort = ( select max(o.sort) from OneMapItemLayer o where o.itemId =?1 and o.sort < ?2) ")
    OneMapItemLayer findSortDown(String layer, Integer sort);

    int countOneMapItemLayerByItemId(String itemId);

    /**
     * Counts other layers of the item that use the version, so zero means an edited layer's
     * version stays unique within its item.
     */
    @Query("select count(u) from OneMapItemLayer u where u.id <> ?1 and u.itemId = ?2 and u.version = ?3")
    int counts(String id, String itemid, String version);

    @Query("select u from OneMapItemLayer u where u.itemId = ?1 and u.version = ?2 ")
    OneMapItemLayer findByItemIdAndVersion(String itemid, String version);

    /**
     * Matches layers of the item with the given service type whose version equals any element of
     * the array, which is bound as the in-list.
     */
    @Query("select u from OneMapItemLayer u where u.itemId = ?1 and u.serviceType = ?3 and u.version in (?2)")
    List<OneMapItemLayer> findVectors(String itemid, String[] versions, Integer versiontype);

    @Query("select u from OneMapItemLayer u where u.itemId = ?1 and u.version = ?2 and u.serviceType = ?3 ")
    OneMapItemLayer findVector(String itemid, String version, Integer versiontype);

    @Query("select u from OneMapItemLayer u where u.itemId = ?1 and u.version = ?2 ")
     OneMapItemLayer findLayer(String layerid, String layer);

     List<OneMapItemLayer> findByItemId(String datalayerid);

    @Modifying
    @Query("update OneMapItemLayer u set u.tablename = ?2,u.tableId = ?3 where u.id = ?1")
    int saveTable(String id,String tablename,String tableId);
}
