/*
 * Serves monitoring statistics about service access. It returns paged summaries per service and
 * per caller, dashboard totals, hot-service and exception rankings, and chart series. Aggregated
 * counts come from the statistics table, through MyBatis-Plus wrappers or custom mapper queries,
 * and most queries select one precision level: all-time rows, or day rows inside a time window.
 * Individual call records and exception breakdowns come from Elasticsearch through EsUtilMonitor.
 * After a query, paged rows are enriched: rows with exceptions get exception lists, type codes
 * become enum descriptions, and resource names are read from a Redis hash per service type that is
 * reloaded from ApiService when absent.
 */
package com.garralin.ns.monitor.service.impl;

import cn.hutool.core.util.ObjectUtil;

import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.core.toolkit.support.SFunction;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.baomidou.mybatisplus.extension.service.impl.ServiceImpl;
import com.garralin.ns.monitor.constants.enums.AccessStatusType;
import com.garralin.ns.monitor.constants.enums.AccessType;
import com.garralin.ns.monitor.constants.enums.ResponseExceptionType;
import com.garralin.ns.monitor.constants.enums.ServiceType;
import com.garralin.ns.monitor.constants.enums.StatisticType;
import com.garralin.ns.monitor.constants.enums.StatisticUnit;
import com.garralin.ns.monitor.dto.echarts.EchartsResultDTO;
import com.garralin.ns.monitor.dto.result.AuthorizerResultDTO;
import com.garralin.ns.monitor.dto.result.LogInfoDTO;
import com.garralin.ns.monitor.dto.result.MonitorSearchDTO;
import com.garralin.ns.monitor.entity.AccessStatistics;
import com.garralin.ns.monitor.mapper.AccessStatisticsMapper;
import com.garralin.ns.monitor.service.AccessStatisticsService;
import com.garralin.ns.monitor.service.ApiService;
import com.garralin.ns.monitor.service.AuthorizeTokenService;
import com.garralin.ns.monitor.utils.EsUtilMonitor;
import com.garralin.ns.share4.domain.servicecenter.ShareService;

import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;
import org.elasticsearch.index.query.BoolQueryBuilder;
import org.elasticsearch.index.query.QueryBuilders;
import org.elasticsearch.search.aggregations.AggregationBuilders;
import org.elasticsearch.search.aggregations.bucket.terms.TermsAggregationBuilder;
import org.elasticsearch.search.builder.SearchSourceBuilder;
import org.elasticsearch.search.sort.SortOrder;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Service;

/**
 * <p>
 * AccessStatistics服务类实现
 * </p>
 */
@Service
public class AccessStatisticsServiceImpl extends ServiceImpl<AccessStatisticsMapper, AccessStatistics> implements AccessStatisticsService {
    @Autowired
    private AccessStatisticsMapper statisticsMapper;

    /**
     * Holds one hash per service type, keyed "resoureData" plus the type value, mapping resource
     * id to resource name; getResouceList fills these hashes and gives them a three-minute expiry.
     */
    @Autowired
    private RedisTemplate redisTemplate;

    /**
     * Elasticsearch access used for individual access log records, exception lists per id and
     * terms aggregations on the error code.
     */
    @Autowired
    private EsUtilMonitor esUtilMonitor;

    @Autowired
    private AuthorizeTokenService authorizeTokenService;

    /**
     * Resolves service ids from a name filter and loads the id and name pairs that fill the Redis
     * name cache.
     */
    @Autowired
    private ApiService apiService;

