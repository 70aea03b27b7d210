package com.garralin.ns.api.controller;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.system.ApplicationController;
import com.garralin.ns.api.controller.system.BuildConfigController;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 系统接口：应用管理（/uis）与白膜配置（/buildConfig）
 */
@SpringBootTest(classes = NsApiApplication.class)
class SystemJobsTest {

    @Autowired
    ApplicationController applicationController;
    @Autowired
    BuildConfigController buildConfigController;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void applicationsAndBuildConfigs() throws Exception {
        jdbcTemplate.update("delete from tbsys_application where f_username like 'test-%'");
        jdbcTemplate.update("insert into tbsys_application(f_id, f_username, f_appid) values ('ta1', 'test-a', 'app-a'), ('ta2', 'test-b', 'app-b')");
        MockMvc uis = MockMvcBuilders.standaloneSetup(applicationController).build();
        uis.perform(get("/uis/findUsers.json").param("filterParam", "Q_username_S_LK=test-").param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[*].appId", containsInAnyOrder("app-a", "app-b")));
        // 页码不是数字
        uis.perform(get("/uis/findUsers.json").param("page", "x").param("rows", "10"))
                .andExpect(jsonPath("$.status").value("FAILURE"));

        jdbcTemplate.update("delete from tb_cfg_buildconfig where f_name like 'test-%'");
        MockMvc build = MockMvcBuilders.standaloneSetup(buildConfigController).build();
        build.perform(post("/buildConfig/saveConfig.do").param("name", "test-a").param("url", "http://localhost/a"));
        build.perform(post("/buildConfig/saveConfig.do").param("name", "test-b").param("url", "http://localhost/b"));
        build.perform(get("/buildConfig/listConfigs.json"))
                .andExpect(jsonPath("$.data[?(@.name =~ /test-.*/)].url", containsInAnyOrder("http://localhost/a", "http://localhost/b")));
    }
}
