package com.garralin.ns.smart.znts.service;

import com.garralin.ns.smart.znts.dto.HistoryImgDTO;

import java.util.Map;

/**
 * 媒资相关服务
 */
public interface MediaService {

    /**
     * 历史影像查询
     * @return o 历史影像列表
     */
    Map<String, Object> historyImage(HistoryImgDTO param) throws Exception ;
}
