package com.garralin.ns.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQueryItem;

import java.util.List;

/**
 * <p>
 * 国家级云查询详情表 服务类
 * </p>
 *
 */
public interface CloudQueryItemService extends IService<CloudQueryItem> {

    List<CloudQueryItem> queryDefault(Integer type);

    List<CloudQueryItem> queryByTagOrAll(String tag, Integer type);

    /**
     * Unlike the provincial service's version, this one also takes a type argument.
     */
    List<CloudQueryItem> getUserCloudQueryItems(String userId, String planId, String tag, Integer type);
}
