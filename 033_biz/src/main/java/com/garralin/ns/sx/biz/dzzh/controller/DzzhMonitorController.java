/*
 * Serves disaster-monitoring HTTP endpoints under /dzzh/warningEvent. Each handler turns a request
 * object into a search object, calls a service or mapper, and wraps the result in RestResult. Area
 * codes from clients pass through camDeviceRegionService before reaching the warning and
 * hidden-point queries. Meteorological warnings are fetched from a configured URL on each call. On
 * the first call of a day without a matching DataUpInfo marker, the same records are also imported
 * into MetRecord rows on a shared thread pool. Map lookups for meteorological locations and hidden
 * points are cached in Redis for 24 hours.
 */
package com.garralin.ns.sx.biz.dzzh.controller;

import cn.hutool.core.date.DateUtil;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.adf.dms.datasource.dto.district.DistrictItemDTO;
import com.garralin.ns.sx.biz.dzzh.config.DisasterDZZHConfig;
import com.garralin.ns.sx.biz.dzzh.dto.CamDeviceDto;
import com.garralin.ns.sx.biz.dzzh.entity.CamCameraPo;
import com.garralin.ns.sx.biz.dzzh.entity.DataUpInfo;
import com.garralin.ns.sx.biz.dzzh.entity.MetRecord;
import com.garralin.ns.sx.biz.dzzh.entity.SensorPo;
import com.garralin.ns.sx.biz.dzzh.entity.YhdRecord;
import com.garralin.ns.sx.biz.dzzh.enums.CamDeviceSpServiceEnum;
import com.garralin.ns.sx.biz.dzzh.enums.MonitoringSensorTypeEnum;
import com.garralin.ns.sx.biz.dzzh.enums.StatusValidEnum;
import com.garralin.ns.sx.biz.dzzh.mapper.CamCameraPoMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.CamDevicePoMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.DataUpInfoMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.MetRecordMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.SensorPoMapper;
import com.garralin.ns.sx.biz.dzzh.mo.AreaWarningHandleCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.HiddenPointMo;
import com.garralin.ns.sx.biz.dzzh.mo.MeteorologicalMo;
import com.garralin.ns.sx.biz.dzzh.mo.VideoCountMo;
import com.garralin.ns.sx.biz.dzzh.mo.WarningEventMo;
import com.garralin.ns.sx.biz.dzzh.seo.CamDeviceSeo;
import com.garralin.ns.sx.biz.dzzh.seo.CameraDisasterDeviceSeo;
import com.garralin.ns.sx.biz.dzzh.seo.HiddenPointSeo;
import com.garralin.ns.sx.biz.dzzh.seo.MeteorologicalSeo;
import com.garralin.ns.sx.biz.dzzh.seo.WarningEventMoSeo;
import com.garralin.ns.sx.biz.dzzh.seo.YhdRecordSeo;
import com.garralin.ns.sx.biz.dzzh.service.CamDeviceRegionService;
import com.garralin.ns.sx.biz.dzzh.service.CamDeviceService;
import com.garralin.ns.sx.biz.dzzh.service.DzzhQueryService;
import com.garralin.ns.sx.biz.dzzh.service.MeteorologicalService;
import com.garralin.ns.sx.biz.dzzh.service.WarningEventService;
import com.garralin.ns.sx.biz.dzzh.vo.CameraDeviceSearchVo;
import com.garralin.ns.sx.biz.dzzh.vo.HiddenPointSearchVo;
import com.garralin.ns.sx.biz.dzzh.vo.HiddenPointVo;
import com.garralin.ns.sx.biz.dzzh.vo.MetRecordVo;
import com.garralin.ns.sx.biz.dzzh.vo.MeteorologicalSearchVo;
import com.garralin.ns.sx.biz.dzzh.vo.MeteorologicalWarningCountVo;
import com.garralin.ns.sx.biz.dzzh.vo.MonitoringSensorTypeVo;
import com.garralin.ns.sx.biz.dzzh.vo.ProvinceVo;
import com.garralin.ns.sx.biz.dzzh.vo.RainWarningCountVo;
import com.garralin.ns.sx.biz.dzzh.vo.VideoCountSeo;
import com.garralin.ns.sx.biz.dzzh.vo.VideoCountVo;
import com.garralin.ns.sx.biz.dzzh.vo.WarningEventSearchVo;
import com.garralin.ns.sx.biz.dzzh.vo.WarningEventVo;
import com.garralin.ns.sys.dto.RestResult;

import io.swagger.annotations.Api;
import io.swagger.annotations.ApiOperation;

import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.LocalDate;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;

import javax.annotation.PreDestroy;

import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.BeanUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.stereotype.Controller;
import org.springframework.web.bind.annotation.RequestMapping;
import org.springframework.web.bind.annotation.RequestMethod;
import org.springframework.web.bind.annotation.RequestParam;
import org.springframework.web.bind.annotation.ResponseBody;
import org.springframework.web.util.UriUtils;

@Controller
@RequestMapping(value = "/dzzh/warningEvent")
@Api(tags = "地灾监测预警")
public class DzzhMonitorController {