    @Override
    public IPage<AccessStatistics> queryServiceList(Integer page, Integer size, String name, Integer status, Integer resourceType, Long strTime, Long endTime) throws Exception{
        QueryWrapper<AccessStatistics> wrapper = new QueryWrapper<>();
        // A name filter is applied by first turning the name into matching resource ids and then
        // restricting f_resourceid to those ids.
        if (StringUtils.isNotBlank(name)){
            List<String> rids = apiService.queryServiceIds(name);
            if (rids.size() <= 0){
                // When no service matches the name, an empty page of the requested size is
                // returned and the table is never queried.
                return new Page<>(page.intValue(),size.intValue());
            }
            wrapper.in("f_resourceid",rids);
        }
        if(ObjectUtil.isNotEmpty(resourceType)){
            wrapper.eq("f_resourcetype",resourceType);
        }
        // Only the SUCCESS and EXCEPTION status values filter rows; any other status, including
        // null, leaves exception counts unfiltered.
        if (status == AccessStatusType.SUCCESS.value){
            wrapper.eq("f_exception",0);
        }else if (status == AccessStatusType.EXCEPTION.value){
            wrapper.gt("f_exception",0);
        }
        // Each query sums one precision level: day rows inside the window when a start time is
        // given, all-time rows otherwise. endTime must be supplied whenever strTime is.
        if (strTime != null){
            wrapper.between("f_accesstime", new Date(strTime), new Date(endTime));
            wrapper.eq("f_precision", StatisticUnit.DAY.value);
        }else {
            wrapper.eq("f_precision", StatisticUnit.ALL.value);
        }
        // Rows are grouped per resource, and the SQL aliases match entity fields so that the
        // summed counts, cost time and latest access time land on AccessStatistics; the most
        // accessed resources come first.
        wrapper.groupBy("f_resourceid","f_resourcetype").select("f_resourceid as resourceId","sum(f_accesscount) as accessCount","sum(f_exception) as exception","sum(f_costtime) as costTime",
                "max(f_accesstime) as accessTime","f_resourcetype as resourceType","max(f_params) as params").orderByDesc("accessCount");

        IPage<AccessStatistics> Pages = this.page(new Page<AccessStatistics>(page, size), wrapper);
        List<AccessStatistics> records = Pages.getRecords();
        // Type 0 collects the resource ids of rows with exceptions, so the returned map is keyed
        // by resource id; a null id means the lookup is not narrowed to one caller.
        Map<String, List> map = getException(records,null,0);
        for (AccessStatistics m : records){
            m.setId(m.getResourceId());
            // Rows without exceptions are absent from the map, so their exception list is set to
            // null.
            m.setExceptionList(map.get(m.getResourceId()));
            // The name comes from the Redis cache and is null when the id is not cached.
            m.setResourceName(serviceNameManage(m.getResourceId(), m.getResourceType()));
            m.setServiceType(ServiceType.getByValue(m.getResourceType()).description);
            // Turns the summed cost time into an average per access; for example, 500 ms over 4
            // accesses gives 125.
            m.setCostTime(m.getCostTime()/m.getAccessCount() * 1.0);
        }
        Pages.setRecords(records);
        return Pages;
    }

    @Override
    public IPage<AuthorizerResultDTO> queryUserList(Integer page, Integer size, String name, Integer status, Integer userType, Long strTime, Long endTime) throws Exception{
        Date strDate = null;
        Date endDate = null;
        // Defaults to all-time rows; a start time switches to day rows bounded by both dates, so
        // endTime must then be present.
        Integer precision = StatisticUnit.ALL.value;
        if (strTime != null){
            strDate = new Date(strTime);
            endDate = new Date(endTime);
            precision = StatisticUnit.DAY.value;
        }
        // The last two arguments are null here, so the caller list is not restricted to one
        // counterpart id.
        IPage<AuthorizerResultDTO> iPage = statisticsMapper.queryAuthorizerList(new Page<>(page.intValue(), size.intValue()),
                name,status,strDate,endDate,userType,precision,null,null);
        List<AuthorizerResultDTO> records = iPage.getRecords();
        records.forEach(record -> {
            record.setId(record.getAccessId());
            // The roll flag is 1 when a roll id is present and 0 when it is blank or null.
            record.setRoll(StringUtils.isBlank(record.getRollId())?0:1);
        });
        return iPage;
    }

