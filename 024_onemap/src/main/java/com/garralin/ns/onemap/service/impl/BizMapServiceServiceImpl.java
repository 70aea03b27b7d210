/*
 * Looks up one map service record by the id carried in a DTO, using MyBatis-Plus.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.BizMapService;
import com.garralin.ns.onemap.mapper.BizMapServiceMapper;
import com.garralin.ns.onemap.service.BizMapServiceService;
import com.garralin.ns.sys.dto.BizMapServiceDTO;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * <p>
 * 地图服务 服务实现类
 * </p>
 */
@Service
public class BizMapServiceServiceImpl extends ServiceImpl<BizMapServiceMapper, BizMapService> implements BizMapServiceService {

    private final Logger logger = LoggerFactory.getLogger(BizMapServiceServiceImpl.class);

    @Autowired
    BizMapServiceMapper bizMapServiceMapper;

    /**
     * 根据ID查询地图服务
     */
    @Override
    public BizMapService getBizMapServiceById(BizMapServiceDTO bizMapServiceDTO) {
        // A blank id returns a new empty BizMapService instead of null and skips the query;
        // otherwise selectById returns the row, or null when no row has that id.
        if (StringUtils.isBlank(bizMapServiceDTO.getId())) return new BizMapService();
        BizMapService bizMapService = bizMapServiceMapper.selectById(bizMapServiceDTO.getId());
        return bizMapService;
    }
}
