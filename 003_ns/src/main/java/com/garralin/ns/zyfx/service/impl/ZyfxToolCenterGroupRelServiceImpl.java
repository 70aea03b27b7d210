/*
 * Manages the rows that link groups to toolsets: it looks up the toolset ids of one group,
 * batch-loads the rows of several groups, and changes a row's position within its group. Each move
 * method works out a target position and hands it to sort. Sort shifts the rows between the old
 * and new positions by one step and saves them, with the moved row, in one batch update. The
 * renumbering counts from those bounds, so positions stay consecutive only if they were
 * consecutive before the move.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroupRel;
import com.garralin.ns.zyfx.mapper.ZyfxToolCenterGroupRelMapper;
import com.garralin.ns.zyfx.service.ZyfxToolCenterGroupRelService;

import java.util.ArrayList;
import java.util.List;

import org.springframework.stereotype.Service;

/**
 * 方案分组与工具集关系 Service 实现类
 */
@Service
public class ZyfxToolCenterGroupRelServiceImpl 
        extends ServiceImpl<ZyfxToolCenterGroupRelMapper, ZyfxToolCenterGroupRel> 
        implements ZyfxToolCenterGroupRelService {

    @Override
    public List<String> getToolsetIdsByGroupId(String groupId) {
        return baseMapper.selectToolsetIdsByGroupId(groupId);
    }

    @Override
    public List<ZyfxToolCenterGroupRel> listByGroupIds(List<String> groupIds) {
        // A null or empty id list returns a new empty list without calling the mapper.
        if (groupIds == null || groupIds.isEmpty()) {
            return new ArrayList<>();
        }
        // 使用专门的 Mapper 方法按 groupId 批量查询
        return baseMapper.selectByGroupIds(groupIds);
    }

    @Override
    public boolean moveToFirst(String id) {
        return sort(id, 1);
    }



    @Override
    public boolean moveToLast(String id) {
        // An unknown id returns false here, while sort itself returns true for an unknown id.
        ZyfxToolCenterGroupRel curRel = this.getById(id);
        if (curRel == null) return false;
        // 通过查询排序获取最大 order
        ZyfxToolCenterGroupRel maxRel = this.list(Wrappers.lambdaQuery(ZyfxToolCenterGroupRel.class)
                .eq(ZyfxToolCenterGroupRel::getGroupId, curRel.getGroupId())
                .orderByDesc(ZyfxToolCenterGroupRel::getSort)).get(0);
        return this.sort(id, maxRel.getSort());
    }



    @Override
    public boolean moveToPre(String id) {
        ZyfxToolCenterGroupRel curRel = this.getById(id);
        if (curRel == null) return false;
        // Position 1 counts as the top, so a row already there is reported as moved.
        if (curRel.getSort().equals(1)) return true;
        return this.sort(id, curRel.getSort() - 1);
    }


    @Override
    public boolean moveToNext(String id) {
        ZyfxToolCenterGroupRel curRel = this.getById(id);
        if (curRel == null) return false;
        // The maximum is taken over the stream, so the descending order is not needed here.
        // orElse(0) can't apply because curRel is in the list.
        Integer maxOrder = this.list(Wrappers.lambdaQuery(ZyfxToolCenterGroupRel.class)
                .eq(ZyfxToolCenterGroupRel::getGroupId, curRel.getGroupId())
                .orderByDesc(ZyfxToolCenterGroupRel::getSort))
                .stream()
                .mapToInt(ZyfxToolCenterGroupRel::getSort)
                .max()
                .orElse(0);
        // A row that is already last needs no update.
        if (curRel.getSort().equals(maxOrder)) return true;
        return this.sort(id, curRel.getSort() + 1);
    }


    @Override
    public boolean sort(String id, int order) {
        ZyfxToolCenterGroupRel curRel = this.getById(id);
        if (curRel == null) return true;
        if (curRel.getSort().equals(order)) return true;

        List<ZyfxToolCenterGroupRel> needUpdateList = null;
        // Moving up, for example from 5 to 2: the rows at 2, 3 and 4 are read in ascending order
        // and become 3, 4 and 5.
        if (curRel.getSort() > order) {
            needUpdateList = this.list(Wrappers.lambdaQuery(ZyfxToolCenterGroupRel.class)
                    .eq(ZyfxToolCenterGroupRel::getGroupId, curRel.getGroupId())
                    .ge(ZyfxToolCenterGroupRel::getSort, order)
                    .lt(ZyfxToolCenterGroupRel::getSort, curRel.getSort())
                    .orderByAsc(ZyfxToolCenterGroupRel::getSort));
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setSort(order + i + 1);
            }
        } else {
            // Moving down, for example from 2 to 5: the rows at 3, 4 and 5 become 2, 3 and 4,
            // which frees position 5.
            needUpdateList = this.list(Wrappers.lambdaQuery(ZyfxToolCenterGroupRel.class)
                    .eq(ZyfxToolCenterGroupRel::getGroupId, curRel.getGroupId())
                    .gt(ZyfxToolCenterGroupRel::getSort, curRel.getSort())
                    .le(ZyfxToolCenterGroupRel::getSort, order)
                    .orderByAsc(ZyfxToolCenterGroupRel::getSort));
            for (int i = 0; i < needUpdateList.size(); i++) {
                needUpdateList.get(i).setSort(curRel.getSort() + i);
            }
        }
        curRel.setSort(order);
        // The moved row joins the shifted rows, so every change goes out in one updateBatchById,
        // whose result is returned.
        needUpdateList.add(curRel);
        return this.updateBatchById(needUpdateList);
    }
}
