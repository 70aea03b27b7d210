/*
 * Service for cloud query rows: area from WKT, all rows sharing a request id, and data URLs for
 * given cloud ids.
 */
package com.garralin.ns.znts.service;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.znts.entity.CloudQuery;

import java.util.List;

/**
 * <p>
 * 云查询 服务类
 * </p>
 *
 */
public interface CloudQueryService extends IService<CloudQuery> {

    Double calculateArea(String wkt);
    List<CloudQuery> listByRequestId(String requestId);

    /**
     * cloudids is one String for several ids, and the result is a fastjson array.
     */
    JSONArray getCloudQueryDbUrl(String cloudids);
}
