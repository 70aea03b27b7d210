package com.garralin.ns.smart.ydsphlpd.service.impl;

import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTaskData;
import com.garralin.ns.smart.ydsphlpd.mapper.TbYdsphlpdTaskDataMapper;
import com.garralin.ns.smart.ydsphlpd.service.TbYdsphlpdTaskDataService;

import org.springframework.stereotype.Service;

/**
 * 用地审批核发及占补平衡预审帮办导则分析任务数据
 **/
@Service
public class TbYdsphlpdTaskDataServiceImpl extends ServiceImpl<TbYdsphlpdTaskDataMapper, TbYdsphlpdTaskData> implements TbYdsphlpdTaskDataService {
}