    @Autowired
    private WarningEventService warningEventService;
    @Autowired
    private CamDeviceRegionService camDeviceRegionService;
    @Autowired
    private MeteorologicalService meteorologicalService;
    @Autowired//摄像头
    private CamDeviceService camDeviceService;
    /**
     * Holds the 24-hour caches written by meteorologicalLocationInfo and hiddenPointList; values
     * go in as objects and are cast back on read, so the template's serializer must round-trip
     * those map and ProvinceVo types.
     */
    @Autowired
    private RedisTemplate<String, Object> redisTemplate;
    @Autowired
    DzzhQueryService dzzhQueryService;
    /**
     * Stores one row of type met-info per started import; meteorologicalWarningCount reads it as
     * the once-a-day marker and the import task flips its state when done.
     */
    @Autowired
    DataUpInfoMapper dataUpInfoMapper;
    /**
     * Target of the asynchronous import, where a record's id is the entry's gbCode; selectById on
     * that id is how already imported entries are detected.
     */
    @Autowired
    MetRecordMapper metRecordMapper;
    @Autowired
    SensorPoMapper sensorPoMapper;
    @Autowired
    private CamCameraPoMapper camCameraPoMapper;
    @Autowired
    private CamDevicePoMapper camDevicePoMapper;
    /**
     * Template for the external meteorological endpoint. meteorologicalWarningCount replaces
     * {ttlKey} with the encoded region id and {timeStr} with yesterday's date as yyyyMMdd. The
     * default after the colon applies only when the property is not configured.
     */
    @Value("${sx.disaster.meteorological.url:http://203.0.113.10:3003/yjyb/business/custom/extend/N{ttlKey}0{}/result/getWarnRes?time={timeStr}}")
    private String meteorologicalUrl;

    /**
     * A fixed pool of four threads shared by every request to this controller. Here it runs only
     * the daily meteorological import. Its threads are shut down when the bean is destroyed.
     */
    ExecutorService executorService= Executors.newFixedThreadPool(4);//固定4个线程

    /**
     * shutdown makes the pool refuse new tasks while already submitted imports still run; it
     * returns without waiting for them to finish.
     */
    @PreDestroy
    public void destroy() {
        executorService.shutdown();
    }

    /**
     * Injected through the constructor, unlike the field-injected collaborators; only
     * meteorologicalWarningCount uses it, to obtain the warning JSON as a string.
     */
    private final DisasterDZZHConfig dzConfig;

    public DzzhMonitorController(DisasterDZZHConfig dzConfig) {
        this.dzConfig = dzConfig;
    }

    /**
     * Returns one page of warnings from midnight today, in the server's default time zone, onward.
     * Each filter is copied only when non-null, so unset fields keep the search object's defaults,
     * and the area code is first translated by areaCodeFormat.
     */
    @ResponseBody
    @ApiOperation(value = "分页获取最新监测预警信息")
    @RequestMapping(value = "/warningNewPage", method = RequestMethod.POST)
    public RestResult<IPage<WarningEventMo>> warningNewPage(WarningEventSearchVo warningEventMoSeo) throws Exception {
        WarningEventMoSeo seo = new WarningEventMoSeo();
        //翻译areaCode
        if (null != warningEventMoSeo.getAreaCode()) {
            String areaCode = warningEventMoSeo.getAreaCode();
            String codeFormat = areaCodeFormat(areaCode);
            seo.setAreaCode(codeFormat);
        }
        if (null != warningEventMoSeo.getHiddenName())
            seo.setHiddenName(warningEventMoSeo.getHiddenName());
        if(null != warningEventMoSeo.getHiddenPoint())
            seo.setHiddenPoint(warningEventMoSeo.getHiddenPoint());
        if (null != warningEventMoSeo.getRain())
            seo.setIsRain(warningEventMoSeo.getRain());
        if(null != warningEventMoSeo.getSensorId())
            seo.setSensorId(warningEventMoSeo.getSensorId());
        if(null != warningEventMoSeo.getWarningCode())
            seo.setWarningCode(warningEventMoSeo.getWarningCode());
        if (null != warningEventMoSeo.getWarningStatus())
            seo.setWarningStatus(warningEventMoSeo.getWarningStatus());
        // No end time is set, so the window is open towards the future; a startTime sent by the
        // client is not read here, unlike warningNewList.
        Date startTime = DateUtil.beginOfDay(new Date());//从零点开始
        seo.setStartTime(startTime);
        // currentPage and pageSize go to the service unchanged, so how null or zero values behave
        // is decided there.
        IPage<WarningEventMo>  pageList= warningEventService.getNewestWarningEvents(seo,warningEventMoSeo.getCurrentPage(),warningEventMoSeo.getPageSize());
        return RestResult.success(pageList);
    }


