package com.garralin.ns.onemap.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.onemap.entity.DataClassifyHotTags;

/**
 * 绑定数据分类和标签的服务类
 */
public interface DataClassifyHotTagsService extends IService<DataClassifyHotTags> {

}
