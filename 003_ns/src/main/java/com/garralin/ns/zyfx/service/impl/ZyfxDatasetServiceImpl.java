/*
 * Service for dataset records; it declares no own methods, so callers use only the MyBatis-Plus
 * CRUD methods inherited from ServiceImpl.
 */
package com.garralin.ns.zyfx.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.zyfx.domain.ZyfxDataset;
import com.garralin.ns.zyfx.mapper.ZyfxDatasetMapper;
import com.garralin.ns.zyfx.service.ZyfxDatasetService;

import org.springframework.stereotype.Service;

@Service
public class ZyfxDatasetServiceImpl extends ServiceImpl<ZyfxDatasetMapper, ZyfxDataset> implements ZyfxDatasetService {
}
