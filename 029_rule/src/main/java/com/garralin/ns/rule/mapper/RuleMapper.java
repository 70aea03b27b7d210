package com.garralin.ns.rule.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.rule.entity.Rule;

import java.util.List;
import java.util.Map;

import org.apache.ibatis.annotations.MapKey;
import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 规则表 Mapper 接口
 * </p>
 */
@Mapper
@Component("RuleMapper")
public interface RuleMapper extends BaseMapper<Rule> {

    /**
     * 获取规则总量
     * @return
     */
    Integer getRuleTotal(@Param("id") String id);

    /**
     * 获取规则正常总量
     * @param id
     * @return
     */
    Integer getNormalRuleTotal(@Param("id") String id);

    /**
     * 获取过期规则总量
     * @param id
     * @return
     */
    Integer getExpireRuleTotal(@Param("id") String id);


    /**
     * 获取规则启用总量
     * @param id
     * @return
     */
    Integer getEnableRuleTotal(@Param("id") String id);

    /**
     * 获取规则停用总量
     * @param id  业务id
     * @return
     */
    Integer getDisEnableRuleTotal(@Param("id") String id);

    /**
     * 自定义的分页查询方法
     * @param page   分页对象
     * @param rule   实体对象&查询条件
     * @return
     */
    IPage<Rule> getRulePage(Page<Rule> page, @Param("rule") Rule rule);

    /**
     * 规则统计
     * @return
     */
    @MapKey("type")
    List<Map<String, Object>> countRuleStatic();

}
