/*
 * Drives the cloud-query plan controller through a standalone MockMvc inside the full application
 * context, with right.catalog-enable switched on. It checks results both in the JSON responses and
 * directly in the tables through JdbcTemplate. The single test creates two plans in a fresh group,
 * is refused a third plan with a repeated name, edits the first plan to hide a seeded item, and
 * deletes the second. Later requests use the ids returned by the first two saves, so the steps
 * must stay in this order.
 */
package com.garralin.ns.smart.znts;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.put;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.znts.controller.CloudQueryPlanController;
import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /cloudQueryPlan: plans of a group, a plan hiding a cloud-query item, a same-named plan refused, deletion.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CloudQueryPlanJobsTest {

    /**
     * The bean is injected with its real dependencies, but standaloneSetup registers it without
     * the filters of the full web layer.
     */
    @Autowired CloudQueryPlanController cloudQueryPlanController;
    @Autowired JdbcTemplate jdbcTemplate;

    @Test
    void plansHiddenItemsAndDuplicateName() throws Exception {
        // A random suffix gives each run its own group, so the same-name check below only sees the
        // two plans made here.
        String group = "方案组" + UUID.randomUUID();
        // Deleting first lets the insert run again on every rerun without a key clash. The fixed
        // id is the value that hideItemIds refers to below.
        jdbcTemplate.update("delete from tb_cloud_query_item where f_id = 'cq-plan-hide'");
        jdbcTemplate.update("insert into tb_cloud_query_item (f_id, f_name, f_tag, f_order) values ('cq-plan-hide', '永久基本农田', '高级查询', 9)");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryPlanController).build();
        // $.data of the save response holds the new plan's id, which the edit, lookup and delete
        // requests use.
        String first = JsonPath.read(mvc.perform(post("/cloudQueryPlan/saveOrUpdatePlan").param("name", "国土方案").param("group", group))
                .andReturn().getResponse().getContentAsString(), "$.data");
        String second = JsonPath.read(mvc.perform(post("/cloudQueryPlan/saveOrUpdatePlan").param("name", "规划方案").param("group", group))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // This repeats a name within the same group. The controller reports it as a message in the
        // body rather than a thrown exception, so the check is on $.message.
        mvc.perform(post("/cloudQueryPlan/saveOrUpdatePlan").param("name", "国土方案").param("group", group))
                .andExpect(jsonPath("$.message").value("系统错误，错误信息：同名方案已存在！"));

        // Hiding an item writes a plan-item row that carries the item's name, and the next line
        // reads that row straight from the table.
        mvc.perform(put("/cloudQueryPlan/editPlanDetail").param("id", first).param("limitTimes", "5").param("limitAreas", "100").param("hideItemIds", "cq-plan-hide"));
        assertThat(jdbcTemplate.queryForList("select f_item_name from tb_cloud_query_plan_item where f_plan_id = ?", String.class, first)).containsExactly("永久基本农田");
        // Reading the plan back shows that the string parameter 5 was stored and returned as the
        // number 5.
        mvc.perform(get("/cloudQueryPlan/queryPlanById").param("id", first)).andExpect(jsonPath("$.data.limitTimes").value(5));

        // The check uses contains and doesNotContain instead of an exact list, because the list is
        // not filtered by group and can hold plans made elsewhere.
        mvc.perform(delete("/cloudQueryPlan/deletePlan").param("id", second));
        assertThat(JsonPath.<java.util.List<String>>read(mvc.perform(get("/cloudQueryPlan/queryPlanList")).andReturn().getResponse().getContentAsString(), "$.data[*].id"))
                .contains(first).doesNotContain(second);
    }
}