    @Override
    public IPage queryAccessStatis(MonitorSearchDTO search) throws Exception{
        //用户调用根据用户-服务id进行统计，服务被调用根据服务-调用用户id进行查询
        IPage pages = new Page();
        // With a blank id, nothing is queried and an empty page is returned.
        if (StringUtils.isNotBlank(search.getId())){
            // ACCESS lists the callers of the service given by id; any other type lists the
            // services called by the caller given by id.
            if (search.getType().intValue() == StatisticType.ACCESS.value){
                Date strDate = null;
                Date endDate = null;
                Integer precision = StatisticUnit.ALL.value;
                if (search.getStrTime() != null){
                    strDate = new Date(search.getStrTime());
                    endDate = new Date(search.getEndTime());
                    precision = StatisticUnit.DAY.value;
                }
                pages = statisticsMapper.queryAuthorizerList(new Page<>(search.getPage(), search.getSize()),search.getName(),search.getStatus(),strDate,endDate,
                        search.getSecType(), precision, search.getId(), search.getUserType());
                List<AuthorizerResultDTO> records = pages.getRecords();
                // Type 1 keys the exception map by access id, and the service id narrows the
                // Elasticsearch lookup to calls of this service.
                Map<String, List> exceptionMap = getException(records,search.getId(),1);
                records = records.stream().map(m ->{
                    AccessType accessType = AccessType.getByValue(m.getAuthorizerType());
                    m.setAuthorizerTypeAlias(accessType.description);
                    m.setExceptionList(exceptionMap.get(m.getAccessId()));
                    return m;
                }).collect(Collectors.toList());
                pages.setRecords(records);
            }else {
                QueryWrapper<AccessStatistics> queryWrapper = new QueryWrapper<>();
                // Filters on the caller id and caller type, then groups per resource in the same
                // way as queryServiceList.
                queryWrapper.eq("f_accessid",search.getId()).eq("f_accesstype",search.getUserType())
                        .groupBy("f_resourceid","f_resourcetype").select("f_resourceid as resourceId","f_resourcetype as resourceType",
                        "sum(f_accesscount) as accessCount","sum(f_exception) as exception","sum(f_costtime) as costTime","max(f_accesstime) as accessTime","max(f_params) as params").orderByDesc("accessCount");

                if (StringUtils.isNotBlank(search.getName())){
                    List<String> rids = apiService.queryServiceIds(search.getName());
                    if (rids.size() <= 0){
                        return new Page<>(search.getPage(), search.getSize());
                    }
                    queryWrapper.in("f_resourceid",rids);
                }
                if(ObjectUtil.isNotEmpty(search.getSecType())){
                    queryWrapper.eq("f_resourcetype",search.getSecType());
                }
                // Here any non-null status other than SUCCESS is treated as a request for rows
                // with exceptions.
                if (search.getStatus() != null && search.getStatus() == AccessStatusType.SUCCESS.value){
                    queryWrapper.eq("f_exception",0);
                }else if (search.getStatus() != null){
                    queryWrapper.gt("f_exception",0);
                }
                if (search.getStrTime() != null){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                    queryWrapper.between("f_accesstime",new Date(search.getStrTime()), new Date(search.getEndTime()));
                    queryWrapper.eq("f_precision", StatisticUnit.DAY.value);
                }else {
                    queryWrapper.eq("f_precision", StatisticUnit.ALL.value);
                }
                pages = this.page(new Page<AccessStatistics>(search.getPage(), search.getSize()), queryWrapper);
                List<AccessStatistics> records = pages.getRecords();
                // Type 0 keys the exceptions by resource id, and the caller id narrows the lookup.
                Map<String, List> exceptionMap = getException(records,search.getId(),0);
                // The stream is used for its side effect: each record is updated in place, and the
                // collected list is discarded.
                records.stream().map(m -> {
                    m.setExceptionList(exceptionMap.get(m.getResourceId()));
                    return m;
                }).collect(Collectors.toList());
                // nameManage fills each record's name from the Redis cache and returns the same
                // list.
                pages.setRecords(nameManage(records));
            }
        }
        return pages;
    }

