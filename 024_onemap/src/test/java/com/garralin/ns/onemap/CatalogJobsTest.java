package com.garralin.ns.onemap;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.OneMapCatalogSchemeController;
import com.garralin.ns.api.controller.onemap.ThemeCatalogController;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 目录（job 6）：目录方案与专题目录经真实控制器与服务写入、读出 PostgreSQL；缺目录类型、重名被拒。
 */
@SpringBootTest(classes = NsApiApplication.class)
class CatalogJobsTest {

    @Autowired
    private OneMapCatalogSchemeController schemeController;

    @Autowired
    private ThemeCatalogController themeController;

    @Test
    void schemesAndThemeCatalogs() throws Exception {
        MockMvc schemes = MockMvcBuilders.standaloneSetup(schemeController).build();
        MockMvc themes = MockMvcBuilders.standaloneSetup(themeController).build();
        String tag = UUID.randomUUID().toString().substring(0, 8);
        int type = 100000 + (int) (Math.random() * 900000);

        schemes.perform(post("/onemapCatalogSchemeController/addCatalogScheme.do").param("name", "A" + tag).param("catalogType", "" + type))
                .andExpect(jsonPath("$.data").value(true));
        schemes.perform(post("/onemapCatalogSchemeController/addCatalogScheme.do").param("name", "B" + tag).param("catalogType", "" + type))
                .andExpect(jsonPath("$.data").value(true));
        schemes.perform(post("/onemapCatalogSchemeController/addCatalogScheme.do").param("name", "A" + tag).param("catalogType", "" + type))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        schemes.perform(post("/onemapCatalogSchemeController/addCatalogScheme.do").param("name", "C" + tag))
                .andExpect(jsonPath("$.status").value("FAILURE"))
                .andExpect(jsonPath("$.message").value("目录类型不能为空！"));
        String list = schemes.perform(get("/onemapCatalogSchemeController/getCatalogScheme.json").param("catalogType", "" + type))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andReturn().getResponse().getContentAsString();
        String schemeId = JSON.parseObject(list).getJSONArray("data").getJSONObject(0).getString("id");

        themes.perform(post("/themeCatalogController/addThemeCatalog.do").param("catalogSchemeId", schemeId).param("pid", "-1")
                .param("name", "x" + tag + ",y" + tag).param("logicLayerId", "l1,l2")).andExpect(jsonPath("$.data").value(true));
        themes.perform(get("/themeCatalogController/getThemeCatalogByCatalogSchemeId.json").param("catalogSchemeId", schemeId))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].name").value("x" + tag))
                .andExpect(jsonPath("$.data[1].sort").value(2));

        schemes.perform(post("/onemapCatalogSchemeController/deleteCatalogScheme.do").param("id", schemeId)).andExpect(jsonPath("$.data").value(1));
        themes.perform(get("/themeCatalogController/getThemeCatalogByCatalogSchemeId.json").param("catalogSchemeId", schemeId))
                .andExpect(jsonPath("$.data").isEmpty());
    }
}
