/*
 * Walks a site-selection model through its life against the engine at geoserver3's serverUrl. A
 * group and a model bound to an engine service are saved, and the model tree is read whole and by
 * name. A task is then created with a subset of the model's limit layers and factors, and the test
 * polls until the scheduled sync marks the task finished. The engine service id, the model id and
 * one login token are shared by all steps. A last case saves a model bound to an unknown service
 * and expects task creation from it to be refused.
 */
package com.garralin.ns.smart.fzxz;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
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

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /smart/fzxz/model (groups, model tree) and /smart/fzxz/task with FzxzTaskScheduler's scheduled sync, on the geoserver3 engine stand-in.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class FzxzJobsTest {

    @Autowired FzxzModelController fzxzModelController;
    @Autowired FzxzTaskController fzxzTaskController;
    @Autowired SysParamsService sysParamsService;
    @Autowired TestLogin testLogin;

    @Test
    void modelTaskAndSyncedStatus() throws Exception {
        String name = "选址" + UUID.randomUUID();
        String engine = sysParamsService.getDetail("geoserver3", "serverUrl").getValue();
        String serviceId = JsonPath.read(HttpUtil.post(engine + "/rest/manage/fzxz/save", "{\"name\":\"" + name + "\"}"), "$.Results.id");
        MockMvc models = MockMvcBuilders.standaloneSetup(fzxzModelController).build();
        // type 1 makes a group node. The model below uses type 2 and names this group as its pid,
        // which is how it ends up under the group in the tree.
        String group = JsonPath.read(models.perform(post("/smart/fzxz/model/save").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"分组" + UUID.randomUUID() + "\",\"type\":1}")).andReturn().getResponse().getContentAsString(), "$.data.id");
        // The model offers two limit layers (L1, L2) and two factors (F1, F2). The task below
        // picks only L2 and F1, and the detail check depends on that choice.
        String model = "{\"name\":\"" + name + "\",\"pid\":\"" + group + "\",\"type\":2,\"serviceId\":\"" + serviceId + "\",\"siteLayerAlias\":\"地类图斑\","
                + "\"limitLayers\":[{\"layerId\":\"L1\",\"layerAlias\":\"基本农田\"},{\"layerId\":\"L2\",\"layerAlias\":\"生态红线\"}],"
                + "\"factors\":[{\"factorId\":\"F1\",\"factorName\":\"道路\"},{\"factorId\":\"F2\",\"factorName\":\"水系\"}]}";
        String modelId = JsonPath.read(models.perform(post("/smart/fzxz/model/save").contentType(MediaType.APPLICATION_JSON).content(model))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        models.perform(get("/smart/fzxz/model/detail").param("id", modelId)).andExpect(jsonPath("$.data.limitLayers.length()").value(2));
        // the model tree, whole and searched by the model's name (its group comes along)
        models.perform(get("/smart/fzxz/model/tree")).andExpect(jsonPath("$.data[?(@.id=='" + group + "')].children[0].name").value(name));
        // Searching by the model's name still returns the parent group as the top node, and the
        // matching model must be its only child.
        models.perform(get("/smart/fzxz/model/tree").param("name", name))
                .andExpect(jsonPath("$.data[0].id").value(group)).andExpect(jsonPath("$.data[0].children[*].name", Matchers.contains(name)));

        String token = testLogin.login(name);
        MockMvc tasks = MockMvcBuilders.standaloneSetup(fzxzTaskController).build();
        // The task refers to model entries by id. The detail check expects the stored param to
        // contain L2's alias 生态红线, but not the unselected L1 alias 基本农田 or F2 name 水系.
        String task = "{\"modelId\":\"" + modelId + "\",\"xzqdm\":\"640104\",\"xzqmc\":\"兴庆区\",\"minArea\":1,\"maxArea\":5,\"unit\":\"公顷\",\"taskName\":\"" + name + "\","
                + "\"limitLayers\":[{\"id\":\"L2\",\"limitType\":\"1\"}],\"factorInfo\":[{\"fid\":\"F1\",\"filterType\":\"3\",\"filterValue\":\"100\",\"unit\":1}]}";
        String taskId = JsonPath.read(tasks.perform(post("/smart/fzxz/task/create").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content(task))
                .andReturn().getResponse().getContentAsString(), "$.data");
        tasks.perform(get("/smart/fzxz/task/detail").param("taskId", taskId))
                .andExpect(jsonPath("$.data.param").value(Matchers.allOf(Matchers.containsString("生态红线"),
                        Matchers.not(Matchers.containsString("基本农田")), Matchers.not(Matchers.containsString("水系")))));

        // the scheduled sync (smart.fzxz.syncTask) takes the engine's finished state
        Integer status = 0;
        // Polls every 500 ms for at most 60 rounds (about 30 seconds) until status leaves 0. If it
        // never does, the loop just ends and the status-1 page query below finds nothing.
        for (int i = 0; i < 60 && status == 0; i++) {
            Thread.sleep(500);
            status = JsonPath.read(tasks.perform(get("/smart/fzxz/task/detail").param("taskId", taskId)).andReturn().getResponse().getContentAsString(), "$.data.status");
        }
        // A total of exactly 1 relies on the token's fresh, randomly named user owning no other
        // task with status 1.
        tasks.perform(get("/smart/fzxz/task/page").header("access_token", token).param("status", "1"))
                .andExpect(jsonPath("$.data.records[0].id").value(taskId)).andExpect(jsonPath("$.data.total").value(1));

        // a model bound to a service the engine does not hold is refused
        models.perform(post("/smart/fzxz/model/save").contentType(MediaType.APPLICATION_JSON)
                .content(model.replace(serviceId, "nosuch").replace("\"name\":\"" + name, "\"name\":\"x" + name)));
        // The save response for the unknown-service model is not read. Its id is found through the
        // page endpoint by its x-prefixed name instead.
        String other = JsonPath.read(models.perform(get("/smart/fzxz/model/page").param("name", "x" + name)).andReturn().getResponse().getContentAsString(), "$.data.records[0].id");
        // MockMvc rethrows a controller exception wrapped in a servlet exception, so the message
        // is read from the cause.
        Exception e = assertThrows(Exception.class, () -> tasks.perform(post("/smart/fzxz/task/create").header("access_token", token)
                .contentType(MediaType.APPLICATION_JSON).content(task.replace(modelId, other))));
        assertThat(e.getCause().getMessage()).isEqualTo("绑定的辅助选址服务不存在！");
    }
}
