/*
 * Exercises the assisted site-selection endpoints against a live analysis engine. It registers a
 * service on the engine over HTTP, then drives the model controller and the task controller
 * through standalone MockMvc instances. The service id returned by the engine links every later
 * step: it is checked in the service's land types and in the by-name detail, bound into a new
 * model, and expected back on the report of a task created from that model.
 */
package com.garralin.ns.smart.fzxz;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.http.HttpUtil;

import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.fzxz.controller.FzxzModelController;
import com.garralin.ns.smart.fzxz.controller.FzxzTaskController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 辅助选址服务（分析引擎替身）：服务的地类、按名称取服务详情、按任务所属模型的服务取选址报告
 */
@SpringBootTest(classes = NsApiApplication.class)
class FzxzEngineServiceJobsTest {

    @Autowired FzxzModelController fzxzModelController;
    @Autowired FzxzTaskController fzxzTaskController;
    @Autowired SysParamsService sysParamsService;
    @Autowired TestLogin testLogin;

    @Test
    void landTypesDetailByNameAndReport() throws Exception {
        // A random suffix keeps the service and model name unique, so the by-name lookup below can
        // only match this run's service even when earlier runs left rows behind.
        String name = "选址" + UUID.randomUUID();
        // The engine base URL is the serverUrl parameter of group geoserver3, so that parameter
        // must be set and the engine reachable.
        String engine = sysParamsService.getDetail("geoserver3", "serverUrl").getValue();
        String serviceId = JsonPath.read(HttpUtil.post(engine + "/rest/manage/fzxz/save", "{\"name\":\"" + name + "\",\"layer\":\"DLTB\"}"), "$.Results.id");
        MockMvc models = MockMvcBuilders.standaloneSetup(fzxzModelController).build();
        // Hamcrest contains requires these four land type names in exactly this order, with no
        // extra entries.
        models.perform(get("/smart/fzxz/model/fzxzServiceLandType").param("serviceId", serviceId))
                .andExpect(jsonPath("$.data[*].codeName", contains("耕地", "林地", "水域", "建设用地")));
        models.perform(get("/smart/fzxz/model/fzxzServiceDetail").param("serviceName", name)).andExpect(jsonPath("$.data.id").value(serviceId));

        String modelId = JsonPath.read(models.perform(post("/smart/fzxz/model/save").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + "\",\"type\":2,\"serviceId\":\"" + serviceId + "\"}")).andReturn().getResponse().getContentAsString(), "$.data.id");
        MockMvc tasks = MockMvcBuilders.standaloneSetup(fzxzTaskController).build();
        // Task creation needs a login token in the access_token header, and the new task id is the
        // bare value of $.data.
        String taskId = JsonPath.read(tasks.perform(post("/smart/fzxz/task/create").header("access_token", testLogin.login(name))
                .contentType(MediaType.APPLICATION_JSON).content("{\"modelId\":\"" + modelId + "\",\"xzqdm\":\"430101\",\"taskName\":\"" + name + "\"}"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // The report must carry the model's service as sceneServiceId, so the task reaches the
        // service only through the model it was created from.
        tasks.perform(get("/smart/fzxz/task/report").param("taskId", taskId))
                .andExpect(jsonPath("$.data.sceneServiceId").value(serviceId)).andExpect(jsonPath("$.data.landTypes[0].code").value("01"));
    }
}
