/*
 * Manages rule records on top of the MyBatis-Plus service base: create, update, delete, paged
 * listing, state switching, copying rules into other businesses, and per-type counts. A rule's
 * name must be unique within its pid, and judgeSameName checks this before every add, update and
 * copy. Deletion is refused while any targeted rule has state 1. Each write method runs in a
 * transaction that rolls back on any Exception, so a failed check inside a call undoes the writes
 * that call has already made.
 */
package com.garralin.ns.rule.service.impl;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.convert.Convert;
import cn.hutool.core.util.NumberUtil;
import cn.hutool.core.util.ObjectUtil;
import cn.hutool.core.util.StrUtil;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.conditions.update.UpdateWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.rule.config.MyBatisQueryConfig;
import com.garralin.ns.rule.dto.SysUserDto;
import com.garralin.ns.rule.entity.Rule;
import com.garralin.ns.rule.enumerate.EnumBusinessType;
import com.garralin.ns.rule.mapper.RuleMapper;
import com.garralin.ns.rule.service.RuleService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import javax.annotation.Resource;

import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;

/**
 * 规则服务类
 *
 */
@Service
public class RuleServiceImpl extends ServiceImpl<RuleMapper, Rule> implements RuleService {


    /**
     * Builds QueryWrapper objects from text condition strings; the copy and enabled-state checks
     * use it.
     */
    @Resource
    private MyBatisQueryConfig myBatisQueryConfig;

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void addRule(Rule rule, SysUserDto sysUserDto) throws Exception {
        //同一业务下检查重名
        judgeSameName(rule);
        // The insert runs only after the name check passes, and both happen in one transaction.
        save(rule);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void updateRule(Rule rule,SysUserDto sysUserDto) throws Exception {
        //同一业务下检查重名
        judgeSameName(rule);
        // judgeSameName leaves out the rule's own id, so saving a rule with its unchanged name
        // does not count as a duplicate.
        saveOrUpdate(rule);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void deleteRule(String id,SysUserDto sysUserDto) throws Exception {
        // The ids arrive as one comma-separated string, so "a,b" becomes [a, b]. The enabled check
        // covers the whole list, so one enabled rule blocks the entire deletion.
        List<String> idList= Arrays.asList(id.split(","));
        //判断要删除的规则是否启用中
        judgeRuleIsEnable(idList);
        //删除该规则
        removeByIds(idList);
    }

    @Override
    public IPage<Rule> getRulePage(Rule rule) {
        // A page is queried only when both page and rows are set; otherwise an empty Page is
        // returned without a query.
        if(ObjectUtil.isNotEmpty(rule.getPage())&&ObjectUtil.isNotEmpty(rule.getRows())){
            //如果orderName无内容，默认按创建时间降序排序（最近创建的规则在前面）
            if(StrUtil.isBlank(rule.getOrderName())){
                rule.setOrderName("f_createtime");
            }

            if(StrUtil.isBlank(rule.getOrderType())){
                rule.setOrderType("desc");
            }

            // Page and rows become a MyBatis-Plus page, so page 2 with rows 10 asks for the second
            // block of ten records.
            Page<Rule> rulePage=new Page<>(rule.getPage().intValue(),rule.getRows().intValue());

            // The custom mapper query also receives the rule as its filter and sort, with the
            // defaults filled in above.
            IPage<Rule> ruleIPage=baseMapper.getRulePage(rulePage,rule);

            return ruleIPage;
        }else{
            return new Page<>();
        }
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void enableOrDisEnableRule(String id, Integer state,SysUserDto sysUserDto) {
        // Every listed id gets the same state in a single update, and no other check runs first.
        List<String> idList= Arrays.asList(id.split(","));
        UpdateWrapper<Rule> ruleUpdateWrapper=new UpdateWrapper<>();
        ruleUpdateWrapper.lambda()
                        .in(Rule::getId,idList)
                        .set(Rule::getState,state);
        update(ruleUpdateWrapper);
    }

    @Override
    @Transactional(rollbackFor = Exception.class)
    public void copyToOtherBusiness(String id, String pid,SysUserDto sysUserDto) throws Exception {
        // The target businesses arrive comma-separated, and each one receives a copy of every
        // source rule.
        List<String> pidList= Arrays.asList(pid.split(","));

        //规则
        QueryWrapper<Rule> ruleQueryWrapper=myBatisQueryConfig.queryMapper("id_IN_"+id,Rule.class);
        List<Rule> originRuleList=list(ruleQueryWrapper);

        List<Rule> ruleList=new ArrayList<>();
        Date copyDate=new Date();
        // Builds the cross product, so 2 target pids and 3 source rules give 6 new rules.
        pidList.forEach(s->{
            originRuleList.forEach(rule -> {
                Rule r=new Rule();
                BeanUtil.copyProperties(rule,r);
                // Clearing the id makes saveBatch insert new rows. All copies share one creation
                // time.
                r.setId(null);
                r.setPid(s);
                r.setCreateTime(copyDate);
                ruleList.add(r);
            });
        });

        //同一业务下检查重名
        Set<List<String>> copyKeys=new HashSet<>();
        for(Rule r:ruleList){
            judgeSameName(r);
            // judgeSameName only sees saved rows, so this set catches clashes among the copies
            // themselves. For example, two source rules with the same name copied into one pid
            // produce the same key and fail here.
            if(!copyKeys.add(Arrays.asList(r.getPid(),r.getName()))){
                throw new Exception( "新建失败：存在同名规则，请确认！");
            }
        }

        // Nothing is inserted until every copy has passed both checks.
        saveBatch(ruleList);
    }

    @Override
    public List<Map<String, Object>> countRuleStatic() {
        List<Map<String, Object>> mapList= baseMapper.countRuleStatic();
        //转换对应的type
        mapList.forEach(map->{
            // Only type values that read as integers are swapped for their enum description; all
            // other values are left unchanged.
            if(NumberUtil.isInteger(Convert.toStr(map.get("type")))){
                EnumBusinessType enumBusinessType=EnumBusinessType.getEnumBusiness(Convert.toInt(map.get("type")));
                map.put("type",enumBusinessType.description);
            }
        });

        return mapList;
    }


    /**
     * 同一业务下检查重名
     * @param rule
     * @throws Exception
     */
    public void judgeSameName(Rule rule) throws Exception {
        // Name and pid are both required, because the uniqueness rule is scoped by pid.
        if( StrUtil.isNotBlank(rule.getName())&&StrUtil.isNotBlank(rule.getPid())){
            QueryWrapper<Rule> ruleQueryWrapper=new QueryWrapper<>();
            ruleQueryWrapper.lambda()
                            .eq(Rule::getName,rule.getName())
                            .eq(Rule::getPid,rule.getPid());

            // When the rule has an id, that id is left out of the count, so an update does not
            // clash with itself.
            if(StrUtil.isNotBlank(rule.getId())){
                ruleQueryWrapper.lambda().ne(Rule::getId,rule.getId());
            }

            long countRule=count(ruleQueryWrapper);
            if(countRule>0){
                throw new Exception( "新建失败：存在同名规则，请确认！");
            }
        }else{
            throw new Exception("新建失败：规则名称为空或业务不存在，请确认！");
        }
    }

    /**
     * 判断要删除的规则是否启用中
     * @param idList
     * @throws Exception
     */
    public void judgeRuleIsEnable(List<String> idList) throws Exception {

        // Counts the listed rules whose state is 1. Any match makes the delete fail.
        QueryWrapper<Rule> ruleQueryWrapper=myBatisQueryConfig.queryMapper("state_EQ_1;id_IN_"+ String.join(",", idList),Rule.class);
        long countRule=count(ruleQueryWrapper);
        if(countRule>0){
            throw new Exception("删除失败：该规则正在启用，请确认！");
        }
    }
}
