/*
 * Checks that update services registered on the engine, and their update runs, are pulled in by
 * SmartUpdateService's two sync methods and then read back through SmartUpdateController. The test
 * calls syncItemData and then syncData directly. It finds its business by a random name and
 * filters every later query by that business's id.
 */
package com.garralin.ns.smart.update;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.http.HttpUtil;

import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.update.controller.SmartUpdateController;
import com.garralin.ns.smart.update.service.SmartUpdateService;
import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /smart/update after the two sync jobs the startup threads run: update services of the geoserver3 engine stand-in
 * become businesses, their update runs become records.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class SmartUpdateJobsTest {

    @Autowired SmartUpdateController smartUpdateController;
    @Autowired SmartUpdateService smartUpdateService;
    @Autowired SysParamsService sysParamsService;

    @Test
    void syncedServicesAndRecords() throws Exception {
        String name = "更新" + UUID.randomUUID();
        String engine = sysParamsService.getDetail("geoserver3", "serverUrl").getValue();
        // The random name serves as the service's id, name and alias. Its group 不动产 is what the
        // record page later shows as appName.
        HttpUtil.post(engine + "/rest/manage/update/save", "{\"id\":\"" + name + "\",\"name\":\"" + name + "\",\"alias\":\"" + name + "\",\"group\":\"不动产\",\"layer\":\"DLTB\"}");
        String blocks = "{\"Blocks\":[{\"dk_id\":\"1\",\"wkt\":\"POLYGON((112.5 28.5,113.5 28.5,113.5 28.6,112.5 28.6,112.5 28.5))\"}]}";
        // Two update runs are posted with the same one-block body, and only the first run's
        // UniqueTaskID is kept for the task lookup at the end.
        String first = JsonPath.read(HttpUtil.post(engine + "/rest/update/" + name, blocks), "$.UniqueTaskID");
        HttpUtil.post(engine + "/rest/update/" + name, blocks);

        // The business list and the record counts below expect both sync calls to have run, in
        // this order, before any controller call.
        smartUpdateService.syncItemData();
        smartUpdateService.syncData();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(smartUpdateController).build();
        // The body is decoded as UTF-8 so that the Chinese business name in the filter below can
        // match.
        String list = mvc.perform(get("/smart/update/business/list")).andReturn().getResponse().getContentAsString(java.nio.charset.StandardCharsets.UTF_8);
        // The filter returns a list of matching ids, and get(0) throws if no business with this
        // name was synced.
        String businessId = JsonPath.<java.util.List<String>>read(list, "$.data[?(@.businessName == '" + name + "')].id").get(0);
        String filter = "{\"businessId\":\"" + businessId + "\",\"page\":1,\"size\":10}";
        // Both posted runs must be counted for this business, giving updateCount 2, alongside the
        // row count the engine reported for them.
        mvc.perform(post("/smart/update/business/stat").contentType(MediaType.APPLICATION_JSON).content(filter))
                .andExpect(jsonPath("$.data.updateCount").value(2)).andExpect(jsonPath("$.data.updateRowCount").value(4));
        mvc.perform(post("/smart/update/record/page").contentType(MediaType.APPLICATION_JSON).content(filter))
                .andExpect(jsonPath("$.data.total").value(2)).andExpect(jsonPath("$.data.records[0].appName").value("不动产"));
        mvc.perform(get("/smart/update/task").param("uniqueTaskId", first)).andExpect(jsonPath("$.data.status").value(200));

        // An unknown update service id yields a body with the message 更新服务不存在！ rather than a
        // thrown exception.
        mvc.perform(get("/smart/update/service/metadata").param("updateServiceId", "nosuch")).andExpect(jsonPath("$.message").value("更新服务不存在！"));
    }
}
