/*
 * Connects map and statistics screens to a remote monitoring service and to local tables. Most
 * methods build a request map, send it through dzConfig.postJson (one uses getJson), read the
 * response's "data" node and turn it into Mo objects or pages. getNewestWarningEvents and the list
 * form of getHiddenPointList also hand a copy of the fetched rows to a shared four-thread pool,
 * which inserts rows whose ids are not stored yet. yhdRecordPage queries only the local table
 * through MyBatis-Plus and then looks up district names one record at a time.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.alibaba.fastjson.TypeReference;
import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.sx.biz.dzzh.config.DisasterDZZHConfig;
import com.garralin.ns.sx.biz.dzzh.entity.MonitorRecord;
import com.garralin.ns.sx.biz.dzzh.entity.WarningRecord;
import com.garralin.ns.sx.biz.dzzh.entity.YhdRecord;
import com.garralin.ns.sx.biz.dzzh.mapper.MonitorRecordMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.WarningRecordMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.YhdRecordMapper;
import com.garralin.ns.sx.biz.dzzh.mo.AreaWarningHandleCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.DeviceAndSenorMo;
import com.garralin.ns.sx.biz.dzzh.mo.HiddenPointMo;
import com.garralin.ns.sx.biz.dzzh.mo.HiddenTypeCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.MonitorTypeCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.PageMo;
import com.garralin.ns.sx.biz.dzzh.mo.SensorMo;
import com.garralin.ns.sx.biz.dzzh.mo.WarningEventMo;
import com.garralin.ns.sx.biz.dzzh.mo.XzZQGMo;
import com.garralin.ns.sx.biz.dzzh.seo.HiddenPointSeo;
import com.garralin.ns.sx.biz.dzzh.seo.WarningEventMoSeo;
import com.garralin.ns.sx.biz.dzzh.seo.YhdRecordSeo;
import com.garralin.ns.sx.biz.dzzh.service.WarningEventService;

import java.text.SimpleDateFormat;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;

/**
 * 预警监测 实现类
 */
@Service
public class WarningEventServiceImpl implements WarningEventService {

    /**
     * Client for the remote service. Each remote method sends its path through postJson or
     * getJson, and getXzZQGMoTree also reads its url field. It is set once in the constructor and
     * never replaced.
     */
    private final DisasterDZZHConfig dzConfig;


    /**
     * Target of the background save in the list form of getHiddenPointList. It also serves as the
     * lock that keeps that save's select-then-insert pair together.
     */
    @Autowired
    private MonitorRecordMapper monitorRecordMapper;

    /**
     * Target of the background save in getNewestWarningEvents. Like monitorRecordMapper, it is
     * also the lock for its own check-then-insert.
     */
    @Autowired
    private WarningRecordMapper warningRecordMapper;

    /**
     * Read only by yhdRecordPage, which pages the local table.
     */
    @Autowired
    private YhdRecordMapper yhdRecordMapper;

    /**
     * Maps the six-character district prefix of a record to a display name in yhdRecordPage.
     */
    @Autowired
    private DistrictService districtService;

    /**
     * Only the config comes through the constructor; the mappers and districtService are
     * field-injected, so they stay null until Spring has wired the bean.
     */
    public WarningEventServiceImpl(DisasterDZZHConfig config) {
        this.dzConfig = config;
    }