    /**
     * Collects every matching warning for the map instead of a single page. Filters are copied as
     * in warningNewPage, but the time window comes from the request's startTime and is left unset
     * when that string is blank, so no date limit applies then.
     */
    @ResponseBody
    @ApiOperation(value = "获取今日最新监测预警信息(显示到地图)")
    @RequestMapping(value = "/warningNewList", method = RequestMethod.POST)
    public RestResult<List<WarningEventVo>> deviceWarningNewList(WarningEventSearchVo warningEventMoSeo) throws Exception {
        WarningEventMoSeo seo = new WarningEventMoSeo();
        if (null != warningEventMoSeo.getAreaCode()) {
            String areaCode = warningEventMoSeo.getAreaCode();
            String codeFormat = areaCodeFormat(areaCode);
            seo.setAreaCode(codeFormat);
        }
        if (null != warningEventMoSeo.getHiddenName())
            seo.setHiddenName(warningEventMoSeo.getHiddenName());
        if(null != warningEventMoSeo.getHiddenPoint())
            seo.setHiddenPoint(warningEventMoSeo.getHiddenPoint());
        if (null != warningEventMoSeo.getRain())
            seo.setIsRain(warningEventMoSeo.getRain());
        if(null != warningEventMoSeo.getSensorId())
            seo.setSensorId(warningEventMoSeo.getSensorId());
        if(null != warningEventMoSeo.getWarningCode())
            seo.setWarningCode(warningEventMoSeo.getWarningCode());
        if (null != warningEventMoSeo.getWarningStatus())
            seo.setWarningStatus(warningEventMoSeo.getWarningStatus());

        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
        // The string must match yyyy-MM-dd HH:mm:ss or parsing throws; only its date part is kept,
        // so a value at 15:30 on some day yields a window from that day's midnight to the
        // following midnight in the server's zone.
        if(StringUtils.isNotBlank(warningEventMoSeo.getStartTime())) {
            LocalDate localDate = LocalDate.parse(warningEventMoSeo.getStartTime(), formatter);
            Date startDate = Date.from(localDate.atStartOfDay(ZoneId.systemDefault()).toInstant());
            LocalDate nextDay = localDate.plusDays(1);
            Date endDate = Date.from(nextDay.atStartOfDay(ZoneId.systemDefault()).toInstant());
            seo.setStartTime(startDate);
            seo.setEndTime(endDate);
        }
        List<WarningEventVo> list =new ArrayList<WarningEventVo>();
        // Pages of 25 are requested from page 1 and the loop ends only at the first empty page;
        // with 60 matches the service is called four times, returning 25, 25, 10 and then 0 rows.
        int page = 0,pageSize=25;
        boolean flag = true;
        // 逐页读取，直到没有数据
        while(flag){
            page++;
            IPage<WarningEventMo>  pageList= warningEventService.getNewestWarningEvents(seo,page,pageSize);
            List<WarningEventMo> rows = pageList.getRecords();
            if(rows.size()==0){
                flag = false;
                continue;
            }
            rows.forEach(warningEventMo->{
                WarningEventVo warningEventVo = new WarningEventVo();
                // Spring's copyProperties copies properties whose names match and whose types are
                // assignable; VO fields with no counterpart stay at their defaults.
                BeanUtils.copyProperties(warningEventMo,warningEventVo);
                list.add(warningEventVo);
            });
        }
        return RestResult.success(list);
    }

    /**
     * Counts rain-triggered warnings per level for an area. Each row from getWarningCount is keyed
     * as "code,type", and only the keys C1 to C4 with type rain are used, filling blue, yellow,
     * orange and red in that order. Device and status rows, read by monitorWarningCount, fall
     * through the switch. A level with no row keeps the VO's initial value, and counts are
     * narrowed to int with intValue.
     */
    @ResponseBody
    @ApiOperation(value = "获取雨量预警数量")
    @RequestMapping(value = "/rainWarningCount", method = RequestMethod.POST)
    public RestResult<RainWarningCountVo> rainWarningCount(@RequestParam("areaCode") String areaCode) throws Exception {
        //翻译areaCode
        String codeFormat = areaCodeFormat(areaCode);
        List<AreaWarningHandleCountMo> rainWarningCountList = warningEventService.getWarningCount(codeFormat);
        RainWarningCountVo rainWarningCountVo = new RainWarningCountVo();
        rainWarningCountList.forEach(rc->{
            String condition = rc.getCode() + "," + rc.getType();
            switch (condition) {
                case "C1,rain":rainWarningCountVo.setBlueCount(rc.getCount().intValue());break;
                case "C2,rain":rainWarningCountVo.setYellowCount(rc.getCount().intValue());break;
                case "C3,rain":rainWarningCountVo.setOrangeCount(rc.getCount().intValue());break;
                case "C4,rain":rainWarningCountVo.setRedCount(rc.getCount().intValue());break;
            }
        });
        return RestResult.success(rainWarningCountVo);
    }

