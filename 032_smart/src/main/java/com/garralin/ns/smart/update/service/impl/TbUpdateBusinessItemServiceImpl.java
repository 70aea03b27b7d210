/*
 * Spring bean that gives TbUpdateBusinessItemService its behaviour through MyBatis-Plus
 * ServiceImpl, which runs every call through TbUpdateBusinessItemMapper; it adds no methods of its
 * own.
 */
package com.garralin.ns.smart.update.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.update.entity.TbUpdateBusinessItem;
import com.garralin.ns.smart.update.mapper.TbUpdateBusinessItemMapper;
import com.garralin.ns.smart.update.service.TbUpdateBusinessItemService;

import org.springframework.stereotype.Service;

@Service
public class TbUpdateBusinessItemServiceImpl extends ServiceImpl<TbUpdateBusinessItemMapper,TbUpdateBusinessItem> implements TbUpdateBusinessItemService {
}