    /**
     * At most four background saves run at once; further tasks wait in the pool's queue. The pool
     * is shared by both methods that save locally. Its threads are shut down when the bean is
     * destroyed.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(4);

    @PreDestroy
    public void destroy() {
        // shutdown lets queued saves finish but accepts no new tasks, so a fetch that reaches
        // execute after this gets a RejectedExecutionException from the pool.
        executorService.shutdown();
    }


    /**
     * 获取最新预警事件
     * @param seo     查询条件对象 WarningEventMoSeo
     * @param currentPage          当前页码
     * @param pageSize             每页记录数
     * @return                     返回预警事件分页数据
     * @throws Exception           可能会抛出异常
     */
    @Override
    public IPage<WarningEventMo> getNewestWarningEvents(WarningEventMoSeo seo, int currentPage, int pageSize) throws Exception {
        // Outer request body: paging fields plus a queryParams map that holds the filters built
        // below.
        Map<String,Object> param = new HashMap<>();
        param.put("currentPage",currentPage);
        param.put("pageSize",pageSize);
        // A filter is added only when set, except isRain, warningCode and warningStatus. Those
        // three always get a value: the caller's, or the fixed defaults 0, "C1,C2,C3,C4" and "0".
        Map<String,Object> params = new HashMap();
        if(seo.getAreaCode()!=null){
            params.put("areaCode", seo.getAreaCode());
        }
        if(seo.getHiddenName()!=null){
            params.put("hiddenName", seo.getHiddenName());
        }
        if(seo.getHiddenPoint()!=null){
            params.put("hiddenPoint", seo.getHiddenPoint());
        }

        if(seo.getIsRain()!=null){
            params.put("isRain", seo.getIsRain());

        }
        if(seo.getIsRain()==null){
            params.put("isRain", 0);
        }
        if(seo.getSensorId()!=null){
            params.put("sensorId" , seo.getSensorId());
        }
        if(seo.getStartTime()!=null){
            // A fresh SimpleDateFormat is built for each date, so no formatter instance is shared
            // between threads; the remote side receives text such as "yyyy-MM-dd HH:mm:ss".
            params.put("startTime" , new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(seo.getStartTime()));
        }
        if(seo.getEndTime()!=null){
            params.put("endTime" , new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(seo.getEndTime()));
        }

        if(seo.getWarningCode()!=null){
            params.put("warningCode" , seo.getWarningCode());
        }
        if(null == seo.getWarningCode()){
            params.put("warningCode" , "C1,C2,C3,C4");
        }

        if(seo.getWarningStatus()!=null){
            params.put("warningStatus" , seo.getWarningStatus());
        }
        if(seo.getWarningStatus()==null){
            params.put("warningStatus" , "0");
        }

        // An order map is sent only when orderField is set. If order is then null, the given field
        // is dropped and the request sorts by warningTime DESC instead. With no orderField, no
        // order key is sent at all.
        if(seo.getOrderField() != null){
            Map<String,Object>  paramsOrder= new HashMap();
            if(null != seo.getOrderField() && null != seo.getOrder()){
                paramsOrder.put(seo.getOrderField(),seo.getOrder());
            }else{
                paramsOrder.put("warningTime","DESC");
            }
            params.put("order",paramsOrder);
        }

        param.put("queryParams",params);
        String paramJson = JSON.toJSONString(params);
        String url = "/warningEvent/warningEvents";
        try{
            // The outer map is posted, and the reply must hold data.total and data.records. If
            // data is missing, dataObj is null and the next line throws, which ends in the catch
            // below.
            String resStr = dzConfig.postJson(url,param);
            JSONObject json = JSON.parseObject(resStr);
            JSONObject dataObj = json.getJSONObject("data");
            long total = dataObj.getLongValue("total");
            int pages = dataObj.getIntValue("pages");
            // The same records array is parsed twice. The DTO list is returned to the caller,
            // while a separate entity list is handed to the background save, so the task never
            // touches the returned objects.
            List<WarningEventMo> warningEventMoList = JSON.parseObject(dataObj.getString("records") ,
                    new TypeReference<List<WarningEventMo>>(){});
            List<WarningRecord> list = JSON.parseObject(dataObj.getString("records") ,
                    new TypeReference<List<WarningRecord>>(){});
            // The save runs after this method has returned the page. Insert failures inside the
            // task never reach the caller, and the caller cannot tell when the rows are stored.
            executorService.execute(() -> {
                // 将数据保存到本地
                String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                for (WarningRecord item :
                        list) {
                    // The id comes from warningEventId, so fetching the same event again maps to
                    // the same key and selectById skips it. Every row of one batch gets the single
                    // upTime stamped when the task started.
                    item.setId(item.getWarningEventId());
                    item.setUpTime(time);
                    // Locking on the mapper keeps the lookup and the insert together across the
                    // pool's threads. Two overlapping saves of the same event therefore cannot
                    // both find it absent and insert it twice.
                    synchronized (warningRecordMapper) {
                        if (warningRecordMapper.selectById(item.getId()) == null) {
                            warningRecordMapper.insert(item);
                        }
                    }
                }
            });

            // The page carries the caller's page number and size with the remote total, and Page
            // derives the page count from them. For example, total 45 with pageSize 10 gives 5
            // pages, and the pages value from the reply is not used.
            IPage<WarningEventMo> page = Page.of(currentPage, pageSize, total);
            page.setRecords(warningEventMoList);
            return page;
        } catch (Exception e) {
            // Any failure, including a missing data node, is rethrown as a new checked Exception
            // that holds only the original message, not its cause.
            throw new Exception(e.getMessage());
        }
    }

