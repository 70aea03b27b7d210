/*
 * Serves monitoring records in two shapes: a filtered, paged list read through the MyBatis-Plus
 * mapper, and a nested province, city and county tree built with plain SQL through JdbcTemplate.
 * The tree is built bottom-up. Counties get their records attached first, then cities collect
 * those same county maps by parent id, and finally a fixed province map wraps the cities.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sx.biz.dzzh.entity.MonitorRecord;
import com.garralin.ns.sx.biz.dzzh.mapper.MonitorRecordMapper;
import com.garralin.ns.sx.biz.dzzh.seo.MonitorRecordSeo;
import com.garralin.ns.sx.biz.dzzh.service.MonitorRecordService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class MonitorRecordServiceImpl implements MonitorRecordService {


    @Autowired
    private MonitorRecordMapper monitorRecordMapper;

    @Autowired
    JdbcTemplate jdbcTemplate;


    /**
     * Each filter is added only when its field is non-null and non-empty, and all filters are
     * joined with AND, so an all-empty search object pages through every record.
     */
    @Override
    public IPage<MonitorRecord> page(MonitorRecordSeo monitorRecordSeo) {

        QueryWrapper<MonitorRecord> queryWrapper = new QueryWrapper();
        if (ObjectUtils.isNotEmpty(monitorRecordSeo.getXzqh())){
            queryWrapper.eq("areacode", monitorRecordSeo.getXzqh());
        }
        if (ObjectUtils.isNotEmpty(monitorRecordSeo.getZhdwybh())){
            queryWrapper.eq("hiddenpoint", monitorRecordSeo.getZhdwybh());
        }
        if (ObjectUtils.isNotEmpty(monitorRecordSeo.getGmdj())){
            queryWrapper.eq("gmdj",monitorRecordSeo.getGmdj());
        }
        if (ObjectUtils.isNotEmpty(monitorRecordSeo.getHiddenpointtype())){
            queryWrapper.eq("hiddenpointtype",monitorRecordSeo.getHiddenpointtype());
        }
        if (ObjectUtils.isNotEmpty(monitorRecordSeo.getXqdj())){
            queryWrapper.eq("xqdj",monitorRecordSeo.getXqdj());
        }
        // The name is a contains match (LIKE '%value%'), while the other fields must match
        // exactly.
        if(ObjectUtils.isNotEmpty(monitorRecordSeo.getHiddenpointname())){
            queryWrapper.like("hiddenpointname",monitorRecordSeo.getHiddenpointname());
        }

        // Page number and size come straight from the search object, and the mapper fills in both
        // the rows and the total count.
        return monitorRecordMapper.selectPage(Page.of(monitorRecordSeo.getPageNum(), monitorRecordSeo.getPageSize()),queryWrapper);

    }

    @Override
    public Map<String, Object> monitorRecordList(String xzqdm) {

        // A six-digit code ending in 0000 is cut to its first two digits and one ending in 00 to
        // its first four, so the LIKE prefix below covers every district under it: 140000 gives
        // 14, 140100 gives 1401, and 140105 stays whole. Codes of any other length are used as
        // given.
        String queryDm=xzqdm;
        if (xzqdm.length() == 6){
            if (xzqdm.endsWith("0000")){
                queryDm = xzqdm.substring(0,2);
            }else if (xzqdm.endsWith("00")){
                queryDm = xzqdm.substring(0,4);
            }
        }

        String sql = "";

        sql = "select f_id,f_code as xzqdm,f_name as name,f_centerx as lon,f_centery as lat,f_pid from tbdm_districtitem where f_code like" +
                " ?" + " and f_levelindex=3 order by xzqdm";
        // Level-3 districts (the counties in this tree) whose code starts with the prefix, sorted
        // by code.
        List<Map<String, Object>> xianXzqs = jdbcTemplate.queryForList(sql, queryDm + "%");

        sql = "select areacode as areaCode, null as cancelReason, null as cancelTime, null as city," +
                " null as county, hiddenpoint as hiddenPoint, hiddenpointname as hiddenPointName, hiddenpointtype as hiddenPointType," +
                " null as hiddenPointUid, null as isCancel, hiddenpointlat as lat, hiddenpointlon as lon, null as position," +
                " wxrk as threatPopulation, wxcc as threatProperty, xqdj, null as xqdjdic, null as mqwdcd, null as jhbhqs," +
                " null as jcywdw, null as yfys, wxrk, wxcc, null as zhlx, null as zhlxdic, gmdj, null as gmdjdic from tb_monitor_record";

        // Every monitor record is loaded once and then handed out to counties in memory.
        List<Map<String, Object>> allDetails = jdbcTemplate.queryForList(sql);
        for (Map<String, Object> xianXzq : xianXzqs) {
            String lsDm1 = xianXzq.get("xzqdm").toString();
            List<Map<String, Object>> details = new ArrayList<>();
            for (Map<String, Object> allDetail : allDetails) {
                // queryForList returns case-insensitive row maps, so this key reads the areaCode
                // alias. A record is attached when its area code contains the county code
                // anywhere, so one record can appear under several counties.
                String lsDm2 = allDetail.get("areacode").toString();
                if (lsDm2.contains(lsDm1)) {
                    details.add(allDetail);
                }
            }
            xianXzq.put("hiddenPoints", details);
        }


        sql = "select f_id,f_code as xzqdm,f_name as name,f_centerx as lon,f_centery as lat,f_pid from tbdm_districtitem where f_code like" +
                " ?" + " and f_levelindex=2 order by xzqdm";
        // Level-2 districts (cities) under the same prefix. A county is placed under a city when
        // its f_pid equals the city's f_id, ignoring case, so a county with no matching city in
        // this list is left out of the tree.
        List<Map<String, Object>> shiXzqs = jdbcTemplate.queryForList(sql, queryDm + "%");
        for (Map<String, Object> shiXzq : shiXzqs) {
            String lsDm1 = shiXzq.get("f_id").toString();
            List<Map<String, Object>> childrens = new ArrayList<>();
            for (Map<String, Object> xianXzq : xianXzqs) {
                String lsDm2 = xianXzq.get("f_pid").toString();
                if (lsDm1.equalsIgnoreCase(lsDm2)){
                    childrens.add(xianXzq);
                }
            }

            shiXzq.put("counties", childrens);
        }
        // The root is a constant province node with a fixed name and centre coordinates, whatever
        // code was requested.
        Map<String, Object> shengObj = new HashMap<>();
        shengObj.put("name", "山西省");
        shengObj.put("lon", "112.29213");
        shengObj.put("lat", "37.57437");
        shengObj.put("cities", shiXzqs);


        return shengObj;
    }

}
