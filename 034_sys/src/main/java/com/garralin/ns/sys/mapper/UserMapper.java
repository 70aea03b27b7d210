/*
 * MyBatis-Plus mapper for User rows that adds one paged, username-filtered query to the inherited
 * CRUD operations.
 */
package com.garralin.ns.sys.mapper;

import com.baomidou.mybatisplus.core.mapper.BaseMapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.entity.User;

import org.apache.ibatis.annotations.Mapper;
import org.apache.ibatis.annotations.Param;
import org.apache.ibatis.annotations.Select;

@Mapper
public interface UserMapper extends BaseMapper<User> {

    /**
     * The where clause is added only when user.username is non-null and non-empty; a null or empty
     * username lists all users sorted by username. For username "li" the SQL becomes f_username
     * like concat('%', 'li', '%').
     */
    @Select("<script>select f_id as id, f_username as username, f_alisname as alisname from tbsys_user"
            + "<where><if test='user.username != null and user.username != \"\"'>f_username like concat('%', #{user.username}, '%')</if></where>"
            + " order by f_username</script>")
    IPage<User> pageQueryUser(Page<User> page, @Param("user") User user);
}
