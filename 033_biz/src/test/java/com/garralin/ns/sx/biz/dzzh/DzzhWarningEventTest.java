/*
 * Covers the warning event endpoints in one sequence. It checks paged warnings and counts for a
 * default-district area, then camera counts and lists from seeded cam_device rows. It then checks
 * a hidden point tree and type summary from seeded yhd_record rows, record details by device id,
 * and a name search over sensors. Each seed step first deletes its own prefixed ids, so the test
 * can run repeatedly against the same database.
 */
package com.garralin.ns.sx.biz.dzzh;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sx.biz.dzzh.controller.DzzhMonitorController;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** /dzzh/warningEvent：预警分页与计数（地灾平台替身）、隐患点树与统计、探头数量与设备列表（本库） */
@SpringBootTest(classes = NsApiApplication.class)
class DzzhWarningEventTest {

    @Autowired
    DzzhMonitorController controller;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void warningsAndDevices() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        // Ensures a default district exists and holds the item 149900 that the warning requests
        // filter on.
        jdbc.update("insert into tbdm_district(f_code, f_name, f_is_default) select 'dz-t', '测试区划', true where not exists (select 1 from tbdm_district where f_is_default)");
        jdbc.update("delete from tbdm_district_item where f_code = '149900'");
        jdbc.update("insert into tbdm_district_item(f_district_id, f_code, f_name, f_level_index) select f_id, '149900', '测试市', 2 from tbdm_district where f_is_default order by f_id limit 1");

        // Page 3 with size 10 out of 23 warnings leaves 23 - 20 = 3 records, which the length
        // assertion checks.
        mvc.perform(post("/dzzh/warningEvent/warningNewPage").param("areaCode", "149900").param("currentPage", "3").param("pageSize", "10"))
                .andExpect(jsonPath("$.data.total").value(23))
                .andExpect(jsonPath("$.data.records.length()").value(3));
        // This check and the next two assert only that numbers come back, not their values.
        mvc.perform(post("/dzzh/warningEvent/rainWarningCount").param("areaCode", "149900"))
                .andExpect(jsonPath("$.data.redCount").isNumber());
        mvc.perform(post("/dzzh/warningEvent/monitorWarningCount").param("areaCode", "149900"))
                .andExpect(jsonPath("$.data.auditPassCount").isNumber());
        mvc.perform(get("/dzzh/warningEvent/monitorSensorType")).andExpect(jsonPath("$.data.length()").isNumber());
        // 缺区划编码：请求被拒
        mvc.perform(post("/dzzh/warningEvent/rainWarningCount")).andExpect(status().isBadRequest());

        // Cameras of we-d1 are removed before the device rows they point to.
        jdbc.update("delete from cam_camera where device_id = 'we-d1'");
        jdbc.update("delete from cam_device where device_id in ('we-d1','we-d2','we-d3')");
        // we-d1 and we-d2 are valid, one on and one off; we-d3 is invalid and on.
        jdbc.update("insert into cam_device(device_id, device_name, sp_service, status_valid, online) values "
                + "('we-d1','探头一','we-sp','valid','on'),('we-d2','探头二','we-sp','valid','off'),('we-d3','探头三','we-sp','invalid','on')");
        jdbc.update("insert into cam_camera(camera_id, device_id) values ('we-c1','we-d1'),('we-c2','we-d1')");
        // Only valid devices are counted: total 2, online 1, so the rate is 1 / 2 * 100 = 50.0,
        // and we-d3 being on does not raise it.
        mvc.perform(get("/dzzh/warningEvent/videoCount").param("spService", "we-sp"))
                .andExpect(jsonPath("$.data.totalCount").value(2))
                .andExpect(jsonPath("$.data.onlineCount").value(1))
                .andExpect(jsonPath("$.data.onlineRate").value(50.0));
        // we-d1 has two cameras, we-c1 and we-c2.
        mvc.perform(get("/dzzh/warningEvent/getCamCameraInfo").param("deviceId", "we-d1"))
                .andExpect(jsonPath("$.data.length()").value(2));
        // The invalid device we-d3 must not appear in the list.
        mvc.perform(post("/dzzh/warningEvent/getDeviceTtList"))
                .andExpect(jsonPath("$.data.records[?(@.deviceId == 'we-d3')]").isEmpty());

        jdbc.update("delete from tbdm_districtitem where f_id like 'we-t%'");
        // City 149800 sits at level 2 with parent '-1'; county 149801 sits at level 3 under it.
        jdbc.update("insert into tbdm_districtitem values ('we-t1','149800','测试市',112.5,37.8,'-1',2),('we-t2','149801','乙县',112.6,37.9,'we-t1',3)");
        jdbc.update("delete from yhd_record where zhdwybh like 'we-y%'");
        // Two 滑坡 points in county 149801, with 10000 and 20000 in wxrk.
        jdbc.update("insert into yhd_record(zhdwybh, xzqh, wxrk, zhlxdic) values ('we-y1','149801001',10000,'滑坡'),('we-y2','149801002',20000,'滑坡')");
        mvc.perform(get("/dzzh/warningEvent/hiddenPointListNew").param("areaCode", "149800"))
                .andExpect(jsonPath("$.data.cities[0].counties[0].hiddenPoints.length()").value(2));
        // num counts both points, and lx groups them into one type with count 2; the expected wxrk
        // of 3.0 matches 30000 / 10000.
        mvc.perform(get("/dzzh/warningEvent/hiddenPointTypeNew").param("areaCode", "149800"))
                .andExpect(jsonPath("$.data.num").value(2))
                .andExpect(jsonPath("$.data.wxrk").value(3.0))
                .andExpect(jsonPath("$.data.lx[0].count").value(2));
        jdbc.update("delete from device_record where id like 'we-r%'");
        jdbc.update("insert into device_record(id, deviceid, lat, lon, details) values ('we-r1','we-dev1',37.1,112.1,'{}'),('we-r2','we-dev2',37.2,112.2,'{}')");
        // Type 1 reads device_record and matches the id parameter against deviceid, so we-dev2
        // returns the row with lat 37.2.
        mvc.perform(get("/dzzh/warningEvent/getDetailById").param("id", "we-dev2").param("type", "1"))
                .andExpect(jsonPath("$.data.lat").value(37.2));
        jdbc.update("delete from sensor_record where id = 'we-r3'");
        jdbc.update("insert into sensor_record(id, deviceid, lat, lon, details) values ('we-r3','we-sen1',37.3,112.3,'{}')");
        // Type 2 reads sensor_record in the same way, matching we-sen1 by deviceid.
        mvc.perform(get("/dzzh/warningEvent/getDetailById").param("id", "we-sen1").param("type", "2"))
                .andExpect(jsonPath("$.data.lat").value(37.3));

        jdbc.update("delete from sensor where sensor_id like 'we-s%'");
        // Both names start with we-, and the name search below expects exactly these 2.
        jdbc.update("insert into sensor(sensor_id, device_name) values ('we-s1','we-雨量'),('we-s2','we-裂缝')");
        mvc.perform(post("/dzzh/warningEvent/devicePage").param("deviceName", "we-"))
                .andExpect(jsonPath("$.data.total").value(2));
    }
}
