/*
 * Runs Elasticsearch searches and one update against the index named by es.monitorIndex, using the
 * client inherited from EsUtils. searchPage pages a caller's query into typed records through
 * convertList, which copies each document id into a logId property, and updateLogHideByLogId later
 * takes such an id to set isHide. groupCounts, queryExceptionByIds and serviceMonitorGroup read
 * terms aggregations and flatten their buckets into JSON, maps and lists. Every method returns an
 * empty result or false when client is null, and catches exceptions, returning whatever it had
 * built so far.
 */
package com.garralin.ns.monitor.utils;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.utils.EsUtils;

import java.text.DecimalFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.elasticsearch.action.DocWriteResponse;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.action.update.UpdateRequest;
import org.elasticsearch.action.update.UpdateResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.common.xcontent.XContentType;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.SearchHit;
import org.elasticsearch.search.SearchHits;
import org.elasticsearch.search.aggregations.Aggregation;
import org.elasticsearch.search.aggregations.AggregationBuilder;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.Aggregations;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedLongTerms;
import org.elasticsearch.search.aggregations.bucket.terms.ParsedStringTerms;
import org.elasticsearch.search.aggregations.bucket.terms.Terms;
import org.elasticsearch.search.aggregations.metrics.ParsedMax;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
public class EsUtilMonitor extends EsUtils {
    private static final Logger log = LoggerFactory.getLogger(EsUtilMonitor.class);
    /**
     * Defaults to empty when the property is absent; every request in this class targets this one
     * index.
     */
    @Value("${es.monitorIndex:}")
    private String index;

