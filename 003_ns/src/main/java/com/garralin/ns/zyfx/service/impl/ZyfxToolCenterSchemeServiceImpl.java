/*
 * Manages tool-center schemes and keeps at most one of them flagged as the default, through the
 * database-backed base service and two collaborators, the group service and the group-relation
 * service. Saving and setting a default both clear the flag on other rows before writing the
 * chosen row. Deleting cascades through the scheme's groups. Copying rebuilds the scheme, its
 * groups and their toolset links under new ids, with each write step inside a single transaction.
 * The read methods attach each scheme's groups, with their toolsets, to the scheme's groups
 * property.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.base.exception.BizException;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroup;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterGroupRel;
import com.garralin.ns.zyfx.domain.ZyfxToolCenterScheme;
import com.garralin.ns.zyfx.mapper.ZyfxToolCenterSchemeMapper;
import com.garralin.ns.zyfx.service.ZyfxToolCenterGroupRelService;
import com.garralin.ns.zyfx.service.ZyfxToolCenterGroupService;
import com.garralin.ns.zyfx.service.ZyfxToolCenterSchemeService;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.StringUtils;

/**
 * 工具中心 - 方案服务实现
 */
@Service
public class ZyfxToolCenterSchemeServiceImpl extends ServiceImpl<ZyfxToolCenterSchemeMapper, ZyfxToolCenterScheme> implements ZyfxToolCenterSchemeService {

    @Autowired
    private ZyfxToolCenterGroupService groupService;

    @Autowired
    private ZyfxToolCenterGroupRelService groupRelService;

