/*
 * Runs searches against the configured monitor index through the client inherited from EsUtil, and
 * turns the hits and terms aggregations into pages, JSON strings, maps and lists. Paging goes
 * through searchPage, which sets from and size and then uses convertList to turn each hit's source
 * into the target type, stamped with its document id. The other methods build or extend terms
 * aggregations on the service and user id keyword fields and flatten the buckets. Every search
 * catches any exception, prints its stack trace and returns whatever result had been filled so
 * far.
 */
package com.garralin.ns.monitor.utils;

import cn.hutool.core.bean.BeanUtil;
import cn.hutool.core.util.StrUtil;

import com.alibaba.fastjson.JSON;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sys.utils.EsUtil;

import java.text.DecimalFormat;
import java.time.Instant;
import java.time.LocalDateTime;
import java.time.ZoneOffset;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lombok.extern.slf4j.Slf4j;

import org.apache.commons.lang3.ObjectUtils;
import org.elasticsearch.action.search.SearchRequest;
import org.elasticsearch.action.search.SearchResponse;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.index.query.BoolQueryBuilder;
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
import org.springframework.beans.factory.annotation.Value;
import org.springframework.stereotype.Component;

@Component
@Slf4j
public class EsUtilMonitor extends EsUtil {

    /**
     * Index name used by every request in this class, read from es.monitorIndex.
     */
    @Value("${es.monitorIndex:}")
    private String index;