    /**
     * 获取隐患点类型统计数据
     * @param areaCode    行政区划编码
     * @return            返回隐患类型统计列表
     * @throws Exception  可能会抛出异常
     */
    @Override
    public List<HiddenTypeCountMo> getHiddenPointType(String areaCode) throws Exception{
        String url="/stat/hiddenPointType";
        // The body is {"areaCode": [code]}, with the code wrapped in a one-element array.
        Map<String, String[]> param=new HashMap<>();
         param.put("areaCode",new String[]{areaCode});
        String resStr =dzConfig.postJson(url, param);
        JSONObject jsonObject= JSONObject.parseObject(resStr);
        JSONArray dataArray=jsonObject.getJSONArray("data");
        List<HiddenTypeCountMo> hiddenTypeMoList=new ArrayList<>();
        // Each element of data is cast to JSONObject before it is mapped. An empty array gives an
        // empty list. A missing data node leaves dataArray null, and the loop then throws
        // NullPointerException.
        for (Object obj : dataArray) {
            HiddenTypeCountMo hiddenTypeMo = JSONObject.toJavaObject((JSONObject) obj, HiddenTypeCountMo.class);
            hiddenTypeMoList.add(hiddenTypeMo);
        }
        return hiddenTypeMoList;
    }

    /**
     * 获取监测类型统计数据
     * @param areaCode     行政区划编码
     * @return             返回监测类型统计列表
     * @throws Exception   可能会抛出异常
     */
    @Override
    public List<MonitorTypeCountMo> getMonitorPointType(String areaCode) throws Exception{
        // Same request and parsing shape as getHiddenPointType; only the path and the element type
        // differ.
        String url="/stat/monitorPointType";
        Map<String, String[]> param=new HashMap<>();
        param.put("areaCode",new String[]{areaCode});
        String resStr =dzConfig.postJson(url, param);
        JSONObject jsonObject= JSONObject.parseObject(resStr);
        JSONArray dataArray=jsonObject.getJSONArray("data");
        List<MonitorTypeCountMo> monitorTypeMoList=new ArrayList<>();
        for (Object obj : dataArray) {
            MonitorTypeCountMo monitorTypeMo = JSONObject.toJavaObject((JSONObject) obj, MonitorTypeCountMo.class);
            monitorTypeMoList.add(monitorTypeMo);
        }
        return monitorTypeMoList;
    }

    /**
     * 获取设备和传感器在线情况
     * @param areaCode    行政区划编码
     * @return            返回设备和传感器在线情况列表
     * @throws Exception  可能会抛出异常
     */
    @Override
    public List<MonitorTypeCountMo> getDeviceSensorOnline(String areaCode) throws Exception {
        // Same request shape again. The counts are mapped into MonitorTypeCountMo, the type
        // getMonitorPointType also uses.
        String url="/stat/deviceSensorOnline";
        Map<String, String[]> param=new HashMap<>();
        param.put("areaCode",new String[]{areaCode});
        String resStr =dzConfig.postJson(url, param);
        JSONObject jsonObject= JSONObject.parseObject(resStr);
        JSONArray dataArray=jsonObject.getJSONArray("data");
        List<MonitorTypeCountMo> monitorTypeMoList=new ArrayList<>();
        for (Object obj : dataArray) {
            MonitorTypeCountMo monitorTypeMo = JSONObject.toJavaObject((JSONObject) obj, MonitorTypeCountMo.class);
            monitorTypeMoList.add(monitorTypeMo);
        }
        return monitorTypeMoList;

    }

    /**
     * 请求行政区域编码树形数据
     * @param xzqhCode    行政区划编码
     * @return            目前始终返回 null
     * @throws Exception  可能会抛出异常
     */
    @Override
    public XzZQGMo getXzZQGMoTree(String xzqhCode) throws Exception {
        // With a code, the path ends in /xzqh/tree/{code}; without one, it ends in /xzqh/tree.
        // Unlike the other methods, the path here is prefixed with dzConfig.url before postJson is
        // called.
        String url = "";
        if(null != xzqhCode){
            url= dzConfig.url +"/xzqh/tree" +"/" +xzqhCode;
        }else{
            url= dzConfig.url +"/xzqh/tree";
        }
       // An empty map is posted, so the code travels only in the path.
       Map<String, String[]> param=new HashMap<>();
        String resStr =dzConfig.postJson(url, param);
        JSONObject jsonObject = JSONObject.parseObject(resStr);
        JSONObject json = JSON.parseObject(resStr);
        JSONObject dataObject = json.getJSONObject("data");
        JSONArray jsonArray =  dataObject.getJSONArray("records");

       return null;
    }