    @Override
    public IPage queryAccessRecord(MonitorSearchDTO search) throws Exception {
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        // For ACCESS, id is the service and cid an optional caller; otherwise id is the caller and
        // cid an optional service, with userType and secType swapped to match.
        if (search.getType().intValue() == StatisticType.ACCESS.value){
            // All conditions go into filter context, so they restrict matches without affecting
            // scoring.
            query.filter(QueryBuilders.matchQuery("serviceId",search.getId()));
            query.filter(QueryBuilders.matchQuery("serviceType",search.getUserType()));
            if (search.getSecType() != null){
                query.filter(QueryBuilders.matchQuery("userType",search.getSecType()));
            }
            if (StringUtils.isNotBlank(search.getCid())){
                query.filter(QueryBuilders.matchQuery("userId",search.getCid()));
            }
        }else{
            query.filter(QueryBuilders.matchQuery("userId",search.getId()));
            query.filter(QueryBuilders.matchQuery("userType",search.getUserType()));
            if (search.getSecType() != null){
                query.filter(QueryBuilders.matchQuery("serviceType",search.getSecType()));
            }
            if (StringUtils.isNotBlank(search.getCid())){
                query.filter(QueryBuilders.matchQuery("serviceId",search.getCid()));
            }
        }
        if(search.getStatus() != null){
            // The status is matched directly against the stored exception field.
            query.filter(QueryBuilders.matchQuery("exception",search.getStatus()));
        }
        if (search.getStrTime() != null) {
            //由于存放到es中的时间为具体的毫秒值，因此是使用范围查询
            query.filter(QueryBuilders.rangeQuery("accessTime").gte(search.getStrTime()).lte(search.getEndTime()));
        }
        if (StringUtils.isNotBlank(search.getName())){
            // Matches service names that contain the search text anywhere, using the exact keyword
            // sub-field; for example, "road" becomes "*road*".
            query.filter(QueryBuilders.wildcardQuery("serviceName.keyword","*"+search.getName()+"*"));
        }
        // Newest records come first.
        builder.sort("accessTime", SortOrder.DESC);
        builder.query(query);
        Page<LogInfoDTO> res = esUtilMonitor.searchPage(builder, LogInfoDTO.class, search.getPage(), search.getSize());
        List<LogInfoDTO> records = res.getRecords();
        for (LogInfoDTO logInfo :records){
            // userType is stored as a numeric string and is replaced by its AccessType
            // description; a non-numeric value throws NumberFormatException.
            logInfo.setUserType(AccessType.getByValue(Integer.valueOf(logInfo.getUserType())).description);
            logInfo.setServiceTypeName(ServiceType.getByValue(logInfo.getServiceType()).description);
        }
        return res;
    }

    @Override
    public JSONObject statistics() throws Exception{
        JSONObject jsonObject = new JSONObject();

        QueryWrapper<AccessStatistics> wrapper = new QueryWrapper<>();
        // Sums access and exception counts over all all-time rows, giving the system-wide totals.
        wrapper.eq("f_precision",StatisticUnit.ALL.value).select("sum(f_accesscount) as accessCount","sum(f_exception) as exception");
        AccessStatistics one = this.getOne(wrapper);
        if (one == null){
            jsonObject.put("accessCount", 0);
            jsonObject.put("exception", 0);
            jsonObject.put("succeed", 0);
        }else {
            jsonObject.put("accessCount", one.getAccessCount());
            jsonObject.put("exception", one.getException());
            // The success rate is a truncated percentage; for example, 200 accesses with 30
            // exceptions give 170 / 200.0 * 100 = 85.0, stored as 85.
            Double succeed = (one.getAccessCount() - one.getException()) / (one.getAccessCount() * 1.0) * 100;
            jsonObject.put("succeed", succeed.intValue());
        }
        jsonObject.put("totalServiceNumber", statisticsMapper.statistics());
        jsonObject.put("applicationNumber", null);
        return jsonObject;
    }

    @Override
    public List<AuthorizerResultDTO> queryActiveAuthorizer(Integer accessType, Integer limit) {
        // Always queries all-time rows; limit caps the number of authorizers returned.
        List<AuthorizerResultDTO> activeList = baseMapper.queryActiveAuthorizer(accessType, StatisticUnit.ALL.value, limit);
        return activeList;
    }

    @Override
    public HashMap<String, Object> countResource(Integer precision) throws Exception {
        return null;


    }

