/*
 * Manages theme groups as one list ordered by a 1-based order across all groups, and ties each
 * group to its themes through TbThemeService. listWithTheme selects groups by extType and asks the
 * theme service for each group's themes. remove and removes delete groups and then their themes in
 * one transaction. The move methods look up the row and end in sort, which shifts the groups
 * between the old and new position by one place and saves them with the moved group in one batch.
 */
package com.garralin.ns.onemap.theme.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.theme.entity.TbThemeGroup;
import com.garralin.ns.onemap.theme.mapper.TbThemeGroupMapper;
import com.garralin.ns.onemap.theme.service.TbThemeGroupService;
import com.garralin.ns.onemap.theme.service.TbThemeService;

import java.util.List;
import java.util.stream.Collectors;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 主题分组服务实现类
 * </p>
 */
@Service
public class TbThemeGroupServiceImp extends ServiceImpl<TbThemeGroupMapper, TbThemeGroup> implements TbThemeGroupService {

    @Autowired
    private TbThemeGroupMapper groupMapper;

    /**
     * Supplies listByGroup for listing and removeByGroup for cascading deletes.
     */
    @Autowired
    private TbThemeService tbThemeService;

    /**
     * 列出分组，以及对应的主题
     * @return 分组+主题
     * @param key 主题查询关键字
     * @param extType 分组类型，为空时查询未设置类型的分组
     */
    @Override
    public List<TbThemeGroup> listWithTheme(String key, String extType) {
        LambdaQueryWrapper<TbThemeGroup> queryWrapper = Wrappers.lambdaQuery(TbThemeGroup.class);
        // A null extType becomes IS NULL rather than no filter, so typed groups never appear for a
        // null argument.
        if(extType != null){
            queryWrapper.eq(TbThemeGroup::getExtType, extType);
        }else{
            queryWrapper.isNull(TbThemeGroup::getExtType);
        }
        queryWrapper.orderByAsc(TbThemeGroup::getOrder);
        List<TbThemeGroup> groupList = this.list(queryWrapper);
        // Issues one theme query per group, passing the same key to each.
        groupList = groupList.stream().map(tbThemeGroup -> {
            tbThemeGroup.setThemes(tbThemeService.listByGroup(tbThemeGroup.getId(), key));
            return tbThemeGroup;
        }).collect(Collectors.toList());
        return groupList;
    }

    @Override
    public TbThemeGroup info(Long id) {
        return this.getById(id);
    }


    /**
     * 新增或更新分组信息
     * @param param 分组
     * @return 保存后的分组
     */
    @Override
    public TbThemeGroup addOrUpdate(TbThemeGroup param) {
        if(param.getId() == null){
            // The max covers every group whatever its extType, so a new group lands after all of
            // them; with no groups it gets 1.
            Long order = groupMapper.selectMaxOrder();
            order = order == null? 1 : order + 1;
            param.setOrder(order);
        }
        boolean res = this.saveOrUpdate(param);
        if(res){
            return param;
        }
        throw new RuntimeException("保存失败");
    }


    /**
     * 删除指定分组
     * @param id 分组id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean remove(Long id) {
        // Themes are removed only when the group row existed; a failure in removeByGroup rolls
        // back the group delete as well.
        boolean res = this.removeById(id);
        if(!res){
            return false;
        }
        tbThemeService.removeByGroup(id);
        return true;
    }

    /**
     * 批量删除分组
     * @param ids 分组id数组
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean removes(List<Long> ids) {
        // If no row matched, no themes are touched; otherwise themes are removed for every id in
        // the list, including ids that matched no group.
        boolean res = this.removeByIds(ids);
        if(!res){
            return false;
        }
        ids.forEach(id -> tbThemeService.removeByGroup(id));
        return true;
    }


    /**
     * 置顶分组
     * @param id  分组id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToFirst(Long id) {
        return sort(id, 1l);
    }


    /**
     * 置后分组
     * @param id  分组id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToLast(Long id) {
        TbThemeGroup tbThemeGroup = this.getById(id);
        if(tbThemeGroup == null){
            return false;
        }
        // No extType filter applies, so the last place is the highest order among all groups, not
        // only those sharing this group's type.
        LambdaQueryWrapper<TbThemeGroup> maxQuery = Wrappers.lambdaQuery(TbThemeGroup.class).orderByDesc(TbThemeGroup::getOrder);
        TbThemeGroup maxGroup = this.list(maxQuery).get(0);
        return sort(id, maxGroup.getOrder());
    }


    /**
     * 上移分组
     * @param id  分组id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToPre(Long id) {
        TbThemeGroup cur = this.getById(id);
        if(cur == null){
            return false;
        }
        // Already first counts as success with no write.
        if(cur.getOrder().equals(1L)){
            return true;
        }
        return sort(id, cur.getOrder() - 1);
    }

    /**
     * 下移分组
     * @param id  分组id
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean updateToSuffix(Long id) {
        TbThemeGroup cur = this.getById(id);
        if(cur == null){
            return false;
        }
        Long maxOrder = groupMapper.selectMaxOrder();
        // At the highest order the call succeeds without moving anything.
        if(cur.getOrder().equals(maxOrder)){
            return true;
        }
        return sort(id, cur.getOrder() + 1);
    }


    /**
     * 分组排序
     * @param id 当前分组id
     * @param order 目标排序
     * @return 保存结果
     */
    @Override
    @Transactional(rollbackFor = Exception.class)
    public boolean sort(Long id, Long order){
        TbThemeGroup cur = this.getById(id);
        // An unknown id returns true here, while the wrapper methods return false for it.
        if(cur == null){
            return true;
        }
        if(cur.getOrder().equals(order)){
            return true;
        }
        List<TbThemeGroup> needUpdateList = null;
        // Moving up: groups in [order, cur) each move down one place. Example: moving cur from 4
        // to 1 loads 1, 2, 3 and sets them to 2, 3, 4.
        if(cur.getOrder() > order){
            needUpdateList = this.list(
                    Wrappers.lambdaQuery(TbThemeGroup.class)
                            .ge(TbThemeGroup::getOrder, order)
                            .lt(TbThemeGroup::getOrder, cur.getOrder())
                            .orderByAsc(TbThemeGroup::getOrder));
            for (int i = 0; i < needUpdateList.size(); i ++){
                needUpdateList.get(i).setOrder(order + i + 1L);
            }
        }else{
            // Moving down: groups in (cur, order] each move up one place. Example: moving cur from
            // 1 to 3 loads 2, 3 and sets them to 1, 2.
            needUpdateList = this.list(
                    Wrappers.lambdaQuery(TbThemeGroup.class)
                            .gt(TbThemeGroup::getOrder, cur.getOrder())
                            .le(TbThemeGroup::getOrder, order)
                            .orderByAsc(TbThemeGroup::getOrder));
            // The new value comes from the index, not the old order, so gaps inside the range are
            // closed.
            for (int i = 0; i < needUpdateList.size(); i ++){
                needUpdateList.get(i).setOrder(cur.getOrder() + i);
            }
        }

        cur.setOrder(order);
        // Adding the moved group last lets one batch update write all new positions, and a failure
        // rolls them back together.
        needUpdateList.add(cur);
        return this.updateBatchById(needUpdateList);
    }
}