    /**
     * Pages are 1-based: from is (page - 1) * size, so page 3 with size 10 skips 20 hits. The
     * caller's builder is changed in place. Page and size must be non-null because they are
     * unboxed.
     */
    public <T> Page<T> searchPage(SearchSourceBuilder builder, Class<T> c, Integer page, Integer size) {
        SearchRequest request = new SearchRequest(index);
        builder.from((page - 1) * size);
        builder.size(size);
        request.source(builder);
        Page<T> res = new Page<>();
        try {
            SearchResponse response = client.search(request, RequestOptions.DEFAULT);
            SearchHits hits = response.getHits();
            res.setRecords(convertList(hits.getHits(), c));
            // Total is the hit count reported by the search, not the number of records on this
            // page, so callers can work out the page count from it.
            res.setTotal(hits.getTotalHits().value);
            res.setCurrent(page);
            res.setSize(size);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Parses each hit's JSON source into target with fastjson, then sets its logId property to the
     * document id. Hit order is kept.
     */
    protected  <T> List<T> convertList(SearchHit[] hits, Class<T> target) throws Exception {
        List<T> res = new ArrayList<>(hits.length);
        for (SearchHit hit: hits) {
            hit.getSourceAsString();
            T t = JSON.parseObject(hit.getSourceAsString(), target);

            BeanUtil.setProperty(t, "logId", hit.getId());
            res.add(t);
        }

        return res;
    }


    /**
     * Runs the caller's builder unchanged and serializes only the aggregation registered under the
     * given name. If the search fails or returns no aggregations, the initial empty string is
     * returned.
     */
    public String groupCounts(SearchSourceBuilder builder, String group) {
        String result = "";
        SearchRequest request = new SearchRequest(index);
        request.source(builder);

        try {
            SearchResponse search = client.search(request, RequestOptions.DEFAULT);

            Aggregations aggregations = search.getAggregations();
            Aggregation aggregation =  aggregations.get(group);
            result = JSON.toJSONString(aggregation);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Type 0 treats ids as service ids and queryId as a user id; any other type swaps the two
     * fields. Only documents whose exception field matches 1 are counted. The result maps each id
     * that has such documents to a list of {name: code, count}. For example, service s1 with three
     * matching documents of code 500 gives s1 -> [{name: 500, count: 3}]. Ids with no matches get
     * no entry.
     */
    public Map<String, List> queryExceptionByIds(List<String> ids, String queryId, Integer type) {
        Map<String, List> result = new HashMap<>();
        SearchRequest request = new SearchRequest(index);
        SearchSourceBuilder builder = new SearchSourceBuilder();

        BoolQueryBuilder query = QueryBuilders.boolQuery();
        query.filter(type == 0 ? QueryBuilders.termsQuery("serviceId.keyword", ids) : QueryBuilders.termsQuery("userId.keyword", ids));
        if(StrUtil.isNotBlank(queryId)) {
            query.filter(type == 0 ? QueryBuilders.matchQuery("userId.keyword", queryId) : QueryBuilders.matchQuery("serviceId.keyword", queryId));
        }
        query.filter(QueryBuilders.matchQuery("exception", 1));

        builder.query(query);

        // The very large bucket size keeps ids from being cut off by the default terms size, while
        // codes per id are capped at 999.
        AggregationBuilder aggres = type == 0 ? AggregationBuilders.terms("group").field("serviceId.keyword").size(99999999) : AggregationBuilders.terms("group").field("userId.keyword").size(99999999);
        aggres.subAggregation(AggregationBuilders.terms("group_exception").field("code").size(999));
        builder.aggregation(aggres);
        request.source(builder);
        try {
            SearchResponse search = client.search(request, RequestOptions.DEFAULT);

            Aggregations aggregations = search.getAggregations();
            // Reading group as string terms and group_exception as long terms assumes keyword ids
            // and a numeric code field. Any other type throws, and the exception is caught with
            // the map holding only the ids added before it.
            ParsedStringTerms aggregation =  aggregations.get("group");
            if(ObjectUtils.isNotEmpty(aggregation) && aggregation.getBuckets().size() > 0) {
                List<? extends Terms.Bucket> buckets = aggregation.getBuckets();
                for(Terms.Bucket bucket: buckets) {
                    String id = bucket.getKeyAsString();
                    ParsedLongTerms groupServiceException =  bucket.getAggregations().get("group_exception");
                    ArrayList<Object> exceptionList = new ArrayList<>();
                    if(ObjectUtils.isNotEmpty(groupServiceException) && groupServiceException.getBuckets().size() > 0) {
                        List<? extends Terms.Bucket> exceptionBuckets = groupServiceException.getBuckets();
                        for(Terms.Bucket exceptionBucket: exceptionBuckets) {
                            HashMap<String, Object> excepitonMap = new HashMap<>();
                            excepitonMap.put("name", exceptionBucket.getKeyAsString());
                            excepitonMap.put("count", exceptionBucket.getDocCount());
                            exceptionList.add(excepitonMap);
                        }
                    }
                    result.put(id, exceptionList);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }


    /**
     * Adds a group_service terms aggregation to the caller's builder, so the builder's query
     * decides which documents are grouped. Returns one map per service with serviceId,
     * serviceName, serviceType, the latest accessTime and up to ten code counts.
     */
    public List serviceMonitorGroup(SearchSourceBuilder builder) {
        ArrayList<Object> result = new ArrayList<>();
        SearchRequest request = new SearchRequest(index);

        AggregationBuilder aggres = AggregationBuilders.terms("group_service").field("serviceId.keyword").size(99999999);
        aggres.subAggregation(AggregationBuilders.terms("group_service_name").field("serviceName.keyword").size(1));
        aggres.subAggregation(AggregationBuilders.terms("group_service_type").field("serviceType").size(1));
        aggres.subAggregation(AggregationBuilders.max("group_service_time").field("accessTime"));
        aggres.subAggregation(AggregationBuilders.terms("group_service_code").field("code").size(10));
        builder.aggregation(aggres);
        request.source(builder);
        try {
            SearchResponse search = client.search(request, RequestOptions.DEFAULT);

            Aggregations aggregations = search.getAggregations();
            ParsedStringTerms aggregation =  aggregations.get("group_service");
            if(ObjectUtils.isNotEmpty(aggregation) && aggregation.getBuckets().size() > 0) {
                List<? extends Terms.Bucket> buckets = aggregation.getBuckets();
                for(Terms.Bucket bucket: buckets) {
                    HashMap<String, Object> map = new HashMap<>();
                    String serviceId = bucket.getKeyAsString();

                    ParsedStringTerms groupServiceName =  bucket.getAggregations().get("group_service_name");
                    // Each service bucket must have at least one name bucket and one type bucket.
                    // get(0) on an empty list throws, which ends the loop with only the services
                    // added so far.
                    String serviceName = groupServiceName.getBuckets().get(0).getKeyAsString();

                    ParsedLongTerms groupServiceType = bucket.getAggregations().get("group_service_type");
                    String serviceType = groupServiceType.getBuckets().get(0).getKeyAsString();

                    ParsedMax groupServiceTime =  bucket.getAggregations().get("group_service_time");
                    // The max comes back as a double of epoch milliseconds. DecimalFormat 0 prints
                    // it without exponent or fraction, so 1.7E12 becomes 1700000000000 and
                    // Long.valueOf can parse it.
                    String accessTime =  new DecimalFormat("0").format(groupServiceTime.getValue());

                    // The instant is shown at a fixed UTC+8 offset rather than the server's zone,
                    // then formatted as yyyy-MM-dd HH:mm:ss.
                    LocalDateTime time = Instant.ofEpochMilli(Long.valueOf(accessTime)).atZone(ZoneOffset.ofHours(8)).toLocalDateTime();
                    DateTimeFormatter df = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
                    accessTime = df.format(time);

                    ParsedLongTerms groupServiceException =  bucket.getAggregations().get("group_service_code");
                    ArrayList<Object> exceptionList = new ArrayList<>();
                    if(ObjectUtils.isNotEmpty(groupServiceException) && groupServiceException.getBuckets().size() > 0) {
                        List<? extends Terms.Bucket> exceptionBuckets = groupServiceException.getBuckets();
                        for(Terms.Bucket exceptionBucket: exceptionBuckets) {
                            HashMap<String, Object> excepitonMap = new HashMap<>();
                            // Long-term keys are parsed back into Integer values here, and
                            // serviceType is parsed the same way below.
                            excepitonMap.put("value", Integer.valueOf(exceptionBucket.getKeyAsString()));
                            excepitonMap.put("count", exceptionBucket.getDocCount());
                            exceptionList.add(excepitonMap);
                        }
                    }

                    map.put("serviceId", serviceId);
                    map.put("serviceName", serviceName);
                    map.put("accessTime", accessTime);
                    map.put("exception", exceptionList);
                    map.put("serviceType", Integer.valueOf(serviceType));
                    result.add(map);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }
}
