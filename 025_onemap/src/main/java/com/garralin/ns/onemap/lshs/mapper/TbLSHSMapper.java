package com.garralin.ns.onemap.lshs.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.lshs.entity.TbLSHS;

import org.apache.ibatis.annotations.Mapper;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 历史数据表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface TbLSHSMapper extends BaseMapper<TbLSHS> {

    /**
     * 查询order最大值
     *
     * @return
     */
    public Integer selectMaxOrder();
}