    // mybatis plus 分页类似
    public <T> Page<T> searchPage(SearchSourceBuilder builder, Class<T> c, Integer page, Integer size) {
        // Page numbers are 1-based: page 3 with size 10 gives from = 20. The caller's builder is
        // changed in place, so from and size stay set on it after the call.
        SearchRequest request = new SearchRequest(index);
        builder.from((page - 1) * size);
        builder.size(size);
        request.source(builder);
        Page<T> res = new Page<>();
        // The empty Page returned here has no records, total, current or size set.
        if(client==null){
            System.out.println("没有配置es服务信息，客户端不可用！");
            return res;
        }
        try {
            SearchResponse response = client.search(request, RequestOptions.DEFAULT);
            SearchHits hits = response.getHits();
            // If convertList or the search throws, the catch below returns the Page with only the
            // fields set before the failure.
            res.setRecords(convertList(hits.getHits(), c));
            res.setTotal(hits.getTotalHits().value);
            res.setCurrent(page);
            res.setSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Each hit's JSON source is parsed into the target type with fastjson, in hit order. The
     * result list is sized to the hit count.
     */
    protected <T> List<T> convertList(SearchHit[] hits, Class<T> target) throws Exception {
        List<T> res = new ArrayList<>(hits.length);

        for (SearchHit hit : hits) {
            hit.getSourceAsString();
            T t = JSON.parseObject(hit.getSourceAsString(), target);
            // The document id is not part of _source, so it is written into the logId property.
            // That id is what updateLogHideByLogId expects.
            BeanUtil.setProperty(t, "logId", hit.getId());
            res.add(t);
        }
        return res;
    }

    /**
     * The caller's builder must define an aggregation named by group. Its parsed form is
     * serialised with fastjson, and the result stays the empty string if the search throws.
     */
    public String groupCounts(SearchSourceBuilder builder, String group) {
        String result = "";
        if(client==null){
            System.out.println("没有配置es服务信息，客户端不可用！");
            return result;
        }
        SearchRequest request = new SearchRequest(index);
        request.source(builder);
        try {
            SearchResponse search = client.search(request, RequestOptions.DEFAULT);
            Aggregations aggregations = search.getAggregations();
            Aggregation aggregation = aggregations.get(group);
            result = JSON.toJSONString(aggregation);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Type 0 treats ids as serviceId values and groups by service. Any other type treats them as
     * userId values and groups by user. Only documents whose exception field matches 1 are
     * counted.
     */
    public Map<String, List> queryExceptionByIds(List<String> ids, String queryId, Integer type) {
        Map<String, List> result = new HashMap<>();
        if(client==null){
            System.out.println("没有配置es服务信息，客户端不可用！");
            return result;
        }
        SearchRequest request = new SearchRequest(index);
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        query.filter(type == 0 ? (QueryBuilder) QueryBuilders.termsQuery("serviceId.keyword", ids) : (QueryBuilder) QueryBuilders.termsQuery("userId.keyword", ids));
        if (StrUtil.isNotBlank(queryId)) {
            // A non-blank queryId narrows the search to one value of the other field: a user for
            // type 0, a service otherwise.
            query.filter(type == 0 ? QueryBuilders.matchQuery("userId.keyword", queryId) : QueryBuilders.matchQuery("serviceId.keyword", queryId));
        }
        query.filter(QueryBuilders.matchQuery("exception", 1));
        builder.query(query);
        // Size 99999999 lets the outer terms aggregation return every distinct key. Each key keeps
        // up to 999 codes, ordered by document count.
        AggregationBuilder aggres = type == 0 ? AggregationBuilders.terms("group").field("serviceId.keyword").size(99999999) : AggregationBuilders.terms("group").field("userId.keyword").size(99999999);
        aggres.subAggregation(AggregationBuilders.terms("group_exception").field("code").size(999));
        builder.aggregation(aggres);
        request.source(builder);
        try {
            SearchResponse search = client.search(request, RequestOptions.DEFAULT);
            Aggregations aggregations = search.getAggregations();
            // The outer keys come from keyword fields, so they parse as string terms. The code
            // sub-aggregation is cast to long terms, which assumes code is numeric; any other
            // mapping throws here and is caught.
            ParsedStringTerms aggregation = (ParsedStringTerms) aggregations.get("group");
            if (ObjectUtils.isNotEmpty(aggregation) && aggregation.getBuckets().size() > 0) {
                //会有几个id
                for (Terms.Bucket bucket : aggregation.getBuckets()) {
                    String id = bucket.getKeyAsString();
                    ParsedLongTerms groupServiceException = (ParsedLongTerms) bucket.getAggregations().get("group_exception");
                    List exceptionList = new ArrayList();
                    //每个id下有几种异常结果
                    if(ObjectUtils.isNotEmpty(groupServiceException) && groupServiceException.getBuckets().size()>0){
                        for (Terms.Bucket exceptionBucket : groupServiceException.getBuckets()) {
                            HashMap<String,Object> excepitonMap = new HashMap<>();
                            excepitonMap.put("name",exceptionBucket.getKeyAsString());
                            excepitonMap.put("count",exceptionBucket.getDocCount());
                            exceptionList.add(excepitonMap);
                        }
                    }
                    // Every matched id gets an entry, even one with an empty list. Ids with no
                    // matching exception documents are absent. Example: service A with two
                    // code-500 hits and one code-404 hit maps to A → [{name "500", count 2}, {name
                    // "404", count 1}].
                    result.put(id,exceptionList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 汇聚查询各个服务状态信息
     * @return
     */
    public List serviceMonitorGroup(SearchSourceBuilder builder) {
        // The caller's builder supplies the query, and group_service is added to it in place. Name
        // and type use size 1, so each service reports its most frequent value. Codes are capped
        // at 10 per service.
        List result = new ArrayList();
        if(client==null){
            System.out.println("没有配置es服务信息，客户端不可用！");
            return result;
        }
        SearchRequest request = new SearchRequest(index);
        AggregationBuilder aggres = AggregationBuilders.terms("group_service").field("serviceId.keyword").size(99999999);
        //服务名称
        aggres.subAggregation(AggregationBuilders.terms("group_service_name").field("serviceName.keyword").size(1));
        //服务类型
        aggres.subAggregation(AggregationBuilders.terms("group_service_type").field("serviceType.keyword").size(1));
        //最近调用时间
        aggres.subAggregation(AggregationBuilders.max("group_service_time").field("accessTime"));
        //异常状态码
        aggres.subAggregation(AggregationBuilders.terms("group_service_code").field("code").size(10));
        builder.aggregation(aggres);
        request.source(builder);
        try {
            SearchResponse search = client.search(request, RequestOptions.DEFAULT);
            Aggregations aggregations = search.getAggregations();
            ParsedStringTerms aggregation = (ParsedStringTerms) aggregations.get("group_service");
            if (ObjectUtils.isNotEmpty(aggregation) && aggregation.getBuckets().size() > 0) {
                //会有几个服务id
                for (Terms.Bucket bucket : aggregation.getBuckets()) {
                    HashMap<String,Object> map = new HashMap<>();
                    String serviceId = bucket.getKeyAsString();
                    ParsedStringTerms groupServiceName = (ParsedStringTerms) bucket.getAggregations().get("group_service_name");
                    String serviceName = null;
                    // A service with no serviceName or serviceType value yields an empty
                    // sub-aggregation and a null entry.
                    if(groupServiceName.getBuckets()!=null && groupServiceName.getBuckets().size()>0){
                        serviceName = groupServiceName.getBuckets().get(0).getKeyAsString();
                    }
                    ParsedStringTerms groupServiceType = (ParsedStringTerms) bucket.getAggregations().get("group_service_type");
                    String serviceType = null;
                    if(groupServiceType.getBuckets()!=null && groupServiceType.getBuckets().size()>0){
                        serviceType = groupServiceType.getBuckets().get(0).getKeyAsString();
                    }
                    ParsedMax groupServiceTime = (ParsedMax) bucket.getAggregations().get("group_service_time");
                    // The max comes back as a double of epoch milliseconds, and pattern "0" drops
                    // the fraction so Long.valueOf can parse it. If no document in the bucket has
                    // accessTime, the max is negative infinity and accessTime is left null.
                    String accessTime = null;
                    if (!Double.isInfinite(groupServiceTime.getValue())) {
                        accessTime = new DecimalFormat("0").format(groupServiceTime.getValue());
                        // The time is shifted to a fixed UTC+8 offset before formatting. Example:
                        // a max of 0 ms becomes "1970-01-01 08:00:00".
                        LocalDateTime time = Instant.ofEpochMilli(Long.valueOf(accessTime)).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
                        DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                        accessTime = df.format(time);
                    }
                    ParsedLongTerms groupServiceException = (ParsedLongTerms) bucket.getAggregations().get("group_service_code");
                    List exceptionList = new ArrayList();
                    //一个服务id下有几个异常值
                    if(ObjectUtils.isNotEmpty(groupServiceException) && groupServiceException.getBuckets().size()>0){
                        for (Terms.Bucket exceptionBucket : groupServiceException.getBuckets()) {
                            HashMap<String,Object> excepitonMap = new HashMap<>();
                            // Each code key is parsed back to Integer, so a code outside int range
                            // throws. The catch then returns only the services already added.
                            excepitonMap.put("value",Integer.valueOf(exceptionBucket.getKeyAsString()));
                            excepitonMap.put("count",exceptionBucket.getDocCount());
                            exceptionList.add(excepitonMap);
                        }
                    }
                    // Each element of the returned list holds serviceId, serviceName, accessTime,
                    // exception and serviceType.
                    map.put("serviceId",serviceId);
                    map.put("serviceName",serviceName);
                    map.put("accessTime",accessTime);
                    map.put("exception",exceptionList);
                    map.put("serviceType",serviceType);
                    result.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * 根据logId更新日志的isHide属性
     *
     * @param logId  日志ID
     * @param isHide 隐藏状态（为null时按1处理）
     * @return 是否更新成功
     */
    public boolean updateLogHideByLogId(String logId, Integer isHide) {
        // Checks run before any request: a missing client or a blank id returns false without
        // contacting Elasticsearch.
        if (client == null) {
            log.error("ES客户端未初始化，无法更新日志隐藏状态！");
            return false;
        }
        if (StrUtil.isBlank(logId)) {
            log.error("日志ID(logId)不能为空！");
            return false;
        }
        if (isHide == null) {
            isHide = 1;
        }
        try {
            // 创建更新请求
            UpdateRequest updateRequest = new UpdateRequest(index, logId);

            // 构建更新文档
            Map<String, Object> updateData = new HashMap<>();
            // The value is stored as a string, so 1 becomes "1" in the document. Only isHide is
            // merged; other fields are untouched.
            updateData.put("isHide", String.valueOf(isHide));

            // 设置更新内容
            updateRequest.doc(updateData, XContentType.JSON);

            // 执行更新
            UpdateResponse response = client.update(updateRequest, RequestOptions.DEFAULT);

            // 检查更新结果
            if (response.getResult() == DocWriteResponse.Result.UPDATED ||
                    response.getResult() == DocWriteResponse.Result.CREATED) {
                log.info("成功更新日志[{}]的isHide状态为[{}]", logId, isHide);
                return true;
            } else {
                log.warn("日志[{}]更新isHide状态失败，结果：{}", logId, response.getResult());
                return false;
            }

        } catch (Exception e) {
            log.error("更新日志[{}]的isHide状态异常", logId, e);
            e.printStackTrace();
            return false;
        }
    }

}