    @Override
    public Map<String,Object> getServiceStatisByCatalog(Integer precision, Long strTime, Long endTime,Integer type) throws Exception {
        Map<String,Object> map = new HashMap<>();

        // Chart series are built only when type is 1; for any other type, the chart entry is an
        // empty map.
        Map<Object, List<EchartsResultDTO>> chatMap = queryServiceAll(type);
        QueryWrapper<AccessStatistics> queryWrapper = new QueryWrapper<>();
        queryWrapper.eq("f_precision",precision);
        // Totals are grouped per resource type, and the alias lets the type land on the entity's
        // resource type field.
        queryWrapper.select("f_resourcetype as ResourceType","sum(f_accesscount) as accessCount","sum(f_exception) as exception").groupBy("f_resourcetype");
        // The time window applies only to day precision, and then both strTime and endTime must be
        // given.
        if(precision.equals(StatisticUnit.DAY.value)){
            queryWrapper.between("f_accesstime",new Date(strTime),new Date(endTime));
        }
        List<AccessStatistics> list = this.list(queryWrapper);
        // Keys results by the service type alias; Collectors.toMap throws IllegalStateException if
        // two resource types share an alias.
        Map<String, AccessStatistics> collect = list.stream().collect(Collectors.toMap(a -> ServiceType.getByValue(a.getResourceType()).alias, a->a));
        AccessStatistics statistics = collect.get(ServiceType.COMPONENT.alias);
        map.put("statis", collect);
        map.put("chat",chatMap);
        return map;
    }

    private Map<Object, List<EchartsResultDTO>> queryServiceAll(Integer type) {
        Map<Object, List<EchartsResultDTO>> chatMap = new HashMap<>();
        // Only MAP and ANALYS have chart series, each fetched from the mapper by its type value.
        if (type == 1){
            List<EchartsResultDTO> maps = statisticsMapper.statisEcharts(ServiceType.MAP.value);
            chatMap.put(ServiceType.MAP.alias, maps);

            List<EchartsResultDTO> analys = statisticsMapper.statisEcharts(ServiceType.ANALYS.value);
            chatMap.put(ServiceType.ANALYS.alias, analys);
        }
        return chatMap;
    }

    @Override
    public Map<String, Object> getNumByServiceType(Integer precision) throws Exception {
        Map<String, Object> map = new HashMap<>();
        // Each call passes the type's values field instead of a single value, and precision is not
        // used in this method.
        List<EchartsResultDTO> mapServiceMap = baseMapper.getNumByServiceType(ServiceType.MAP.values);
        List<EchartsResultDTO> analysServiceMap = baseMapper.getNumByServiceType(ServiceType.ANALYS.values);
        List<EchartsResultDTO> compentServiceMap = baseMapper.getNumByServiceType(ServiceType.COMPONENT.values);
        // A single empty list replaces any null mapper result, so callers always receive a list.
        List<EchartsResultDTO> build = new ArrayList<>();
        map.put("mapService", mapServiceMap == null ? build:mapServiceMap);
        map.put("analysService", analysServiceMap==null ? build: analysServiceMap);
        map.put("compentService", compentServiceMap==null ?build: compentServiceMap);
        return map;
    }

    @Override
    public Map<String, Object> getNumByMapServiceType(Integer precision) throws Exception {
        Map<String, Object> map = new HashMap<>();
        AccessStatistics mapServiceMap =  baseMapper.getNumByMapServiceType(precision,ServiceType.MAP.value);
        AccessStatistics analysServiceMap = baseMapper.getNumByMapServiceType(precision,ServiceType.ANALYS.value);
        AccessStatistics compentServiceMap = baseMapper.getNumByMapServiceType(precision,ServiceType.COMPONENT.value);
        // A zero-filled record is shared by every type whose query returns nothing, so the
        // response always has all three keys with numeric fields.
        AccessStatistics build = AccessStatistics.builder().counts(0L).accessCount(0L).exception(0L).build();
        map.put("mapService", mapServiceMap == null? build:mapServiceMap);
        map.put("analysService", analysServiceMap==null? build: analysServiceMap);
        map.put("compentService", compentServiceMap==null? build: compentServiceMap);
        return map;
    }

