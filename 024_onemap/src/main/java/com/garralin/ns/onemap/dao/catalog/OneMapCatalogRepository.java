/*
 * Manages the OneMapCatalog tree, where nodes hang under pid and are ordered by sort. The native
 * recursive CTE collects the given id plus all its descendants by joining f_pid to ids already
 * collected. For A→B→C, asking for A yields A, B and C. findAutoLoadCatalogLayerById joins layer
 * rows to their parent catalog, then keeps rows whose f_url equals the first argument and whose
 * catalog lies in that subtree. Because it has no distinct, a catalog with two matching layers
 * appears twice.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.OneMapCatalog;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface OneMapCatalogRepository extends CrudRepository<OneMapCatalog,String>, JpaSpecificationExecutor<OneMapCatalog> {


    /**
     * Null when the parent has no children yet; callers must handle that before adding one for the
     * next sort.
     */
    @Query("select max(u.sort) from OneMapCatalog u where  u.pid = ?1")
    Integer queryMaxSortByParentId(String pid);

    /**
     * Direct children only, ascending by sort; use the recursive query for the whole subtree.
     */
    @Query("select u from OneMapCatalog u where u.pid = ?1 order by u.sort asc")
    List<OneMapCatalog> queryByParentId(String pid);

    /**
     * 数组查询目录
     * @param id
     * @return
     */
    @Query("select u from OneMapCatalog u where u.id in (?1)")
    List<OneMapCatalog> queryCatalogByArray(List<String> id);


    /**
     * 根据父级编号，递归获取所有的子编号
     * @param pid
     * @return
     */
    @Query(nativeQuery = true,value = "with RECURSIVE cte as ( select a.f_id from tb_biz_catalog a where a.f_id = ?1 union all select k.f_id from tb_biz_catalog k join cte c on c.f_id = k.f_pid )select f_id from cte")
    List<String> queryIdsByParentId(String pid);

    /**
     * 在父级目录及其所有子目录中，查找含有指定地址图层的目录编号
     * @param des
     * @param pid
     * @return
     */
    @Query(nativeQuery = true,value = "select tbc.f_id from tb_biz_cataloglayer t join tb_biz_catalog tbc on t.f_pid = tbc.f_id   where t.f_url = ?1 and tbc.f_id in (with RECURSIVE cte as ( select a.f_id from tb_biz_catalog a where a.f_id = ?2 union all select k.f_id from tb_biz_catalog k join cte c on c.f_id = k.f_pid )select f_id from cte)")
    List<String> findAutoLoadCatalogLayerById(String des,String pid);



    /**
     * Bulk delete by id list, typically fed from queryIdsByParentId; no entity callbacks or
     * cascades run.
     */
    @Modifying
    @Query("delete from OneMapCatalog u where u.id in (?1)")
    void deleteByIds(List<String> ids);
}
