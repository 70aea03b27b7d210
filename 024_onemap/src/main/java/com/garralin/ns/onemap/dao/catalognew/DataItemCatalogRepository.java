/*
 * Spring Data repository for DataItemCatalog rows, which form a tree through pid and are grouped
 * by catalogType, catalogSchemeId and logicLayerId. Callers walk the tree with the recursive id
 * query or the pid lookups, read siblings in ascending sort order, and use the max-sort queries to
 * place new rows. The interface-level @Transactional wraps each call, so the @Modifying bulk
 * statements always run inside a transaction.
 */
package com.garralin.ns.onemap.dao.catalognew;

import com.garralin.ns.onemap.domain.catalognew.DataItemCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface DataItemCatalogRepository extends CrudRepository<DataItemCatalog,String>, JpaSpecificationExecutor<DataItemCatalog> {

    /**
     * Native recursive query: the anchor picks the row whose f_id is the argument, and each
     * recursion adds rows whose f_pid is an id already found. For A with child B and grandchild C,
     * passing A yields A, B and C. The start id is included, and an unknown id gives an empty
     * list.
     */
    @Query(value ="with RECURSIVE cte as " +
            "( select a.f_id from tb_biz_item_catalog a where a.f_id = ?1 union all "+
        "select k.f_id from tb_biz_item_catalog k join cte c on c.f_id = k.f_pid )select f_id from cte",nativeQuery = true)
    List<String> queryIdsByParentId(String parentId);

    @Query("select u from DataItemCatalog u where  u.catalogType = ?1  order by u.sort asc")
    List<DataItemCatalog> queryByCatalogType(Integer catalogType);

    @Query("select u from DataItemCatalog u where  u.catalogType = ?1 and u.catalogSchemeId = ?2 order by u.sort asc")
    List<DataItemCatalog> queryByCatalogType(Integer catalogType, String catalogSchemeId);

    /**
     * Returns null, not zero, when the parent has no children, because max over no rows is null
     * and the Integer return type passes that through.
     */
    @Query("select max(u.sort) from DataItemCatalog u where u.pid = ?1")
    Integer queryMaxSortByParentId(String pid);

    @Query("select max(u.sort) from DataItemCatalog u where u.pid = ?1 and u.catalogType = ?2")
    Integer queryMaxSortByParentIdAndType(String pid, Integer catalogType);

    @Query("select u from DataItemCatalog u where u.pid = ?1 order by u.sort asc")
    List<DataItemCatalog>  queryByParentId(String pid);

    @Query("select u from DataItemCatalog u where u.pid = ?1 and u.catalogType = ?2 order by u.sort asc")
    List<DataItemCatalog>  queryByParentIdAndType(String pid, Integer catalogType);

    @Query("select u from DataItemCatalog u where u.id in (?1)")
    List<DataItemCatalog> queryCatalogByArray(List<String> ids);

    @Query("select u from DataItemCatalog u where u.logicLayerId = ?1")
    List<DataItemCatalog> queryByLogicLayerId(String layerId);

    /**
     * Bulk JPQL delete that runs straight against the table, so entities already loaded in the
     * current persistence context stay there and no entity callbacks fire.
     */
    @Modifying
    @Query("delete from DataItemCatalog u where u.id in (?1)")
    void deleteByIds(List<String> desArray);

    @Query("select distinct u.catalogType from DataItemCatalog u where u.logicLayerId = ?1")
    List<Integer> queryCatalogTypeByLogicLayerId(String layerId);

    @Query("select u from DataItemCatalog u where u.catalogType = ?1 and u.id not in (?2) order by u.sort asc")
    List<DataItemCatalog> queryByCatalogTypeNotInId(Integer catalogType, List<String> ids);

    @Query("select u.catalogType from DataItemCatalog u where u.logicLayerId = ?1 ")
    List<Integer> findByLogicLayerId(String layerId);

    DataItemCatalog findFirstByLogicLayerId(String layerId);

    /**
     * Derived delete: Spring Data loads the matching rows, removes them one by one and returns how
     * many went.
     */
    int deleteByPidAndCatalogType(String id, Integer catalogType);

    @Query("select u.logicLayerId from DataItemCatalog u where u.id = ?1")
    String finLayerIddById(String id);

    int deleteDataItemCatalogByCatalogSchemeId(String catalogSchemeId);
    @Query("select u from DataItemCatalog u where u.catalogSchemeId = ?1 and u.logicLayerId in (?2)")
    List<DataItemCatalog> queryByCatalogSchemeIdAndLogicLayerId(String catalogSchemeId, List<String> layeridList);

    /**
     * The fourth argument is the new params value, and the first three pick the rows to change.
     * The method returns the number of rows updated.
     */
    @Modifying
    @Query("update DataItemCatalog u set u.params = ?4 where u.catalogType = ?1 and u.catalogSchemeId = ?2 and u.logicLayerId = ?3")
    int upDateItem(Integer catalogType, String catalogSchemeId, String logicLayerId,String params);
}