    @Override
    public Map<String, Object> getHotServiceByServiceType(Integer precision,Integer limit,Long strTime,Long endTime) throws Exception {
        Map<String, Object> map = new HashMap<>();
        // All-time precision needs no window, so both dates are null; any other precision needs
        // strTime and endTime.
        Date strDate = precision.intValue() == StatisticUnit.ALL.value? null: new Date(strTime);
        Date endDate = precision.intValue() == StatisticUnit.ALL.value? null: new Date(endTime);
        // Only MAP and ANALYS services are ranked, each capped at limit.
        List<AccessStatistics> mapServiceMap = baseMapper.getHotServiceByServiceType(precision,ServiceType.MAP.value,limit,strDate, endDate);
        List<AccessStatistics> analysServiceMap = baseMapper.getHotServiceByServiceType(precision,ServiceType.ANALYS.value, limit,strDate, endDate);
        map.put("mapService", mapServiceMap);
        map.put("analysService", analysServiceMap);
        return map;
    }

    @Override
    public Map<String,Object> queryExceptionByNow(){
        //查询实时状况
        HashMap<String, Object> result = new HashMap<>();

        // Midnight of the current local date, read as a +08:00 offset and converted to epoch
        // milliseconds; the stored accessTime values are compared in milliseconds.
        Long times = LocalDateTime.of(LocalDate.now(),LocalTime.MIN).toInstant(ZoneOffset.of("+8")).toEpochMilli();
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        // Only records with an exception value above NotException, and accessed after that
        // midnight, are counted.
        query.filter(QueryBuilders.rangeQuery("exception").gt(ResponseExceptionType.NotException.value));
        query.filter(QueryBuilders.rangeQuery("accessTime").gt(times));
        builder.sort("accessTime", SortOrder.DESC);
        builder.query(query);
        // Groups the failing calls by error code, with at most 99 distinct codes.
        TermsAggregationBuilder aggregationBuilder = AggregationBuilders.terms("code").field("code").size(99);
        builder.aggregation(aggregationBuilder);
        //按照指定字段分组统计
        String json = esUtilMonitor.groupCounts(builder,"code");
        ArrayList<Object> list = new ArrayList<>();
        if (StringUtils.isNotBlank(json)){
            JSONObject jsonObject = JSONObject.parseObject(json);
            List<JSONObject> countList = jsonObject.getJSONArray("buckets").toJavaList(JSONObject.class);
            countList.forEach(count ->{
                HashMap<String, Object> map = new HashMap<>();
                // Each bucket becomes a chart point: the error code as name and the number of
                // calls as value.
                map.put("name",count.getInteger("keyAsString"));
                map.put("value",count.getInteger("docCount"));
                list.add(map);
            });
        }
        result.put("chat",list);
        // The same filtered builder is reused to fetch the per-service exception listing.
        result.put("list",esUtilMonitor.serviceMonitorGroup(builder));
        return result;
    }

    @Override
    public List queryExceptionChat(Long times) {
        ArrayList<Map> list = new ArrayList<>();
        SearchSourceBuilder builder = new SearchSourceBuilder();
        BoolQueryBuilder query = QueryBuilders.boolQuery();
        // Same grouping by error code as queryExceptionByNow, but with up to 999 buckets and a
        // different aggregation name.
        TermsAggregationBuilder aggregationBuilder = AggregationBuilders.terms("exception_count").field("code").size(999);
        builder.aggregation(aggregationBuilder);
        query.filter(QueryBuilders.rangeQuery("exception").gt(ResponseExceptionType.NotException.value));
        // A null time counts exceptions over the whole index; otherwise only calls strictly after
        // the given millisecond time are counted.
        if (times != null){
            query.filter(QueryBuilders.rangeQuery("accessTime").gt(times));
        }
        builder.query(query);
        String json = esUtilMonitor.groupCounts(builder,"exception_count");
        if (StringUtils.isNotBlank(json)){
            JSONObject jsonObject = JSONObject.parseObject(json);
            List<JSONObject> countList = jsonObject.getJSONArray("buckets").toJavaList(JSONObject.class);
            countList.forEach(count ->{
                HashMap<String, Object> map = new HashMap<>();
                map.put("name",count.getInteger("keyAsString"));
                map.put("value",count.getInteger("docCount"));
                list.add(map);
            });
        }
        return list;
    }

