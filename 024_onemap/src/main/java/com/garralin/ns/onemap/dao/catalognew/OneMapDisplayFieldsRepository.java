/*
 * Spring Data repository for OneMapDisplayFields rows, grouped by pid or itemId plus a string type
 * and ordered within a group by the integer sort. findMax, findMinSort, findSortUp and
 * findSortDown locate the ends and neighbours of a group, and upSort writes a new sort value, so
 * moving a field comes down to reading a neighbour and rewriting sort values. A few queries here
 * also read or delete OneMapItemFields rows. Every call shares the interface-level transaction.
 */
package com.garralin.ns.onemap.dao.catalognew;

import com.garralin.ns.onemap.domain.catalognew.OneMapDisplayFields;
import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapDisplayFieldsRepository extends CrudRepository<OneMapDisplayFields, String>,
        JpaSpecificationExecutor<OneMapDisplayFields> {

    List<OneMapDisplayFields> findByItemIdAndTypeOrderBySortDesc(String itemId, String type);

    @Modifying
    @Query("update OneMapDisplayFields u set u.hide = ?2 where u.id = ?1")
    int upHide(String id, Integer hide);

    @Query("select count(u) from OneMapDisplayFields u where u.pid = ?1 and u.type = ?2")
    int counts(String pid, String type);

     List<OneMapDisplayFields> findAllByItemId(String itemid);

     List<OneMapDisplayFields> findOneMapDisplayFieldsByPidAndTypeOrderBySortDesc(String pid, String type);

    /**
     * Returns the display fields of either of two items for one type, highest sort first, in a
     * single list.
     */
    @Query("select u from OneMapDisplayFields u where  ( u.itemId = ?2 or u.itemId = ?1 ) and u.type = ?3 order by u.sort desc ")
    List<OneMapDisplayFields> findSynchro(String logiclayerid, String dictid, String type);

    @Query("select u.fldId from OneMapDisplayFields u where u.itemId = ?1 and u.type =?2 order by u.sort desc ")
    List<String> findFldIds(String itemid, String type);

     /**
      * Reads an OneMapItemFields entity by id from this display-field repository, which lets a
      * caller get from a display field's fldId to its source field.
      */
     @Query("select o from OneMapItemFields o where o.id = ?1 ")
     OneMapItemFields findTable(String fldId);

     @Query("select u from OneMapDisplayFields u where u.itemId = ?1 and u.type =?2 order by u.sort desc ")
     List<OneMapDisplayFields> findByItemIdAndType(String logiclayerid, String type);

    int deleteOneMapDisplayFieldsByPid(String fldId);

    int deleteOneMapDisplayFieldsByItemId(String itemId);

    @Modifying
    @Query("delete from OneMapDisplayFields u where u.pid = ?1 and u.type = ?2")
    int deleteByItemidAndType(String itemId, String type);

    /**
     * Differs from deleteByItemidAndType only in letter case, but this one takes an Integer type
     * and deletes OneMapItemFields by itemId, while the other deletes display fields by pid.
     */
    @Modifying
    @Query("delete from OneMapItemFields u where u.itemId = ?1 and u.type = ?2")
    int deleteByItemIdAndType(String id , Integer type);

    int deleteOneMapDisplayFieldsByFldId(String id);

    int deleteOneMapDisplayFieldsByAfieldAndType(String afield, String type);

    int deleteOneMapDisplayFieldsByFldIdAndType(String fldId, String type);

     List<OneMapDisplayFields> findOneMapDisplayFieldsByFldId(String fldId);

    int deleteOneMapDisplayFieldsByAfieldAndPidAndType(String afield, String pid, String type);

    /**
     * The subquery finds the highest sort in the pid and type group, and the outer query returns
     * the row carrying it.
     */
    @Query("select u from OneMapDisplayFields u where u.pid = ?1 and u.type = ?2 and u.sort = (select max(o.sort) from OneMapDisplayFields o where o.pid = ?1 and o.type = ?2)")
     OneMapDisplayFields findMax(String pid, String type);

    @Query("select min(o.sort) from OneMapDisplayFields o where o.pid = ?1 and o.type = ?2")
    int findMinSort(String pid, String type);

     @Query("select u from OneMapDisplayFields u where u.pid = ?1 and u.type = ?2 and u.sort = ?3")
     OneMapDisplayFields findMin(String pid, String type, Integer min2);

    @Query("select u from OneMapDisplayFields u where u.pid = ?1 and u.type = ?2 and u.sort < ?3")
    List<OneMapDisplayFields> findOneMapItemBySortBefore(String pid, String type, Integer sort);

    @Query("select u from OneMapDisplayFields u where u.pid = ?1 and u.type = ?2 and u.sort > ?3")
    List<OneMapDisplayFields> findOneMapItemBySortAfter(String pid, String type, Integer sort);

    /**
     * Finds the nearest row above: the one with the smallest sort greater than the given one. With
     * sorts 1, 3 and 7 in a group, sort 3 yields the row at 7. With sort 7 nothing is higher, and
     * null comes back.
     */
    @Query(" select u from OneMapDisplayFields u where u.pid = ?2 and u.type = ?3 and u.sort = ( select min(o.sort) from OneMapDisplayFields o where o.sort > ?1 and o.pid = ?2 and o.type = ?3)")
     OneMapDisplayFields findSortUp(Integer sort, String pid, String type);

    /**
     * Mirror of findSortUp: it finds the largest sort below the given one, so sort 3 in the 1, 3,
     * 7 group yields the row at 1.
     */
    @Query(" select u from OneMapDisplayFields u where u.pid = ?2 and u.type = ?3 and u.sort = ( select max(o.sort) from OneMapDisplayFields o where o.sort < ?1 and o.pid = ?2 and o.type = ?3)")
     OneMapDisplayFields findSortDown(Integer sort, String pid, String type);

     /**
      * Bulk update that returns the number of rows changed. The first argument is the display
      * field's own id.
      */
     @Modifying
     @Query("update OneMapDisplayFields u set u.sort = ?2 where u.id = ?1")
     Integer upSort(String fldId, Integer sort);
}
