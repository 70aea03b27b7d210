/*
 * MyBatis mapper for AccessResource rows that inherits the generic BaseMapper CRUD and adds a
 * whole-table wipe and a custom update.
 */
package com.garralin.ns.proxy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.proxy.entity.AccessResource;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

/**
 * @ClassName : AccessResourceMapper   //类名
 */
@Mapper
@Component("AccessResourceMapper")
public interface AccessResourceMapper extends BaseMapper<AccessResource> {

    /**
     * Empties tb_biz_access_resource in one statement, with no condition.
     */
    @Update("truncate table tb_biz_access_resource")
    void clearAll();

    int updateResource(AccessResource accessResource);
}