    @Override
    public List<Object> queryExceptionType() {
        ArrayList<Object> list = new ArrayList<>();
        // Lists every ResponseExceptionType constant as a name and value pair, in declaration
        // order.
        for (ResponseExceptionType type : ResponseExceptionType.values()) {
            HashMap<Object, Object> map = new HashMap<>();
            map.put("name", type.name);
            map.put("value", type.value);
            list.add(map);
        }
        return list;
    }

    @Override
    public List queryExceptionListSort(Integer size,Integer type,Long times) throws Exception {
        List<AccessStatistics> result = new ArrayList<>();
        QueryWrapper<AccessStatistics> wrapper = new QueryWrapper<>();
        // Type 0 ranks resources by exception count; type 1 ranks users and any other type ranks
        // applications through the mapper.
        if (type == 0){
            // counts is the number of rows per resource, counted on the caller id column.
            wrapper.groupBy("f_resourceid","f_resourcetype").select("f_resourceid as resourceId","count(f_accessid) as counts",
                    "sum(f_exception) as exception","f_resourcetype as resourceType","max(f_accesstime) as accessTime","max(f_params) as params");
            // Only 5 or 10 reach the limit clause, and any other size falls back to 5; for
            // example, a size of 20 gives "limit 5". This keeps the raw SQL appended by last to
            // fixed strings.
            wrapper.eq("f_precision",StatisticUnit.ALL.value).gt("f_exception",0).orderByDesc("exception").last(size == 5 || size == 10 ? "limit " + size:"limit 5");
            if (times != null){
                // The time bound is inclusive here, unlike the strict bound used in the
                // Elasticsearch queries.
                wrapper.ge("f_accesstime",new Date(times));
            }
            result = this.list(wrapper);
            result =  nameManage(result);
        }else {
            Integer accessType = type == 1 ? AccessType.USER.value:AccessType.APPLICATION.value;
            Date date = times == null ? null : new Date(times);
            // Same 5 or 10 rule as the type 0 branch, applied before it is passed to the mapper.
            size = size == 5 || size == 10 ? size:5;
            result = statisticsMapper.queryExceptionListSort(StatisticUnit.ALL.value,accessType,date,size);
            result.forEach(res -> {
                // The roll flag is 1 when a roll id is present and 0 when it is blank or null.
                res.setRoll(StringUtils.isBlank(res.getRollId())?0:1);
            });
        }
        return result;
    }

    @Override
    public Map<String, Object> queryAccesscount(Integer type) {
        HashMap<String, Object> map = new HashMap<>();
        QueryWrapper<AccessStatistics> queryWrapper = new QueryWrapper<>();
        // First sums access counts over all-time rows, optionally limited to the resource types
        // that getByValues maps from type.
        queryWrapper.select("sum(f_accesscount) as accessCount").eq("f_precision",StatisticUnit.ALL.value);
        if (type != null){
            queryWrapper.eq("f_resourcetype",ServiceType.getByValues(type));
        }
        AccessStatistics statisticsAll = baseMapper.selectOne(queryWrapper);
        // Clears the previous conditions and select so that the same wrapper can build the query
        // for today.
        queryWrapper.clear();
        // Today runs from 00:00 to the last nanosecond of the current local date, both read at a
        // +08:00 offset.
        Date startTime = new Date(LocalDateTime.of(LocalDate.now(),LocalTime.MIN).toInstant(ZoneOffset.of("+8")).toEpochMilli());
        Date endTime = new Date(LocalDateTime.of(LocalDate.now(),LocalTime.MAX).toInstant(ZoneOffset.of("+8")).toEpochMilli());
        queryWrapper.select("sum(f_accesscount) as accessCount").eq("f_precision",StatisticUnit.DAY.value).between("f_accessTime",startTime,endTime);
        if (type != null){
            queryWrapper.eq("f_resourcetype",ServiceType.getByValues(type));
        }
        AccessStatistics statisticsDay = baseMapper.selectOne(queryWrapper);
        // A missing aggregate row is reported as 0 for both the overall total and today's total.
        map.put("sum",statisticsAll ==null?0L : statisticsAll.getAccessCount().longValue());
        map.put("day",statisticsDay ==null?0L : statisticsDay.getAccessCount().longValue());
        return map;
    }

