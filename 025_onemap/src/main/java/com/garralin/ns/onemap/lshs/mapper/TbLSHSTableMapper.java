package com.garralin.ns.onemap.lshs.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTable;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.springframework.stereotype.Repository;

/**
 * <p>
 * 历史数据数据表 Mapper 接口
 * </p>
 *
 */
@Mapper
@Repository
public interface TbLSHSTableMapper extends BaseMapper<TbLSHSTable> {
    /**
     * 查询order最大值
     *
     * @return
     */
    public Integer selectMaxOrder(@Param("lshsId") Long lshsId);
}
