/*
 * MyBatis-Plus service for User rows that adds a lookup by id and a paged query.
 */
package com.garralin.ns.sys.service;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.sys.entity.User;

public interface UserService extends IService<User> {

    User searchOne(String id);

    /**
     * The User argument also carries page and rows, which are not table columns.
     */
    IPage<User> pageQueryUser(User user) throws Exception;
}