    /**
     * The raw list is cast by type: 0 means AccessStatistics rows keyed by resource id, and
     * anything else means AuthorizerResultDTO rows keyed by access id. Passing the wrong element
     * type fails with ClassCastException. Only rows with at least one exception are looked up, and
     * id narrows the lookup to one counterpart.
     */
    private Map<String, List> getException(List records, String id, Integer type) {
        List<String> ids = new ArrayList<>();
        if (type == 0){
            List<AccessStatistics> record = records;
            ids = record.stream().filter(f -> f.getException() > 0L).map(m -> m.getResourceId()).collect(Collectors.toList());
        }else {
            List<AuthorizerResultDTO> record = records;
            ids = record.stream().filter(f -> f.getException() > 0L).map(m -> m.getAccessId()).collect(Collectors.toList());
        }
        return esUtilMonitor.queryExceptionByIds(ids,id,type);
    }

    /**
     * Writes the MAP and ANALYS entries back under their own keys when type is 1, and returns the
     * map it was given.
     */
    private Map<Object, List<EchartsResultDTO>> serviceNameManage(Map<Object, List<EchartsResultDTO>> resultMap,Integer type){
        if(type == 1){
            resultMap.put(ServiceType.MAP.alias, resultMap.get(ServiceType.MAP.alias));
            resultMap.put(ServiceType.ANALYS.alias, resultMap.get(ServiceType.ANALYS.alias));
        }
        return resultMap;
    }

    /**
     * Sets each record's name in place from the Redis name cache and returns the same list
     * instance.
     */
    private List<AccessStatistics> nameManage(List<AccessStatistics> list){
        list.stream().map(map ->{
            String params = map.getParams();
            map.setName(serviceNameManage(map.getResourceId(), map.getResourceType()));
             return map;
        }).collect(Collectors.toList());
        return list;
    }

    private void getResouceList(){
        ServiceType[] values = ServiceType.values();
        for (ServiceType service : values) {
            // Types with value -1 or 3 are never cached, so their names always resolve to null.
            if (service.value != -1 && service.value != 3){
                //获取redis值
                String key = "resoureData" + service.value;
                // A type's hash is loaded only when its key is missing; an empty service list
                // creates no key, so the load is tried again on the next lookup.
                if (!redisTemplate.hasKey(key)){
                    List<ShareService> list = apiService.queryService(service.value, new SFunction[]{ShareService::getId,ShareService::getName});
                    if (list.size() > 0){
                        for (ShareService resouce : list){
                            redisTemplate.boundHashOps("resoureData" + service.value).put(resouce.getId(), resouce.getName());
                        }
                    }
                }
                // The expiry is reset on every pass, so any key rebuilt or checked here lives
                // three more minutes; a missing key is unaffected.
                redisTemplate.expire("resoureData" + service.value,3, TimeUnit.MINUTES);
            }
        }
    }

    /**
     * Returns whether the key existed before the refresh. A missing key reloads the caches of all
     * service types, not only the one requested.
     */
    private Boolean refResource(Integer type){
        Boolean hasKey = redisTemplate.hasKey("resoureData" + type);
        if (!hasKey){
            getResouceList();
        }
        return hasKey;
    }

    /**
     * Makes sure the cache for the type exists, then reads the name for the id from it; a missing
     * or empty entry gives null.
     */
    private String serviceNameManage(String id,Integer type){
        refResource(type);
        Object o = redisTemplate.boundHashOps("resoureData" + type).get(id);
        if (ObjectUtil.isNotEmpty(o)){
            return (String) o;
        }
        return null;
    }
}
