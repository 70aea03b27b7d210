/*
 * Serves the tool center groups of a scheme: validated save and delete, linking and unlinking
 * toolsets, reordering, and loading the groups as a tree with their tools attached. The tree load
 * reads the scheme's flat group list, links children to parents, batch-loads the relations through
 * the relation service, then loads toolsets and objects by the same ids and fills each node
 * recursively. Deletion recurses through child groups before it removes a group's relations and
 * the group row, all in one transaction. Reordering follows the same shift-and-batch-update scheme
 * as the relation service, but its range covers every group with the same schemeId.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroup;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroupRel;
import com.garralin.ns.zyfx.domain.ZyfxToolset;
import com.garralin.ns.zyfx.dto.ToolCenterToolDTO;
import com.garralin.ns.zyfx.mapper.ZyfxToolCenterGroupMapper;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.ns.zyfx.service.ZyfxToolCenterGroupRelService;
import com.garralin.ns.zyfx.service.ZyfxToolCenterGroupService;
import com.garralin.ns.zyfx.service.ZyfxToolsetService;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 工具中心分组 Service 实现类
 */
@Service
public class ZyfxToolCenterGroupServiceImpl extends 
        ServiceImpl<ZyfxToolCenterGroupMapper, ZyfxToolCenterGroup> implements ZyfxToolCenterGroupService {

    /**
     * Reads and writes the group-to-toolset relation rows for the tree load, deletion, and adding
     * or removing toolsets.
     */
    @Autowired
    private ZyfxToolCenterGroupRelService groupRelService;

    /**
     * Supplies toolset records by id for the tree load.
     */
    @Autowired
    private ZyfxToolsetService toolsetService;

    /**
     * Supplies object records, looked up by the same ids as the toolsets, for building each tool
     * entry.
     */
    @Autowired
    private ZyfxObjectService objectService;

    @Override
    public List<ZyfxToolCenterGroup> listBySchemeId(String schemeId) {
        return baseMapper.selectBySchemeId(schemeId);
    }

    @Override
    public List<ZyfxToolCenterGroup> listBySchemeIdWithToolsets(String schemeId) {
        // 1. 查询方案下的所有分组
        List<ZyfxToolCenterGroup> groups = listBySchemeId(schemeId);
        // A scheme with no groups returns a new empty list and skips the relation and toolset
        // queries.
        if (groups == null || groups.isEmpty()) {
            return new ArrayList<>();
        }

        // 2. 构建树形结构
        List<ZyfxToolCenterGroup> treeGroups = buildTreeStructure(groups);

        // 3. 获取所有分组ID
        List<String> groupIds = groups.stream()
                .filter(g -> g != null && g.getId() != null)
                .map(ZyfxToolCenterGroup::getId)
                .collect(Collectors.toList());

        // This list is empty only when every group lacks an id. The tree is then returned with no
        // toolsets filled in.
        if (groupIds.isEmpty()) {
            return treeGroups;
        }

        // 4. 批量查询分组与工具集关系
        List<ZyfxToolCenterGroupRel> rels = groupRelService.listByGroupIds(groupIds);
        
        // 5. 按 groupId 分组，构建 groupId -> toolsetIds 映射
        Map<String, List<String>> groupToolsetMap = rels.stream()
                .collect(Collectors.groupingBy(
                        ZyfxToolCenterGroupRel::getGroupId,
                        Collectors.mapping(ZyfxToolCenterGroupRel::getToolsetId, Collectors.toList())
                ));

        // 6. 获取所有工具集ID并批量查询工具集信息
        List<String> allToolsetIds = rels.stream()
                .map(ZyfxToolCenterGroupRel::getToolsetId)
                .distinct()
                .collect(Collectors.toList());
        
        // The distinct toolset ids serve as keys both for toolsets and for objects, so an object
        // is matched to a toolset by sharing its id.
        Map<String, ZyfxToolset> toolsetMap = allToolsetIds.isEmpty() 
                ? new HashMap<>() 
                : toolsetService.listByIds(allToolsetIds).stream()
                        .filter(t -> t != null && t.getId() != null)
                        .collect(Collectors.toMap(ZyfxToolset::getId, t -> t));

        // 6.1 批量查询对象信息
        Map<String, ZyfxObject> objectMap = allToolsetIds.isEmpty()
                ? new HashMap<>()
                : objectService.listByIds(allToolsetIds).stream()
                        .filter(o -> o != null && o.getId() != null)
                        .collect(Collectors.toMap(ZyfxObject::getId, o -> o));

        // 7. 填充工具集到树形结构中（递归处理子节点）
        fillToolsetsRecursively(treeGroups, groupToolsetMap, toolsetMap, objectMap);

        return treeGroups;
    }

    /**
     * 构建树形结构
     * 将扁平列表组装成树形结构
     */
    private List<ZyfxToolCenterGroup> buildTreeStructure(List<ZyfxToolCenterGroup> allGroups) {
        // 按 ID 建立映射，方便查找父节点
        Map<String, ZyfxToolCenterGroup> groupMap = allGroups.stream()
                .collect(Collectors.toMap(ZyfxToolCenterGroup::getId, g -> g));

        // 找出所有根节点（pid 为空字符串或 null）
        List<ZyfxToolCenterGroup> rootGroups = new ArrayList<>();

        // 填充 children
        for (ZyfxToolCenterGroup group : allGroups) {
            // A null or blank pid makes a group a root.
            if (group.getPid() == null || group.getPid().trim().isEmpty()) {
                rootGroups.add(group);
            } else {
                // The parent is looked up among this scheme's groups only. A child whose parent is
                // missing is neither a root nor a child, so it drops out of the result.
                ZyfxToolCenterGroup parent = groupMap.get(group.getPid());
                if (parent != null) {
                    if (parent.getChildren() == null) {
                        parent.setChildren(new ArrayList<>());
                    }
                    parent.getChildren().add(group);
                }
            }
        }

        // 对根节点的直接子节点排序
        for (ZyfxToolCenterGroup rootGroup : rootGroups) {
            // Only the direct children of roots are sorted by sort, with null counted as 0. The
            // roots and any deeper levels keep the order in which the query returned them.
            if (rootGroup.getChildren() != null) {
                rootGroup.getChildren().sort((a, b) -> {
                    int sortA = a.getSort() != null ? a.getSort() : 0;
                    int sortB = b.getSort() != null ? b.getSort() : 0;
                    return Integer.compare(sortA, sortB);
                });
            }
        }

        return rootGroups;
    }

    /**
     * 递归填充工具集到树形结构中
     */
    private void fillToolsetsRecursively(List<ZyfxToolCenterGroup> groups, 
                                          Map<String, List<String>> groupToolsetMap,
                                          Map<String, ZyfxToolset> toolsetMap,
                                          Map<String, ZyfxObject> objectMap) {
        for (ZyfxToolCenterGroup group : groups) {
            // Null groups and groups without an id are skipped, and their subtrees are skipped
            // with them.
            if (group == null || group.getId() == null) {
                continue;
            }

            // 填充当前节点的工具集
            List<String> toolsetIds = groupToolsetMap.getOrDefault(group.getId(), new ArrayList<>());
            // Each id is turned into a tool entry from its object and its toolset, either of which
            // may be missing from the maps. Null results from ToolCenterToolDTO.from are dropped.
            List<Object> tools = toolsetIds.stream()
                    .filter(tid -> tid != null)
                    .map(tid -> {
                        ZyfxObject object = objectMap.get(tid);
                        ZyfxToolset toolset = toolsetMap.get(tid);
                        return ToolCenterToolDTO.from(object, toolset);
                    })
                    .filter(dto -> dto != null)
                    .collect(Collectors.toList());
            // Toolsets are always set, as an empty list for a group without relations, so callers
            // never see a null toolset list on a visited node.
            group.setToolsets(tools);

            // 递归填充子节点
            if (group.getChildren() != null && !group.getChildren().isEmpty()) {
                fillToolsetsRecursively(group.getChildren(), groupToolsetMap, toolsetMap, objectMap);
            }
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveOne(ZyfxToolCenterGroup group) throws BizException {
        // Name and schemeId are required before any write.
        if (!StringUtils.hasText(group.getName())) {
            throw new BizException("分组名称不能为空");
        }
        if (!StringUtils.hasText(group.getSchemeId())) {
            throw new BizException("所属方案ID不能为空");
        }

        // A present id means an update, which stamps updatetime. Otherwise the group is inserted
        // with createtime set.
        if (StringUtils.hasText(group.getId())) {
            group.setUpdatetime(new Date());
            this.updateById(group);
        } else {
            group.setCreatetime(new Date());
            this.save(group);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteOne(String id) throws BizException {
        if (!StringUtils.hasText(id)) {
            throw new BizException("分组ID不能为空");
        }

        // 先删除子分组
        for (ZyfxToolCenterGroup child : this.list(Wrappers.lambdaQuery(ZyfxToolCenterGroup.class).eq(ZyfxToolCenterGroup::getPid, id).ne(ZyfxToolCenterGroup::getId, id))) {
            // Children are found by pid. The ne on id keeps a group whose pid equals its own id
            // from recursing into itself forever. The recursive calls run inside the outer call's
            // transaction, so a failure deeper in the subtree rolls back the whole delete.
            deleteOne(child.getId());
        }

        // 先删除关联关系
        LambdaQueryWrapper<ZyfxToolCenterGroupRel> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ZyfxToolCenterGroupRel::getGroupId, id);
        // Relations go before the group row, so no relation is left pointing at a deleted group.
        groupRelService.remove(wrapper);

        // 再删除分组
        this.removeById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addToolsets(String groupId, List<String> toolsetIds) throws BizException {
        if (!StringUtils.hasText(groupId)) {
            throw new BizException("分组ID不能为空");
        }
        // An empty or null id list is a no-op rather than an error.
        if (toolsetIds == null || toolsetIds.isEmpty()) {
            return;
        }

        // 查询已存在的关联
        Set<String> existingIds = new HashSet<>(groupRelService.getToolsetIdsByGroupId(groupId));

        // 过滤掉已存在的，并批量保存
        List<ZyfxToolCenterGroupRel> rels = new ArrayList<>();
        // New relations are numbered from 0 on every call, in input order. The numbering does not
        // continue from the sort values of relations already in the group.
        int sort = 0;
        for (String toolsetId : toolsetIds) {
            // Ids already linked to the group, or repeated in the input, are skipped so no
            // duplicate relation is created for them.
            if (existingIds.add(toolsetId)) {
                ZyfxToolCenterGroupRel rel = new ZyfxToolCenterGroupRel();
                rel.setGroupId(groupId);
                rel.setToolsetId(toolsetId);
                rel.setSort(sort++);
                rel.setCreatetime(new Date());
                rels.add(rel);
            }
        }
        // saveBatch runs only when at least one new relation remains after filtering.
        if (!rels.isEmpty()) {
            groupRelService.saveBatch(rels);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void removeToolsets(String groupId, List<String> toolsetIds) throws BizException {
        if (!StringUtils.hasText(groupId)) {
            throw new BizException("分组ID不能为空");
        }
        if (toolsetIds == null || toolsetIds.isEmpty()) {
            return;
        }

        LambdaQueryWrapper<ZyfxToolCenterGroupRel> wrapper = new LambdaQueryWrapper<>();
        // Only relations of this group whose toolset id is in the list are removed. Ids with no
        // relation are ignored.
        wrapper.eq(ZyfxToolCenterGroupRel::getGroupId, groupId)
               .in(ZyfxToolCenterGroupRel::getToolsetId, toolsetIds);
        groupRelService.remove(wrapper);
    }

    @Override
    public List<ZyfxToolCenterGroup> listBySchemeIdOrDefault(String schemeId, Boolean withToolsets) {
        // 如果 schemeId 为空，返回空列表
        // A blank schemeId returns an empty list without a query.
        if (!StringUtils.hasText(schemeId)) {
            return new ArrayList<>();
        }

        // A null withToolsets counts as false and returns the flat list without tools.
        if (withToolsets != null && withToolsets) {
            return listBySchemeIdWithToolsets(schemeId);
        } else {
            return listBySchemeId(schemeId);
        }
    }

    @Override
    public boolean moveToFirst(String id) {
        return sort(id, 1);
    }

    @Override
    public boolean moveToLast(String id) {
        // The move methods return false for an unknown id, while sort returns true for one.
        ZyfxToolCenterGroup curCatalog = this.getById(id);
        if (curCatalog == null) return false;
        // 通过查询排序获取最大 order
        ZyfxToolCenterGroup maxCatalog = this.list(Wrappers.lambdaQuery(ZyfxToolCenterGroup.class)
                .eq(ZyfxToolCenterGroup::getSchemeId, curCatalog.getSchemeId())
                .orderByDesc(ZyfxToolCenterGroup::getSort)).get(0);
        return this.sort(id, maxCatalog.getSort());
    }

    @Override
    public boolean moveToPre(String id) {
        ZyfxToolCenterGroup curCatalog = this.getById(id);
        if (curCatalog == null) return false;
        // Position 1 is the top, so there is nothing to move.
        if (curCatalog.getSort().equals(1)) return true;
        return this.sort(id, curCatalog.getSort() - 1);
    }

    @Override
    public boolean moveToNext(String id) {
        ZyfxToolCenterGroup curCatalog = this.getById(id);
        if (curCatalog == null) return false;
        // The mapper query returns the scheme's maximum sort. A group already at that value stays
        // where it is.
        int maxOrder = this.getBaseMapper().selectMaxOrder(curCatalog.getSchemeId());
        if (curCatalog.getSort().equals(maxOrder)) return true;
        return this.sort(id, curCatalog.getSort() + 1);
    }

    @Override
    public boolean sort(String id, int order) {
        ZyfxToolCenterGroup curCatalog = this.getById(id);
        if (curCatalog == null) return true;
        if (curCatalog.getSort().equals(order)) return true;

        List<ZyfxToolCenterGroup> needUpdateList = null;
        // Moving up, for example from 4 to 1: the scheme's groups at 1, 2 and 3 become 2, 3 and 4.
        if (curCatalog.getSort() > order) { // 序号变小，仅更新中间部分
            needUpdateList = this.list(Wrappers.lambdaQuery(ZyfxToolCenterGroup.class)
                    .eq(ZyfxToolCenterGroup::getSchemeId, curCatalog.getSchemeId())
                    .ge(ZyfxToolCenterGroup::getSort, order)
                    .lt(ZyfxToolCenterGroup::getSort, curCatalog.getSort())
                    .orderByAsc(ZyfxToolCenterGroup::getSort));
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setSort(order + i + 1);
            }
        } else {
            // Moving down, for example from 1 to 3: the groups at 2 and 3 become 1 and 2.
            needUpdateList = this.list(Wrappers.lambdaQuery(ZyfxToolCenterGroup.class)
                    .eq(ZyfxToolCenterGroup::getSchemeId, curCatalog.getSchemeId())
                    .gt(ZyfxToolCenterGroup::getSort, curCatalog.getSort())
                    .le(ZyfxToolCenterGroup::getSort, order)
                    .orderByAsc(ZyfxToolCenterGroup::getSort));
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setSort(curCatalog.getSort() + i);
            }
        }
        curCatalog.setSort(order);
        // The moved group is saved in the same batch as the shifted ones, and the batch result is
        // returned.
        needUpdateList.add(curCatalog);
        return this.updateBatchById(needUpdateList);
    }
}
