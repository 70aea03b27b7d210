/*
 * Manages businesses. Creating and updating both first reject a name already used by another
 * business. Deleting first refuses while any rule of the business has state 1, then removes the
 * business and every rule whose pid is its id. Each write method runs in a single transaction that
 * rolls back on any exception, so a failed rule removal also undoes the business removal. Paged
 * listing and the grouping statistics go straight to the mapper.
 */
package com.garralin.ns.rule.service.impl;

import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.rule.config.MyBatisQueryConfig;
import com.garralin.ns.rule.dto.SysUserDto;
import com.garralin.ns.rule.entity.Business;
import com.garralin.ns.rule.entity.Rule;
import com.garralin.ns.rule.mapper.BusinessMapper;
import com.garralin.ns.rule.service.BusinessService;
import com.garralin.ns.rule.service.RuleService;

import java.util.List;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 业务表 服务实现类
 * </p>
 */
@Service
public class BusinessServiceImpl extends ServiceImpl<BusinessMapper, Business> implements BusinessService {

    @Resource
    private MyBatisQueryConfig myBatisQueryConfig;

    @Resource
    private RuleService ruleService;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addBusiness(Business business, SysUserDto sysUserDto) throws Exception {
        // A blank name silently skips the whole add: no exception is thrown and nothing is saved.
        if (StrUtil.isNotBlank(business.getName())) {
            // 判断是否是同名的业务
            judgeSameName(business);
            save(business);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateBusiness(Business business, SysUserDto sysUserDto) throws Exception {
        if (StrUtil.isNotBlank(business.getId()) && StrUtil.isNotBlank(business.getName())) {
            judgeSameName(business);
            // saveOrUpdate updates the row with this id, or inserts it if no such row exists.
            saveOrUpdate(business);
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteBusiness(String id, SysUserDto sysUserDto) throws Exception {
        if (StrUtil.isNotBlank(id)) {
            // The condition string selects rules with state 1 whose pid is this business id; a
            // single such rule blocks the delete.
            QueryWrapper<Rule> ruleQueryWrapper = myBatisQueryConfig.queryMapper("state_EQ_" + 1 + ";pid_EQ_" + id, Rule.class);
            long countRule = ruleService.count(ruleQueryWrapper);
            if (countRule > 0) {
                throw new Exception("删除失败：该业务存在正在启用的规则，请确认！");
            }
            // 删除业务
            removeById(id);
            // 删除该业务下的所有规则
            ruleQueryWrapper = myBatisQueryConfig.queryMapper("pid_EQ_" + id, Rule.class);
            // Rules in any other state are removed along with the business; this runs after
            // removeById inside the same transaction.
            ruleService.remove(ruleQueryWrapper);
        }
    }

    @Override
    public IPage<Business> getBusinessPage(Business business) {
        // Without both page and rows, the method returns an empty page instead of running a query.
        if (ObjectUtil.isNotEmpty(business.getPage()) && ObjectUtil.isNotEmpty(business.getRows())) {
            Page<Business> businessPage = new Page<>(business.getPage(), business.getRows());
            IPage<Business> businessIPage = baseMapper.getBusinessPage(businessPage, business);
            return businessIPage;
        }
        return new Page<>();
    }

    @Override
    public List<Business> countGroupBusinessStatic() {
        return baseMapper.countGroupBusinessStatic();
    }

    public void judgeSameName(Business business) throws Exception {
        QueryWrapper<Business> businessQueryWrapper = new QueryWrapper<>();
        businessQueryWrapper.eq("name", business.getName());
        // When an id is present, the business itself is excluded, so keeping an unchanged name on
        // update passes; without an id, any existing business with that name fails the check.
        if (StrUtil.isNotBlank(business.getId())) {
            // 更新时排除自身
            businessQueryWrapper.ne("id", business.getId());
        }
        long countBusiness = count(businessQueryWrapper);
        if (countBusiness > 0) {
            throw new Exception("新建失败：存在同名业务，请确认！");
        }
    }

}