    /**
     * 根据传感器ID获取详细信息
     * @param sensorId    传感器ID
     * @return            返回DeviceAndSenorMo对象
     * @throws Exception  可能会抛出异常
     */
    @Override
    public DeviceAndSenorMo getSensorDetails(String sensorId) throws Exception {
        // The sensor id is appended to the path as given and sent through getJson with no
        // parameters.
        String url = "/device/generalInfo/" + sensorId;
        String resStrr = dzConfig.getJson(url,null);
        JSONObject json = JSON.parseObject(resStrr);
        JSONObject dataJson = json.getJSONObject("data");
        // The data node is serialized back to text and parsed into the DTO. The whole raw
        // response, not only data, is then kept in jsonData for callers that need fields the DTO
        // lacks.
        DeviceAndSenorMo  dataStreamInfoMo = JSON.parseObject(dataJson.toJSONString(), DeviceAndSenorMo.class);
        dataStreamInfoMo.setJsonData(resStrr);
        return dataStreamInfoMo;
    }

    /**
     * 获取当日预警统计
     * @param codeFormat    行政区域编码
     * @return              返回预警统计列表
     */
    @Override
    public List<AreaWarningHandleCountMo> getWarningCount(String codeFormat) {
        String url="/stat/todayWarning";
        Map<String, Object> param=new HashMap<>();
        param.put("areaCode",new String[]{codeFormat});
        // The body is {"areaCode": [code], "queryParams": {"isRainHandle": 1}}; the flag is fixed
        // at 1 here.
        Map<String,Integer> params = new HashMap();
        params.put("isRainHandle",1);
        param.put("queryParams",params);
        String resStr = null;
        try {
            // A failed request is rethrown as an unchecked exception that keeps its cause.
            resStr = dzConfig.postJson(url, param);
        } catch (Exception e) {
            throw new RuntimeException(e.getMessage(), e);
        }
        // A reply without data leaves dataArray null and throws in the loop. This is outside the
        // try, so it surfaces as NullPointerException rather than the wrapped exception.
        JSONObject jsonObject= JSONObject.parseObject(resStr);
        JSONArray dataArray=jsonObject.getJSONArray("data");
        List<AreaWarningHandleCountMo> areaWarningHandleCountMoList=new ArrayList<>();
        for (Object obj : dataArray) {
            AreaWarningHandleCountMo areaWarningHandleCountMo = JSONObject.toJavaObject((JSONObject) obj, AreaWarningHandleCountMo.class);
            areaWarningHandleCountMoList.add(areaWarningHandleCountMo);
        }
        return areaWarningHandleCountMoList;

    }
    /**
     * 分页获取隐患点列表数据
     * @param seo           隐患点查询对象 HiddenPointSeo
     * @param currentPage           当前页码
     * @param pageSize              每页记录数
     * @return                      返回隐患点分页数据
     */
    @Override
    public PageMo<HiddenPointMo> getHiddenPointList(HiddenPointSeo seo, int currentPage, int pageSize) {
        // Unlike getNewestWarningEvents, none of these filters has a default: an empty seo sends
        // an empty queryParams map. The area code is sent under the plural key areaCodes as a
        // one-element array.
        Map<String,Object> param = new HashMap<>();
        param.put("currentPage",currentPage);
        param.put("pageSize",pageSize);
        Map<String,Object> params = new HashMap();
        if(seo.getAreaCode()!=null){
            params.put("areaCodes", new String[]{seo.getAreaCode()});
        }
        if(seo.getHiddenPoint()!=null){
            params.put("hiddenPoint", seo.getHiddenPoint());
        }
        if(seo.getHiddenPointName()!=null){
            params.put("hiddenPointName", seo.getHiddenPointName());
        }
        if(seo.getHiddenPointType()!=null){
            params.put("hiddenPointType", seo.getHiddenPointType());
        }

        param.put("queryParams",params);
        String url = "/projects/bd/point";
        try{
            String dataStr = dzConfig.postJson(url,param);
            JSONObject json = JSON.parseObject(dataStr);
            JSONObject dataObj = json.getJSONObject("data");
            long total = dataObj.getLongValue("total");
            int pages = dataObj.getIntValue("pages");
            List<HiddenPointMo> hiddenPointMos = JSON.parseObject(dataObj.getString("records") ,
                    new TypeReference<List<HiddenPointMo>>(){});
            // total and pages are copied from the reply as reported; the page number and size are
            // not stored in PageMo.
            PageMo<HiddenPointMo> res = new PageMo<>();
            res.setRows(hiddenPointMos);
            res.setTotal(total);
            res.setPages(pages);
            return res;
        } catch (Exception e){
            // Failures become unchecked exceptions that carry only the message.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 获取隐患点列表数据，并将其保存到本地
     * @param seo           隐患点查询对象 HiddenPointSeo
     * @return                      返回隐患点列表
     */
    @Override
    public List<HiddenPointMo> getHiddenPointList(HiddenPointSeo seo) {
        // The filters go at the top level of the posted body. There are no paging fields and no
        // queryParams wrapper, so the reply's data is the full array, not a page object.
        Map<String,Object> params = new HashMap();
        if(seo.getAreaCode()!=null){
            params.put("areaCodes", new String[]{seo.getAreaCode()});
        }
        if(seo.getHiddenPoint()!=null){
            params.put("hiddenPoint", seo.getHiddenPoint());
        }
        if(seo.getHiddenPointName()!=null){
            params.put("hiddenPointName", seo.getHiddenPointName());
        }
        if(seo.getHiddenPointType()!=null){
            params.put("hiddenPointType", seo.getHiddenPointType());
        }

        String url = "/projects/bd/point/list";
        try{
            String dataStr = dzConfig.postJson(url,params);
            JSONObject json = JSON.parseObject(dataStr);
            // The data array is parsed here into entities for the local copy, and again at the
            // return into the DTOs the caller gets. The two lists share no objects.
            List<MonitorRecord> list = JSON.parseObject(json.getString("data") ,
                    new TypeReference<List<MonitorRecord>>(){});
            executorService.execute(() -> {
                // 将数据保存到本地
                String time = LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
                for (MonitorRecord item :
                        list) {
                    // The key is the hiddenPoint value, so points saved by an earlier fetch are
                    // skipped by the selectById check.
                    item.setId(item.getHiddenPoint());
                    item.setUpTime(time);
                    synchronized (monitorRecordMapper) {
                        if (monitorRecordMapper.selectById(item.getId()) == null) {
                            monitorRecordMapper.insert(item);
                        }
                    }
                }
            });
            return JSON.parseObject(json.getString("data") ,
                    new TypeReference<List<HiddenPointMo>>(){});
        } catch (Exception e){
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 分页查询隐患点记录
     *  -> 根据YhdRecordSeo中的查询条件和分页信息构建查询条件并分页查询，
     *  -> 再通过district服务按行政区划编码前6位获取区域名称，设置为YhdRecord对象的xzqhmc属性值。
     * @param yhdRecordSeo   隐患点查询对象
     * @return               返回分页的隐患点数据
     */
    @Override
    public IPage<YhdRecord> yhdRecordPage(YhdRecordSeo yhdRecordSeo) {
        // A filter is added only when ObjectUtils.isNotEmpty holds, so null and empty strings are
        // both ignored. All filters are equality tests except zhdmc, which LIKE-matches the name
        // anywhere in the text.
        QueryWrapper<YhdRecord> queryWrapper = new QueryWrapper<>();
        if(ObjectUtils.isNotEmpty(yhdRecordSeo.getXzqh())){
            queryWrapper.eq("xzqh",yhdRecordSeo.getXzqh());
        }
        if(ObjectUtils.isNotEmpty(yhdRecordSeo.getZhdwybh())){
            queryWrapper.eq("zhdwybh",yhdRecordSeo.getZhdwybh());
        }
        if(ObjectUtils.isNotEmpty(yhdRecordSeo.getGmdjdic())){
            queryWrapper.eq("gmdjdic",yhdRecordSeo.getGmdjdic());
        }
        if(ObjectUtils.isNotEmpty(yhdRecordSeo.getZhlxdic())){
            queryWrapper.eq("zhlxdic",yhdRecordSeo.getZhlxdic());
        }
        if(ObjectUtils.isNotEmpty(yhdRecordSeo.getXqdjdic())){
            queryWrapper.eq("xqdjdic",yhdRecordSeo.getXqdjdic());
        }
        if(ObjectUtils.isNotEmpty(yhdRecordSeo.getZhdmc())){
            queryWrapper.like("zhdmc",yhdRecordSeo.getZhdmc());
        }
        // getPageNum and getPageSize are unboxed, so a null in either throws NullPointerException
        // before the query runs.
        IPage<YhdRecord> yhdRecordGiPager = yhdRecordMapper.selectPage(Page.of(yhdRecordSeo.getPageNum().intValue(), yhdRecordSeo.getPageSize().intValue()), queryWrapper);
        for (YhdRecord yhdRecord:yhdRecordGiPager.getRecords()) {
            // Only codes of at least six characters are looked up, using their first six; for
            // example "123456789" looks up "123456". Shorter or null codes, and lookups that
            // return an empty result, leave xzqhmc unset.
            if(yhdRecord.getXzqh()!=null && yhdRecord.getXzqh().length()>5){
                // Each record makes its own service call, so a page of 20 records can trigger up
                // to 20 lookups.
                DistrictItemDTO districtItemDTO = districtService.getDistrictItemDetail(null, yhdRecord.getXzqh().substring(0, 6));
                if(ObjectUtils.isNotEmpty(districtItemDTO)){
                    yhdRecord.setXzqhmc(districtItemDTO.getName());
                }
            }
        }

        return yhdRecordGiPager;
    }

    /**
     * 从实时监测中获取当日预警统计数据
     * @param areaCode    地区编码
     * @return            返回预警统计数据列表
     */
    @Override
    public List<AreaWarningHandleCountMo> getMonitoringWarning(String areaCode) {
        // The window is the current day by the server's clock. It is formatted to whole seconds,
        // so it runs from 00:00:00 to 23:59:59.
        String startTime = DateUtil.beginOfDay(new Date()).toString("yyyy-MM-dd HH:mm:ss");
        String endTime = DateUtil.endOfDay(new Date()).toString("yyyy-MM-dd HH:mm:ss");
        String url="/warningEvent/areaWarningHandleCount";
        // Every value is sent as a string, including the fixed isLowerLevel "0".
        Map<String, String> param=new HashMap<>();
        param.put("areaCode",areaCode);
        param.put("isLowerLevel","0");
        param.put("warningStartTime",startTime);
        param.put("warningEndTime",endTime);
        try {
            String resStr = dzConfig.postJson(url, param);
            JSONObject jsonObject= JSONObject.parseObject(resStr);
            JSONArray dataArray=jsonObject.getJSONArray("data");
            List<AreaWarningHandleCountMo> areaWarningHandleCountMoList=new ArrayList<>();
            for (Object obj : dataArray) {
                AreaWarningHandleCountMo monitorTypeMo = JSONObject.toJavaObject((JSONObject) obj, AreaWarningHandleCountMo.class);
                areaWarningHandleCountMoList.add(monitorTypeMo);
            }
            return areaWarningHandleCountMoList;
        } catch (Exception e) {
            // On any failure the stack trace is printed and null is returned. Callers get no
            // exception and must check for null themselves.
            e.printStackTrace();
            return null;
        }

    }

    /**
     * 分页获取传感器信息
     * @param currentPage    当前页码
     * @param pageSize       每页记录数，为空时默认10
     * @param isVideo        是否只查视频传感器
     * @return               返回传感器信息分页数据
     */
    @Override
    public PageMo<SensorMo> getSensorList(int currentPage,
                                   Integer pageSize, Boolean isVideo) {
        String url = "/sensors";
        Map<String, Object> param = new HashMap<>();
        param.put("currentPage",currentPage);
        // A null pageSize becomes 10. For example, (2, null, false) sends currentPage 2, pageSize
        // 10 and an empty queryParams map.
        param.put("pageSize",pageSize == null? 10 : pageSize.intValue());
        Map<String, Object> params = new HashMap<>();
        // Only Boolean.TRUE adds the two-code sensorType filter; null and false both list sensors
        // of every type.
        if(isVideo != null && isVideo){
            params.put("sensorType", new String[]{"L4SP","Sp"});
        }
        param.put("queryParams",params);
        try {
            String resStr =dzConfig.postJson(url, param);
            JSONObject json = JSON.parseObject(resStr);
            JSONObject dataObj = json.getJSONObject("data");
            long total = dataObj.getLongValue("total");
            int pages = dataObj.getIntValue("pages");
            List<SensorMo> warningEventMoList = JSON.parseObject(dataObj.getString("records") ,
                    new TypeReference<List<SensorMo>>(){});
            PageMo<SensorMo> res = new PageMo<>();
            res.setRows(warningEventMoList);
            res.setTotal(total);
            res.setPages(pages);
            return res;
        } catch (Exception e) {
            e.printStackTrace();
            // As in getMonitoringWarning, any failure, a missing data node included, yields null
            // instead of an exception.
            return null;
        }
    }

}