    @Override
    public ZyfxToolCenterScheme findDefault() {
        // Any rows still flagged as default are ordered newest first, and the raw LIMIT 1 makes
        // getOne see a single row even if several rows carry the flag.
        LambdaQueryWrapper<ZyfxToolCenterScheme> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ZyfxToolCenterScheme::getIsdefault, 1)
               .orderByDesc(ZyfxToolCenterScheme::getCreatetime)
               .last("LIMIT 1");
        return getOne(wrapper);
    }

    @Override
    public ZyfxToolCenterScheme findByKey(String key) {
        // Blank or null keys short-circuit to null without a query.
        if (!StringUtils.hasText(key)) {
            return null;
        }
        LambdaQueryWrapper<ZyfxToolCenterScheme> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ZyfxToolCenterScheme::getKey, key);
        // No limit is applied, so the key is expected to match at most one row.
        return getOne(wrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void saveOne(ZyfxToolCenterScheme scheme) throws BizException {
        // 校验名称
        if (!StringUtils.hasText(scheme.getName())) {
            throw new BizException("方案名称不能为空");
        }

        // 处理默认方案逻辑
        if (scheme.getIsdefault() != null && scheme.getIsdefault() == 1) {
            // 将其他方案的默认标记取消
            LambdaQueryWrapper<ZyfxToolCenterScheme> wrapper = new LambdaQueryWrapper<>();
            // Clearing the other defaults happens before the save, so within the transaction the
            // flag ends up on only the row being saved.
            wrapper.eq(ZyfxToolCenterScheme::getIsdefault, 1);
            if (StringUtils.hasText(scheme.getId())) {
                // For an existing scheme the row itself is excluded, so its own flag is not
                // cleared and then rewritten.
                wrapper.ne(ZyfxToolCenterScheme::getId, scheme.getId());
            }
            List<ZyfxToolCenterScheme> defaultSchemes = list(wrapper);
            for (ZyfxToolCenterScheme s : defaultSchemes) {
                s.setIsdefault(0);
                s.setUpdatetime(new Date());
                updateById(s);
            }
        }

        // The presence of an id alone decides between update and insert. An update leaves
        // createtime untouched, and an insert leaves updatetime unset.
        if (StringUtils.hasText(scheme.getId())) {
            // 更新
            scheme.setUpdatetime(new Date());
            updateById(scheme);
        } else {
            // 新增
            scheme.setCreatetime(new Date());
            save(scheme);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteOne(String id) throws BizException {
        if (!StringUtils.hasText(id)) {
            throw new BizException("方案ID不能为空");
        }
        
        // A missing scheme is not an error here: its groups are still looked up and removeById
        // simply affects nothing.
        ZyfxToolCenterScheme scheme = getById(id);
        if (scheme != null && scheme.getIsdefault() != null && scheme.getIsdefault() == 1) {
            throw new BizException("默认方案不能删除");
        }

        // 删除分组及关联
        List<ZyfxToolCenterGroup> groups = groupService.listBySchemeId(id);
        // Each group goes through the group service's own delete rather than a bulk delete.
        // Because of rollbackFor = Exception, a failure on any group also undoes the groups
        // already removed.
        for (ZyfxToolCenterGroup group : groups) {
            groupService.deleteOne(group.getId());
        }
        
        // 删除方案
        removeById(id);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public ZyfxToolCenterScheme copyScheme(String id, String newName) throws BizException {
        if (!StringUtils.hasText(id)) {
            throw new BizException("方案ID不能为空");
        }
        if (!StringUtils.hasText(newName)) {
            throw new BizException("新方案名称不能为空");
        }

        // 1. 获取源方案
        ZyfxToolCenterScheme sourceScheme = getById(id);
        if (sourceScheme == null) {
            throw new BizException("源方案不存在");
        }

        // 2. 复制方案
        ZyfxToolCenterScheme newScheme = new ZyfxToolCenterScheme();
        // The source is copied wholesale, then the identity fields are reset. Clearing the id
        // makes save generate a new one, and the key is not carried over to the copy.
        BeanUtils.copyProperties(sourceScheme, newScheme);
        newScheme.setId(null);
        newScheme.setKey(null);
        newScheme.setName(newName);
        newScheme.setIsdefault(0); // 复制出来的方案不设为默认
        newScheme.setCreatetime(new Date());
        newScheme.setUpdatetime(null);
        // After save the generated id is present on newScheme, and the group copies below rely on
        // it to point at the new scheme.
        save(newScheme);

        // 3. 复制分组
        List<ZyfxToolCenterGroup> sourceGroups = groupService.listBySchemeId(id);
        for (ZyfxToolCenterGroup sourceGroup : sourceGroups) {
            ZyfxToolCenterGroup newGroup = new ZyfxToolCenterGroup();
            BeanUtils.copyProperties(sourceGroup, newGroup);
            newGroup.setId(null);
            // Re-parenting each copied group is what keeps the copy independent of the source
            // scheme.
            newGroup.setSchemeId(newScheme.getId());
            newGroup.setCreatetime(new Date());
            newGroup.setUpdatetime(null);
            groupService.save(newGroup);

            // 4. 复制分组工具关联
            List<String> toolsetIds = groupRelService.getToolsetIdsByGroupId(sourceGroup.getId());
            // Groups with no toolsets skip the batch insert entirely.
            if (!toolsetIds.isEmpty()) {
                List<ZyfxToolCenterGroupRel> rels = new ArrayList<>();
                // Only the toolset order is kept: sort is the position in the returned list, so
                // ids [a, b, c] become sort 0, 1, 2 whatever sort values the source links had.
                for (int i = 0; i < toolsetIds.size(); i++) {
                    ZyfxToolCenterGroupRel rel = new ZyfxToolCenterGroupRel();
                    rel.setGroupId(newGroup.getId());
                    rel.setToolsetId(toolsetIds.get(i));
                    rel.setSort(i);
                    rel.setCreatetime(new Date());
                    rels.add(rel);
                }
                groupRelService.saveBatch(rels);
            }
        }

        // The returned scheme has its new id, but its groups property is not filled here.
        return newScheme;
    }

    @Override
    public List<ZyfxToolCenterScheme> listAllWithDetails() {
        // 按排序和创建时间排序查询
        LambdaQueryWrapper<ZyfxToolCenterScheme> wrapper = new LambdaQueryWrapper<>();
        // Schemes are ordered ascending by sort, and ties on sort are listed newest first.
        wrapper.orderByAsc(ZyfxToolCenterScheme::getSort)
               .orderByDesc(ZyfxToolCenterScheme::getCreatetime);
        List<ZyfxToolCenterScheme> schemes = this.list(wrapper);
        
        // 确保返回的数组永远不为null
        if (schemes == null || schemes.isEmpty()) {
            return new ArrayList<>();
        }
        
        // 为每个方案加载工具集详情
        for (ZyfxToolCenterScheme scheme : schemes) {
            // Schemes without an id keep whatever groups value they already had.
            if (scheme != null && scheme.getId() != null) {
                // One group query is issued per scheme, so the cost grows with the number of
                // schemes.
                List<ZyfxToolCenterGroup> groups = groupService.listBySchemeIdWithToolsets(scheme.getId());
                scheme.setGroups(groups);
            }
        }
        
        return schemes;
    }

    @Override
    public ZyfxToolCenterScheme getDetailById(String id) {
        if (id == null || id.isEmpty()) {
            return null;
        }
        
        // 先获取基本信息
        ZyfxToolCenterScheme scheme = this.getById(id);
        
        if (scheme != null && scheme.getId() != null) {
            // 加载工具集详情
            List<ZyfxToolCenterGroup> groups = groupService.listBySchemeIdWithToolsets(scheme.getId());
            // A null result from the group service becomes an empty list, so a found scheme always
            // has a non-null groups value.
            scheme.setGroups(groups != null ? groups : new ArrayList<>());
        }
        
        return scheme;
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void setDefault(String id) throws BizException {
        if (!StringUtils.hasText(id)) {
            throw new BizException("方案ID不能为空");
        }
        
        ZyfxToolCenterScheme scheme = getById(id);
        if (scheme == null) {
            throw new BizException("方案不存在");
        }

        // 取消其他默认方案
        LambdaQueryWrapper<ZyfxToolCenterScheme> wrapper = new LambdaQueryWrapper<>();
        wrapper.eq(ZyfxToolCenterScheme::getIsdefault, 1);
        // This query does not exclude the target, so if the target was already the default it is
        // cleared here along with the others.
        List<ZyfxToolCenterScheme> defaultSchemes = list(wrapper);
        for (ZyfxToolCenterScheme s : defaultSchemes) {
            s.setIsdefault(0);
            s.setUpdatetime(new Date());
            updateById(s);
        }

        // 设置新的默认方案
        scheme.setIsdefault(1);
        scheme.setUpdatetime(new Date());
        updateById(scheme);
    }
}
