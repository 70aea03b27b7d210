/*
 * Mirrors remote device and sensor lists into local tables at most once per day, as judged by a
 * marker row, and serves district-tree views over the local data. The two count methods read a
 * total from the remote service. When tb_data_upinfo has no marker for today, they insert one with
 * state 0 and queue a paging task on the shared pool; the task inserts ids not yet stored and then
 * sets the marker's state to 1. The tree queries load district rows at two levels and nest counts
 * and rows in memory by matching codes and parent ids. The hidden-point methods read yhd_record,
 * filtered by a district-code prefix derived from a six-character code.
 */
package com.garralin.ns.sx.biz.dzzh.service;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.garralin.adf.dms.datasource.service.DistrictService;
import com.garralin.ns.sx.biz.dzzh.config.DisasterDZZHConfig;
import com.garralin.ns.sx.biz.dzzh.entity.DataUpInfo;
import com.garralin.ns.sx.biz.dzzh.entity.DeviceRecord;
import com.garralin.ns.sx.biz.dzzh.entity.SensorRecord;
import com.garralin.ns.sx.biz.dzzh.mapper.DataUpInfoMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.DeviceRecordMapper;
import com.garralin.ns.sx.biz.dzzh.mapper.SensorRecordMapper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.springframework.beans.factory.DisposableBean;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class DzzhQueryService implements DisposableBean {
    /**
     * Gateway to the remote service: both count methods and their sync tasks post a parameter map
     * to a path through it and parse the returned string as JSON with a data object.
     */
    private final DisasterDZZHConfig dzConfig;
    @Autowired
    DataUpInfoMapper dataUpInfoMapper;
    @Autowired
    DeviceRecordMapper deviceRecordMapper;
    @Autowired
    SensorRecordMapper sensorRecordMapper;
    @Autowired
    DistrictService districtService;
    /**
     * Runs every local SQL here; queryForList returns one map per row keyed by column label, so
     * aliases such as xzqdm become the keys read back below.
     */
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * The config arrives through the constructor, so it is set before any method runs; the other
     * collaborators are field-injected.
     */
    public DzzhQueryService(DisasterDZZHConfig config) {
        this.dzConfig=config;
    }

    /**
     * One pool of 4 threads per bean, shared by both sync methods. Its threads are shut down when
     * the bean is destroyed.
     */
    ExecutorService executorService = Executors.newFixedThreadPool(4);

    /**
     * Spring calls this when the bean is destroyed; shutdown lets tasks already queued run to the
     * end but rejects new ones, so a sync started just before still finishes its pages.
     */
    @Override
    public void destroy() {
        executorService.shutdown();
    }
    /**
     * Returns the remote device total right away and, as a side effect, may start a background
     * device sync; the caller never waits for it. A count response without a data object throws to
     * the caller before any sync logic runs.
     */
    public Long getJcsbCount() throws Exception{
        Long num=0L;
        String url = "/devices";

        Map<String,Object> param = new HashMap<>();
        // The records of this first response are not read; only data.total is used, and the pages
        // themselves are fetched in the task with a size of 500.
        param.put("currentPage",1);
        param.put("pageSize",0);

        String resStr = dzConfig.postJson(url, param);

        JSONObject jsonObject = JSONObject.parseObject(resStr);
        JSONObject dataObj = jsonObject.getJSONObject("data");
        // A null total yields 0, which skips the sync entirely and returns 0.
        num=dataObj.get("total")!=null?Long.valueOf(dataObj.get("total").toString()):0;
        if(num>0){
            //判断今天是否有更新信息，没有的话就更新
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            Date now=new Date();
            String nowStr=sdf.format(now);
            // Rows come newest first, so only the first row decides whether today's device sync
            // was started; its state is not checked, so a sync still running (state 0) also counts
            // as done for today.
            String sql="select * from tb_data_upinfo where f_type='device-info' order by f_time desc";
            // The check and the day's marker row are taken under one lock, before the task is
            // started, so a call on the same day finds the marker and starts no second sync.
            synchronized (this) {
                List<Map<String,Object>> items=jdbcTemplate.queryForList(sql);
                // A sync starts when there is no marker or when the newest f_time differs from
                // today's string; the comparison is textual, so f_time must be stored in the same
                // yyyy-MM-dd form that setTime writes below.
                if(items.size()==0||(items.size()>0&&!items.get(0).get("f_time").toString().equalsIgnoreCase(nowStr))){
                    // Page count for 500-record pages: a total of 1200 gives 1200/500+1 = 3 pages
                    // (500, 500, 200); an exact multiple such as 1000 also gives 3, the last one
                    // asking past the end. Integer.valueOf throws if the total does not fit an
                    // int, before the marker is inserted.
                    Integer xh=Integer.valueOf(num.toString())/500+1;
                    Long totalCount=num;
                    //更新记录
                    DataUpInfo daupN=new DataUpInfo();
                    String crId= UUID.randomUUID().toString();
                    daupN.setId(crId);
                    daupN.setType("device-info");
                    daupN.setTime(nowStr);
                    daupN.setCount(totalCount);
                    daupN.setState(0);
                    // The marker is inserted inside the lock and before the task is queued, so the
                    // next call already sees today's row; crId ties this row to the state update
                    // at the end of the task.
                    dataUpInfoMapper.insert(daupN);
                    // Runs on the shared pool, so a device sync and a sensor sync can run side by
                    // side, and nothing waits on the task; xh, url, nowStr and crId are captured
                    // from this call.
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Every exception inside is caught and printed, so the state update
                            // after this block runs whether the pages succeeded, partly failed or
                            // all failed; state 1 means the task ended, not that every record was
                            // stored.
                            try{

                                // Pages are fetched one after another, numbered from 1; a page
                                // that fails to load or parse is skipped and the loop moves on to
                                // the next.
                                for(int k=0;k<xh.intValue();k++){
                                    try{
                                        Map<String,Object> newParam = new HashMap<>();
                                        newParam.put("currentPage",k+1);
                                        newParam.put("pageSize",500);
                                        String listStr = dzConfig.postJson(url,newParam);
                                        JSONObject resObject = JSONObject.parseObject(listStr);
                                        JSONObject dataObj = resObject.getJSONObject("data");
                                        // A response without a data object adds nothing; a data
                                        // object without records makes records.size() throw, which
                                        // drops only that page.
                                        if(dataObj!=null){
                                            JSONArray records = dataObj.getJSONArray("records");
                                            //append到数据库
                                            String lsSql="";
                                            for(int i=0;i<records.size();i++){
                                                try{
                                                    // Devices are keyed by the remote id: one lookup per
                                                    // record against device_record.deviceid, and an id
                                                    // already stored is skipped, so existing rows are
                                                    // never updated and repeated syncs only add new ids.
                                                    String sbid=records.getJSONObject(i).getString("id");
                                                    lsSql="select * from device_record where deviceid=?";
                                                    List<Map<String,Object>> sbInfos=jdbcTemplate.queryForList(lsSql,sbid);
                                                    if(sbInfos.size()>0){
                                                        continue;
                                                    }
                                                    String areaCode=records.getJSONObject(i).getString("areaCode");
                                                    // A missing city or county becomes an empty string,
                                                    // but a missing lon or lat makes Double.valueOf
                                                    // fail, and the per-record catch then skips just
                                                    // that record.
                                                    String city=records.getJSONObject(i).get("city")!=null?records.getJSONObject(i).getString("city"):"";
                                                    String country=records.getJSONObject(i).get("county")!=null?records.getJSONObject(i).getString("county"):"";
                                                    Double lon=Double.valueOf(records.getJSONObject(i).getString("lon"));
                                                    Double lat=Double.valueOf(records.getJSONObject(i).getString("lat"));
                                                    DeviceRecord dRecord=new DeviceRecord();
                                                    dRecord.setId(UUID.randomUUID().toString());
                                                    dRecord.setAreacode(areaCode);
                                                    dRecord.setCity(city);
                                                    dRecord.setCountry(country);
                                                    dRecord.setLat(lat);
                                                    dRecord.setLon(lon);
                                                    // The full remote record is kept as JSON text in
                                                    // details, which getDetailById and the tree queries
                                                    // return as it is.
                                                    dRecord.setDetails(records.getJSONObject(i).toJSONString());
                                                    // uptime is the day the sync started, not the moment
                                                    // this row was written.
                                                    dRecord.setUptime(nowStr);
                                                    dRecord.setDeviceid(sbid);
                                                    deviceRecordMapper.insert(dRecord);
                                                }
                                                catch (Exception ex){
                                                    System.out.println(ex.getMessage());
                                                }
                                                records.getJSONObject(i);
                                            }
                                        }
                                    }
                                    catch (Exception eex){
                                        System.out.println(eex.getMessage());
                                    }
                                }
                            }
                            catch (Exception lsEx){
                                System.out.println(lsEx.getMessage());
                            }
                            //修改更新状态为推送完成
                            dataUpInfoMapper.updateState(1,crId);
                        }
                    });
                }
            }
        }

        return num;
    }

    /**
     * Same flow as getJcsbCount for sensors: the /sensor/page total, a sensor-info marker and
     * inserts into sensor_record. Both methods lock on this bean, so a device check and a sensor
     * check never run their marker step at the same time, though their queued tasks may overlap.
     */
    public Long getCgqCount() throws Exception{
        Long num=0L;
        String url = "/sensor/page";

        Map<String,Object> param = new HashMap<>();
        param.put("currentPage",1);
        param.put("pageSize",0);

        String resStr = dzConfig.postJson(url, param);

        JSONObject jsonObject = JSONObject.parseObject(resStr);
        JSONObject dataObj = jsonObject.getJSONObject("data");
        num=dataObj.get("total")!=null?Long.valueOf(dataObj.get("total").toString()):0;
        if(num>0){
            //判断今天是否有更新信息，没有的话就更新
            SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd");
            Date now=new Date();
            String nowStr=sdf.format(now);
            String sql="select * from tb_data_upinfo where f_type='sensor-info' order by f_time desc";
            // The check and the day's marker row are taken under one lock, before the task is
            // started, so a call on the same day finds the marker and starts no second sync.
            synchronized (this) {
                List<Map<String,Object>> items=jdbcTemplate.queryForList(sql);
                if(items.size()==0||(items.size()>0&&!items.get(0).get("f_time").toString().equalsIgnoreCase(nowStr))){
                    // Same page arithmetic as the device sync: 1200 sensors give 3 pages of up to
                    // 500.
                    Integer xh=Integer.valueOf(num.toString())/500+1;
                    Long totalCount=num;
                    //更新记录
                    DataUpInfo daupN=new DataUpInfo();
                    String crId= UUID.randomUUID().toString();
                    daupN.setId(crId);
                    daupN.setType("sensor-info");
                    daupN.setTime(nowStr);
                    daupN.setCount(totalCount);
                    daupN.setState(0);
                    dataUpInfoMapper.insert(daupN);
                    executorService.execute(new Runnable() {
                        @Override
                        public void run() {
                            try{

                                for(int k=0;k<xh.intValue();k++){
                                    try{
                                        Map<String,Object> newParam = new HashMap<>();
                                        newParam.put("currentPage",k+1);
                                        newParam.put("pageSize",500);
                                        String listStr = dzConfig.postJson(url,newParam);
                                        JSONObject resObject = JSONObject.parseObject(listStr);
                                        JSONObject dataObj = resObject.getJSONObject("data");
                                        if(dataObj!=null){
                                            JSONArray records = dataObj.getJSONArray("records");
                                            //append到数据库
                                            String lsSql="";
                                            for(int i=0;i<records.size();i++){
                                                try{
                                                    String sbid=records.getJSONObject(i).getString("id");
                                                    // Sensor rows reuse the deviceid column for the
                                                    // remote id, and ids already stored are skipped in
                                                    // the same way as devices.
                                                    lsSql="select * from sensor_record where deviceid=?";
                                                    List<Map<String,Object>> sbInfos=jdbcTemplate.queryForList(lsSql,sbid);
                                                    if(sbInfos.size()>0){
                                                        continue;
                                                    }
                                                    String areaCode=records.getJSONObject(i).getString("areaCode");
                                                    String city=records.getJSONObject(i).get("city")!=null?records.getJSONObject(i).getString("city"):"";
                                                    String country=records.getJSONObject(i).get("county")!=null?records.getJSONObject(i).getString("county"):"";
                                                    Double lon=Double.valueOf(records.getJSONObject(i).getString("lon"));
                                                    Double lat=Double.valueOf(records.getJSONObject(i).getString("lat"));
                                                    SensorRecord dRecord=new SensorRecord();
                                                    dRecord.setId(UUID.randomUUID().toString());
                                                    dRecord.setAreacode(areaCode);
                                                    dRecord.setCity(city);
                                                    dRecord.setCountry(country);
                                                    dRecord.setLat(lat);
                                                    dRecord.setLon(lon);
                                                    dRecord.setDetails(records.getJSONObject(i).toJSONString());
                                                    dRecord.setUptime(nowStr);
                                                    dRecord.setDeviceid(sbid);
                                                    sensorRecordMapper.insert(dRecord);
                                                }
                                                catch (Exception ex){
                                                    System.out.println(ex.getMessage());
                                                }
                                            }
                                        }
                                    }
                                    catch (Exception eex){
                                        System.out.println(eex.getMessage());
                                    }
                                }
                            }
                            catch (Exception lsEx){
                                System.out.println(lsEx.getMessage());
                            }
                            //修改更新状态为推送完成
                            dataUpInfoMapper.updateState(1,crId);
                        }
                    });
                }
            }
        }
        return num;
    }

    /**
     * Builds a two-level tree from local device rows. Each level-2 district gets a count and a
     * children list holding the level-3 districts whose f_pid equals its f_id; each level-3
     * district gets a count and its device rows. All five queries are read up front and joined in
     * memory with nested loops, so the work grows with districts times rows.
     */
    public List<Map<String, Object>> queryAllJcsbs() {
        List<Map<String, Object>> results=new ArrayList<>();
        // The f_code prefix and level filters decide which districts appear; a device whose
        // areacode matches no listed district is counted nowhere in the tree.
        String sql="select f_id,f_code as xzqdm,f_name as xzqmc,f_centerx as x,f_centery as y,f_pid from tbdm_districtitem where f_code like '14%' and f_levelindex=2 order by xzqdm";
        List<Map<String,Object>> shiXzqs=jdbcTemplate.queryForList(sql);
        // City totals group device rows by a leading substring of areacode with '00' appended;
        // that key must equal a city code exactly for its count to attach.
        sql="select substr(areacode,0,5)||'00' as xzqdm,count(1) from device_record group by substr(areacode,0,5) order by xzqdm";
        List<Map<String,Object>> shiTjs=jdbcTemplate.queryForList(sql);
        sql="select f_id,f_code as xzqdm,f_name as xzqmc,f_centerx as x,f_centery as y,f_pid from tbdm_districtitem where f_code like '14%' and f_levelindex=3 order by xzqdm";
        List<Map<String,Object>> xianXzqs=jdbcTemplate.queryForList(sql);
        sql="select areacode as xzqdm,count(1) from device_record group by areacode order by xzqdm";
        List<Map<String,Object>> xianTjs=jdbcTemplate.queryForList(sql);
        sql="select areacode,deviceid,lon,lat,details from device_record";
        List<Map<String,Object>> allDetails=jdbcTemplate.queryForList(sql);
        // County nodes are completed first because the city loop below puts these same map objects
        // into children, so each county carries its count and details once nested.
        for(Map<String,Object> xianXzq:xianXzqs){
            String lsDm1=xianXzq.get("xzqdm").toString();
            List<Map<String,Object>> details=new ArrayList<>();
            // Counts stay strings, and a county with no matching group row keeps "0".
            String count="0";
            for(Map<String,Object> xianTj:xianTjs){
                String lsDm2=xianTj.get("xzqdm").toString();
                if(lsDm1.equalsIgnoreCase(lsDm2)){
                    count=xianTj.get("count").toString();
                    break;
                }
            }
            xianXzq.put("count",count);

            // Details attach by exact, case-insensitive areacode equality, so each device row
            // lands under at most one county.
            for(Map<String,Object> allDetail:allDetails){
                String lsDm2=allDetail.get("areacode").toString();
                if(lsDm1.equalsIgnoreCase(lsDm2)){
                    details.add(allDetail);
                }
            }
            xianXzq.put("details",details);
        }
        for(Map<String,Object> shiXzq:shiXzqs){
            String lsDm1=shiXzq.get("xzqdm").toString();
            String count="0";
            for(Map<String,Object> shiTj:shiTjs){
                String lsDm2=shiTj.get("xzqdm").toString();
                if(lsDm1.equalsIgnoreCase(lsDm2)){
                    count=shiTj.get("count").toString();
                    break;
                }
            }
            shiXzq.put("count",count);
            List<Map<String,Object>> childrens=new ArrayList<>();
            String shiXzqId=shiXzq.get("f_id").toString();
            // A county whose f_pid matches no city f_id is left out of the returned tree.
            for(Map<String,Object> xianXzq:xianXzqs){
                String lsDm2=xianXzq.get("f_pid").toString();
                if(shiXzqId.equalsIgnoreCase(lsDm2)){
                    childrens.add(xianXzq);
                }
            }
            shiXzq.put("children",childrens);
        }
        // The returned list is the city rows themselves, now carrying count and children.
        results=shiXzqs;
        return results;
    }

    /**
     * Sensor version of queryAllJcsbs over sensor_record, producing the same tree shape; its city
     * query omits f_pid, which is only read on county rows.
     */
    public List<Map<String, Object>> queryAllCgqs() {
        List<Map<String, Object>> results=new ArrayList<>();
        String sql="select f_id,f_code as xzqdm,f_name as xzqmc,f_centerx as x,f_centery as y from tbdm_districtitem where f_code like '14%' and f_levelindex=2 order by xzqdm";
        List<Map<String,Object>> shiXzqs=jdbcTemplate.queryForList(sql);
        sql="select substr(areacode,0,5)||'00' as xzqdm,count(1) from sensor_record group by substr(areacode,0,5) order by xzqdm";
        List<Map<String,Object>> shiTjs=jdbcTemplate.queryForList(sql);
        sql="select f_id,f_code as xzqdm,f_name as xzqmc,f_centerx as x,f_centery as y,f_pid from tbdm_districtitem where f_code like '14%' and f_levelindex=3 order by xzqdm";
        List<Map<String,Object>> xianXzqs=jdbcTemplate.queryForList(sql);
        sql="select areacode as xzqdm,count(1) from sensor_record group by areacode order by xzqdm";
        List<Map<String,Object>> xianTjs=jdbcTemplate.queryForList(sql);
        sql="select areacode,deviceid,lon,lat,details from sensor_record";
        List<Map<String,Object>> allDetails=jdbcTemplate.queryForList(sql);
        for(Map<String,Object> xianXzq:xianXzqs){
            String lsDm1=xianXzq.get("xzqdm").toString();
            List<Map<String,Object>> details=new ArrayList<>();
            String count="0";
            for(Map<String,Object> xianTj:xianTjs){
                String lsDm2=xianTj.get("xzqdm").toString();
                if(lsDm1.equalsIgnoreCase(lsDm2)){
                    count=xianTj.get("count").toString();
                    break;
                }
            }
            xianXzq.put("count",count);

            for(Map<String,Object> allDetail:allDetails){
                String lsDm2=allDetail.get("areacode").toString();
                if(lsDm1.equalsIgnoreCase(lsDm2)){
                    details.add(allDetail);
                }
            }
            xianXzq.put("details",details);
        }
        for(Map<String,Object> shiXzq:shiXzqs){
            String lsDm1=shiXzq.get("xzqdm").toString();
            String count="0";
            for(Map<String,Object> shiTj:shiTjs){
                String lsDm2=shiTj.get("xzqdm").toString();
                if(lsDm1.equalsIgnoreCase(lsDm2)){
                    count=shiTj.get("count").toString();
                    break;
                }
            }
            shiXzq.put("count",count);
            List<Map<String,Object>> childrens=new ArrayList<>();
            String shiXzqId=shiXzq.get("f_id").toString();
            for(Map<String,Object> xianXzq:xianXzqs){
                String lsDm2=xianXzq.get("f_pid").toString();
                if(shiXzqId.equalsIgnoreCase(lsDm2)){
                    childrens.add(xianXzq);
                }
            }
            shiXzq.put("children",childrens);
        }
        results=shiXzqs;
        return results;
    }

    /**
     * Type "1" reads device_record, and any other value reads sensor_record. queryForMap needs
     * exactly one row: an unknown id throws EmptyResultDataAccessException, and an id stored twice
     * throws IncorrectResultSizeDataAccessException.
     */
    public Map<String, Object> getDetailById(String id, String type) {
        String sql="";
        if(type.equalsIgnoreCase("1")){
            sql="select lat,lon,details from device_record where deviceid=?";
        }
        else{
            sql="select lat,lon,details from sensor_record where deviceid=?";
        }
        Map<String, Object> item = jdbcTemplate.queryForMap(sql,id);
        return item;
    }

    /**
     * Builds a province-rooted tree of hidden points for the districts under xzqdm. A
     * six-character code is cut to a prefix: "120000" becomes "12" and "120300" becomes "1203",
     * while "120311" or a code of any other length is used whole. The prefix then feeds a LIKE
     * 'prefix%' filter on district codes.
     */
    public Map<String, Object> hiddenPointListNew(String xzqdm) {
        String queryDm=xzqdm;
        if(xzqdm.length()==6){
            if(xzqdm.endsWith("0000")){
                queryDm = xzqdm.substring(0,2);
            }
            else if(xzqdm.endsWith("00")){
                queryDm = xzqdm.substring(0,4);
            }
        }
        String sql="";
        sql="select f_id, f_code as xzqdm,f_name as name,f_centerx as lon,f_centery as lat,f_pid " +
                "from tbdm_districtitem where f_code like ? and f_levelindex=3 order by xzqdm";
        List<Map<String, Object>> xianXzqs = jdbcTemplate.queryForList(sql,queryDm+"%");
        // Every hidden-point row is loaded with no district filter, with xzqh aliased to areaCode
        // and several columns returned as null; only rows that match a listed county reach the
        // result.
        sql="select xzqh as areaCode,null as cancelReason,null as cancelTime,null as city,null as county," +
                "zhdwybh as hiddenPoint,zhdmc as hiddenPointName,zhlx as hiddenPointType,null as hiddenPointUid," +
                "null as isCancel,wd as lat,jd as lon,dlwz as position,wxrk as threatPopulation," +
                "wxcc as threatProperty,xqdj,xqdjdic,mqwdcd,jhbhqs,jcywdw,yfys,wxrk,wxcc,zhlx,zhlxdic,gmdj,gmdjdic from yhd_record";
        List<Map<String,Object>> allDetails=jdbcTemplate.queryForList(sql);
        for(Map<String,Object> xianXzq:xianXzqs){
            String lsDm1=xianXzq.get("xzqdm").toString();
            List<Map<String,Object>> details=new ArrayList<>();
            for(Map<String,Object> allDetail:allDetails){
                // The key is read as areacode although the alias is areaCode; this works because
                // Spring's column maps ignore key case.
                String lsDm2=allDetail.get("areacode").toString();
                // A row attaches when its areacode contains the county code anywhere; the test is
                // containment, not equality or prefix.
                if(lsDm2.indexOf(lsDm1)>-1){
                    details.add(allDetail);
                }
            }
            xianXzq.put("hiddenPoints",details);
        }
        // Cities are filtered by the same prefix, and each takes as counties the level-3 rows
        // whose f_pid equals its f_id.
        sql="select f_id,f_code as xzqdm,f_name as name,f_centerx as lon,f_centery as lat from tbdm_districtitem where f_code like ? and f_levelindex=2 order by xzqdm";
        List<Map<String,Object>> shiXzqs=jdbcTemplate.queryForList(sql,queryDm+"%");
        for(Map<String,Object> shiXzq:shiXzqs){
            String lsDm1=shiXzq.get("f_id").toString();
            List<Map<String,Object>> childrens=new ArrayList<>();
            for(Map<String,Object> xianXzq:xianXzqs){
                String lsDm2=xianXzq.get("f_pid").toString();
                if(lsDm1.equalsIgnoreCase(lsDm2)){
                    childrens.add(xianXzq);
                }
            }
            shiXzq.put("counties",childrens);
        }
        // The root is a fixed province node with a constant name and centre coordinates held as
        // strings, with the cities beneath it.
        Map<String,Object> shengObj=new HashMap<>();
        shengObj.put("name","山西省");
        shengObj.put("lon","112.29213");
        shengObj.put("lat","37.57437");
        shengObj.put("cities",shiXzqs);
        return shengObj;
    }

    /**
     * Aggregates hidden points under the same prefix rule as hiddenPointListNew: one row with the
     * count and the wxrk and wxcc sums, each divided by 10000, plus three grouped counts.
     */
    public Map<String, Object> hiddenPointTypeNew(String xzqdm) {
        String queryDm=xzqdm;
        if(xzqdm.length()==6){
            if(xzqdm.endsWith("0000")){
                queryDm = xzqdm.substring(0,2);
            }
            else if(xzqdm.endsWith("00")){
                queryDm = xzqdm.substring(0,4);
            }
        }
        Map<String, Object> result=new HashMap<>();
        String sql="";
        sql="select count(1) as num,sum(wxrk)/10000 as wxrk,sum(wxcc)/10000 as wxcc from yhd_record where xzqh like ?";
        // An aggregate query always yields one row, so queryForMap does not throw here even when
        // nothing matches; num is then 0 and the sums null. This row's map is then extended with
        // the lists below.
        result=jdbcTemplate.queryForMap(sql,queryDm+"%");

        // Each breakdown groups by one dictionary column and skips null or empty values, so its
        // counts can add up to less than num.
        sql="select zhlxdic as type,count(1) from yhd_record where zhlxdic is not null and zhlxdic!='' and xzqh like ? group by zhlxdic";
        List<Map<String, Object>> lxItems = jdbcTemplate.queryForList(sql,queryDm+"%");
        result.put("lx",lxItems);

        sql="select gmdjdic as type,count(1) from yhd_record where gmdjdic is not null and gmdjdic!='' and xzqh like ? group by gmdjdic";
        List<Map<String, Object>> gmItems = jdbcTemplate.queryForList(sql,queryDm+"%");
        result.put("gm",gmItems);

        sql="select xqdjdic as type,count(1) from yhd_record where xqdjdic is not null and xqdjdic!='' and xzqh like ? group by xqdjdic";
        List<Map<String, Object>> xqItems = jdbcTemplate.queryForList(sql,queryDm+"%");
        result.put("xq",xqItems);

        return result;
    }
}
