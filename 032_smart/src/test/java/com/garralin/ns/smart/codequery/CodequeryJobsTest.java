/*
 * Checks scheme saving, listing, default selection and the blank-name refusal through the scheme
 * controller on a standalone MockMvc. Rows of the test group are deleted first, so the list holds
 * exactly the two schemes saved here. The second one is made the default, and queryDefault must
 * return it.
 */
package com.garralin.ns.smart.codequery;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.codequery.controller.CodequerySchemeController;
import com.jayway.jsonpath.JsonPath;

import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /codequery/scheme on the started main server's beans and the local PostgreSQL.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CodequeryJobsTest {

    @Autowired CodequerySchemeController codequerySchemeController;
    @Autowired JdbcTemplate jdbcTemplate;

    @Test
    void schemesSaveListDefaultAndBlankName() throws Exception {
        // Clearing 测试组 makes the test repeatable. Schemes left by earlier runs would otherwise
        // join the list and break the two-entry check.
        jdbcTemplate.update("delete from tb_onemap4_codequery_scheme where f_group = ?", "测试组");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(codequerySchemeController).build();
        mvc.perform(post("/codequery/scheme/saveOrUpdate").param("name", "方案一").param("group", "测试组").param("order", "1"));
        mvc.perform(post("/codequery/scheme/saveOrUpdate").param("name", "方案二").param("group", "测试组").param("order", "2"));
        // No alias was sent, yet result[0].alias reads 方案一, the name it was saved with. The
        // entries come back in the saved order values, 1 then 2.
        String list = mvc.perform(get("/codequery/scheme/list").param("group", "测试组"))
                .andExpect(jsonPath("$.result[0].alias").value("方案一"))
                .andExpect(jsonPath("$.result[1].name").value("方案二"))
                .andReturn().getResponse().getContentAsString();
        List<String> ids = JsonPath.read(list, "$.result[*].id");
        assertThat(ids).hasSize(2);
        // Marks the scheme with order 2 as the default.
        mvc.perform(post("/codequery/scheme/setDefault").param("id", ids.get(1)));
        mvc.perform(get("/codequery/scheme/queryDefault")).andExpect(jsonPath("$.result.id").value(ids.get(1)));
        // The request has no name. The refusal escapes perform wrapped in another exception, so
        // its message is read from getCause.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/codequery/scheme/saveOrUpdate").param("group", "测试组")));
        assertThat(e.getCause().getMessage()).isEqualTo("名称不能为空");
    }
}
