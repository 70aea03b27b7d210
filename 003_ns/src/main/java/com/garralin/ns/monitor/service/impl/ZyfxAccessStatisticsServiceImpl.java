/*
 * Answers access-monitoring queries from a statistics table and an Elasticsearch log index. It
 * serves paged lists per resource, per user and per application, dashboard totals, hourly traffic,
 * exception rankings, hiding of entries and an Excel export. Table reads go through MyBatis-Plus
 * wrappers or custom mapper methods that filter on a precision column: all-time rows are read when
 * no time range is given and daily rows when one is. Single log entries and exception details come
 * from Elasticsearch through EsUtilMonitor. Resource names come from Redis hashes keyed
 * "resoureData" plus a resource type, which are refilled from ApiService when the requested hash
 * is missing. Records are enriched in place with names, exception lists and averages before they
 * are returned.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONException;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.LambdaQueryWrapper;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.constants.enums.AccessStatusType;
import com.garralin.ns.monitor.constants.enums.AccessType;
import com.garralin.ns.monitor.constants.enums.ProxyServiceType;
import com.garralin.ns.monitor.constants.enums.ResponseExceptionType;
import com.garralin.ns.monitor.constants.enums.StatisticType;
import com.garralin.ns.monitor.constants.enums.StatisticUnit;
import com.garralin.ns.monitor.dto.echarts.EchartsResultDTO;
import com.garralin.ns.monitor.dto.result.AuthorizerResultDTO;
import com.garralin.ns.monitor.dto.result.LogInfoDTO;
import com.garralin.ns.monitor.dto.result.MonitorSearchDTO;
import com.garralin.ns.monitor.entity.ProxyObject;
import com.garralin.ns.monitor.entity.ZyfxAccessStatistics;
import com.garralin.ns.monitor.mapper.ZyfxAccessStatisticsMapper;
import com.garralin.ns.monitor.service.ApiService;
import com.garralin.ns.monitor.service.AuthorizeTokenService;
import com.garralin.ns.monitor.service.ProxyObjectService;
import com.garralin.ns.monitor.service.ZyfxAccessStatisticsService;
import com.garralin.ns.monitor.utils.EsUtilMonitor;
import com.garralin.ns.sys.dto.SysUserDTO;
import com.garralin.ns.sys.service.ITokenService;
import com.garralin.ns.zyfx.domain.ZyfxObject;
import com.garralin.ns.zyfx.service.ZyfxObjectService;
import com.garralin.sso.client.client.UserClient;
import com.garralin.sso.client.rpc.RpcSysUser;
import com.github.yulichang.wrapper.MPJLambdaWrapper;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import javax.annotation.Resource;

import org.apache.commons.lang3.StringUtils;
import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.Cell;
import org.apache.poi.ss.usermodel.CellStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.IndexedColors;
import org.apache.poi.ss.usermodel.Row;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.histogram.DateHistogramInterval;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * Spring service on top of MyBatis-Plus ServiceImpl, so this.page, this.list, this.getOne and
 * baseMapper all run against the table mapped by ZyfxAccessStatistics; statisticsMapper is
 * injected separately for the custom mapper queries.
 */
@Service
public class ZyfxAccessStatisticsServiceImpl extends ServiceImpl<ZyfxAccessStatisticsMapper, ZyfxAccessStatistics> implements ZyfxAccessStatisticsService {
    /**
     * Written to only by the export, when a user lookup fails.
     */
    private static final Logger log = LoggerFactory.getLogger(ZyfxAccessStatisticsServiceImpl.class);

    /**
     * Used for the custom SQL queries (authorizer lists, exception rankings, export totals)
     * alongside the inherited baseMapper.
     */
    @Autowired
    private ZyfxAccessStatisticsMapper statisticsMapper;
    /**
     * Raw template used only for the resource-name cache hashes read by serviceNameManage and
     * filled by getResouceList.
     */
    @Autowired
    private RedisTemplate redisTemplate;
    /**
     * Carries every Elasticsearch read in this class (paging, grouped counts, exception details)
     * and the hide-flag update on a single log.
     */
    @Autowired
    private EsUtilMonitor esUtilMonitor;
    @Autowired
    private AuthorizeTokenService authorizeTokenService;
    /**
     * Resolves a name search to resource ids, looks up service names for Elasticsearch groups, and
     * supplies the resource lists that fill the Redis name cache.
     */
    @Autowired
    private ApiService apiService;
    
    /**
     * Resolves a caller id to a user with a region code, for the hot-spot map.
     */
    @Resource
    private ITokenService tokenService;

    /**
     * Used by the export to replace a caller's stored name with the user's name from the user
     * service.
     */
    @Autowired
    private UserClient userClient;
    
    /**
     * Gives a batch map from resource id to category for the service list.
     */
    @Autowired
    private ZyfxObjectService zyfxObjectService;

    /**
     * Looked up by id in queryAccessRecord; when the id is a proxy object, its service type widens
     * the service-type filter.
     */
    @Autowired
    ProxyObjectService proxyObjectService;


