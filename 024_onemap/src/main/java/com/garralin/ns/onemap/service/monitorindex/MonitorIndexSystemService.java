/*
 * Manages a tree of monitor index system nodes through one repository. Each node has a tag (its
 * group), a pid pointing at its parent, and an order among its siblings. Top-level nodes of a
 * group have pid -1. The cascading finders load those nodes and then fill in children recursively,
 * with one repository query per node. updateOrder rewrites the order values of the sibling list
 * that shares a node's tag and pid, and saves the whole list in one transaction, while the
 * tag-level operations rename or delete a whole group and report success by the affected row
 * count.
 */
package com.garralin.ns.onemap.service.monitorindex;

import com.garralin.ns.common.support.query.QueryParamUtil;
import com.garralin.ns.common.support.query.QuerySpecification;
import com.garralin.ns.onemap.dao.monitorindex.MonitorIndexSystemRepository;
import com.garralin.ns.onemap.domain.monitorindex.MonitorIndexSystem;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import lombok.AllArgsConstructor;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

@Service
@AllArgsConstructor
public class MonitorIndexSystemService {
    MonitorIndexSystemRepository monitorIndexSystemRepository;

    public MonitorIndexSystem save(MonitorIndexSystem factorItem) {
        return monitorIndexSystemRepository.save(factorItem);
    }

    /**
     * 更新顺序
     *
     * @param id        主键
     * @param orderType 顺序操作类型
     * @return true-成功，false-失败
     * @see OrderType
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean updateOrder(long id, OrderType orderType) {
        // An unknown id returns false. Every other path returns true or throws.
        MonitorIndexSystem monitorIndexSystem = findOne(id);
        if (monitorIndexSystem == null) {
            return false;
        }
        List<MonitorIndexSystem> systemList = findAllByTagAndPid(monitorIndexSystem.getTag(), monitorIndexSystem.getPid());
        // A node alone in its group needs no reordering, so nothing is saved.
        if (systemList.size() <= 1) {
            return true;
        }
        // index is the node's position in the sibling list as the repository returned it. The
        // cases below overwrite order values with positions taken from that list, so each move is
        // relative to the list's own sequence, not to the stored order values.
        int index = systemList.stream().map(MonitorIndexSystem::getId).collect(Collectors.toList()).indexOf(monitorIndexSystem.getId());
        switch (orderType) {
            case TOP:
                if (index == 0) {
                    return true;
                }
                // Moves the node to 0 and shifts the nodes ahead of it down one. With four
                // siblings and the node at index 2, positions 0, 1 and 2 get orders 1, 2 and 0,
                // while position 3 keeps its stored order.
                systemList.get(index).setOrder(0);
                for (int i = 0; i < index; i++) {
                    systemList.get(i).setOrder(i + 1);
                }
                break;
            case UP:
                if (index == 0) {
                    return true;
                }
                // Swaps orders with the previous sibling: the node at index 2 gets 1, and the
                // sibling at index 1 gets 2.
                systemList.get(index).setOrder(index - 1);
                systemList.get(index - 1).setOrder(index);
                break;
            case DOWN:
                if (index == systemList.size() - 1) {
                    return true;
                }
                // Mirror of UP: the node at index 1 gets 2, and its next sibling gets 1.
                systemList.get(index).setOrder(index + 1);
                systemList.get(index + 1).setOrder(index);
                break;
            case BOTTOM:
                if (index == systemList.size() - 1) {
                    return true;
                }
                // The node goes to size - 1 and the nodes after it move up one. With four siblings
                // and the node at index 1, positions 1, 2 and 3 get orders 3, 1 and 2, while
                // position 0 keeps its stored order.
                systemList.get(index).setOrder(systemList.size() - 1);
                for (int i = index + 1; i < systemList.size(); i++) {
                    systemList.get(i).setOrder(i - 1);
                }
                break;
            default:
                throw new IndexOutOfBoundsException("orderType");
        }
        // Saves every sibling, including unchanged ones, inside the method's transaction, so any
        // exception rolls back all the order updates together.
        monitorIndexSystemRepository.saveAll(systemList);
        return true;
    }

    public void delete(Long id) {
        monitorIndexSystemRepository.deleteById(id);
    }

    /**
     * 删除分组
     *
     * @param tag 分组
     * @return true-删除成功，false-删除失败
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean deleteByTag(String tag) {
        // Success means at least one row was deleted, so an unknown tag gives false. updateTag
        // below reports success by its row count in the same way.
        return monitorIndexSystemRepository.deleteByTag(tag) > 0;
    }

    /**
     * 分组更名
     *
     * @param oldTag 原分组名称
     * @param newTag 新分组名称
     * @return true-更名成功，false-更名失败
     */
    @Transactional(rollbackFor = Exception.class)
    public boolean updateTag(String oldTag, String newTag) {
        return monitorIndexSystemRepository.updateTag(oldTag, newTag) > 0;
    }

