/*
 * Spring bean that gives TbUpdateBusinessService its behaviour through MyBatis-Plus ServiceImpl,
 * which runs every call through TbUpdateBusinessMapper; it adds no methods of its own.
 */
package com.garralin.ns.smart.update.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.update.entity.TbUpdateBusiness;
import com.garralin.ns.smart.update.mapper.TbUpdateBusinessMapper;
import com.garralin.ns.smart.update.service.TbUpdateBusinessService;

import org.springframework.stereotype.Service;

@Service
public class TbUpdateBusinessServiceImpl extends ServiceImpl<TbUpdateBusinessMapper,TbUpdateBusiness> implements TbUpdateBusinessService {
}
