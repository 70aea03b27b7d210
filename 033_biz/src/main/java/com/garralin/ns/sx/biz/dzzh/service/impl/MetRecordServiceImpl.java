/*
 * Serves meteorological warning records from the met_record table in three forms. These are a
 * filtered page through the MyBatis-Plus mapper, a province, city and county tree built with
 * JdbcTemplate, and counts per warning grade for an area code prefix. The tree is assembled in
 * memory: districts are queried by code prefix, records attach to counties by code containment,
 * and counties group under cities by parent id.
 */
package com.garralin.ns.sx.biz.dzzh.service.impl;

import com.baomidou.mybatisplus.core.conditions.query.QueryWrapper;
import com.baomidou.mybatisplus.core.metadata.IPage;
import com.baomidou.mybatisplus.extension.plugins.pagination.Page;
import com.garralin.ns.sx.biz.dzzh.entity.MetRecord;
import com.garralin.ns.sx.biz.dzzh.mapper.MetRecordMapper;
import com.garralin.ns.sx.biz.dzzh.seo.MetRecordSeo;
import com.garralin.ns.sx.biz.dzzh.service.MetRecordService;
import com.garralin.ns.sx.biz.dzzh.vo.QxyjGradeCountVo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang3.ObjectUtils;
import org.apache.commons.lang3.StringUtils;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.stereotype.Service;

@Service
public class MetRecordServiceImpl implements MetRecordService {

    @Autowired
    private MetRecordMapper metRecordMapper;

    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Each filter becomes an equality condition only when ObjectUtils.isNotEmpty holds, so null or
     * empty values widen the query instead of matching empty values.
     */
    @Override
    public IPage<MetRecord> page(MetRecordSeo metRecordSeo) {
        QueryWrapper<MetRecord> queryWrapper = new QueryWrapper<>();
        if (ObjectUtils.isNotEmpty(metRecordSeo.getMetCode())) {
            queryWrapper.eq("met_code", metRecordSeo.getMetCode());
        }
        if (ObjectUtils.isNotEmpty(metRecordSeo.getMetType())) {
            queryWrapper.eq("met_type", metRecordSeo.getMetType());
        }
        if (ObjectUtils.isNotEmpty(metRecordSeo.getMetGrade())) {
            queryWrapper.eq("met_grade", metRecordSeo.getMetGrade());
        }
        return metRecordMapper.selectPage(Page.of(metRecordSeo.getPageNum(), metRecordSeo.getPageSize()), queryWrapper);
    }

