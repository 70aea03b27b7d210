package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.onemap.controller.onlinequery.OnlineQueryController;
import com.garralin.ns.onemap.controller.scenecenter.SceneCenterController;
import com.garralin.ns.onemap.controller.theme.TbThemeGroupController;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 主题分组（/theme/themeGroup）、场景中心（/sceneCenter）与在线查询字段（/onlineQuery）
 */
@SpringBootTest(classes = NsApiApplication.class)
class OneMapThemeJobsTest {

    @Autowired
    private TbThemeGroupController themeGroupController;
    @Autowired
    private SceneCenterController sceneCenterController;
    @Autowired
    private OnlineQueryController onlineQueryController;

    @Test
    void themeGroupsAndSceneCenters() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(themeGroupController, sceneCenterController).build();
        String type = "t" + System.nanoTime();
        for (String name : new String[]{"g1", "g2"}) {
            mvc.perform(post("/theme/themeGroup/save").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"name\":\"" + name + "\",\"extType\":\"" + type + "\"}")).andExpect(jsonPath("$.code").value(200));
        }
        mvc.perform(get("/theme/themeGroup/list").param("extType", type))
                .andExpect(jsonPath("$.result[*].name", Matchers.contains("g1", "g2")));
        // a group without a name is refused by its @NotNull
        mvc.perform(post("/theme/themeGroup/save").contentType(MediaType.APPLICATION_JSON).content("{\"extType\":\"" + type + "\"}"))
                .andExpect(status().isBadRequest());

        String a = "s" + System.nanoTime(), b = "s" + System.nanoTime();
        for (String name : new String[]{a, b}) {
            mvc.perform(post("/sceneCenter/save").param("name", name).param("url", "http://localhost/" + name))
                    .andExpect(jsonPath("$.code").value(200));
        }
        mvc.perform(get("/sceneCenter/selectAll")).andExpect(jsonPath("$.result[*].name", Matchers.hasItems(a, b)));
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/sceneCenter/save").param("name", a)));
        assertThat(e.getCause()).hasMessageContaining("同名方案已经存在");
    }

    @Test
    void onlineQueryFields() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(onlineQueryController).build();
        String node = "n" + System.nanoTime();
        mvc.perform(post("/onlineQuery/add").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"nodeId\":\"" + node + "\"},{\"nodeId\":\"" + node + "\"}]")).andExpect(jsonPath("$.code").value(200));
        mvc.perform(post("/onlineQuery/list").param("nodeId", node)).andExpect(jsonPath("$.data.length()").value(2));
        // an empty update list is reported as a failure
        mvc.perform(post("/onlineQuery/updateList").contentType(MediaType.APPLICATION_JSON).content("[]"))
                .andExpect(jsonPath("$.message").value("更新失败"));
    }
}