    /**
     * Pages per-resource totals. The SQL groups statistics rows by resource id and type and sums
     * access count, exception count and cost time. Each row of the page is then enriched with its
     * id, its exception logs, a name, a type description, an average cost and a category. Sort
     * field and order go through applySorting.
     */
    @Override
    public IPage<ZyfxAccessStatistics> queryServiceList(Integer page, Integer size, String name, Integer status, Integer resourceType, Long strTime, Long endTime, String resourceCategory, String sortField, String sortOrder) throws Exception {

        QueryWrapper<ZyfxAccessStatistics> wrapper = new QueryWrapper<>();
        if (StringUtils.isNotBlank(name)) {
            // A name search first becomes a list of matching resource ids. When none match, an
            // empty page with the requested page number and size is returned and no statistics
            // query runs.
            List<String> rids = apiService.queryServiceIds(name);
            if (rids.size() <= 0) {
                return new Page<>(page.intValue(), size.intValue());
            } else {
                wrapper.in("f_resourceid", rids);
            }
        }
        if (ObjectUtil.isNotEmpty(resourceType)) {
            wrapper.eq("f_resourcetype", resourceType);
        }
        // SUCCESS keeps groups whose rows have no exceptions and EXCEPTION keeps rows with at
        // least one; any other status adds no exception filter.
        if (status == AccessStatusType.SUCCESS.value) {
            wrapper.eq("f_exception", 0);
        } else if (status == AccessStatusType.EXCEPTION.value) {
            wrapper.gt("f_exception", 0);
        }

        // With a start time, daily rows whose access time lies between start and end are summed,
        // so endTime must then be given too. Without one, only the all-time precision rows are
        // summed, which keeps daily and all-time counts from being added twice.
        if (strTime != null) {
            wrapper.between("f_accesstime", new Date(strTime), new Date(endTime));
            wrapper.eq("f_precision", StatisticUnit.DAY.value);
        } else {
            wrapper.eq("f_precision", StatisticUnit.ALL.value);
        }
        
        // 如果有资源分类参数，通过子查询直接在SQL中过滤
        if (StringUtils.isNotBlank(resourceCategory)) {
            // The subquery keeps resources whose object row has category f_lb equal to the
            // argument. The {0} placeholder binds the value as a parameter instead of pasting it
            // into the SQL.
            wrapper.apply("f_resourceid IN (SELECT f_id FROM tb_zyfx_object WHERE f_lb = {0})", resourceCategory);
        }
        // Excludes rows flagged hidden by addHide, where the flag is null or 0 for visible rows.
        // Wrapping the OR in and(...) keeps it in parentheses, so it cannot loosen the other
        // conditions.
        wrapper.and(i ->
                i.isNull("f_ishide")
                        .or()
                        .eq("f_ishide", 0));
        // Aliases match the entity's property names so the grouped columns map back onto
        // ZyfxAccessStatistics. max(f_params) picks one params string per group, later used as a
        // name fallback, and max(f_accesstime) gives the latest access.
        wrapper.groupBy("f_resourceid", "f_resourcetype").select("f_resourceid as resourceId", "sum(f_accesscount) as accessCount",
                "sum(f_exception) as exception", "sum(f_costtime) as costTime", "max(f_accesstime) as accessTime", "f_resourcetype as resourceType", "max(f_params) as params");
        // Applied after the select so that ORDER BY can refer to the aliases such as accessCount.
        applySorting(wrapper, sortField, sortOrder);
        IPage<ZyfxAccessStatistics> pages = this.page(new Page<>(page.intValue(), size.intValue()), wrapper);

        List<ZyfxAccessStatistics> records = pages.getRecords();
        // An empty page skips the category, exception and name lookups.
        if (records.isEmpty()) return pages;
        // 提取所有资源ID，批量获取资源分类信息
        List<String> resourceIds = records.stream()
                .map(ZyfxAccessStatistics::getResourceId)
                .filter(StringUtils::isNotBlank)
                .collect(Collectors.toList());
        if (!resourceIds.isEmpty()) {
            // 批量查询资源分类信息
            Map<String, String> resourceIdToLbMap = zyfxObjectService.getLbByResourceIds(resourceIds);
            // Type 0 gathers the resource ids of records with at least one exception and fetches
            // their exception logs from Elasticsearch, keyed by resource id. Resources without
            // exceptions get null from the map.
            Map<String, List> exceptionMap = getException(records, null, 0);
        
            for (ZyfxAccessStatistics m : records) {
                // The grouped select returns no id column, so the resource id doubles as the row
                // id.
                m.setId(m.getResourceId());
                m.setExceptionList(exceptionMap.get(m.getResourceId()));
                // 从Redis缓存获取资源名称
                String resourceName = serviceNameManage(m.getResourceId(), 2);
                // 如果从缓存获取不到，尝试从params字段获取
                if (StringUtils.isBlank(resourceName) && StringUtils.isNotBlank(m.getParams()) && isValidJSONObject(m.getParams())) {
                    // Only reached when the cache has no name and params passes isValidJSONObject;
                    // the "name" key of that JSON becomes the display name, or null if the key is
                    // absent.
                    JSONObject params = JSONObject.parseObject(m.getParams());
                    resourceName = params.getString("name");
                }
                m.setResourceName(resourceName);
                m.setServiceType(ProxyServiceType.getByValue(m.getResourceType()).description);

                // costTime arrives as the summed cost of all accesses and is turned into the
                // average per access. For example, 1200 over 4 accesses gives 300. A null or zero
                // count yields 0.00 and avoids dividing by zero.
                if (m.getAccessCount() != null && m.getAccessCount() > 0) {
                    m.setCostTime(m.getCostTime() / m.getAccessCount() * 1.00);
                } else {
                    m.setCostTime(0.00);
                }
                
                // 资源对象没有分类信息时，从批量查询结果中获取
                if (StringUtils.isBlank(m.getResourceCategory())) {
                    // A category already on the record is kept; otherwise it comes from the batch
                    // map, and a resource missing from the map keeps a blank category.
                    if (resourceIdToLbMap.containsKey(m.getResourceId())) {
                        m.setResourceCategory(resourceIdToLbMap.get(m.getResourceId()));
                    }
                }
            }
        }
        pages.setRecords(records);
        return pages;
    }

    /**
     * 判断字符串是否是有效的JSON对象
     * @param jsonStr 待检查的JSON字符串
     * @return true表示是有效的JSON对象，false表示不是
     */
    private boolean isValidJSONObject(String jsonStr) {
        // Blank text, or text that does not start with { and end with } after trimming, is
        // rejected without parsing, so arrays and bare values count as invalid. Only a
        // JSONException from the parse is turned into false.
        if (StringUtils.isBlank(jsonStr)) {
            return false;
        }
        
        // 检查字符串是否以{开头且以}结尾
        if (!jsonStr.trim().startsWith("{") || !jsonStr.trim().endsWith("}")) {
            return false;
        }
        
        try {
            JSONObject.parseObject(jsonStr);
            return true;
        } catch (JSONException e) {
            return false;
        }
    }

    /**
     * Pages caller statistics for users through the mapper. The precision is DAY when a start time
     * is given, with both times turned into Dates, and ALL otherwise. Each record's id is set to
     * its access id, and roll becomes 1 when a roll id is present and 0 when it is blank.
     */
    @Override
    public IPage<AuthorizerResultDTO> queryUserList(Integer page, Integer size, String name, Integer status, Integer userType, Long strTime, Long endTime, String sortField, String sortOrder) throws Exception {
        Date strDate = null;
        Date endDate = null;
        Integer precision = StatisticUnit.ALL.value;
        if (strTime != null) {
            strDate = new Date(strTime);
            endDate = new Date(endTime);
            precision = StatisticUnit.DAY.value;
        }
        // The three nulls after precision leave the mapper's resource id and related filters
        // unset; sort field and order are passed last.
        IPage<AuthorizerResultDTO> iPage = statisticsMapper.queryAuthorizerList(new Page<>(page, size), name, status, strDate, endDate, userType, precision, null, null, null, sortField, sortOrder);
        List<AuthorizerResultDTO> records = iPage.getRecords();
        records.forEach(record -> {
            record.setId(record.getAccessId());
            record.setRoll(StringUtils.isBlank(record.getRollId()) ? 0 : 1);
        });
        return iPage;
    }

    /**
     * Same flow as queryUserList but through the application mapper query, which has no user-type
     * argument.
     */
    @Override
    public IPage<AuthorizerResultDTO> queryApplicationList(Integer page, Integer size, String name, Integer status, Long strTime, Long endTime, String sortField, String sortOrder) throws Exception {
        Date strDate = null;
        Date endDate = null;
        Integer precision = StatisticUnit.ALL.value;
        if (strTime != null) {
            strDate = new Date(strTime);
            endDate = new Date(endTime);
            precision = StatisticUnit.DAY.value;
        }
        IPage<AuthorizerResultDTO> iPage = statisticsMapper.queryApplicationAuthorizerList(new Page<>(page, size), name, status, strDate, endDate, precision, null, null, sortField, sortOrder);
        List<AuthorizerResultDTO> records = iPage.getRecords();
        records.forEach(record -> {
            record.setId(record.getAccessId());
            record.setRoll(StringUtils.isBlank(record.getRollId()) ? 0 : 1);
        });
        return iPage;
    }

