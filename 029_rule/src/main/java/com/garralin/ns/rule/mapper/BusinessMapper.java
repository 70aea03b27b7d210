package com.garralin.ns.rule.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.rule.entity.Business;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Component;

/**
 * <p>
 * 业务表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Component("BusinessMapper")
public interface BusinessMapper extends BaseMapper<Business> {

    /**
     * 自定义的分页查询方法
     * @param page  分页对象
     * @param business  实体对象&查询条件
     * @return
     */
    IPage<Business> getBusinessPage(Page<Business> page, @Param("business")Business business);

    /**
     * 业务统计
     * @return
     */
    List<Business> countGroupBusinessStatic();
}
