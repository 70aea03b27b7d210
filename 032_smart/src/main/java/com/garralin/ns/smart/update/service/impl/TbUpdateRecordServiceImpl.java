/*
 * Exposes the CRUD operations of TbUpdateRecordMapper as a Spring service bean by inheriting
 * MyBatis-Plus ServiceImpl, and adds no behaviour of its own.
 */
package com.garralin.ns.smart.update.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.update.entity.TbUpdateRecord;
import com.garralin.ns.smart.update.mapper.TbUpdateRecordMapper;
import com.garralin.ns.smart.update.service.TbUpdateRecordService;

import org.springframework.stereotype.Service;

@Service
public class TbUpdateRecordServiceImpl extends ServiceImpl<TbUpdateRecordMapper, TbUpdateRecord> implements TbUpdateRecordService {

}
