/*
 * MyBatis mapper for AccessAuthorizer rows that inherits the generic BaseMapper CRUD and adds a
 * whole-table wipe and a custom update.
 */
package com.garralin.ns.proxy.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.proxy.entity.AccessAuthorizer;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Update;
import org.springframework.stereotype.Component;

/**
 * @ClassName : AccessAuthorizerMapper   //类名
 */
@Mapper
@Component("AccessAuthorizerMapper")
public interface AccessAuthorizerMapper extends BaseMapper<AccessAuthorizer> {

    /**
     * Empties tb_biz_access_authorizer in one statement, with no condition.
     */
    @Update("truncate table tb_biz_access_authorizer")
    void clearAll();

    int updateAuthorizer(AccessAuthorizer accessAuthorizer);
}
