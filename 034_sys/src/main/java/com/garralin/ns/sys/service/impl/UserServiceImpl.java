/*
 * MyBatis-Plus service for User records. Single lookups use the inherited getById, and paged
 * queries wrap the page number and size carried on the User argument in a Page that the mapper's
 * pageQueryUser fills.
 */
package com.garralin.ns.sys.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.entity.User;
import com.garralin.ns.sys.mapper.UserMapper;
import com.garralin.ns.sys.service.UserService;

import org.springframework.stereotype.Service;

@Service
public class UserServiceImpl extends ServiceImpl<UserMapper, User> implements UserService {

     @Override
     public User searchOne(String id) {
         return this.getById(id);
     }

    @Override
    public IPage<User> pageQueryUser(User user) throws Exception {
         // Both paging fields are required to build the Page, so a missing one fails early with a
         // message asking the user to contact an administrator.
         if(ObjectUtil.isEmpty(user.getRows())|| ObjectUtil.isEmpty(user.getPage())){
            throw new Exception("分页数据为空，请联系管理员！");
         }
         // Pages count from 1, as in MyBatis-Plus, so page=2 with rows=10 requests records 11 to
         // 20.
         Page<User> userPage = new Page<User>(user.getPage().intValue(),user.getRows().intValue());
         return baseMapper.pageQueryUser(userPage,user);
    }
}
