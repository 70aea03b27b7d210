/*
 * MyBatis-Plus mapper for function records with two extra queries: the highest f_sort in
 * tb_sys_function, and the functions of one app id. max(f_sort) is SQL NULL on an empty table, so
 * findMaxSort then returns null rather than 0.
 */
package com.garralin.ns.govt.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.govt.entity.FunctionSys;

import java.util.List;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

@Mapper
@Component(value = "FunctionSysMapper")
public interface FunctionSysMapper extends BaseMapper<FunctionSys> {


    /**
     * 获取最大排序号
     */
    @Select("select max(f_sort) from tb_sys_function")
    Integer findMaxSort();


    List<FunctionSys> queryAllByAppId(@Param("appId") String appId);

}
