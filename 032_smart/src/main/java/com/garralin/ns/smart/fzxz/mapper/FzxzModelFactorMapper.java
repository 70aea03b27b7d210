/*
 * MyBatis-Plus mapper for model factor rows: inherited CRUD plus a per-model maximum order value
 * and a per-model listing, both keyed by modelId.
 */
package com.garralin.ns.smart.fzxz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.smart.fzxz.entity.FzxzModelFactor;

import java.util.List;

import org.apache.ibatis.annotations.Param;

public interface FzxzModelFactorMapper extends BaseMapper<FzxzModelFactor> {

    Integer selectMaxOrder(@Param("modelId")String modelId);

    List<FzxzModelFactor> queryByModelId(@Param("modelId")String modelId);
}
