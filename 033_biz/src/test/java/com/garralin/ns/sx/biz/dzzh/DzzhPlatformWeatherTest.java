/*
 * Checks monitoring count and weather warning endpoints through MockMvc. The first test expects
 * the device and sensor count requests to leave, for the current day, one finished record each for
 * devices and sensors. Those records appear asynchronously, so the test polls before asserting.
 * The second test checks a region's warning points and its warning areas grouped by color.
 */
package com.garralin.ns.sx.biz.dzzh;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sx.biz.dzzh.controller.DzzhMonitorController;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /dzzh/warningEvent 经地灾平台与气象服务（本机替身）：区域的气象预警隐患点、区域各级气象预警面；监测设备、传感器总数及当天的同步记录
 */
@SpringBootTest(classes = NsApiApplication.class)
class DzzhPlatformWeatherTest {

    @Autowired DzzhMonitorController monitorController;
    @Autowired RedisTemplate<String, Object> redisTemplate;
    @Autowired JdbcTemplate jdbcTemplate;

    @Test
    void deviceAndSensorCountsStartTheDaysSync() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(monitorController).build();
        mvc.perform(get("/dzzh/warningEvent/jcsbCount")).andExpect(jsonPath("$.data").value(3));
        mvc.perform(get("/dzzh/warningEvent/cgqCount")).andExpect(jsonPath("$.data").value(6));
        // 当天的同步在后台：设备、传感器各一条已完成的上报记录
        String sql = "select count(*) from tb_data_upinfo where f_type in ('device-info', 'sensor-info') and f_time = ? and state = 1";
        // SimpleDateFormat uses the JVM default time zone, so this day must match the one written
        // into f_time for the query to count the records.
        String today = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
        // Polls up to 50 times at 100 ms, about 5 seconds, and stops once both records exist; if
        // they never appear, the assertion after the loop reports a count mismatch.
        for (int i = 0; i < 50 && jdbcTemplate.queryForObject(sql, Integer.class, today) < 2; i++) {
            Thread.sleep(100);
        }
        assertEquals(2, jdbcTemplate.queryForObject(sql, Integer.class, today));
        // Two sensor records whose deviceid starts with dev-1-s are expected from the same run.
        assertEquals(2, jdbcTemplate.queryForObject("select count(*) from sensor_record where deviceid like 'dev-1-s%'", Integer.class));
    }

    @Test
    void weatherWarningsOfARegion() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(monitorController).build();
        // The list must contain hp-140100-2, and its first entry must carry metcity 140100.
        mvc.perform(post("/dzzh/warningEvent/meteorologicalWarningCount").param("regionId", "140100"))
                .andExpect(jsonPath("$.data[*].metid", hasItem("hp-140100-2"))).andExpect(jsonPath("$.data[0].metcity").value("140100"));

        // Clears this region's cached entry first, so the request cannot be answered from a value
        // left by an earlier run.
        redisTemplate.delete("meteorological:140100");
        // contains() requires exactly the listed items, so red must hold one area with regionid
        // 140100, blue one with region 山西省, and orange must be empty.
        mvc.perform(post("/dzzh/warningEvent/meteorologicalLocationInfo").param("regionId", "140100"))
                .andExpect(jsonPath("$.data.red[*].meteorPropertiesMo.regionid", contains("140100")))
                .andExpect(jsonPath("$.data.blue[*].meteorPropertiesMo.region", contains("山西省")))
                .andExpect(jsonPath("$.data.orange", empty()));
    }
}
