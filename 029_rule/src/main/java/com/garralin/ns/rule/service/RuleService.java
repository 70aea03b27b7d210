package com.garralin.ns.rule.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.rule.dto.SysUserDto;
import com.garralin.ns.rule.entity.Rule;

import java.util.List;
import java.util.Map;

import org.springframework.transaction.annotation.Transactional;

/**
 * <p>
 * 规则表 服务类
 * </p>
 */
public interface RuleService extends IService<Rule> {

    /**
     * 添加规则
     * @param rule 实体对象
     * @param sysUserDto   系统用户信息
     */
    @Transactional(rollbackFor = Exception.class)
    void addRule(Rule rule, SysUserDto sysUserDto) throws Exception;

    /**
     * 更新规则项
     * @param rule 更新实体对象
     * @param sysUserDto  系统用户信息
     */
    @Transactional(rollbackFor = Exception.class)
    void updateRule(Rule rule, SysUserDto sysUserDto) throws Exception;

    /**
     * 删除规则项
     * @param id 删除实体Id
     * @param sysUserDto  系统用户信息
     */
    @Transactional(rollbackFor = Exception.class)
    void deleteRule(String id, SysUserDto sysUserDto) throws Exception;

    /**
     * 规则分页查询
     * @param rule   查询对象&分页对象
     * @return
     */
    IPage<Rule> getRulePage(Rule rule);

    /**
     * 启用或者停用规则
     * @param id 要停用或者启用的实体规则
     * @param state
     */
    @Transactional(rollbackFor = Exception.class)
    void enableOrDisEnableRule(String id, Integer state, SysUserDto sysUser);

    /**
     * 复制规则项到其他业务
     * @param ruleId   规则项
     * @param businessId  复制到的业务Id
     */
    @Transactional(rollbackFor = Exception.class)
    void copyToOtherBusiness(String ruleId, String businessId, SysUserDto sysUserDto) throws Exception;

    /**
     * 根据业务统计规则
     * @return
     */
    List<Map<String, Object>> countRuleStatic();
}
