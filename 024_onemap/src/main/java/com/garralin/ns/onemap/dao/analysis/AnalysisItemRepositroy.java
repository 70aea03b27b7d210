package com.garralin.ns.onemap.dao.analysis;

import com.garralin.ns.onemap.domain.analysis.AnalysisItem;

import java.util.List;

import org.springframework.data.jpa.repository.JpaSpecificationExecutor;
import org.springframework.data.jpa.repository.Modifying;
import org.springframework.data.jpa.repository.Query;
import org.springframework.data.repository.CrudRepository;
import org.springframework.transaction.annotation.Transactional;

/**
 * 自定义分析模块item项接口
 */
@Transactional
public interface AnalysisItemRepositroy extends CrudRepository<AnalysisItem, String>, JpaSpecificationExecutor<AnalysisItem> {

    /**
     * 同级别最大排序
     * @param pid
     * @param level
     * @return
     */
	@Query("select o from AnalysisItem o where o.pid = ?1 and o.level = ?2 and o.sort = ( select max(u.sort) from AnalysisItem u where u.pid = ?1 and u.level = ?2 )")
    AnalysisItem countBySort(String pid, Integer level);

    /**
     * 同级别最小排序
     * @param pid
     * @param level
     * @return
     */
    @Query("select o from AnalysisItem o where o.pid = ?1 and o.level = ?2 and o.sort = ( select min(u.sort) from AnalysisItem u where u.pid = ?1 and u.level = ?2 )")
    AnalysisItem findMin(String pid, Integer level);

    /**
     * 数据名称按父节点去重
     * @param pid
     * @param name
     * @return
     */
    @Query("select u from AnalysisItem u where u.pid = ?1 and u.name = ?2")
    AnalysisItem countByName(String pid, String name);

    /**
     * 数据名称按父节点去重
     * @param id
     * @param pid
     * @param name
     * @return
     */
    @Query("select count(u) from AnalysisItem u where u.id <> ?1 and u.pid = ?2 and u.name = ?3")
    Integer countByName(String id, String pid, String name);

    /**
     * 根据 pid 和 level 查询数据
     * @param pid
     * @param level
     * @return
     */
    @Query("select u from AnalysisItem u where u.pid = ?1 and u.level =?2 order by u.sort asc")
    List<AnalysisItem> findByPidAndLevel(String pid, Integer level);
    
    /**
     * 根据 pids 和 level 查询数据
     * @param pids
     * @param level
     * @return
     */
    @Query("select u from AnalysisItem u where u.pid in (?1) and u.level =?2 order by u.sort asc")
    List<AnalysisItem> findByPidsAndLevel(List<String> pids, Integer level);
    
    /**
     * 根据Pid删除数据
     * @param pid
     * @return删除数据数量
     */
    int deleteAnalysisItemByPid(String pid);

    /**
     * 根据 level 清除默认值
     * @param isDefault
     * @param level
     */
    @Modifying
    @Query("update AnalysisItem u set u.isDefault = ?1 where u.level = ?2")
    void clearDefault(Integer isDefault, Integer level);

    /**
     * 编辑默认值
     * @param id
     * @param isDefault
     */
    @Modifying
    @Query("update AnalysisItem u set u.isDefault = ?2 where u.id = ?1")
    void editDefault(String id, Integer isDefault);

    /**
     * 通过名称查询数据
     * @param pid
     * @param name
     * @return
     */
    AnalysisItem findByPidAndName(String pid, String name);

    /**
     * 通过itemId查询数据
     * @param pid
     * @param itemId
     * @return
     */
    AnalysisItem findByPidAndItemId(String pid, String itemId);

    /**
     * Unlike the two-argument overload, this excludes the row with the given id. An edit can then
     * check that itemId is still unique among siblings without matching the row being edited. A
     * non-null result means another sibling already uses the itemId. If two or more siblings share
     * it, the single-result call fails instead of returning one.
     */
    @Query("select u from AnalysisItem u where u.pid = ?1 and u.itemId = ?2 and u.id <> ?3")
    AnalysisItem findByPidAndItemId(String pid, String itemId, String id);

    /**
     * 通过isDefault 查询数据
     * @param rootId
     * @param level
     * @param isDefault
     * @return
     */
    AnalysisItem findByPidAndLevelAndIsDefault(String rootId, Integer level, Integer isDefault);

    /**
     * 排序开始
     * @param id
     * @param sort
     */
    @Modifying
    @Query("update AnalysisItem u set u.sort = ?2 where u.id = ?1")
    void upSort(String id, Integer sort);

    /**
     * 根据同级别大于等于当前sort数据
     * @param pid
     * @param level
     * @param sort
     * @return
     */
    @Query("select u from AnalysisItem u where u.pid = ?1 and u.level = ?2 and u.sort >= ?3 order by u.sort asc ")
    List<AnalysisItem> findByPidAndLevelMaxSort(String pid, Integer level, Integer sort);

    /**
     * 根据同级别小于等于当前sort数据
     * @param pid
     * @param level
     * @param sort
     * @return
     */
    @Query("select u from AnalysisItem u where u.pid = ?1 and u.level = ?2 and u.sort <= ?3 order by u.sort desc ")
    List<AnalysisItem> findByPidAndLevelMinSort(String pid, Integer level, Integer sort);

    /**
     * 根据多个id 批量查询
     * @param ids
     * @return
     */
    @Query("select u from AnalysisItem u where u.id in (?1) order by u.sort asc")
    List<AnalysisItem> findAscByIds(List<String> ids);

    /**
     * 根据itemId 查询数据
     * @param itemId
     * @return
     */
    @Query("select u from AnalysisItem u where u.itemId = ?1")
    List<AnalysisItem> findAnalysisItemsByItemId(String itemId);

}
