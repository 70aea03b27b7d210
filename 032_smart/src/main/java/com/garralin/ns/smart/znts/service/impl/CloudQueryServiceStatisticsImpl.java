/*
 * Keeps the latest query result for each task, data id and type: the result is cached in Redis for
 * one day, and the request behind it is recorded in the statistics table. queryByDataId serves the
 * cache unless update is set. Otherwise it finds the request id, either from the argument or from
 * the latest statistics row, and fetches the result over HTTP through findResultById for types
 * other than GJ_CLOUD. It then caches the result and overwrites the latest row with the new
 * request. getLatest reads that same latest row.
 */
package com.garralin.ns.smart.znts.service.impl;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.smart.znts.entity.CloudQueryStatistics;
import com.garralin.ns.smart.znts.enums.CloudTypeEnum;
import com.garralin.ns.smart.znts.mapper.CloudQueryStatisMapper;
import com.garralin.ns.smart.znts.service.CloudQueryStatisticsService;
import com.garralin.ns.smart.znts.util.CloudQueryHttpUtil;
import com.garralin.ns.sys.constants.Constants;

import java.util.Date;
import java.util.concurrent.TimeUnit;

import javax.annotation.Resource;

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
        // A null type falls back to CloudTypeEnum.SJ_CLOUD, and limit 1 takes the newest row by
        // create time.
        return lambdaQuery().eq(CloudQueryStatistics::getTaskId, taskId)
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

    @Override
    @Transactional(rollbackFor = Exception.class)
    public Object queryByDataId(String dataId, String taskId, String requestId, boolean update, Integer type, String param) {
        // The key joins type, task id and data id: type 1, task t1 and data d1 give
        // "cloudResultData:1:t1:d1", and a null type prints as "null".
        String key = String.format("cloudResultData:%s:%s:%s", type, taskId, dataId);
        BoundValueOperations<String, Object> boundValueOperations = redisTemplate.boundValueOps(key);
        // Cached data wins unless update is true, in which case the result is fetched again.
        if (Boolean.TRUE.equals(redisTemplate.hasKey(key)) && !update) {
            return boundValueOperations.get();
        }
        CloudQueryStatistics cloudQueryStatistics = CloudQueryStatistics.builder()
                .taskId(taskId)
                .dataId(dataId)
                .queryId(requestId)
                .createTime(new Date())
                .type(type)
                .build();
        // 获取数据
        String httpRequestId = requestId;
        // Without a request id, the newest stored request for this task, data and type is reused.
        // When none is stored, the call returns Constants.ZERO and neither caches nor saves.
        if (StringUtils.isBlank(httpRequestId)) {
            CloudQueryStatistics one = lambdaQuery().eq(CloudQueryStatistics::getTaskId, taskId)
                    .eq(CloudQueryStatistics::getDataId, dataId)
                    .eq(CloudQueryStatistics::getType, type)
                    .orderByDesc(CloudQueryStatistics::getCreateTime)
                    .last("limit 1")
                    .one();
            if (one == null) {
                return Constants.ZERO;
            }
            httpRequestId = one.getQueryId();
            cloudQueryStatistics.setId(one.getId());
        }
        // For GJ_CLOUD the request id itself is the result; other types fetch the provincial
        // result over HTTP.
        Object result = CloudTypeEnum.GJ_CLOUD.type.equals(type) ? httpRequestId : findResultById(httpRequestId);
        // Every result except Constants.ONE, which findResultById returns for a null or 0 status,
        // is cached for one day; this includes Constants.ZERO for an empty reply.
        if (result != Constants.ONE) {
            boundValueOperations.set(result, 1, TimeUnit.DAYS);
        }
        // 保存请求参数
        if (StringUtils.isNotBlank(param)) {
            cloudQueryStatistics.setParam(param);
        }
        // update by id
        CloudQueryStatistics existed = lambdaQuery().eq(CloudQueryStatistics::getTaskId, taskId)
                .eq(CloudQueryStatistics::getDataId, dataId)
                .eq(CloudQueryStatistics::getType, type)
                .orderByDesc(CloudQueryStatistics::getCreateTime)
                .last("limit 1")
                .one();
        // The save overwrites the latest row of this task, data and type.
        if (existed != null) {
            cloudQueryStatistics.setId(existed.getId());
        }
        // 最新数据入库
        saveOrUpdate(cloudQueryStatistics);
        return result;
    }

    @Override
    public String exportPdf(String requestId, String templateId, String jsonParam, String nodeId) {
        return null;
    }


    private Object findResultById(String id) {
        // Only the first element's status is read: an empty reply gives Constants.ZERO, a null or
        // 0 status gives Constants.ONE, and any other status returns the whole array.
        JSONArray results = cloudQueryHttpUtil.getProvincialResultByTaskId(id, null);
        if (CollectionUtils.isEmpty(results)) {
            return Constants.ZERO;
        }
        JSONObject jsonObject = results.getJSONObject(0);
        Integer status = jsonObject.getInteger("status");
        return status == null || status == 0 ? Constants.ONE : results;
    }

}
