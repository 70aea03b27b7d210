package com.garralin.ns.sys.utils;

import org.elasticsearch.client.RestHighLevelClient;
import org.springframework.beans.factory.annotation.Autowired;

/**
 * Elasticsearch 工具基类：给子类 client（未配置 ES 时为 null）
 */
public class EsUtils {

    @Autowired(required = false)
    protected RestHighLevelClient client;
}