    /**
     * Detail view for one id. With type ACCESS the id is a resource and the page lists the callers
     * of that resource; otherwise the id is a caller and the page lists the resources it called. A
     * blank id returns an empty Page without querying.
     */
    @Override
    public IPage queryAccessStatis(MonitorSearchDTO search) throws Exception {
        IPage Pages = new Page<>();
        if (StringUtils.isNotBlank(search.getId())) {
            // search.getType() must be non-null here because it is unboxed.
            if (search.getType().intValue() == StatisticType.ACCESS.value) {
                Date strDate = null;
                Date endDate = null;
                Integer precision = StatisticUnit.ALL.value;
                if (search.getStrTime() != null) {
                    strDate = new Date(search.getStrTime());
                    endDate = new Date(search.getEndTime());
                    precision = StatisticUnit.DAY.value;
                }
                // Same mapper query as queryUserList, here narrowed to this resource id and user
                // type and filtered by secType, with no sorting arguments.
                Pages = statisticsMapper.queryAuthorizerList(
                        new Page<>(search.getPage(), search.getSize()),
                        search.getName(), search.getStatus(), strDate, endDate, search.getSecType(), precision, search.getId(), search.getUserType(), null, null, null);
                List<AuthorizerResultDTO> records = Pages.getRecords();
                // Type 1 collects the access ids of callers with exceptions and fetches their
                // exception logs scoped to this resource id, keyed by access id.
                Map<String, List> exceptionMap = getException(records, search.getId(), 1);
                records = records.stream().map(m -> {
                    // Turns the numeric authorizer type into its description for display.
                    AccessType accessType = AccessType.getByValue(m.getAuthorizerType());
                    m.setAuthorizerTypeAlias(accessType.description);
                    m.setExceptionList(exceptionMap.get(m.getAccessId()));
                    return m;
                }).collect(Collectors.toList());
                Pages.setRecords(records);
            } else {
                // Groups this caller's rows per resource and type, summing counts, exceptions and
                // cost. The busiest resources come first through the accessCount alias.
                MPJLambdaWrapper<ZyfxAccessStatistics> queryWrapper = new MPJLambdaWrapper<>();
                queryWrapper.eq("f_accessid", search.getId()).eq("f_accesstype", search.getUserType())
                        .groupBy("f_resourceid", "f_resourcetype")
                        .select("f_resourceid as resourceId", "f_resourcetype as resourceType",
                                "sum(f_accesscount) as accessCount", "sum(f_exception) as exception",
                                "sum(f_costtime) as costTime", "max(f_accesstime) as accessTime",
                                "max(f_accesstype) as accessType", "max(f_accessid) as accessId", "max(f_params) as params",
                                "max(f_name) as resourceName")
                        .orderByDesc("accessCount");
                // Joins the object table on its id matching the row's resource id.
                queryWrapper.leftJoin(ZyfxObject.class, ZyfxObject::getId, ZyfxAccessStatistics::getResourceId);
                if (StringUtils.isNotBlank(search.getName())) {
                    // As in queryServiceList, a name that matches no resource ends with an empty
                    // page of the requested size.
                    List<String> rids = apiService.queryServiceIds(search.getName());
                    if (rids.size() <= 0) {
                        return new Page<>(search.getPage(), search.getSize());
                    } else {
                        queryWrapper.in("f_resourceid", rids);
                    }
                }

                if (ObjectUtil.isNotEmpty(search.getSecType())) {
                    queryWrapper.eq("f_resourcetype", search.getSecType());
                }

                // Unlike queryServiceList, a null status adds no filter and any non-null status
                // other than SUCCESS keeps only rows with exceptions.
                if (search.getStatus() != null && search.getStatus() == AccessStatusType.SUCCESS.value) {
                    queryWrapper.eq("f_exception", 0);
                } else if (search.getStatus() != null) {
                    queryWrapper.gt("f_exception", 0);
                }

                // A start time switches to daily rows between start and end; without it, only
                // all-time rows are used.
                if (search.getStrTime() != null) {
                    SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
                    queryWrapper.between("f_accesstime", new Date(search.getStrTime()), new Date(search.getEndTime()));
                    queryWrapper.eq("f_precision", StatisticUnit.DAY.value);
                } else {
                    queryWrapper.eq("f_precision", StatisticUnit.ALL.value);
                }
                Pages = this.page(new Page<>(search.getPage(), search.getSize()), queryWrapper);
                List<ZyfxAccessStatistics> records = Pages.getRecords();
                // Type 0 keys the exception logs by resource id, scoped to the caller id in
                // search.getId().
                Map<String, List> exceptionMap = getException(records, search.getId(), 0);
                // The mapping attaches exception lists to the page's own record objects; the
                // collect call only drives the stream.
                records.stream().map(m -> {
                    m.setExceptionList(exceptionMap.get(m.getResourceId()));
                    return m;
                }).collect(Collectors.toList());
                // Fills each record's name from the cache for its resource type, falling back to
                // the params JSON.
                Pages.setRecords(nameManage(records));
            }
        }
        return Pages;
    }

    /**
     * Sets the hide flag of one log entry to 1 in Elasticsearch; queryAccessRecord then leaves
     * that entry out through its isHide filter.
     */
    @Override
    public boolean addEsHide(String logId) throws Exception {
        return esUtilMonitor.updateLogHideByLogId(logId, 1);
    }

    /**
     * Pages raw log entries from Elasticsearch, newest first. With type ACCESS the id is a service
     * id and cid an optional user id; otherwise the id is a user id and cid an optional service
     * id. Every condition is a filter, so none of them affects scoring.
     */
    @Override
    public IPage queryAccessRecord(MonitorSearchDTO search) throws Exception {
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        //过滤掉相应被隐藏的数据
        BoolQueryBuilder isHideFilter = QueryBuilders.boolQuery();
        // Keeps entries whose isHide keyword is "0" or that have no isHide field at all.
        // minimumShouldMatch(1) makes one of the two clauses required inside this filter.
        isHideFilter.should(QueryBuilders.termQuery("isHide.keyword", "0"));
        isHideFilter.should(QueryBuilders.boolQuery().mustNot(QueryBuilders.existsQuery("isHide")));
        isHideFilter.minimumShouldMatch(1);
        query.filter(isHideFilter);
        if (search.getType().intValue() == StatisticType.ACCESS.value) {
            query.filter(QueryBuilders.matchQuery("serviceId", search.getId()));
            if (search.getUserType() != null) {
                query.filter(QueryBuilders.matchQuery("userType", search.getUserType()));
            }
            // The service-type filter accepts entries whose ProxyServiceType matches the requested
            // secType or, when the id is a proxy object, that object's own service type.
            if (search.getSecType() != null) {
                // 直接添加代理对象层级搜索
                BoolQueryBuilder serviceTypeOrQuery = QueryBuilders.boolQuery();
                serviceTypeOrQuery.should(QueryBuilders.matchQuery("ProxyServiceType",  search.getSecType()));
                ProxyObject proxyObject = proxyObjectService.getById(search.getId());
                if (proxyObject != null){
                    serviceTypeOrQuery.should(QueryBuilders.matchQuery("ProxyServiceType", proxyObject.getServicetype()));
                }
                serviceTypeOrQuery.minimumShouldMatch(1);
                query.filter(serviceTypeOrQuery);

            }

            if (StringUtils.isNotBlank(search.getCid())) {
                query.filter(QueryBuilders.matchQuery("userId", search.getCid()));
            }
        } else {
            // Caller branch: the id is matched against userId, and cid, if given, narrows to one
            // service.
            query.filter(QueryBuilders.matchQuery("userId", search.getId()));
            if (search.getUserType() != null) {
                query.filter(QueryBuilders.matchQuery("userType", search.getUserType()));
            }
            // A bool query holding only a should clause still needs that clause to match, so
            // secType acts as a required filter here.
            if (search.getSecType() != null) {
                BoolQueryBuilder serviceTypeOrQuery = QueryBuilders.boolQuery();
                serviceTypeOrQuery.should(QueryBuilders.matchQuery("ProxyServiceType",  search.getSecType()));
                query.filter(serviceTypeOrQuery);
            }
            if (StringUtils.isNotBlank(search.getCid())) {
                // When cid is a proxy object, entries must also carry either secType or the
                // proxy's service type.
                query.filter(QueryBuilders.matchQuery("serviceId", search.getCid()));
                //代理
                ProxyObject proxyObject = proxyObjectService.getById(search.getCid());
                if (proxyObject != null){
                    BoolQueryBuilder serviceTypeOrQuery = QueryBuilders.boolQuery();
                    if (search.getSecType() != null) {
                        serviceTypeOrQuery.should(QueryBuilders.matchQuery("ProxyServiceType", search.getSecType()));
                    }
                    serviceTypeOrQuery.should(QueryBuilders.matchQuery("ProxyServiceType", proxyObject.getServicetype()));
                    serviceTypeOrQuery.minimumShouldMatch(1);
                    query.filter(serviceTypeOrQuery);
                }
            }
        }
        if (search.getStatus() != null) {
            // The status value is matched directly against the entry's exception field.
            query.filter(QueryBuilders.matchQuery("exception", search.getStatus()));
        }
        if (search.getStrTime() != null) {
            // The access time must lie between the epoch-millisecond start and end, both ends
            // included.
            query.filter(QueryBuilders.rangeQuery("accessTime").gte(search.getStrTime()).lte(search.getEndTime()));
        }
        if (StringUtils.isNotBlank(search.getName())) {
            // The name is surrounded by * so the keyword field matches it anywhere in the service
            // name.
            query.filter(QueryBuilders.wildcardQuery("serviceName.keyword", "*" + search.getName() + "*"));
        }

        builder.sort("accessTime", SortOrder.DESC);
        builder.query(query);
        // EsUtilMonitor applies page and size and maps each hit onto LogInfoDTO.
        Page<LogInfoDTO> res = esUtilMonitor.searchPage(builder, LogInfoDTO.class, search.getPage(), search.getSize());
        List<LogInfoDTO> records = res.getRecords();
        for (LogInfoDTO logInfo : records) {
            // The stored user type must be a numeric string; it is replaced by the AccessType
            // description, so the field holds text on return.
            logInfo.setUserType(AccessType.getByValue(Integer.valueOf(logInfo.getUserType())).description);
        }
        return res;
    }

