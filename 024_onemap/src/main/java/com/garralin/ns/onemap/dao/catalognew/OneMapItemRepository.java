/*
 * Spring Data repository for OneMapItem map resources, keyed by a String id, mixing derived
 * queries, JPQL reads and @Modifying updates that rewrite chosen columns of one item by id. The
 * sort column sets display order: findAll, findMax, findMin and the neighbour lookups
 * findSortUp/findSortDown read it, and upSort writes it. The interface-level @Transactional gives
 * the update queries the transaction that @Modifying requires, and each returns the number of rows
 * changed.
 */
package com.garralin.ns.onemap.dao.catalognew;

import com.garralin.ns.onemap.domain.catalognew.OneMapItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * @ClassName OneMapItemRepository
 * @Description 地图资源持久化接口
 */
@Transactional
public interface OneMapItemRepository  extends CrudRepository<OneMapItem, String>, JpaSpecificationExecutor<OneMapItem> {
    @Override
    @Query("select u from OneMapItem u order by u.sort ")
    List<OneMapItem> findAll();

    /**
     * Spring Data wraps the argument as %name%, so "road" matches every item whose name contains
     * "road".
     */
    @Query("select u from OneMapItem u where u.name like %?1%")
    List<OneMapItem> findByName(String name);

    OneMapItem findOneMapItemByName(String name);

    @Query("select u from OneMapItem u where u.sort < ?1")
    List<OneMapItem> findOneMapItemBySortBefore(Integer name);

    /**
     * Overwrites all nine editable columns together, so an Integer or String argument passed as
     * null is written as null; sort, version, versions and saveJson are left unchanged.
     */
    @Modifying
    @Query("update OneMapItem u set u.name = ?2, u.autoload = ?3, u.showlabel = ?4,u.xmax = ?5, u.ymax = ?6, u.xmin = ?7, u.ymin = ?8, u.opacity = ?9, u.description = ?10 where u.id = ?1")
    Integer upDateItem(String id, String name, Integer autoload, Integer showlabel, double xmax, double ymax,double xmin, double ymin, Integer opacity, String description);

    /**
     * Returns the single item holding the highest sort value, or null when the table has no items;
     * findMin does the same for the lowest.
     */
    @Query("select u from OneMapItem u where u.sort = (select max(o.sort) from OneMapItem o)")
    OneMapItem findMax();

    @Query("select u from OneMapItem u where u.sort = (select min(o.sort) from OneMapItem o)")
    OneMapItem findMin();

    @Modifying
    @Query("update OneMapItem u set u.sort = ?2 where u.id = ?1")
    Integer upSort(String id, Integer sort);

    /**
     * Picks the item whose sort is the smallest value above the given one: with sorts 1, 3 and 7,
     * findSortUp(3) returns the item at 7 and findSortDown(3) the item at 1; past either end the
     * subquery is empty and the result is null.
     */
    @Query(" select u from OneMapItem u where u.sort = ( select min(o.sort) from OneMapItem o where o.sort > ?1)")
    OneMapItem findSortUp(Integer sort);

    @Query(" select u from OneMapItem u where u.sort =  ( select max(o.sort) from OneMapItem o where o.sort < ?1 )")
    OneMapItem findSortDown(Integer sort);

    /**
     * Counts items with this name other than the item with this id, so renaming an item to its own
     * current name gives 0.
     */
    @Query("select count(u) from OneMapItem u where u.id <> ?1 and u.name = ?2")
    int counts(String id, String name);

    /**
     * The first argument is matched against version and the second against id; the id comes back
     * when both match, null otherwise.
     */
    @Query("select u.id from OneMapItem u where u.version = ?1 and u.id = ?2")
    String findDefault(String id, String name);

    @Modifying
    @Query("update OneMapItem u set u.version = ?2 where u.id = ?1")
    int upVerison(String id ,String verison);

    @Modifying
    @Query("update OneMapItem u set u.versions = ?2 where u.id = ?1")
    int addVersion(String id ,String verison);

    @Modifying
    @Query("update OneMapItem u set u.saveJson = ?2 where u.id = ?1")
    int saveMap(String id ,String verison);

    @Modifying
    @Query("update OneMapItem u set u.tablename = ?2,u.tableId = ?3 where u.id = ?1")
    int saveTable(String id ,String verison, String mapId);

}
