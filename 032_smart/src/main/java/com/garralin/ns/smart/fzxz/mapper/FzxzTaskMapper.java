/*
 * MyBatis-Plus mapper for tasks whose page query narrows results by user, model parent, model,
 * status and name, filling the supplied page object.
 */
package com.garralin.ns.smart.fzxz.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.garralin.ns.smart.fzxz.entity.FzxzTask;

import org.apache.ibatis.annotations.Param;

public interface FzxzTaskMapper extends BaseMapper<FzxzTask> {

    IPage<FzxzTask> queryPage(IPage<FzxzTask> page, @Param("userId")String userId,@Param("modelPid") String modelPid,@Param("modelId") String modelId,@Param("status") Integer status,@Param("name") String name);
}