    @Override
    public JSONObject statistics() throws Exception {
        JSONObject jsonObject = new JSONObject();
        QueryWrapper<ZyfxAccessStatistics> wrapper = new QueryWrapper<>();
        wrapper.eq("f_precision", StatisticUnit.ALL.value).select("sum(f_accesscount) as accessCount", "sum(f_exception) as exception", "sum(f_costtime) as costtime");

        ZyfxAccessStatistics one = this.getOne(wrapper);
        // No aggregate row yields zeros for every figure except the service total.
        if (one == null) {
            jsonObject.put("accessCount", 0);
            jsonObject.put("exception", 0);
            jsonObject.put("succeed", 0);
            jsonObject.put("averageTime", 0);
            jsonObject.put("normal", 0);
            jsonObject.put("abnormal", 0);
        } else {
            jsonObject.put("accessCount", one.getAccessCount());
            jsonObject.put("exception", one.getException());
            // Success is the share of accesses without exceptions, cut to an integer. For example,
            // 200 accesses with 10 exceptions gives 190 / 200.0 * 100 = 95.0, reported as 95.
            // Average time is summed cost over count, so 5000 over 200 gives 25.0.
            Double succeed = ((one.getAccessCount() - one.getException()) / (one.getAccessCount() * 1.00)) * 100;
            jsonObject.put("succeed", succeed.intValue());
            Double time = one.getCostTime() / (one.getAccessCount() * 1.00);
            jsonObject.put("normal", one.getAccessCount() - one.getException());
            jsonObject.put("abnormal", one.getException());
            jsonObject.put("averageTime", time);

        }
        jsonObject.put("totalServiceNumber", statisticsMapper.statistics());
        jsonObject.put("applicationNumber", null);
        return jsonObject;
    }


    /**
     * Only access types 0 and 2 are queried, over all-time rows and capped by limit; any other
     * type returns an empty list. accessType must be non-null because it is unboxed.
     */
    @Override
    public List<Map<String, Object>> queryActiveAuthorizer(Integer accessType, Integer limit) {
        List<Map<String, Object>> activeList = new ArrayList<>();
        if (accessType == 0 || accessType == 2) {
            activeList = baseMapper.queryActiveAuthorizer(accessType, StatisticUnit.ALL.value, limit);
        }
        return activeList;
    }

    @Override
    public HashMap<String, Object> countResource(Integer precision) throws Exception {

        return null;
    }

    /**
     * Sums accesses and exceptions per resource type at the given precision and keys each result
     * by the type's alias under "statis". The chart series from queryServiceAll go under "chat".
     * With DAY precision the time range is applied, so both times are then required.
     */
    @Override
    public Map<String, Object> getServiceStatisByCatalog(Integer precision, Long strTime, Long endTime, Integer type) throws Exception {
        Map<String, Object> map = new HashMap<>();
        Map<Object, List<EchartsResultDTO>> chatMap = queryServiceAll(type);
        QueryWrapper<ZyfxAccessStatistics> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("f_precision", precision);
        queryWrapper.select("f_resourcetype as ResourceType", "sum(f_accesscount) as accessCount", "sum(f_exception) as exception").groupBy("f_resourcetype");
        if (precision.equals(StatisticUnit.DAY.value)) {
            queryWrapper.between("f_accesstime", new Date(strTime), new Date(endTime));
        }
        List<ZyfxAccessStatistics> list = this.list(queryWrapper);
        // Collectors.toMap throws IllegalStateException if two resource types resolve to the same
        // alias.
        Map<String, ZyfxAccessStatistics> collect = list.stream().collect(Collectors.toMap(a -> ProxyServiceType.getByValue(a.getResourceType()).alias, a -> a));
        ZyfxAccessStatistics statistics = collect.get(ProxyServiceType.COMPONENT.alias);
        map.put("statis", collect);
        map.put("chat", chatMap);
        return map;
    }

    @Override
    public Map<String, Object> getAccessStatis() {
        Map<String, Object> map = new HashMap<>();
        // Passes the mapper's per-service access list through under "allService".
        List<ZyfxAccessStatistics> mapServiceMap = baseMapper.getAccessStatis();
        map.put("allService", mapServiceMap);
        return map;
    }

    @Override
    public Map<String, Object> getResponseStatis() {
        Map<String, Object> map = new HashMap<>();
        // Four mapper calls split services into response-time ranges. Each call passes a lower and
        // an upper bound, with null at the open end of the first and last ranges, and the map keys
        // name the ranges.
        List<ZyfxAccessStatistics> mapServiceMap1 = baseMapper.getResponseStatis(null, 1);
        List<ZyfxAccessStatistics> mapServiceMap2 = baseMapper.getResponseStatis(1, 5);
        List<ZyfxAccessStatistics> mapServiceMap3 = baseMapper.getResponseStatis(5, 10);
        List<ZyfxAccessStatistics> mapServiceMap4 = baseMapper.getResponseStatis(10, null);
        map.put("rangeLess1", mapServiceMap1);
        map.put("range1to5", mapServiceMap2);
        map.put("range5to10", mapServiceMap3);
        map.put("rangeGreater10", mapServiceMap4);
        return map;
    }

    /**
     * Builds 24-hour traffic in hourly steps. Elasticsearch counts logs per hour in a +8 offset
     * date histogram, and the counts are written into a pre-built list of hour slots, so hours
     * without logs show 0. The result is a list of maps with name "HH:00" and value as count, in
     * chronological order.
     */
    @Override
    public List getFlowStatis() {
        ArrayList<Map> list = new ArrayList<>();
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        // This name must match both the aggregation built below and the name passed to
        // groupCounts, which reads the buckets back.
        String aggName = "logs_per_day";

        // 按小时统计访问量
        builder.aggregation(
                AggregationBuilders.dateHistogram("logs_per_day")
                        .field("accessTime")
                        .calendarInterval(DateHistogramInterval.HOUR)
                        .timeZone(ZoneOffset.of("+8"))
                        .format("yyyy-MM-dd'T'HH")
                        .minDocCount(0L)
        );

        // The window runs from 24 hours ago to now; both ends are converted at the same fixed +8
        // offset as the histogram.
        LocalDateTime now = LocalDateTime.now();
        LocalDateTime start = now.minusHours(24);
        long startMilli = start.toInstant(ZoneOffset.of("+8")).toEpochMilli();
        long endMilli = now.toInstant(ZoneOffset.of("+8")).toEpochMilli();
        query.filter(QueryBuilders.rangeQuery("accessTime").gte(startMilli).lte(endMilli));
        builder.sort("accessTime", SortOrder.ASC);
        builder.query(query);

        // LinkedHashMap keeps the slots in time order. Keys use "yyyy-MM-dd HH" so they can be
        // matched against bucket keys, and a second map holds the "HH:00" display name for each
        // key.
        Map<String, Integer> timeSlotMap = new java.util.LinkedHashMap<>();
        Map<String, String> keyToNameMap = new java.util.LinkedHashMap<>();
        // The cursor starts at the whole hour of the window start. For example, at 14:35 the slots
        // run from yesterday 14 through today 14, 25 in all, so the label "14:00" appears at both
        // ends.
        LocalDateTime cursor = start.withMinute(0).withSecond(0).withNano(0);
        while (!cursor.isAfter(now)) {
            String key = cursor.toLocalDate().toString() + " " + String.format("%02d", cursor.getHour());
            String name = String.format("%02d", cursor.getHour()) + ":00";
            timeSlotMap.put(key, 0);
            keyToNameMap.put(key, name);
            cursor = cursor.plusHours(1);
        }

        // With minDocCount 0 the histogram also returns empty hours, and an empty reply leaves
        // every slot at 0.
        String json = esUtilMonitor.groupCounts(builder, aggName);
        if (StringUtils.isNotBlank(json)) {
            JSONObject jsonObject = JSONObject.parseObject(json);
            List<JSONObject> countList = jsonObject.getJSONArray("buckets").toJavaList(JSONObject.class);
            countList.forEach(count -> {
                String keyAsString = count.getString("keyAsString");
                if (StringUtils.isNotBlank(keyAsString)) {
                    // ES返回格式为"2023-10-05T13"，转换为"2023-10-05 13"
                    String key = keyAsString.replace("T", " ");
                    // Only keys already among the slots are filled, so buckets outside the
                    // pre-built window are dropped.
                    if (timeSlotMap.containsKey(key)) {
                        timeSlotMap.put(key, count.getInteger("docCount"));
                    }
                }
            });
        }

        timeSlotMap.forEach((key, value) -> {
            HashMap<String, Object> map = new HashMap<>();
            map.put("name", keyToNameMap.get(key));
            map.put("value", value);
            list.add(map);
        });
        return list;
    }

