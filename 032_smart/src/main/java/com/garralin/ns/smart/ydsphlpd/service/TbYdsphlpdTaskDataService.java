package com.garralin.ns.smart.ydsphlpd.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.ydsphlpd.entity.TbYdsphlpdTaskData;

/**
 * 用地审批核发及占补平衡预审帮办导则分析任务
 **/
public interface TbYdsphlpdTaskDataService extends IService<TbYdsphlpdTaskData> {
}
