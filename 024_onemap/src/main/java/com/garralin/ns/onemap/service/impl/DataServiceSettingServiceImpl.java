/*
 * Serves DataServiceSetting entities through the create, read, update and delete methods inherited
 * from MyBatis-Plus ServiceImpl. The class adds no methods of its own, so all of its behaviour
 * comes from the base class and the injected mapper.
 */
package com.garralin.ns.onemap.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.onemap.entity.DataServiceSetting;
import com.garralin.ns.onemap.mapper.DataServiceSettingMapper;
import com.garralin.ns.onemap.service.DataServiceSettingService;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

@Service
public class DataServiceSettingServiceImpl extends ServiceImpl<DataServiceSettingMapper, DataServiceSetting>
        implements DataServiceSettingService {

    private final Logger logger = LoggerFactory.getLogger(DataServiceSettingServiceImpl.class);


    @Autowired
    private DataServiceSettingMapper dataServiceSettingMapper;
}
