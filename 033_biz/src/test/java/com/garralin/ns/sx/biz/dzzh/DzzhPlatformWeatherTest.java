package com.garralin.ns.sx.biz.dzzh;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.empty;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sx.biz.dzzh.controller.DzzhMonitorController;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /dzzh/warningEvent 经地灾平台与气象服务（本机替身）：区域的气象预警隐患点、区域各级气象预警面
 */
@SpringBootTest(classes = NsApiApplication.class)
class DzzhPlatformWeatherTest {

    @Autowired DzzhMonitorController monitorController;
    @Autowired RedisTemplate<String, Object> redisTemplate;

    @Test
    void weatherWarningsOfARegion() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(monitorController).build();
        mvc.perform(post("/dzzh/warningEvent/meteorologicalWarningCount").param("regionId", "140100"))
                .andExpect(jsonPath("$.data[*].metid", hasItem("hp-140100-2"))).andExpect(jsonPath("$.data[0].metcity").value("140100"));

        redisTemplate.delete("meteorological:140100");
        mvc.perform(post("/dzzh/warningEvent/meteorologicalLocationInfo").param("regionId", "140100"))
                .andExpect(jsonPath("$.data.red[*].meteorPropertiesMo.regionid", contains("140100")))
                .andExpect(jsonPath("$.data.blue[*].meteorPropertiesMo.region", contains("山西省")))
                .andExpect(jsonPath("$.data.orange", empty()));
    }
}
