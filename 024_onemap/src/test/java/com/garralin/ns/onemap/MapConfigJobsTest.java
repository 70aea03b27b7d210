/*
 * Runs the 3D model config controller through one ordered scenario: save two configs, read them
 * back, mark the second as default, delete both, then check that a repeated delete fails and that
 * none are left. Every name ends in a random tag, and the helper mine filters the shared list down
 * to those names, so configs left by other runs do not change the counts.
 */
package com.garralin.ns.onemap;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.Model3DConfigController;

import java.util.List;
import java.util.UUID;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 地图配置（job 10）：三维模型配置经真实控制器与 034 服务保存、排序、设默认、删除；删除不存在的 id 报失败。
 */
@SpringBootTest(classes = NsApiApplication.class)
class MapConfigJobsTest {

    @Autowired
    private Model3DConfigController controller;

    @Test
    void model3DConfigs() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        String tag = UUID.randomUUID().toString().substring(0, 8);

        // Both saves must succeed, and the list must then show them with consecutive sort values.
        mvc.perform(post("/model3DConfig/saveConfig.do").param("name", "m1" + tag).param("url", "http://localhost/m1")).andExpect(jsonPath("$.status").value("OK"));
        mvc.perform(post("/model3DConfig/saveConfig.do").param("name", "m2" + tag).param("url", "http://localhost/m2")).andExpect(jsonPath("$.status").value("OK"));
        List<JSONObject> mine = mine(mvc, tag);
        assertEquals(2, mine.size());
        // The second config's sort must be exactly one more than the first's, for example 7 and
        // then 8.
        assertEquals(mine.get(0).getInteger("sort") + 1, mine.get(1).getInteger("sort"));

        // The id of the second config in list order is used for setDefault and for the repeated
        // delete.
        String id2 = mine.get(1).getString("id");
        mvc.perform(post("/model3DConfig/setDefault.do").param("id", id2)).andExpect(jsonPath("$.status").value("OK"));
        // After setDefault, findOneConfigById must report isDefault as the integer 1.
        mvc.perform(get("/model3DConfig/findOneConfigById.json").param("id", id2)).andExpect(jsonPath("$.data.isDefault").value(1));

        for (JSONObject o : mine) {
            mvc.perform(get("/model3DConfig/deleteOneConfig.json").param("id", o.getString("id"))).andExpect(jsonPath("$.status").value("OK"));
        }
        // id2 was already deleted in the loop above, so deleting it again must answer FAILURE.
        mvc.perform(get("/model3DConfig/deleteOneConfig.json").param("id", id2)).andExpect(jsonPath("$.status").value("FAILURE"));
        assertEquals(0, mine(mvc, tag).size());
    }

    /**
     * Fetches the whole config list and keeps only entries whose name ends with the tag, in the
     * order the endpoint returned them.
     */
    private List<JSONObject> mine(MockMvc mvc, String tag) throws Exception {
        String body = mvc.perform(get("/model3DConfig/listConfigs.json")).andReturn().getResponse().getContentAsString();
        return JSON.parseObject(body).getJSONArray("data").stream().map(o -> (JSONObject) o)
                .filter(o -> o.getString("name").endsWith(tag)).collect(Collectors.toList());
    }
}