    @Override
    public Map<String, Object> metRecordList(String xzqdm, String uptime) {
        String queryDm = xzqdm;
        // Only six-character codes are shortened: 140000 becomes 14 and 140100 becomes 1401.
        // County codes such as 140105, and codes of any other length, are used as given. The
        // result serves as the LIKE prefix for both district queries.
        if (xzqdm.length() == 6) {
            //判断是否以 0000 结尾
            if (xzqdm.endsWith("0000")) {
                queryDm = xzqdm.substring(0, 2);
            } else if (xzqdm.endsWith("00")) {
                queryDm = xzqdm.substring(0, 4);
            }
        }
        String sql = "";
//       查询一级行政的县
        sql = "select f_id,f_code as xzqdm,f_name as name,f_centerx as lon,f_centery as lat,f_pid from tbdm_districtitem where f_code like ? and f_levelindex=3 order by xzqdm";
        List<Map<String, Object>> xianXzqs = jdbcTemplate.queryForList(sql, queryDm + "%");

//        查询气象记录
        sql = "select met_code as areaCode, met_town, null as cancelReason, null as cancelTime, null as city, null as county, null as hiddenPoint, null as hiddenPointName, null as hiddenPointType, null as hiddenPointUid, null as isCancel, longitude as lon, latitude as lat, met_location as position, met_wxrk as threatPopulation, met_wxcc as threatProperty, met_xqdj as xqdj, null as xqdjdic, null as mqwdcd, null as jhbhqs, null as jcywdw, null as yfys, met_wxrk, met_wxcc, null as zhlx, null as zhlxdic, null as gmdj, null as gmdjdic, met_type, met_code, met_grade, met_name from met_record where 1 = 1";
        List<Object> args = new ArrayList<>();
        if (StringUtils.isNotBlank(uptime)) {
            sql += " and met_uptime like ?";
            args.add(uptime + "%");
        }
        List<Map<String, Object>> allDetails = jdbcTemplate.queryForList(sql, args.toArray());

//        按区县挂接到区县下
        for (Map<String, Object> xianXzq : xianXzqs) {
            String lsDm1 = xianXzq.get("xzqdm").toString();
            List<Map<String, Object>> details = new ArrayList<>();
//           遍历需要对比的
            for (Map<String, Object> allDetail : allDetails) {
                // JdbcTemplate returns rows as case-insensitive maps, so the lower-case key still
                // finds the areaCode alias.
                String lsDm2 = allDetail.get("areacode").toString();
                // Matching is by containment, not equality: county 140105 takes a record coded
                // 140105001. A record whose code contains no listed county code is left out of the
                // tree.
                if (lsDm2.indexOf(lsDm1) > -1) {
                    details.add(allDetail);
                }
            }
            xianXzq.put("hiddenPoints", details);
        }
//        按县找出公共的市
//       查询一级行政的市
        sql = "select f_id,f_code as xzqdm,f_name as name,f_centerx as lon,f_centery as lat,f_pid from tbdm_districtitem where f_code like ? and f_levelindex=2 order by xzqdm";
        // Cities use the same prefix, so an input that is a county code finds no city, and the
        // returned cities list is empty even though its county was loaded.
        List<Map<String, Object>> shiXzqs = jdbcTemplate.queryForList(sql, queryDm + "%");
        for (Map<String, Object> shiXzq : shiXzqs) {
            String lsDm1 = shiXzq.get("f_id").toString();
            List<Map<String, Object>> childrens = new ArrayList<>();
            for (Map<String, Object> xianXzq : xianXzqs) {
                String lsDm2 = xianXzq.get("f_pid").toString();
                // Counties attach to cities by parent id, compared without regard to case, not by
                // code prefix.
                if (lsDm1.equalsIgnoreCase(lsDm2)) {
                    childrens.add(xianXzq);
                }
            }
            shiXzq.put("counties", childrens);
        }
        // The root node's name and coordinates are fixed and do not depend on the requested code.
        Map<String, Object> shengObj = new HashMap<>();
        shengObj.put("name", "山西省");
        shengObj.put("lon", "112.29213");
        shengObj.put("lat", "37.57437");
        shengObj.put("cities", shiXzqs);
        return shengObj;
    }

    @Override
    public QxyjGradeCountVo qxyjGradeCount(String areaCode) {
        QxyjGradeCountVo qxyjGradeCountVo = new QxyjGradeCountVo();
        // A blank area code returns the object with no counts set.
        if (StringUtils.isNotBlank(areaCode)) {
            // Trailing pairs of zeros are stripped to form a prefix, e.g. "140100" becomes "1401". Grades 2
            // to 5 are then counted as blue, yellow, orange and red, one query each.
            String xzqdm = areaCode.replaceAll("(00)+$", "");
            String sql = "select count(1) from met_record m where m.met_grade = '2' and m.met_code like ?";
            Map<String, Object> map = jdbcTemplate.queryForMap(sql, xzqdm + "%");
            // The count(1) column has no alias, so finding the key count depends on the label the
            // database gives that column.
            qxyjGradeCountVo.setBlueCount(map.get("count"));
            sql = "select count(1) from met_record m where m.met_grade = '3' and m.met_code like ?";
            map = jdbcTemplate.queryForMap(sql, xzqdm + "%");
            qxyjGradeCountVo.setYellowCount(map.get("count"));
            sql = "select count(1) from met_record m where m.met_grade = '4' and m.met_code like ?";
            map = jdbcTemplate.queryForMap(sql, xzqdm + "%");
            qxyjGradeCountVo.setOrangeCount(map.get("count"));
            sql = "select count(1) from met_record m where m.met_grade = '5' and m.met_code like ?";
            map = jdbcTemplate.queryForMap(sql, xzqdm + "%");
            qxyjGradeCountVo.setRedCount(map.get("count"));
        }
        return qxyjGradeCountVo;
    }

    /**
     * Traced: 12.500 gives 12.5, 12.000 gives 12 after both steps, and 1200, having no decimal
     * point, gives 12.
     */
    public static String removeTrailingZeros(String str) {
        // 如果字符串中包含小数点，则只去掉小数点和小数点后的0
        if (str.contains(".")) {
            str = str.replaceAll("0+$", ""); // 去掉字符串末尾的所有0
            str = str.replaceAll("\\.$", ""); // 去掉小数点（如果末尾只有0，替换后可能会留下一个小数点）
        } else {
            // 如果字符串中没有小数点，去掉末尾的0
            str = str.replaceAll("0+$", "");
        }
        return str;
    }
}
