/*
 * Test component that fakes a login. It saves a SysUser through the repository and stores a fresh
 * random token in Redis, mapped to that user id for 60 seconds. userId reads the mapping back, so
 * it returns null once the 60 seconds have passed. loginWithRole inserts raw tbsys_role and
 * tbsys_user_role rows on top of a login.
 */
package com.garralin.ns.sys;

import com.garralin.ns.sys.dao.system.SysUserRepository;
import com.garralin.ns.sys.domain.system.SysUser;

import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Component;

/**
 * 测试的登录：保存一个 SysUser，并在 Redis 中放入 token → 用户 id（60 秒），与登录服务所存相同
 */
@Component
public class TestLogin {

    @Autowired
    private SysUserRepository sysUserRepository;
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    /** 以随机 id 新建该名用户并登录，返回 token */
    public String login(String username) {
        // Each call creates a new user with a random UUID id, even when the username was used
        // before.
        return login(SysUser.builder().id(UUID.randomUUID().toString()).username(username).build());
    }

    /** 保存该用户并登录，返回 token */
    public String login(SysUser user) {
        sysUserRepository.save(user);
        String token = UUID.randomUUID().toString();
        redisTemplate.opsForValue().set(token, user.getId(), 60, TimeUnit.SECONDS);
        return token;
    }

    /** 以该名新建用户并登录，并给他一个新角色（id roleId，名 roleName），返回 token */
    public String loginWithRole(String username, String roleId, String roleName) {
        String token = login(username);
        // roleId must not exist yet, because the role row is inserted directly.
        jdbcTemplate.update("insert into tbsys_role (f_id, f_rolename) values (?, ?)", roleId, roleName);
        // The user id is read from Redis, so this step must run within 60 seconds of the login.
        jdbcTemplate.update("insert into tbsys_user_role (f_id, f_userid, f_roleid) values (?, ?, ?)", UUID.randomUUID().toString(), userId(token), roleId);
        return token;
    }

    /** token 所登录用户的 id */
    public String userId(String token) {
        return redisTemplate.opsForValue().get(token);
    }
}