    /**
     * Counts services whose exceptional log count in the window exceeds their normal count,
     * matching the two groupings by service id. A service with exceptions but no normal logs also
     * counts. For example, 3 normal and 5 exceptional counts, while 5 and 3, or equal numbers, do
     * not.
     */
    @Override
    public Integer queryExceptionTotalNumber() {
        Integer exceptionNumber = 0;
        ArrayList<Map> notExceptionList = GetServiceStatus(ResponseExceptionType.NotException.value);
        ArrayList<Map> exceptionList = GetServiceStatus(ResponseExceptionType.Exception.value);
        for (Map exceptionMap : exceptionList) {
            List<Map> list = notExceptionList.stream().filter(p -> p.get("name").equals(exceptionMap.get("name"))).collect(Collectors.toList());
            if (list.size() > 0) {
                if (Integer.valueOf(list.get(0).get("value").toString()) < Integer.valueOf(exceptionMap.get("value").toString())) {
                    exceptionNumber += 1;
                }
            } else {
                exceptionNumber += 1;
            }
        }
        return exceptionNumber;
    }

    /**
     * 获取服务状态
     *
     * @param exceptionType 0是正常，大于0 是异常
     */
    private ArrayList<Map> GetServiceStatus(Integer exceptionType) {
        ArrayList<Map> list = new ArrayList<>();
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        String aggName = "exception_count";
        builder.aggregation(
                AggregationBuilders.terms(aggName)
                        .field("serviceId.keyword")
                        .size(999)
        );
        if (exceptionType.equals(ResponseExceptionType.NotException.value)) {
            query.filter(QueryBuilders.rangeQuery("exception").lte(exceptionType));
        } else {
            query.filter(QueryBuilders.rangeQuery("exception").gte(exceptionType));
        }
        // The base is today's midnight at +8, so the filter keeps entries after 23:00 of the
        // previous day.
        LocalDateTime localDateTime = LocalDateTime.of(LocalDate.now(), LocalTime.MIN);
        LocalDateTime oneHourBefore = localDateTime.minusHours(1);
        query.filter(QueryBuilders.rangeQuery("accessTime").gt(oneHourBefore.toInstant(ZoneOffset.of("+8")).toEpochMilli()));
        builder.sort("accessTime", SortOrder.DESC);
        builder.query(query);
        String json = esUtilMonitor.groupCounts(builder, aggName);
        if (StringUtils.isNotBlank(json)) {
            JSONObject jsonObject = JSONObject.parseObject(json);
            List<JSONObject> countList = jsonObject.getJSONArray("buckets").toJavaList(JSONObject.class);
            countList.forEach(count -> {
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", count.getString("keyAsString"));
                map.put("value", count.getInteger("docCount"));
                list.add(map);
            });
        }
        return list;
    }

