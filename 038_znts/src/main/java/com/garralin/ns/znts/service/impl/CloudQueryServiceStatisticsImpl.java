/*
 * Caches and records cloud query results per task, data item and type. queryByDataId first serves
 * a cached result from Redis. Otherwise it resolves the request id, either as given or from the
 * latest statistics row, and fetches the result through CloudQueryHttpUtil unless the type is
 * GJ_CLOUD. It then caches that result for a day and saves or overwrites the latest statistics
 * row. getLatest and addStatistics read and append those rows directly.
 */
package com.garralin.ns.znts.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.sys.constants.Constants;
import com.garralin.ns.znts.entity.CloudQueryStatistics;
import com.garralin.ns.znts.enums.CloudTypeEnum;
import com.garralin.ns.znts.mapper.CloudQueryStatisMapper;
import com.garralin.ns.znts.service.CloudQueryStatisticsService;
import com.garralin.ns.znts.util.CloudQueryHttpUtil;

import jakarta.annotation.Resource;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.StringUtils;
import org.springframework.data.redis.core.BoundValueOperations;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;
import org.springframework.transaction.annotation.Transactional;
import org.springframework.util.CollectionUtils;

@Service
public class CloudQueryServiceStatisticsImpl extends ServiceImpl<CloudQueryStatisMapper, CloudQueryStatistics> implements CloudQueryStatisticsService {

    @Resource
    private RedisTemplate<String, Object> redisTemplate;
    @Resource
    private CloudQueryHttpUtil cloudQueryHttpUtil;

    @Override
    public CloudQueryStatistics getLatest(String taskId, String dataId, Integer type) {
        // Returns the newest row for the task and data; a null type is read as SJ_CLOUD here,
        // unlike the lookups in queryByDataId, which use the type as given.
        return lambdaQuery()
                .eq(CloudQueryStatistics::getTaskId, taskId)
                .eq(CloudQueryStatistics::getDataId, dataId)
                .eq(CloudQueryStatistics::getType, type == null ? CloudTypeEnum.SJ_CLOUD.type : type)
                .orderByDesc(CloudQueryStatistics::getCreateTime)
                .last("limit 1")
                .one();
    }

    @Override
    public void addStatistics(CloudQueryStatistics statistics) {
        statistics.setCreateTime(new Date());
        save(statistics);
    }

    @Transactional(rollbackFor = Exception.class)
    @Override
    public Object queryByDataId(String dataId, String taskId, String requestId, boolean update, Integer type, String param) {
        // For type 1, task t1 and data d1 the key is cloudResultData:1:t1:d1; a null type appears
        // as null in the key.
        String key = String.format("cloudResultData:%s:%s:%s", type, taskId, dataId);
        BoundValueOperations<String, Object> boundValueOperations = redisTemplate.boundValueOps(key);
        // A cached value is returned only when update is false; update true always refetches and
        // rewrites both the cache and the row.
        if (Boolean.TRUE.equals(redisTemplate.hasKey(key)) && !update) {
            return boundValueOperations.get();
        }
        CloudQueryStatistics.CloudQueryStatisticsBuilder builder = CloudQueryStatistics.builder()
                .taskId(taskId).dataId(dataId).queryId(requestId).createTime(new Date()).type(type);
        // 未传requestId时取已有统计记录中的查询id，无记录则返回未检索到
        String realRequestId = requestId;
        // With no request id and no earlier row, Constants.ZERO is returned with nothing cached or
        // saved.
        if (StringUtils.isBlank(realRequestId)) {
            CloudQueryStatistics one = lambdaQuery()
                    .eq(CloudQueryStatistics::getTaskId, taskId)
                    .eq(CloudQueryStatistics::getDataId, dataId)
                    .eq(CloudQueryStatistics::getType, type)
                    .orderByDesc(CloudQueryStatistics::getCreateTime)
                    .last("limit 1")
                    .one();
            if (one == null) {
                return Constants.ZERO;
            }
            realRequestId = one.getQueryId();
            builder.id(one.getId());
        }
        // For GJ_CLOUD the stored result is the request id itself; other types fetch the
        // provincial result over HTTP.
        Object res = CloudTypeEnum.GJ_CLOUD.type.equals(type) ? realRequestId : findResultById(realRequestId);
        // Constants.ONE, which findResultById returns for a null or 0 status, is not cached, so
        // the next call asks again. An empty result returned as Constants.ZERO is cached.
        if (res != Constants.ONE) {
            boundValueOperations.set(res, 1L, TimeUnit.DAYS);
        }
        // 保存查询参数
        if (StringUtils.isNotBlank(param)) {
            builder.param(param);
        }
        // The latest existing row is matched on task, data and type. It replaces any
        // id set above, so saveOrUpdate overwrites that row instead of adding one.
        CloudQueryStatistics existed = lambdaQuery()
                .eq(CloudQueryStatistics::getTaskId, taskId)
                .eq(CloudQueryStatistics::getDataId, dataId)
                .eq(CloudQueryStatistics::getType, type)
                .orderByDesc(CloudQueryStatistics::getCreateTime)
                .last("limit 1")
                .one();
        if (existed != null) {
            builder.id(existed.getId());
        }
        saveOrUpdate(builder.build());
        return res;
    }

    @Override
    public String exportPdf(String requestId, String templateId, String jsonParam, String nodeId) {
        return null;
    }

    /**
     * Only the first result's status is read: empty results give Constants.ZERO, a null or 0
     * status gives Constants.ONE, and any other status returns the whole array.
     */
    private Object findResultById(String id) {
        JSONArray results = cloudQueryHttpUtil.getProvincialResultByTaskId(id);
        if (CollectionUtils.isEmpty(results)) {
            return Constants.ZERO;
        }
        JSONObject jsonObject = results.getJSONObject(0);
        Integer status = jsonObject.getInteger("status");
        return status == null || status == 0 ? Constants.ONE : results;
    }
}
