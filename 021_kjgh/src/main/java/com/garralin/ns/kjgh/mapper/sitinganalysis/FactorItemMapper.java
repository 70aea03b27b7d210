/*
 * Gives MyBatis-Plus CRUD access to FactorItem records, plus a table-wide maximum of the order
 * column.
 */
package com.garralin.ns.kjgh.mapper.sitinganalysis;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.kjgh.entity.sitinganalysis.FactorItem;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface FactorItemMapper extends BaseMapper<FactorItem> {

    /**
     * This returns null when the table is empty, so the result is a boxed Integer.
     */
    @Select("select max(t.f_order) from tb_kjgh_siting_factor t")
    Integer maxOrder();
}
