package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.DataClassifyHotTags;
import com.garralin.ns.onemap.mapper.DataClassifyHotTagsMapper;
import com.garralin.ns.onemap.service.DataClassifyHotTagsService;

import org.springframework.stereotype.Service;

/**
 * <p>
 *  服务实现类
 * </p>
 */
@Service
public class DataClassifyHotTagsServiceImpl extends ServiceImpl<DataClassifyHotTagsMapper, DataClassifyHotTags> implements DataClassifyHotTagsService {

}
