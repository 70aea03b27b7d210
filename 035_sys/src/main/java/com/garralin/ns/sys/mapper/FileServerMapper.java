/*
 * A MyBatis-Plus mapper for tb_sys_fileserver that adds two raw SQL queries to the inherited CRUD
 * methods.
 */
package com.garralin.ns.sys.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.garralin.ns.sys.domain.FileServer;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Select;
import org.springframework.stereotype.Component;

@Mapper
@Component
public interface FileServerMapper extends BaseMapper<FileServer> {

    /**
     * Returns null, not 0, when the table has no rows.
     */
    @Select("select max(f_id) from tb_sys_fileserver")
    Integer findMaxId();

    /**
     * A result of 0 means no server is flagged as default.
     */
    @Select("select count(1) from tb_sys_fileserver where f_isdefault=1")
    Integer hasDefault();
}