    /**
     * Sums access counts per caller region code. Each caller is resolved to a user with the token.
     * Every "0000" in the code is replaced by "0100" before it is used as a key, so codes with
     * either form merge. Callers not found or lacking a code are skipped. Any exception is printed
     * and whatever map was built so far is returned.
     */
    @Override
    public Map<String, Long> getHotSpotAreatatis(String token) {
        Map<String, Long> map = new HashMap<>();
        try {
            List<ZyfxAccessStatistics> mapServiceMap = baseMapper.getHotSpotAreatatis();
            for (ZyfxAccessStatistics zyfx : mapServiceMap) {
                SysUserDTO sysUserDTO = tokenService.querySysUserByUserId(token, zyfx.getAccessId());
                if (sysUserDTO != null && sysUserDTO.getXzqdm() != null) {
                    sysUserDTO.setXzqdm(sysUserDTO.getXzqdm().replace("0000", "0100"));
                    if (map.containsKey(sysUserDTO.getXzqdm())) {
                        // Counts for the same code add up; for example, rows with 30 and 12
                        // accesses give 42.
                        map.put(sysUserDTO.getXzqdm(), map.get(sysUserDTO.getXzqdm()) + zyfx.getAccessCount());
                    } else {
                        map.put(sysUserDTO.getXzqdm(), zyfx.getAccessCount());
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return map;
    }

    /**
     * Asks the mapper once per service family, passing that family's list of type values. A null
     * result is replaced by one shared empty list.
     */
    @Override
    public Map<String, Object> getNumByServiceType(Integer precision) throws Exception {
        Map<String, Object> map = new HashMap<>();
        List<EchartsResultDTO> mapServiceMap = baseMapper.getNumByServiceType(ProxyServiceType.MAP.values);
        List<EchartsResultDTO> analysServiceMap = baseMapper.getNumByServiceType(ProxyServiceType.ANALYS.values);
        List<EchartsResultDTO> compentServiceMap = baseMapper.getNumByServiceType(ProxyServiceType.COMPONENT.values);
        List<EchartsResultDTO> build = new ArrayList<>();

        map.put("mapService", mapServiceMap == null ? build : mapServiceMap);
        map.put("analysService", analysServiceMap == null ? build : analysServiceMap);
        map.put("compentService", compentServiceMap == null ? build : compentServiceMap);
        return map;
    }

    /**
     * Totals at the given precision for the map, analysis and component families. A family with no
     * row gets a shared placeholder whose counts, accessCount and exception are all 0.
     */
    @Override
    public Map<String, Object> getNumByMapServiceType(Integer precision) throws Exception {
        Map<String, Object> map = new HashMap<>();
        ZyfxAccessStatistics mapServiceMap = baseMapper.getNumByMapServiceType(precision, ProxyServiceType.MAP.value);
        ZyfxAccessStatistics analysServiceMap = baseMapper.getNumByMapServiceType(precision, ProxyServiceType.ANALYS.value);
        ZyfxAccessStatistics compentServiceMap = baseMapper.getNumByMapServiceType(precision, ProxyServiceType.COMPONENT.value);
        ZyfxAccessStatistics build = ZyfxAccessStatistics.builder().counts(0L).accessCount(0L).exception(0L).build();

        map.put("mapService", mapServiceMap == null ? build : mapServiceMap);
        map.put("analysService", analysServiceMap == null ? build : analysServiceMap);
        map.put("compentService", compentServiceMap == null ? build : compentServiceMap);
        return map;
    }

    /**
     * Top services per family at the given precision, plus a list across every type made by
     * passing null as the type. With any precision other than ALL, both times are needed to build
     * the dates.
     */
    @Override
    public Map<String, Object> getHotServiceByServiceType(Integer precision, Integer limit, Long strTime, Long endTime) throws Exception {
        Map<String, Object> map = new HashMap<>();
        Date strDate = precision == StatisticUnit.ALL.value ? null : new Date(strTime);
        Date endDate = precision == StatisticUnit.ALL.value ? null : new Date(endTime);
        List<ZyfxAccessStatistics> mapServiceMap = baseMapper.getHotServiceByServiceType(precision, ProxyServiceType.MAP.value, limit, strDate, endDate);
        List<ZyfxAccessStatistics> analysServiceMap = baseMapper.getHotServiceByServiceType(precision, ProxyServiceType.ANALYS.value, limit, strDate, endDate);

        map.put("mapService", mapServiceMap);
        map.put("analysService", analysServiceMap);
        List<ZyfxAccessStatistics> allMap = baseMapper.getHotServiceByServiceType(precision, null, limit, strDate, endDate);
        map.put("allService", allMap);
        return map;
    }

    /**
     * Today's exceptional log entries, counted since midnight at +8. "chat" holds counts per
     * response code, and "list" holds EsUtilMonitor's per-service grouping of the same query.
     * Services without a name get one from ApiService.
     */
    @Override
    public Map<String, Object> queryExceptionByNow() {
        HashMap<String, Object> result = new HashMap<>();
        long times = LocalDateTime.of(LocalDate.now(), LocalTime.MIN).toInstant(ZoneOffset.of("+8")).toEpochMilli();
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        query.filter(QueryBuilders.rangeQuery("exception").gt(ResponseExceptionType.NotException.value));
        query.filter(QueryBuilders.rangeQuery("accessTime").gt(times));
        builder.sort("accessTime", SortOrder.DESC);
        builder.query(query);
        // The terms aggregation on code returns at most 99 codes.
        builder.aggregation(AggregationBuilders.terms("code").field("code").size(99));
        String json = esUtilMonitor.groupCounts(builder, "code");
        ArrayList<Object> list = new ArrayList<>();
        if (StringUtils.isNotBlank(json)) {
            JSONObject jsonObject = JSONObject.parseObject(json);
            List<JSONObject> countList = jsonObject.getJSONArray("buckets").toJavaList(JSONObject.class);
            countList.forEach(count -> {
                HashMap<String, Object> map = new HashMap<>();
                // Bucket keys are read as integers, so codes must be numeric.
                map.put("name", count.getInteger("keyAsString"));
                map.put("value", count.getInteger("docCount"));
                list.add(map);
            });
        }
        result.put("chat", list);
        // The same builder, aggregation included, is reused for the per-service grouping.
        List<HashMap<String, Object>> arrayList = esUtilMonitor.serviceMonitorGroup(builder);
        arrayList.forEach(p -> {
            if (p.get("serviceName") == null) {
                // A group without a name must carry a serviceId, because its text is used for the
                // lookup.
                p.put("serviceName", apiService.queryServiceName(p.get("serviceId").toString()));
            }
        });
        result.put("list", arrayList);
        return result;
    }


    /**
     * Counts exceptional log entries per response code, up to 999 codes. A non-null time keeps
     * only entries strictly after it, and null counts all time.
     */
    @Override
    public List queryExceptionChat(Long times) {
        ArrayList<Map> list = new ArrayList<>();
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        String aggName = "exception_count";
        builder.aggregation(
                AggregationBuilders.terms(aggName)
                        .field("code")
                        .size(999)
        );

        query.filter(QueryBuilders.rangeQuery("exception").gt(ResponseExceptionType.NotException.value));
        if (times != null) {
            query.filter(QueryBuilders.rangeQuery("accessTime").gt(times));
        }

        builder.query(query);
        String json = esUtilMonitor.groupCounts(builder, aggName);
        if (StringUtils.isNotBlank(json)) {
            JSONObject jsonObject = JSONObject.parseObject(json);
            List<JSONObject> countList = jsonObject.getJSONArray("buckets").toJavaList(JSONObject.class);
            countList.forEach(count -> {
                HashMap<String, Object> map = new HashMap<>();
                map.put("name", count.getInteger("keyAsString"));
                map.put("value", count.getInteger("docCount"));
                list.add(map);
            });
        }
        return list;
    }

    @Override
    public List<Object> queryExceptionType() {
        ArrayList<Object> list = new ArrayList<>();
        // One name and value map per enum constant, in declaration order.
        for (ResponseExceptionType type : ResponseExceptionType.values()) {
            HashMap<Object, Object> map = new HashMap<>();
            map.put("name", type.name);
            map.put("value", type.value);
            list.add(map);
        }
        return list;
    }

    /**
     * 将需要隐藏的数据添加is_hide字段
     * 隐藏字段为1，1 隐藏
     *
     * @param id   服务/用户/应用id
     * @param type 服务/用户/应用
     * @return 被隐藏的统计数据
     */
    @Override
    public List<ZyfxAccessStatistics> addHide(String id, String type) throws Exception {
        // Blank id or type is rejected before any query runs.
        if (StringUtils.isBlank(id)) {
            throw new IllegalArgumentException("ID不能为空");
        }
        if (StringUtils.isBlank(type)) {
            throw new IllegalArgumentException("类型不能为空");
        }

        LambdaQueryWrapper<ZyfxAccessStatistics> queryWrapper = Wrappers.lambdaQuery();
        // The type is matched without regard to case. "user" matches every access type except 2,
        // and "application" matches exactly 2, so the same id can be hidden as one or the other.
        switch (type.toLowerCase()) {
            case "service":
                queryWrapper.eq(ZyfxAccessStatistics::getResourceId, id);
                break;
            case "user":
                queryWrapper.ne(ZyfxAccessStatistics::getAccessType, 2)
                        .eq(ZyfxAccessStatistics::getAccessId, id);
                break;
            case "application":
                queryWrapper.eq(ZyfxAccessStatistics::getAccessType, 2)
                        .eq(ZyfxAccessStatistics::getAccessId, id);
                break;
            default:
                throw new IllegalArgumentException("不支持的类型：" + type + "，仅支持service/user/application");
        }

        // No matching rows returns an empty list and writes nothing.
        List<ZyfxAccessStatistics> statisticsList = statisticsMapper.selectList(queryWrapper);
        if (statisticsList.isEmpty()) {
            return Collections.emptyList();
        }

        try {
            // peek sets the flag on the loaded objects themselves, so the returned list carries
            // isHide = 1. Each row is then updated by primary key one at a time, and any failure
            // is rethrown as an Exception with the cause attached.
            List<ZyfxAccessStatistics> updateList = statisticsList.stream()
                    .peek(stat -> stat.setIsHide(1))
                    .collect(Collectors.toList());
            // 逐条更新
            for (ZyfxAccessStatistics stat : updateList) {
                statisticsMapper.updateById(stat);
            }
            return statisticsList;
        } catch (Exception e) {
            throw new Exception("隐藏统计数据失败：" + e.getMessage(), e);
        }
    }


    /**
     * Ranks by exceptions. Type 0 ranks services from all-time, non-hidden rows that have
     * exceptions; type 1 ranks users and any other type ranks applications through the mapper.
     * Only sizes 5 and 10 are honoured, and any other size becomes 5. type must be non-null.
     */
    @Override
    public List queryExceptionListSort(Integer size, Integer type, Long times) throws Exception {
        List<ZyfxAccessStatistics> result = new ArrayList<>();
        QueryWrapper<ZyfxAccessStatistics> wrapper = new QueryWrapper<>();
        if (type == 0) {
            // counts is the number of rows with an access id in each resource group, and exception
            // is their summed exceptions.
            wrapper.groupBy("f_resourceid", "f_resourcetype").
                    select("f_resourceid as resourceId", "count(f_accessid) as counts",
                            "sum(f_exception) as exception", "f_resourcetype as resourceType",
                            "max(f_accesstime) as accessTime", "max(f_params) as params");
            wrapper.eq("f_precision", StatisticUnit.ALL.value);
            wrapper.gt("f_exception", 0);
            wrapper.and(i ->
                    i.isNull("f_ishide")
                            .or()
                            .eq("f_ishide", 0));
            // last() appends raw SQL. Because size is limited to 5 or 10, only "limit 5" or "limit
            // 10" can be appended; for example, size 8 gives limit 5.
            wrapper.orderByDesc("exception").last(size == 5 || size == 10 ? "limit " + size : "limit 5");
            if (times != null) {
                // A time keeps only rows accessed at or after it.
                wrapper.ge("f_accesstime", new Date(times));
            }
            result = this.list(wrapper);
            result = nameManage(result);
        } else {
            Integer accessType = (type == 1 ? AccessType.USER.value : AccessType.APPLICATION.value);
            Date date = times == null ? null : new Date(times);
            size = size == 5 || size == 10 ? size : 5;
            result = statisticsMapper.queryExceptionListSort(StatisticUnit.ALL.value, accessType, date, size);
            result.forEach(res -> {
                // roll is 1 when a roll id exists and 0 when it is blank, as in the user lists.
                res.setRoll(StringUtils.isBlank(res.getRollId()) ? 0 : 1);
            });
        }

        return result;
    }

    /**
     * Returns the all-time access total under "sum" and today's daily total under "day". A type,
     * when given, narrows both totals to the resource type(s) from ProxyServiceType.getByValues. A
     * missing row gives 0.
     */
    @Override
    public Map<String, Object> queryAccesscount(Integer type) {
        HashMap<String, Object> map = new HashMap<>();
        QueryWrapper<ZyfxAccessStatistics> queryWrapper = new QueryWrapper<>();
        queryWrapper.select("sum(f_accesscount) as accessCount")
                .eq("f_precision", StatisticUnit.ALL.value);
        if (type != null) {
            queryWrapper.eq("f_resourcetype", ProxyServiceType.getByValues(type));
        }
        ZyfxAccessStatistics statisticsAll = baseMapper.selectOne(queryWrapper);
        // clear() empties the wrapper so the day query does not inherit the all-time precision
        // condition.
        queryWrapper.clear();

        // Today runs from 00:00 to the last instant of the day at +8, with both bounds converted
        // to Dates for the between condition.
        Date startTime = new Date(LocalDateTime.of(LocalDate.now(), LocalTime.MIN).toInstant(ZoneOffset.of("+8")).toEpochMilli());
        Date endTime = new Date(LocalDateTime.of(LocalDate.now(), LocalTime.MAX).toInstant(ZoneOffset.of("+8")).toEpochMilli());
        queryWrapper.select("sum(f_accesscount) as accessCount")
                .eq("f_precision", StatisticUnit.DAY.value).
                between("f_accessTime", startTime, endTime);
        if (type != null) {
            queryWrapper.eq("f_resourcetype", ProxyServiceType.getByValues(type));
        }

        ZyfxAccessStatistics statisticsDay = baseMapper.selectOne(queryWrapper);
        map.put("sum", statisticsAll == null ? 0 : statisticsAll.getAccessCount());
        map.put("day", statisticsDay == null ? 0 : statisticsDay.getAccessCount());
        return map;
    }

    /**
     * Only type 1 loads chart series, one for the map family and one for the analysis family,
     * keyed by alias; any other type gives an empty map. type must be non-null.
     */
    private Map<Object, List<EchartsResultDTO>> queryServiceAll(Integer type) {
        Map<Object, List<EchartsResultDTO>> chatMap = new HashMap<>();
        if (type == 1) {
            List<EchartsResultDTO> maps = statisticsMapper.statisEcharts(ProxyServiceType.MAP.value);
            chatMap.put(ProxyServiceType.MAP.alias, maps);

            List<EchartsResultDTO> analys = statisticsMapper.statisEcharts(ProxyServiceType.ANALYS.value);
            chatMap.put(ProxyServiceType.ANALYS.alias, analys);
        }
        return chatMap;
    }

    /**
     * The raw list is read as statistics rows for type 0, keyed by resource id, and as
     * AuthorizerResultDTO otherwise, keyed by access id; a list of the other class fails with
     * ClassCastException. Only records with exceptions above 0 are sent, and id narrows the
     * Elasticsearch search.
     */
    private Map<String, List> getException(List records, String id, Integer type) {
        List<String> ids = new ArrayList<>();
        if (type == 0) {
            List<ZyfxAccessStatistics> record = records;
            ids = record.stream().filter(f -> f.getException() > 0).map(m -> m.getResourceId()).collect(Collectors.toList());
        } else {
            List<AuthorizerResultDTO> record = records;
            ids = record.stream().filter(f -> f.getException() > 0).map(m -> m.getAccessId()).collect(Collectors.toList());
        }
        return esUtilMonitor.queryExceptionByIds(ids, id, type);
    }

    private Map<Object, List<EchartsResultDTO>> serviceNameManage(Map<Object, List<EchartsResultDTO>> resultMap, Integer type) {
        if (type == 1) {
            resultMap.put(ProxyServiceType.MAP.alias, resultMap.get(ProxyServiceType.MAP.alias));
            resultMap.put(ProxyServiceType.ANALYS.alias, resultMap.get(ProxyServiceType.ANALYS.alias));
        }
        return resultMap;
    }

    /**
     * Sets each record's name from the cache for its resource id and type, or from the "name" key
     * of its params when the cache misses and params is a valid JSON object. The records are
     * changed in place and the same list is returned.
     */
    private List<ZyfxAccessStatistics> nameManage(List<ZyfxAccessStatistics> list) {
        list.stream().map(map -> {
            String params = map.getParams();
            map.setName(serviceNameManage(map.getResourceId(), map.getResourceType()));
            if (StringUtils.isEmpty(map.getName())) {
                if (JSONObject.isValidObject(params)) {
                    map.setName(JSONObject.parseObject(params).getString("name"));
                }
            }
            return map;
        }).collect(Collectors.toList());
        return list;
    }

    /**
     * Fills one hash per service type, skipping values -1 and 3. A hash is filled only when its
     * key is absent, mapping resource id to name from ApiService. Every key then gets a
     * three-minute expiry, including keys that were already present. When ApiService returns
     * nothing, the key stays absent and is refetched at the next miss.
     */
    private void getResouceList() {
        ProxyServiceType[] values = ProxyServiceType.values();
        for (ProxyServiceType service : values) {
            if (service.value == -1 || service.value == 3) continue;
            String key = "resoureData" + service.value;
            if (!redisTemplate.hasKey(key)) {
                List<ZyfxObject> list = apiService.queryService(service.value);
                if (list != null && list.size() > 0) {
                    for (ZyfxObject resouce : list) {
                        redisTemplate.boundHashOps("resoureData" + service.value).put(resouce.getId(), resouce.getName());
                    }
                }
            }
            redisTemplate.expire("resoureData" + service.value, 3, TimeUnit.MINUTES);
        }
    }

    /**
     * Returns whether the hash for this type existed before the call; a missing one refills every
     * type's hash, not only this one.
     */
    private Boolean refResource(Integer type) {
        Boolean hasKey = redisTemplate.hasKey("resoureData" + type);
        if (!hasKey) {
            getResouceList();
        }
        return hasKey;
    }

    /**
     * Looks up the name by resource id in the hash for the type after any refill. A missing or
     * empty entry gives null, and a present value is cast to String.
     */
    private String serviceNameManage(String id, Integer type) {
        refResource(type);
        Object data = redisTemplate.boundHashOps("resoureData" + type).get(id);
        if (ObjectUtil.isNotEmpty(data)) {
            return (String) data;
        } else {
            return null;
        }
    }

    /**
     * Writes a three-sheet XLSX workbook straight to the HTTP response as a download. The sheets
     * hold the total call count, the most used services and the most used callers for the time
     * range, each filled from one mapper query and given header and data styles.
     */
    @Override
    public void exportServiceStatistics(javax.servlet.http.HttpServletResponse response, Long startTime, Long endTime) throws Exception {
        // 1. 获取统计数据
        Long totalAccessCount = statisticsMapper.queryTotalAccessCountByTime(startTime, endTime);
        List<Map<String, Object>> mostUsedServices = statisticsMapper.queryMostUsedServicesByTime(startTime, endTime);
        List<Map<String, Object>> mostUsedCallers = statisticsMapper.queryMostUsedCallersByTime(startTime, endTime);

        // 2. 创建 Excel 工作簿
        Workbook workbook = new XSSFWorkbook();

        // 创建标题样式
        CellStyle headerStyle = workbook.createCellStyle();
        Font headerFont = workbook.createFont();
        headerFont.setBold(true);
        headerFont.setFontHeightInPoints((short) 12);
        headerStyle.setFont(headerFont);
        headerStyle.setAlignment(HorizontalAlignment.CENTER);
        headerStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        headerStyle.setFillForegroundColor(IndexedColors.GREY_25_PERCENT.getIndex());
        headerStyle.setFillPattern(FillPatternType.SOLID_FOREGROUND);
        headerStyle.setBorderBottom(BorderStyle.THIN);
        headerStyle.setBorderTop(BorderStyle.THIN);
        headerStyle.setBorderLeft(BorderStyle.THIN);
        headerStyle.setBorderRight(BorderStyle.THIN);

        // 创建数据样式
        CellStyle dataStyle = workbook.createCellStyle();
        dataStyle.setAlignment(HorizontalAlignment.LEFT);
        dataStyle.setVerticalAlignment(VerticalAlignment.CENTER);
        dataStyle.setBorderBottom(BorderStyle.THIN);
        dataStyle.setBorderTop(BorderStyle.THIN);
        dataStyle.setBorderLeft(BorderStyle.THIN);
        dataStyle.setBorderRight(BorderStyle.THIN);

        // 3. 创建第一个 Sheet - 服务调用总数
        Sheet sheet1 = workbook.createSheet("服务调用总数");
        Row headerRow1 = sheet1.createRow(0);
        Cell headerCell1 = headerRow1.createCell(0);
        headerCell1.setCellValue("服务调用总数");
        headerCell1.setCellStyle(headerStyle);

        Row dataRow1 = sheet1.createRow(1);
        Cell dataCell1 = dataRow1.createCell(0);
        // A null total is written as 0.
        dataCell1.setCellValue(totalAccessCount != null ? totalAccessCount : 0);
        dataCell1.setCellStyle(dataStyle);

        // 设置列宽
        sheet1.setColumnWidth(0, 20 * 256);

        // 4. 创建第二个 Sheet - 最常用服务
        Sheet sheet2 = workbook.createSheet("最常用服务");
        Row headerRow2 = sheet2.createRow(0);
        Cell headerCell2_1 = headerRow2.createCell(0);
        headerCell2_1.setCellValue("服务名称");
        headerCell2_1.setCellStyle(headerStyle);
        Cell headerCell2_2 = headerRow2.createCell(1);
        headerCell2_2.setCellValue("访问次数");
        headerCell2_2.setCellStyle(headerStyle);

        int rowNum2 = 1;
        for (Map<String, Object> service : mostUsedServices) {
            Row row = sheet2.createRow(rowNum2++);
            Cell cell1 = row.createCell(0);
            // Row maps are keyed by the SQL column labels. A missing name becomes an empty cell
            // and a missing count becomes 0. Counts are parsed through toString, so any numeric
            // type from the driver works.
            cell1.setCellValue(service.get("resource_name") != null ? service.get("resource_name").toString() : "");
            cell1.setCellStyle(dataStyle);
            Cell cell2 = row.createCell(1);
            cell2.setCellValue(service.get("total_access_count") != null ? Long.parseLong(service.get("total_access_count").toString()) : 0);
            cell2.setCellStyle(dataStyle);
        }
        // Widths are in units of 1/256 of a character, so these columns are 40 and 20 characters
        // wide.
        sheet2.setColumnWidth(0, 40 * 256);
        sheet2.setColumnWidth(1, 20 * 256);

        // 5. 创建第三个 Sheet - 最常用调用者
        Sheet sheet3 = workbook.createSheet("最常用调用者");
        Row headerRow3 = sheet3.createRow(0);
        Cell headerCell3_1 = headerRow3.createCell(0);
        headerCell3_1.setCellValue("调用者名称");
        headerCell3_1.setCellStyle(headerStyle);
        Cell headerCell3_2 = headerRow3.createCell(1);
        headerCell3_2.setCellValue("访问次数");
        headerCell3_2.setCellStyle(headerStyle);

        int rowNum3 = 1;
        for (Map<String, Object> caller : mostUsedCallers) {
            // 默认使用 f_name 字段
            String callerName = caller.get("f_name") != null ? caller.get("f_name").toString() : "";
            // A missing access id becomes an empty string, which turns off the user lookup below.
            String accessId = caller.get("f_accessid") != null ? caller.get("f_accessid").toString() : "";

            // 排除"未知应用"的记录
            if ("未知应用".equals(callerName)) {
                continue;
            }

            // 普通用户(accessType != 2)从 userClient 查询用户名
            Integer accessType = caller.get("f_accesstype") != null ? Integer.parseInt(caller.get("f_accesstype").toString()) : null;
            // Only callers with a known non-2 access type and an access id are looked up. A failed
            // or empty lookup keeps the stored name.
            if (accessType != null && accessType != 2 && StringUtils.isNotBlank(accessId)) {
                // 标记是否已经查询到真实用户名
                boolean userFound = false;
                try {
                    // 调用 getUserInfo 方法获取用户信息
                    RpcSysUser user = userClient.getUserInfo(accessId);
                    if (user != null && StringUtils.isNotBlank(user.getAname())) {
                        callerName = user.getAname();
                        userFound = true;
                    }
                } catch (Exception e) {
                    log.warn("查询用户信息失败: userId={}, error={}", accessId, e.getMessage());
                }

                // 如果仍然是"未知用户"且未查到有效用户名,跳过该记录
                if ("未知用户".equals(callerName) && !userFound) {
                    continue;
                }
            }

            // Row numbers advance only for callers that are kept, so skipped callers leave no gap.
            Row row = sheet3.createRow(rowNum3++);
            Cell cell1 = row.createCell(0);
            cell1.setCellValue(callerName);
            cell1.setCellStyle(dataStyle);
            Cell cell2 = row.createCell(1);
            // This sheet reads its count from total_accesscount, which differs from
            // total_access_count on the services sheet.
            cell2.setCellValue(caller.get("total_accesscount") != null ? Long.parseLong(caller.get("total_accesscount").toString()) : 0);
            cell2.setCellStyle(dataStyle);
        }
        sheet3.setColumnWidth(0, 40 * 256);
        sheet3.setColumnWidth(1, 20 * 256);

        // 6. 设置响应头并输出文件
        response.setContentType("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet");
        response.setCharacterEncoding("UTF-8");
        // The file name embeds the export time down to the second.
        String fileName = "服务统计_" + new java.text.SimpleDateFormat("yyyyMMddHHmmss").format(new java.util.Date()) + ".xlsx";
        // The file name is URL-encoded as UTF-8 so the Chinese characters survive in the header.
        response.setHeader("Content-Disposition", "attachment;filename=" + java.net.URLEncoder.encode(fileName, "UTF-8"));

        java.io.OutputStream outputStream = response.getOutputStream();
        // The workbook is written and closed before the response stream is flushed and closed.
        workbook.write(outputStream);
        workbook.close();
        outputStream.flush();
        outputStream.close();
    }

    /**
     * 应用排序到查询条件
     * 
     * @param wrapper 查询条件包装器
     * @param sortField 排序字段
     * @param sortOrder 排序方向
     */
    private void applySorting(QueryWrapper<ZyfxAccessStatistics> wrapper, String sortField, String sortOrder) {
        if (StringUtils.isBlank(sortField)) {
            // 默认按照访问次数降序排序
            wrapper.orderByDesc("accessCount");
            return;
        }
        
        String dbField;
        
        // 根据前端传递的排序字段，映射到查询结果的别名
        switch (sortField) {
            case "accessCount":
                dbField = "accessCount";
                break;
            case "exception":
                dbField = "exception";
                break;
            case "costTime":
                dbField = "costTime";
                break;
            case "accessTime":
                dbField = "accessTime";
                break;
            case "serviceCount":
            case "resources":
                // 这里默认按访问次数排序
                wrapper.orderByDesc("accessCount");
                return;
            default:
                // 默认按访问次数降序排序
                wrapper.orderByDesc("accessCount");
                return;
        }
        
        // Only these fixed alias names ever reach ORDER BY, never the caller's text.
        if ("asc".equalsIgnoreCase(sortOrder) || 
            "ascending".equalsIgnoreCase(sortOrder)) {
            wrapper.orderByAsc(dbField);
        } else {
            wrapper.orderByDesc(dbField);
        }
    }
}
