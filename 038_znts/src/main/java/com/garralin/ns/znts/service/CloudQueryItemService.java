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

    List<CloudQueryItem> queryDefault(Integer displaySet);

    List<CloudQueryItem> queryByTagOrAll(String tag, Integer displaySet);

    /**
     * Unlike the provincial service's version, this one also takes a displaySet argument.
     */
    List<CloudQueryItem> getUserCloudQueryItems(String userId, String wkt, String group, Integer displaySet);
}
