/*
 * Spring Data repository for OneMapItemAnalysis rows, each tied to an item by itemId and
 * identified within it by key and type. Lookups go from key and type to the item and back to every
 * row of that item. The two @Modifying updates rename keys in bulk inside the interface-wide
 * transaction.
 */
package com.garralin.ns.onemap.dao.catalognew;

import com.garralin.ns.onemap.domain.catalognew.OneMapItemAnalysis;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapAnalysisRepository extends CrudRepository<OneMapItemAnalysis,String>, JpaSpecificationExecutor<OneMapItemAnalysis> {

    List<OneMapItemAnalysis> findByItemId(String logiclayerid);

    /**
     * Counts other rows (those whose id differs) that hold the same key and type, so zero means
     * the key is free when editing the row with the given id.
     */
    @Query("select count(u) from OneMapItemAnalysis u where u.key = ?1 and u.id <> ?2 and u.type = ?3")
    int findByKeyNot(String funkey, String id, String type);

    @Query("select u.itemId from OneMapItemAnalysis u where u.key = ?1 and u.type = ?2")
    String findByKeys(String funkey, String type);

    /**
     * Two-step lookup: the subquery finds the itemId of the row matching key and type, and the
     * outer query returns every analysis row of that item.
     */
    @Query("select u from OneMapItemAnalysis u where u.itemId = ( select a.itemId from OneMapItemAnalysis a where a.key = ?1 and a.type = ?2)")
    List<OneMapItemAnalysis> queryAllanalys(String funkey, String type);

    @Query("select u.itemId from OneMapItemAnalysis u where u.key = ?1")
    List<String> findItemIdByKey(String funkey);

    @Query("select u from OneMapItemAnalysis u where u.itemId = ?1 and u.key = ?2 and u.type = ?3")
    OneMapItemAnalysis findKeys(String logiclayerid, String name, String type);

    int deleteOneMapItemAnalysisByItemId(String logiclayerid);

    OneMapItemAnalysis findByItemIdAndKey(String logiclayerid, String name);

    OneMapItemAnalysis findByKeyAndType(String key, String type);

    OneMapItemAnalysis findByItemIdAndType(String logiclayerid, String type);

    @Modifying
    @Query("update OneMapItemAnalysis u set u.key = ?1 where u.key = ?2 and u.type = ?3")
    int updateByFunkey(String funkey, String oldkey, String value);

    @Modifying
    @Query("update OneMapItemAnalysis u set u.key = ?2,u.name = ?3 where u.id = ?1")
    int updateInfo(String id, String funkey, String cnname);
}
