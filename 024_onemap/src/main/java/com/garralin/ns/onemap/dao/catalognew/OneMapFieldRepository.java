/*
 * Spring Data repository for OneMapItemFields, the field definitions of an item, keyed by itemId
 * or pid, an Integer type and a name, and ordered by sort. Count queries check for duplicate names
 * before saves, and bulk updates rewrite a field's editable columns. findMax, findMin, findSortUp
 * and findSortDown, together with upSort, support reordering within an itemId and type group.
 */
package com.garralin.ns.onemap.dao.catalognew;

import com.garralin.ns.onemap.domain.catalognew.OneMapItemFields;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapFieldRepository extends CrudRepository<OneMapItemFields, String>,
        JpaSpecificationExecutor<OneMapItemFields> {

    /**
     * Excludes rather than matches the given type: it returns every field of the item whose type
     * differs from the second argument.
     */
    @Query("select u from OneMapItemFields u where u.itemId = ?1 and u.type <> ?2 ")
    List<OneMapItemFields> findOneMapItemFieldsByItemId(String itemId, Integer level);

     List<OneMapItemFields> findOneMapItemFieldsByItemId(String itemid);

     OneMapItemFields findOneMapItemFieldsByNameAndPidAndType(String afield, String pid, Integer type);

    @Query("select u from OneMapItemFields u where ( u.itemId = ?1 or u.itemId = ?2 ) and u.type = ?3 order by u.id desc ")
    List<OneMapItemFields> findSynchro(String layerid, String dictid, Integer fieldlevel);

     @Query("select count(u) from OneMapItemFields u where u.itemId = ?1 and u.type = ?2 and u.name = ?3 ")
     int countOneMapItemFieldsByItemIdAndTypeAndName(String itemid, Integer type, String name);

     @Query("select u from OneMapItemFields u where u.itemId = ?1 and u.type = ?2 and u.name = ?3 ")
     OneMapItemFields countOneMapItemFieldsOfName(String layerItemId, Integer fldType, String fldName);

     @Query("select count(u) from OneMapItemFields u where u.itemId = ?1 and u.type = ?2 and u.name <> ?3")
     int count(String dataitemId, Integer sys_dict, String name);

     int countOneMapItemFieldsByItemIdAndType(String itemid, Integer type);

    /**
     * Duplicate-name check for an edit: it counts other fields (those whose id differs) with the
     * same item, type and name, so zero means the new name can be saved.
     */
    @Query("select count(u) from OneMapItemFields u where u.id <> ?1 and u.itemId = ?2 and u.type = ?3 and u.name = ?4")
     int counts(String id, String datalayer, Integer level, String name);

    /**
     * Argument five goes to fldType and argument six to dictKey. The method returns nothing, so
     * the caller cannot see how many rows changed.
     */
    @Modifying
     @Query("update OneMapItemFields u set u.name = ?2, u.aliases = ?3, u.hide = ?4, u.fldType = ?5, u.dictKey = ?6 where u.id = ?1")
     void up(String id, String name, String aliases, Integer hide, Integer layertype, String dictId);

     @Query("select u from OneMapItemFields u where u.itemId = ?1 and u.type = ?2 order by u.sort  ")
     List<OneMapItemFields> findOneMapItemFieldsByItemIdaAndType(String dictdata, Integer layertype);

     /**
      * Binds the first argument to both pid and itemId, so only fields whose pid equals their
      * itemId come back, in ascending sort.
      */
     @Query("select u from OneMapItemFields u where u.pid = ?1 and u.itemId = ?1 and u.type = ?2 order by u.sort")
     List<OneMapItemFields> findOneMapItemFieldsByPidAndTypeOrderBySortDesc(String pid, Integer type);

    /**
     * Writes key into name, cnname into aliases, value into hide and varid into relid, plus the
     * colour flag and colour id, for the row with the given id.
     */
    @Modifying
    @Query("update OneMapItemFields u set u.name = ?2, u.aliases = ?3, u.hide = ?4,u.relid = ?5, u.isColor = ?6, u.colorId = ?7 where u.id = ?1")
    void upAnalysis(String id, String key, String cnname, Integer value, String varid,
                    Integer iscolor, String colorid);

    int deleteOneMapItemFieldsByItemId(String itemId);

    int deleteOneMapItemFieldsByItemIdAndType(String itemId, Integer type);

    int deleteOneMapItemFieldsByPid(String pid);

     int deleteOneMapItemFieldsByPidAndNameAndType(String pid, String name, Integer type);

     @Modifying
     @Query("update OneMapItemFields u set u.sort = ?2 where u.id = ?1")
     int upSort(String fieldid, Integer sort);

    @Query("select u from OneMapItemFields u where u.itemId = ?1 and u.type = ?2 and u.sort = (select max(o.sort) from OneMapItemFields o where o.itemId = ?1 and o.type = ?2)")
     OneMapItemFields findMax(String logiclayerid, Integer type);

    @Query("select u from OneMapItemFields u where u.itemId = ?1 and u.type = ?2 and u.sort = (select min(o.sort) from OneMapItemFields o where o.itemId = ?1 and o.type = ?2)")
     OneMapItemFields findMin(String logiclayerid, Integer type);

    /**
     * Finds the next field up in the group, the one with the smallest sort above beforeSort. For
     * example, sorts 2, 5 and 9 with beforeSort 5 give the row at 9. The result is null when
     * beforeSort is already the largest.
     */
    @Query("select u from OneMapItemFields u where u.itemId = ?1 and u.type = ?2 and u.sort = ( select min(o.sort) from OneMapItemFields o where o.itemId = ?1 and o.type = ?2 and o.sort > ?3)")
     OneMapItemFields findSortUp(String logiclayerid, Integer type, Integer beforeSort);

    /**
     * Finds the next field down, the one with the largest sort below afterSort, so 5 gives the row
     * at 2 in the same group.
     */
    @Query("select u from OneMapItemFields u where u.itemId = ?1 and u.type = ?2 and u.sort = ( select max(o.sort) from OneMapItemFields o where o.itemId = ?1 and o.type = ?2 and o.sort < ?3)")
     OneMapItemFields findSortDown(String logiclayerid, Integer type, Integer afterSort);

    @Query("select u from OneMapItemFields u where u.itemId = ?1 and u.type =?2 and u.sort < ?3")
    List<OneMapItemFields> findSortBefore(String logiclayer, Integer type, Integer sort);

    @Modifying
    @Query("update OneMapItemFields u set u.aliases = ?2 where u.id = ?1")
    int updateOfId(String id, String aliases);

    /**
     * Derived count that returns an Integer. The first argument is matched against pid, not
     * itemId.
     */
    Integer countOneMapItemFieldsByPidAndNameAndType(String logiclayer, String key, Integer type);
}