    public List<MonitorIndexSystem> queryByFilter(String filterParam, String sortParam) {
        // QuerySpecification parses the filter string and QueryParamUtil parses the sort string.
        // The result is flat: unlike the cascading finders, this method fills no children.
        return monitorIndexSystemRepository.findAll(new QuerySpecification<>(filterParam), QueryParamUtil.parseSortParams(sortParam));
    }

    public MonitorIndexSystem findOne(Long id) {
        // Returns null for an unknown id rather than throwing, and updateOrder relies on that.
        return monitorIndexSystemRepository.findById(id).orElse(null);
    }

    /**
     * 根据 tag, pid, 以及name获取
     *
     * @param tag  标签
     * @param pid  分组id
     * @param name 指标名称
     * @return 体系结构实体
     */
    public MonitorIndexSystem findOneByTagAndPidAndName(String tag, long pid, String name) {
        return monitorIndexSystemRepository.findOneByTagAndPidAndName(tag, pid, name);
    }

    /**
     * 根据指标id查找是否存在
     *
     * @param indexId 指标id
     * @return true-存在，false-不存在
     */
    public boolean findAnyByIndexId(String indexId) {
        return monitorIndexSystemRepository.countByIndexId(indexId) > 0;
    }

    public List<MonitorIndexSystem> findAllByTagAndPid(String tag, long pid) {
        return monitorIndexSystemRepository.findAllByTagAndPid(tag, pid);
    }

    /**
     * Builds one map entry per tag from findAllTags. Each entry holds that group's top-level nodes
     * (pid -1) with their full subtrees, and the map is presized to the tag count.
     */
    public Map<String, List<MonitorIndexSystem>> findAllCascading() {
        List<String> tags = monitorIndexSystemRepository.findAllTags();
        Map<String, List<MonitorIndexSystem>> map = new HashMap<>(tags.size());
        for (String tag : tags) {
            List<MonitorIndexSystem> systemList = findAllByTagAndPid(tag, -1L);
            for (MonitorIndexSystem item : systemList) {
                setChildrenByCascading(item);
            }
            map.put(tag, systemList);
        }
        return map;
    }

    public List<MonitorIndexSystem> findAllCascadingByTag(String tag) {
        List<MonitorIndexSystem> systemList = findAllByTagAndPid(tag, -1L);
        for (MonitorIndexSystem item : systemList) {
            setChildrenByCascading(item);
        }
        return systemList;
    }

    public List<MonitorIndexSystem> findAllByPid(Integer pid) {
        List<MonitorIndexSystem> list = monitorIndexSystemRepository.findAllByPid(pid);
        return list;
    }

    /**
     * Same query as findAllByPid, but each returned node also gets its subtree loaded.
     */
    public List<MonitorIndexSystem> findAllCascadingByPid(Integer pid) {
        List<MonitorIndexSystem> list = monitorIndexSystemRepository.findAllByPid(pid);
        for (MonitorIndexSystem item : list) {
            setChildrenByCascading(item);
        }
        return list;
    }

    /**
     * Replaces the node's children with a fresh query by its id, then recurses into each child.
     * Recursion ends at nodes whose child list is null or empty, so loading a tree of n nodes
     * costs n queries.
     */
    private void setChildrenByCascading(MonitorIndexSystem monitorIndexSystem) {
        monitorIndexSystem.setChildren(monitorIndexSystemRepository.findAllByPid(monitorIndexSystem.getId()));
        List<MonitorIndexSystem> children = monitorIndexSystem.getChildren();
        if (children == null || children.isEmpty()) {
            return;
        }
        for (MonitorIndexSystem child : children) {
            setChildrenByCascading(child);
        }
    }
}
