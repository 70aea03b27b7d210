/*
 * Exposes the generic MyBatis-Plus CRUD for SpecialStatTable through ServiceImpl and declares no
 * methods of its own.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.SpecialStatTable;
import com.garralin.ns.onemap.mapper.SpecialStatTableMapper;
import com.garralin.ns.onemap.service.SpecialStatTableService;

import org.springframework.stereotype.Service;

@Service
public class SpecialStatTableServiceImpl extends ServiceImpl<SpecialStatTableMapper, SpecialStatTable> implements SpecialStatTableService {

}
