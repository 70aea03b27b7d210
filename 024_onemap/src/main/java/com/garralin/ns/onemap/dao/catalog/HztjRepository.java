/*
 * Manages a tree of Hztj nodes linked through pid and ordered by sort within each parent. One node
 * per parent can be flagged through isDefault. The native recursive CTE query starts from the
 * given id and repeatedly joins rows whose f_pid is an id already collected. For a tree A→B→C,
 * asking for A yields A, B and C, and an unknown id yields an empty list. The pid links must
 * contain no cycle, because union all keeps no visited set.
 */
package com.garralin.ns.onemap.dao.catalog;

import com.garralin.ns.onemap.domain.catalog.Hztj;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

@Transactional
public interface HztjRepository extends CrudRepository<Hztj,String>, JpaSpecificationExecutor<Hztj> {


    /**
     * Sets isDefault on every child of the parent. Run it before updateDefaultById when switching
     * the default, otherwise it overwrites the single flag just set.
     */
    @Modifying
    @Query("update Hztj set isDefault=?1 where pid = ?2")
    void updateDefaultByPid(int isDefault,String pid);

    /**
     * Flags a single node by id; pairs with updateDefaultByPid above.
     */
    @Modifying
    @Query("update Hztj set isDefault=?1 where id = ?2")
    void updateDefaultById(int isDefault,String id);

    /**
     * Returns null for a parent with no children, so callers treat null as empty before deriving
     * the next sort.
     */
    @Query("select max(u.sort) from Hztj u where u.pid = ?1")
    Integer queryMaxSortByParentId(String parentId);

    @Query("select u from Hztj u where u.pid = ?1 order by u.sort asc")
    List<Hztj> queryByParentId(String parentId);

    /**
     * 根据父级编号，递归获取所有的子编号
     * @param pid
     * @return
     */
    @Query(nativeQuery = true,value = "with RECURSIVE cte as ( select a.f_id from tb_biz_hztj a where a.f_id = ?1 union all select k.f_id from tb_biz_hztj k join cte c on c.f_id = k.f_pid )select f_id from cte")
    List<String> queryIdsByParentId(String pid);

}
