package com.garralin.ns.smart.znts.service;

import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.CloudQueryItem;

import java.util.List;

public interface CloudQueryItemService extends IService<CloudQueryItem> {
    List<CloudQueryItem> queryDefault(Integer displaySet);

    List<CloudQueryItem> queryByTagOrAll(String tag, Integer displaySet);


    /**
     * layers arrives here as one String, while the item mapper takes a list of them.
     */
    List<CloudQueryItem> getUserCloudQueryItems(String userId, String wkt, String group, String layers,Integer displaySet);
}