    /**
     * Fetches yesterday's warnings for the region, maps each entry of the first data element's
     * yhdList to a MetRecordVo stamped with today's date, and returns the list. When no marker for
     * today is found, it also records one and starts an import of the same entries.
     */
    @ResponseBody
    @ApiOperation(value = "获取气象预警数量")
    @RequestMapping(value = "/meteorologicalWarningCount", method = RequestMethod.POST)
    public RestResult<List<MetRecordVo>> meteorologicalWarningCount(MeteorologicalSearchVo searchVo) throws Exception {
        String ttlKey = searchVo.getRegionId();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Date now = new Date();
        // nowStr, today as yyyy-MM-dd in the server zone, is both the upload time on every record
        // and the day key compared with the DataUpInfo marker; the date sent in the query is
        // yesterday, held separately.
        String nowStr=sdf.format(now);
        Long totalCount = 0L;
        LocalDate today = LocalDate.now();
        LocalDate yesterday = today.minusDays(1);
        DateTimeFormatter formatter = DateTimeFormatter.ofPattern("yyyyMMdd");
        String yesterdayStr = yesterday.format(formatter);
        // The region id is encoded as a path segment because it is substituted into the URL;
        // yesterday's date is digits only and needs no encoding.
        String url = meteorologicalUrl.replace("{ttlKey}",UriUtils.encodePathSegment(ttlKey, StandardCharsets.UTF_8)).replace("{timeStr}",yesterdayStr);
        String resStr=dzConfig.getJson(url,null);
        JSONObject jsonObject = JSONObject.parseObject(resStr);
        // Only the first element of data is read; a response without a data array, or with an
        // empty one, throws here and the handler exits before any marker is written or any import
        // starts.
        JSONArray data = jsonObject.getJSONArray("data");
        JSONObject jsonObject1 = data.getJSONObject(0);
        JSONArray records = jsonObject1.getJSONArray("yhdList");
        List<MetRecordVo> list =new ArrayList<MetRecordVo>();
        for (int i = 0;i<records.size();i++) {
            // gbCode and code are taken as they are and may be null, while each other field falls
            // back to an empty string when its key is missing or null; x and y become lon and lat.
            String gbCode = records.getJSONObject(i).getString("gbCode");
            String code = records.getJSONObject(i).getString("code");
            String town = records.getJSONObject(i).get("town")!=null?records.getJSONObject(i).getString("town"):"";
            String city = records.getJSONObject(i).get("city")!=null?records.getJSONObject(i).getString("city"):"";
            String xqdj = records.getJSONObject(i).get("xqdj")!=null?records.getJSONObject(i).getString("xqdj"):"";
            String monitor = records.getJSONObject(i).get("monitor")!=null?records.getJSONObject(i).getString("monitor"):"";
            String type = records.getJSONObject(i).get("type")!=null?records.getJSONObject(i).getString("type"):"";
            String wxrk = records.getJSONObject(i).get("wxrk")!=null?records.getJSONObject(i).getString("wxrk"):"";
            String province = records.getJSONObject(i).get("province")!=null?records.getJSONObject(i).getString("province"):"";
            String phone = records.getJSONObject(i).get("phone")!=null?records.getJSONObject(i).getString("phone"):"";
            String wxcc = records.getJSONObject(i).get("wxcc")!=null?records.getJSONObject(i).getString("wxcc"):"";
            String grade = records.getJSONObject(i).get("grade")!=null?records.getJSONObject(i).getString("grade"):"";
            String longitude = records.getJSONObject(i).get("x")!=null?records.getJSONObject(i).getString("x"):"";
            String latitude = records.getJSONObject(i).get("y")!=null?records.getJSONObject(i).getString("y"):"";
            String location = records.getJSONObject(i).get("location")!=null?records.getJSONObject(i).getString("location"):"";
            String wxhs = records.getJSONObject(i).get("wxhs")!=null?records.getJSONObject(i).getString("wxhs"):"";
            String gmdj = records.getJSONObject(i).get("gmdj")!=null?records.getJSONObject(i).getString("gmdj"):"";
            String village = records.getJSONObject(i).get("village")!=null?records.getJSONObject(i).getString("village"):"";
            MetRecordVo mRecord = new MetRecordVo();
            mRecord.setMetid(gbCode);
            mRecord.setMetcode(code);
            mRecord.setMettown(town);
            mRecord.setMetcity(city);
            mRecord.setMetxqdj(xqdj);
            mRecord.setMetmonitor(monitor);
            mRecord.setMettype(type);
            mRecord.setMetwxrk(wxrk);
            mRecord.setMetprovince(province);
            mRecord.setMetphone(phone);
            mRecord.setMetwxcc(wxcc);
            mRecord.setMetgrade(grade);
            mRecord.setLon(longitude);
            mRecord.setLat(latitude);
            mRecord.setMetlocation(location);
            mRecord.setMetwxhs(wxhs);
            mRecord.setMetgmdj(gmdj);
            mRecord.setMetvillage(village);
            mRecord.setMetuptime(nowStr);
            list.add(mRecord);
        }
        //异步入库，每天只入库一次
        synchronized (this) {
            List<DataUpInfo> items= dataUpInfoMapper.queryByType("met-info");
            // The first marker returned by queryByType is treated as the latest; an import starts
            // when there is none or when its time string differs from today's, compared ignoring
            // case. A second call on the same day finds today's marker and skips straight to the
            // response.
            if (items.size() == 0 || (items.size()>0 && !items.get(0).getTime().equalsIgnoreCase(nowStr))) {
                DataUpInfo daupN = new DataUpInfo();
                // crId is a random UUID that identifies the new marker row and is captured by the
                // task, so the task updates exactly this row when it finishes.
                String crId = UUID.randomUUID().toString();
                daupN.setId(crId);
                daupN.setType("met-info");
                daupN.setTime(nowStr);//yyyy-MM-dd
                // count stays at the initial 0 and the task does not change it; state 0 marks the
                // import as pending until the task sets state 1.
                daupN.setCount(totalCount);//0 默认
                daupN.setState(0);//0 待处理 1已处理
                dataUpInfoMapper.insert(daupN);
                // The import runs on the shared four-thread pool and the response returns without
                // waiting for it. The task reads the same parsed records array used for the response,
                // plus nowStr and crId captured from this request.
                executorService.execute(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            String lsSql = "";
                            for (int i = 0; i < records.size(); i++) {
                                try {
                                    String gbCode = records.getJSONObject(i).getString("gbCode");
                                    // An entry whose gbCode already exists as a MetRecord id is
                                    // skipped, so only ids not stored on earlier days are
                                    // inserted.
                                    MetRecord metRecord = metRecordMapper.selectById(gbCode);
                                    if (metRecord != null) {
                                        continue;
                                    }
                                    String code = records.getJSONObject(i).getString("code");
                                    String town = records.getJSONObject(i).get("town") != null ? records.getJSONObject(i).getString("town") : "";
                                    String city = records.getJSONObject(i).get("city") != null ? records.getJSONObject(i).getString("city") : "";
                                    String xqdj = records.getJSONObject(i).get("xqdj") != null ? records.getJSONObject(i).getString("xqdj") : "";
                                    String monitor = records.getJSONObject(i).get("monitor") != null ? records.getJSONObject(i).getString("monitor") : "";
                                    String type = records.getJSONObject(i).get("type") != null ? records.getJSONObject(i).getString("type") : "";
                                    String wxrk = records.getJSONObject(i).get("wxrk") != null ? records.getJSONObject(i).getString("wxrk") : "";
                                    String province = records.getJSONObject(i).get("province") != null ? records.getJSONObject(i).getString("province") : "";
                                    String phone = records.getJSONObject(i).get("phone") != null ? records.getJSONObject(i).getString("phone") : "";
                                    String wxcc = records.getJSONObject(i).get("wxcc") != null ? records.getJSONObject(i).getString("wxcc") : "";
                                    String grade = records.getJSONObject(i).get("grade") != null ? records.getJSONObject(i).getString("grade") : "";
                                    String longitude = records.getJSONObject(i).get("x") != null ? records.getJSONObject(i).getString("x") : "";
                                    String latitude = records.getJSONObject(i).get("y") != null ? records.getJSONObject(i).getString("y") : "";
                                    String location = records.getJSONObject(i).get("location") != null ? records.getJSONObject(i).getString("location") : "";
                                    String wxhs = records.getJSONObject(i).get("wxhs") != null ? records.getJSONObject(i).getString("wxhs") : "";
                                    String gmdj = records.getJSONObject(i).get("gmdj") != null ? records.getJSONObject(i).getString("gmdj") : "";
                                    String village = records.getJSONObject(i).get("village") != null ? records.getJSONObject(i).getString("village") : "";

                                    MetRecord mRecord = new MetRecord();
                                    mRecord.setMetid(gbCode);
                                    mRecord.setMetcode(code);
                                    mRecord.setMettown(town);
                                    mRecord.setMetcity(city);
                                    mRecord.setMetxqdj(xqdj);
                                    mRecord.setMetmonitor(monitor);
                                    mRecord.setMettype(type);
                                    mRecord.setMetwxrk(wxrk);
                                    mRecord.setMetprovince(province);
                                    mRecord.setMetphone(phone);
                                    mRecord.setMetwxcc(wxcc);
                                    mRecord.setMetgrade(grade);
                                    // The entity takes x and y through setLongitude and
                                    // setLatitude, where the response VO used setLon and setLat.
                                    mRecord.setLongitude(longitude);
                                    mRecord.setLatitude(latitude);
                                    mRecord.setMetlocation(location);
                                    mRecord.setMetwxhs(wxhs);
                                    mRecord.setMetgmdj(gmdj);
                                    mRecord.setMetvillage(village);
                                    mRecord.setMetuptime(nowStr);

                                    metRecordMapper.insert(mRecord);
                                } catch (Exception ex) {
                                    System.out.println(ex.getMessage());
                                }

                                records.getJSONObject(i);
                            }
                        }catch (Exception eex){
                            System.out.println(eex.getMessage());
                        }
                        // Runs after the loop whatever happened to individual entries, so state 1
                        // means the pass ended, not that every entry was stored.
                        dataUpInfoMapper.updateState(1,crId);
                    }
                });
            }
        }
        // The response list was built before the marker check, so callers get the same data
        // whether or not an import started.
        return RestResult.success(list);
    }

    /**
     * Uses the same per-area counts as rainWarningCount. It maps the device rows C1 to C4 to blue,
     * yellow, orange and red, and the status rows 0, 3, 4, 5 and 6 to the handling-stage counts
     * named by the setters. Rain rows and any other status codes are ignored.
     */
    @ResponseBody
    @ApiOperation(value = "获取监测预警数量")
    @RequestMapping(value = "/monitorWarningCount", method = RequestMethod.POST)
    public RestResult<MeteorologicalWarningCountVo> monitorWarningCount(@RequestParam("areaCode") String areaCode){
        //翻译areaCode
        String codeFormat = areaCodeFormat(areaCode);
        List<AreaWarningHandleCountMo> warningEventMoList = warningEventService.getWarningCount(codeFormat);
        MeteorologicalWarningCountVo meteorologicalWarningCountVo = new MeteorologicalWarningCountVo();
        warningEventMoList.forEach(we->{
            String condition = we.getCode() + "," + we.getType();
            switch (condition) {
                case "C1,device":meteorologicalWarningCountVo.setBlueCount(we.getCount().intValue());break;
                case "C2,device":meteorologicalWarningCountVo.setYellowCount(we.getCount().intValue());break;
                case "C3,device":meteorologicalWarningCountVo.setOrangeCount(we.getCount().intValue());break;
                case "C4,device":meteorologicalWarningCountVo.setRedCount(we.getCount().intValue());break;
                case "0,status":meteorologicalWarningCountVo.setWaitHandleCount(we.getCount().intValue());break;
                case "3,status":meteorologicalWarningCountVo.setStartCheckCount(we.getCount().intValue());break;
                case "4,status":meteorologicalWarningCountVo.setWaitAuditCount(we.getCount().intValue());break;
                case "5,status":meteorologicalWarningCountVo.setAuditCountReturn(we.getCount().intValue());break;
                case "6,status":meteorologicalWarningCountVo.setAuditPassCount(we.getCount().intValue());break;
            }
        });
        return RestResult.success(meteorologicalWarningCountVo);
    }

    /**
     * Overloads the Java name monitorWarningCount with no parameters but is mapped to its own GET
     * path; it returns the sensor type list and does not depend on any area.
     */
    @ResponseBody
    @ApiOperation(value = "获取监测（传感器）类型")
    @RequestMapping(value = "/monitorSensorType", method = RequestMethod.GET)
    public RestResult<List<MonitoringSensorTypeVo>> monitorWarningCount(){
        List<MonitoringSensorTypeVo> allSensorInfoEntities = getAllSensorInfoEntities();
        return RestResult.success(allSensorInfoEntities);
    }

    /**
     * Every handler that filters warnings or hidden points by area passes the client's code
     * through this, so the form in which area codes are matched is decided in
     * CamDeviceRegionService.
     */
    private String areaCodeFormat(String areaCode){
        String areaCodeFormat = camDeviceRegionService.areaCodeFormat(areaCode);
        return areaCodeFormat;
    }

    /**
     * Builds one VO per MonitoringSensorTypeEnum constant, in declaration order, by asking each
     * constant for its VO; it is static and reads no controller state.
     */
    public static List<MonitoringSensorTypeVo> getAllSensorInfoEntities() {
        List<MonitoringSensorTypeVo> monitoringSensorTypeVos = new ArrayList<>();
        for (MonitoringSensorTypeEnum sensorType : MonitoringSensorTypeEnum.values()) {
            monitoringSensorTypeVos.add(sensorType.getSensorInfoVO());
        }
        return monitoringSensorTypeVos;
    }

    /**
     * Groups a region's meteorological locations by warning colour and serves them from Redis when
     * possible. On a miss, it runs the service query four times, once per grade flag, and caches
     * the resulting map for 24 hours under the region key.
     */
    @ResponseBody
    @ApiOperation(value = "获取气象预警所有信息-地图使用")
    @RequestMapping(value = "/meteorologicalLocationInfo", method = RequestMethod.POST)
    public RestResult<?> meteorologicalLocationInfo(MeteorologicalSearchVo searchVo) {
        // 结果在Redis中缓存24小时
        String redisKey = "meteorological:" + searchVo.getRegionId();
        // A missing key or an empty map counts as a miss, and a null region id gives the key
        // meteorological:null; the map built below always has four keys, so a stored result is
        // never empty even when every list is.
        Map<String, List<MeteorologicalMo>> cacheMap = (Map<String, List<MeteorologicalMo>>) redisTemplate.opsForValue().get(redisKey);
        if (cacheMap == null || cacheMap.isEmpty()) {
            Map<String, List<MeteorologicalMo>> map = new HashMap<>();
            MeteorologicalSeo seo = new MeteorologicalSeo();
            BeanUtils.copyProperties(searchVo, seo);
            // Each grade flag is cleared before the next is raised, so the four queries differ in
            // which grade flag this method sets: grade1 fills red, grade2 orange, grade3 yellow
            // and grade4 blue.
            seo.setGrade1(true);
            List<MeteorologicalMo> red = meteorologicalService.getMeteorologicalLocationInfoByRegionId(seo);
            seo.setGrade1(false);
            seo.setGrade2(true);
            List<MeteorologicalMo> orange = meteorologicalService.getMeteorologicalLocationInfoByRegionId(seo);
            seo.setGrade2(false);
            seo.setGrade3(true);
            List<MeteorologicalMo> yellow = meteorologicalService.getMeteorologicalLocationInfoByRegionId(seo);
            seo.setGrade3(false);
            seo.setGrade4(true);
            List<MeteorologicalMo> blue = meteorologicalService.getMeteorologicalLocationInfoByRegionId(seo);
            map.put("red", red);
            map.put("orange", orange);
            map.put("yellow", yellow);
            map.put("blue", blue);
            // The query results are written before being returned, so concurrent misses for one
            // region each run the four queries and the last write is what stays cached.
            redisTemplate.opsForValue().set(redisKey, map, 24, TimeUnit.HOURS);
            cacheMap = map;
        }
        return RestResult.success(cacheMap);
    }
    /**
     * Deprecated map endpoint that caches, per filter combination, the ProvinceVo produced by
     * buildTree for 24 hours.
     */
    @Deprecated
    @ResponseBody
    @ApiOperation(value = "获取隐患点列表数据(地图)")
    @RequestMapping(value = "/hiddenPointList", method = RequestMethod.POST)
    public RestResult<ProvinceVo> hiddenPointList(HiddenPointSearchVo hiddenPointSearchVo) {
        // paramSb collects the non-null filters in a fixed order, with the area code already
        // translated, and joins them with no separator; with no filters the cache key is just
        // hiddenPointList: followed by nothing.
        StringBuilder paramSb = new StringBuilder();
        HiddenPointSeo seo = new HiddenPointSeo();
        if (null != hiddenPointSearchVo.getAreaCode()){
            String codeFormat = areaCodeFormat(hiddenPointSearchVo.getAreaCode());
            seo.setAreaCode(codeFormat);
            paramSb.append(codeFormat);
        }
        if (null != hiddenPointSearchVo.getHiddenPoint()){
            seo.setHiddenPoint(hiddenPointSearchVo.getHiddenPoint());
            paramSb.append(hiddenPointSearchVo.getHiddenPoint());
        }
        if (null != hiddenPointSearchVo.getHiddenPointName()){
            seo.setHiddenPointName(hiddenPointSearchVo.getHiddenPointName());
            paramSb.append(hiddenPointSearchVo.getHiddenPointName());
        }
        if(null != hiddenPointSearchVo.getHiddenPointType()){
            seo.setHiddenPointType(hiddenPointSearchVo.getHiddenPointType());
            paramSb.append(hiddenPointSearchVo.getHiddenPointType());
        }
        String redisKey = "hiddenPointList:" + paramSb;
        List<HiddenPointVo> nlist = new ArrayList<>();
        ProvinceVo provinceVo = (ProvinceVo) redisTemplate.opsForValue().get(redisKey);
        if (null == provinceVo) {
            // On a miss the hidden points are loaded and copied to VOs only to be handed to
            // buildTree, whose result is what gets cached and returned.
            List<HiddenPointMo> rows = warningEventService.getHiddenPointList(seo);
            rows.stream().forEach(hiddenPoint -> {
                HiddenPointVo hiddenPointVo = new HiddenPointVo();
                BeanUtils.copyProperties(hiddenPoint, hiddenPointVo);
                nlist.add(hiddenPointVo);
            });
            provinceVo = buildTree(nlist);
            redisTemplate.opsForValue().set(redisKey, provinceVo, 24, TimeUnit.HOURS);
        }
        return RestResult.success(provinceVo);
    }

    /**
     * This and the next three GET handlers return DzzhQueryService results unchanged, with no area
     * translation and no caching.
     */
    @ResponseBody
    @RequestMapping(value = "/jcsbCount", method = RequestMethod.GET)
    @ApiOperation(value = "获取监测设备总数")
    public RestResult<?> jcsbCount(String xzqdm) throws Exception {
        Long count =  dzzhQueryService.getJcsbCount();

        return RestResult.success(count);
    }

    @ResponseBody
    @RequestMapping(value = "/cgqCount", method = RequestMethod.GET)
    @ApiOperation(value = "获取传感器总数")
    public RestResult<?> cgqCount() throws Exception {
        Long count =  dzzhQueryService.getCgqCount();

        return RestResult.success(count);
    }

    @ResponseBody
    @RequestMapping(value = "/queryAllJcsbs", method = RequestMethod.GET)
    @ApiOperation(value = "获取监测设备聚合统计信息")
    public RestResult<?> queryAllJcsbs() throws Exception {
        List<Map<String, Object>> results =  dzzhQueryService.queryAllJcsbs();

        return RestResult.success(results);
    }

    @ResponseBody
    @RequestMapping(value = "/queryAllCgqs", method = RequestMethod.GET)
    @ApiOperation(value = "获取传感器聚合统计信息")
    public RestResult<?> queryAllCgqs() throws Exception {
        List<Map<String, Object>> results =  dzzhQueryService.queryAllCgqs();

        return RestResult.success(results);
    }


    /**
     * Accepts GET and POST; the area code goes to the service as sent, without the areaCodeFormat
     * translation that the warning handlers apply.
     */
    @ResponseBody
    @RequestMapping(value = "/hiddenPointListNew", method = {RequestMethod.GET,RequestMethod.POST})
    @ApiOperation(value = "获取隐患点统计信息")
    public RestResult<?> hiddenPointListNew (String areaCode) throws Exception {
        Map<String, Object> results = dzzhQueryService.hiddenPointListNew(areaCode);
        return RestResult.success(results);
    }

    /**
     * id and type are passed to the service as given, and the returned map is sent back unchanged.
     */
    @ResponseBody
    @RequestMapping(value = "/getDetailById", method = RequestMethod.GET)
    @ApiOperation(value = "获取图斑详细信息")
    public RestResult<?> getDetailById (String id,String type) throws Exception {
        Map<String, Object> result = dzzhQueryService.getDetailById(id,type);
        return RestResult.success(result);
    }

    /**
     * Like hiddenPointListNew, it accepts GET and POST and forwards the untranslated area code to
     * the service.
     */
    @ResponseBody
    @RequestMapping(value = "/hiddenPointTypeNew", method = {RequestMethod.GET,RequestMethod.POST})
    @ApiOperation(value = "获取隐患点统计信息")
    public RestResult<?> hiddenPointTypeNew (String areaCode) throws Exception {
        Map<String, Object> results =  dzzhQueryService.hiddenPointTypeNew(areaCode);
        return RestResult.success(results);
    }

    /**
     * Counts cameras for a service type. The type defaults to the CamDeviceSpServiceEnum constant
     * named here unless the request supplies spService. The validity status is always
     * StatusValidEnum's valid value and cannot be overridden by the request.
     */
    @ResponseBody
    @ApiOperation(value = "获取地灾探头数量")
    @RequestMapping(value = "/videoCount", method = RequestMethod.GET)
    public RestResult<?> videoCount(VideoCountSeo videoCountSeo) {
        VideoCountVo videoCount = new VideoCountVo();
        String spService = CamDeviceSpServiceEnum.地灾摄像头.value();
        String statusValid = StatusValidEnum.有效.value();
        if(null != videoCountSeo.getSpService()){
            spService = videoCountSeo.getSpService();
        }
        VideoCountMo videoCountMo = camDeviceService.getVideoCount(spService, statusValid);
        BeanUtils.copyProperties(videoCountMo,videoCount);
        return RestResult.success(videoCount);
    }
    /**
     * Lists sensor devices matching the search fields copied from the request. A region code is
     * expanded through getRegionByRegionCode into the codes of the returned districts, and these
     * are set as the search's region ids.
     */
    @ResponseBody
    @ApiOperation(value = "获取地灾探头数量")
    @RequestMapping(value = "/devicePage", method = RequestMethod.POST)
    public RestResult<IPage<SensorPo>> devicePage2(CameraDeviceSearchVo searchVo){
        CameraDisasterDeviceSeo seo = new CameraDisasterDeviceSeo();
        BeanUtils.copyProperties(searchVo, seo);
        //翻译区域码
        if (null != searchVo.getRegionCode()){
            List<DistrictItemDTO> deviceRegionByRegionCode = camDeviceRegionService.getRegionByRegionCode(searchVo.getRegionCode());
            List<String> regionIds=new ArrayList<>();
            for (DistrictItemDTO regionDto : deviceRegionByRegionCode) {
                regionIds.add(regionDto.getCode());
            }
            seo.setRegionIds(regionIds);
        }
        // Paging is fixed at page 1 of size 1000, so at most 1000 devices are returned whatever
        // paging the request carries.
        IPage<SensorPo> devicePage = sensorPoMapper.getDeviceList(Page.of(1,1000),seo);
        return RestResult.success(devicePage);
    }

    /**
     * Returns page 1 of up to 10000 camera devices whose status is the literal valid; that status
     * is the only filter set on the search object.
     */
    @ResponseBody
    @ApiOperation(value = "获取地灾探头数量")
    @RequestMapping(value = "/getDeviceTtList", method = RequestMethod.POST)
    public RestResult<IPage<CamDeviceDto>> getDeviceTtList(CameraDeviceSearchVo searchVo){
        CamDeviceSeo camDeviceSeo = new CamDeviceSeo();
        camDeviceSeo.setStatusValid("valid");
        IPage<CamDeviceDto> devicePage = camDevicePoMapper.searchListPage(Page.of(1,10000),camDeviceSeo);
        return RestResult.success(devicePage);
    }

    /**
     * deviceId is passed as given, and every camera the mapper returns for that device is sent
     * back.
     */
    @ResponseBody
    @ApiOperation(value = "获取地灾探头摄像头详细数据")
    @RequestMapping(value = "/getCamCameraInfo", method = RequestMethod.GET)
    public RestResult<?> getCamCameraInfo(String deviceId) {
        List<CamCameraPo> list = camCameraPoMapper.getCamerasByDeviceId(deviceId);
        return RestResult.success(list);
    }

    // 只返回省级节点，不填充下级
    public ProvinceVo buildTree(List<HiddenPointVo> hiddenPointList) {
        // The name is a constant, so every cached hiddenPointList entry holds a node with the same
        // name whatever the filters were.
        String provinceName = "山西省";
        ProvinceVo province = new ProvinceVo(provinceName);
        return province;
    }

    /**
     * Unlike the other handlers, it catches any exception from the service and returns
     * RestResult.error with the exception's message, so callers get an error result instead of an
     * exception leaving the controller.
     */
    @ResponseBody
    @ApiOperation(value = "分页获取隐患点信息")
    @RequestMapping(value = "/yhdRecordPage", method = RequestMethod.POST)
    public RestResult<?> yhdRecordPage(YhdRecordSeo yhdRecordSeo) {
        try {
            IPage<YhdRecord> yhdRecordGiPager = warningEventService.yhdRecordPage(yhdRecordSeo);
            return RestResult.success(yhdRecordGiPager);
        } catch (Exception e) {
            return RestResult.error(e.getMessage());
        }

    }
}
