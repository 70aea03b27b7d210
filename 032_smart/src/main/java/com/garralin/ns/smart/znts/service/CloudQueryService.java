/*
 * MyBatis-Plus service for CloudQuery rows: the area of a WKT geometry, the queries sharing a
 * request id, and database URLs as JSON.
 */
package com.garralin.ns.smart.znts.service;

import com.alibaba.fastjson.JSONArray;
import com.baomidou.mybatisplus.extension.service.IService;
import com.garralin.ns.smart.znts.entity.CloudQuery;

import java.util.List;

public interface CloudQueryService extends IService<CloudQuery> {

    public Double calculateArea(String wkt);

    public List<CloudQuery> listByRequestId(String requestId);

    /**
     * cloudids is a single String that may carry several ids.
     */
    JSONArray getCloudQueryDbUrl(String cloudids);

}
