/*
 * Manages the catalog tree of OneMapCatalogNew nodes, split by an Integer catalogType and ordered
 * by sort under each pid. The native recursive CTE starts at the given id and repeatedly adds rows
 * whose f_pid is already collected. For A→B→C, asking for A yields A, B and C, and that id list
 * can be passed to deleteByIds to drop the whole subtree in one statement. The parent links must
 * contain no cycle, because union all does not stop on revisits.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OneMapCatalogNew;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
* @Description: 目录服务层
*/

@Transactional
public interface OneMapCatalogNewRepository extends CrudRepository<OneMapCatalogNew,String>, JpaSpecificationExecutor<OneMapCatalogNew> {

    /**
     * 根据类型查询目录
     * @param catalogType 目录类型
     * @return
     */
    @Query("select u from OneMapCatalogNew u where  u.catalogType = ?1 order by u.sort asc")
    List<OneMapCatalogNew> queryByCatalogType(Integer catalogType);

    /**
     * Highest sort under the parent across all catalog types; null when the parent has no
     * children.
     */
    @Query("select max(u.sort) from OneMapCatalogNew u where u.pid = ?1")
    Integer queryMaxSortByParentId(String pid);


    /**
     * Same maximum, counting only children of one catalogType, so each type under a shared parent
     * keeps its own sort sequence.
     */
    @Query("select max(u.sort) from OneMapCatalogNew u where u.pid = ?1 and u.catalogType = ?2")
    Integer queryMaxSortByParentIdAndType(String PId,Integer catalogType);

    /**
     * Children of every type, in sort order.
     */
    @Query("select u from OneMapCatalogNew u where u.pid = ?1 order by u.sort asc")
    List<OneMapCatalogNew> queryByParentId(String pid);

    /**
     * Children of one type only, in sort order.
     */
    @Query("select u from OneMapCatalogNew u where u.pid = ?1 and u.catalogType = ?2 order by u.sort asc")
    List<OneMapCatalogNew> queryByParentIdAndType(String pid,Integer catalogType);


    /**
     * 数组查询目录
     * @param id
     * @return
     */
    @Query("select u from OneMapCatalogNew u where u.id in (?1)")
    List<OneMapCatalogNew> queryCatalogByArray(List<String> id);


    /**
     * 根据图层id查询
     * @param layerId
     * @return
     */
    @Query("select u from OneMapCatalogNew u where u.logicLayerId = ?1")
    List<OneMapCatalogNew> queryByLogicLayerId(String layerId);

    /**
     * 根据父级编号，递归获取所有的子编号
     * @param pid
     * @return
     */
    @Query(nativeQuery = true,value = "with RECURSIVE cte as ( select a.f_id from tb_biz_catalog_new a where a.f_id = ?1 union all select k.f_id from tb_biz_catalog_new k join cte c on c.f_id = k.f_pid )select f_id from cte")
    List<String> queryIdsByParentId(String pid);


    /**
     * Bulk delete by id list; rows are not loaded, so cascades and callbacks do not run.
     */
    @Modifying
    @Query("delete from OneMapCatalogNew u where u.id in (?1)")
    void deleteByIds(List<String> ids);

    /**
     * Tells which catalog types reference the logic layer, one entry per distinct type.
     */
    @Query("select distinct u.catalogType from OneMapCatalogNew u where u.logicLayerId = ?1")
    List<Integer> queryCatalogTypeByLogicLayerId(String id);

    /**
     * Rows of the type minus the listed ids, ordered by sort.
     */
    @Query("select u from OneMapCatalogNew u where u.catalogType = ?1 and u.id not in (?2) order by u.sort asc")
    List<OneMapCatalogNew> queryByCatalogTypeNotInId(Integer catalogType,List<String> ids);


    /**
     * 根据目录类型查询父级编号
     * @param catalogType 目录类型
     * @param type
     * @return
     */
    @Query("select u.pid from OneMapCatalogNew u where u.catalogType = ?1 and u.type = ?2")
    List<String> queryPids(Integer catalogType,Integer type);


}
