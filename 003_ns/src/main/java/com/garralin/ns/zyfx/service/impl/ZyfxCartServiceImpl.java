/*
 * Service for cart records; it declares no own methods, so all reads and writes are the inherited
 * MyBatis-Plus ServiceImpl CRUD methods.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxCart;
import com.garralin.ns.zyfx.mapper.ZyfxCartMapper;
import com.garralin.ns.zyfx.service.ZyfxCartService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxCartServiceImpl extends ServiceImpl<ZyfxCartMapper, ZyfxCart> implements ZyfxCartService {
}
