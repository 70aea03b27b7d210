/*
 * Writes a list of EsEntity records into one Elasticsearch index in a single bulk call. When the
 * index is missing, it is first created from a mapping file on the classpath. If any item fails,
 * the whole call throws.
 */
package com.garralin.ns.proxy.utils;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.proxy.dto.EsEntity;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.List;

import org.elasticsearch.action.bulk.BulkRequest;
import org.elasticsearch.action.bulk.BulkResponse;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.elasticsearch.common.xcontent.XContentType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.core.io.ClassPathResource;
import org.springframework.stereotype.Component;
import org.springframework.util.StreamUtils;

/**
 * Elasticsearch 写入工具
 */
@Component
public class EsUtils {

    @Autowired
    private RestHighLevelClient client;

    /**
     * 批量写入；String 数据按 JSON 原文写入，其余对象先转 JSON。索引不存在时先按 es/proxy_log.json 的映射建好（accessTime 为毫秒时间戳的日期）
     */
    public void insertBatch(String index, List<EsEntity> list) throws IOException {
        // Every batch pays one existence check, and the create step runs only for the first batch
        // written to a new index.
        if (!client.indices().exists(new GetIndexRequest(index), RequestOptions.DEFAULT)) {
            String mapping;
            try (InputStream in = new ClassPathResource("es/proxy_log.json").getInputStream()) {
                mapping = StreamUtils.copyToString(in, StandardCharsets.UTF_8);
            }
            client.indices().create(new CreateIndexRequest(index).source(mapping, XContentType.JSON), RequestOptions.DEFAULT);
        }
        BulkRequest request = new BulkRequest();
        for (EsEntity entity : list) {
            Object data = entity.getData();
            // String data must already be a JSON document; any other object is serialised with
            // fastjson.
            String source = data instanceof String ? (String) data : JSON.toJSONString(data);
            // Each entity's id becomes the document id, so writing the same id again overwrites
            // that document.
            request.add(new IndexRequest(index).id(entity.getId()).source(source, XContentType.JSON));
        }
        BulkResponse response = client.bulk(request, RequestOptions.DEFAULT);
        if (response.hasFailures()) {
            // Items that succeeded stay indexed; the exception only gathers the failure messages.
            throw new IOException(response.buildFailureMessage());
        }
    }
}
