/*
 * Drives CloudQueryController through MockMvc against a database prepared with JdbcTemplate. The
 * first test seeds two query items under one tag and gives the new login user a role. It sends a
 * national query for a small polygon, then reads its state, its detail and its result page. It
 * then moves one item to a second tag and adds a plan for the user, so a second query spans two
 * tags. The second test stores query ids for one task and data id under two cloud types and reads
 * each one back by type.
 */
package com.garralin.ns.smart.znts;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.http.HttpUtil;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.znts.controller.CloudQueryController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /cloudQuery national query on the cloud-query platform stand-in: send for the default items, poll its state, read
 * the detail (stored on the query and its record, also when the record holds the queries of two tags), publish the
 * result page; the statistics of a task kept per cloud type.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CloudQueryJobsTest {

    @Autowired CloudQueryController cloudQueryController;
    @Autowired JdbcTemplate jdbcTemplate;
    @Autowired TestLogin testLogin;

    @Test
    void nationalQueryDetailAndResultPage() throws Exception {
        // Deleting the two fixed item ids first lets the test rerun without a key clash on the
        // insert below.
        jdbcTemplate.update("delete from tb_cloud_query_item where f_id in ('cq-gd', 'cq-ld')");
        jdbcTemplate.update("insert into tb_cloud_query_item (f_id, f_name, f_tag, f_order) values ('cq-gd', '耕地', '基础查询', 1), ('cq-ld', '林地', '基础查询', 2)");
        String token = testLogin.login("云查询" + UUID.randomUUID());
        // The role id is fixed, so the role is inserted only when missing. The user-role row gets
        // a fresh id for the user created by this run's login.
        jdbcTemplate.update("insert into tbsys_role (f_id, f_rolename) select 'cq-role', '云查询' where not exists (select 1 from tbsys_role where f_id = 'cq-role')");
        jdbcTemplate.update("insert into tbsys_user_role (f_id, f_userid, f_roleid) values (?, ?, 'cq-role')", UUID.randomUUID().toString(), testLogin.userId(token));
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryController).build();

        // The token goes in the header Access_token, and the request id comes back as the bare
        // value of $.data.
        String requestId = JsonPath.read(mvc.perform(post("/cloudQuery/addGJCloudQueryWeb.action").header("Access_token", token)
                .param("wkt", "POLYGON((106 38,106.01 38,106.01 38.01,106 38.01,106 38))").param("width", "800").param("height", "600"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        mvc.perform(post("/cloudQuery/getRecordStateByRequestIds.action").header("Access_token", token).param("requestId", requestId))
                .andExpect(jsonPath("$.data.totalCount").value(1)).andExpect(jsonPath("$.data.successCount").value(1));
        // The detail is keyed by tag and then item name. The polygon spans 106–106.01, so a lon
        // near its centre of 106.005 is expected for 林地.
        mvc.perform(get("/cloudQuery/getGJCloudQueryResultsById.action").header("Access_token", token).param("requestId", requestId))
                .andExpect(jsonPath("$.data.基础查询.耕地.area").value(org.hamcrest.Matchers.greaterThan(1.0)))
                .andExpect(jsonPath("$.data.基础查询.林地.lon").value(org.hamcrest.Matchers.closeTo(106.005, 0.001)));
        // After the detail has been read, the query's record is expected to hold status 1.
        assertThat(jdbcTemplate.queryForObject("select f_status from tb_cloud_query_record where f_request_id = ?", Integer.class, requestId)).isEqualTo(1);
        // With type 1 the call returns a page URL in $.data. That URL is fetched with a plain HTTP
        // GET, so it must be reachable outside MockMvc.
        String page = JsonPath.read(mvc.perform(get("/cloudQuery/getGJCloudQueryIframe.action").header("Access_token", token)
                .param("requestId", requestId).param("type", "1")).andReturn().getResponse().getContentAsString(), "$.data");
        assertThat(HttpUtil.get(page)).contains("耕地").contains("林地");

        // a plan's items of two tags: one record holds both query ids and is finished by reading the detail
        jdbcTemplate.update("update tb_cloud_query_item set f_tag = '专项查询' where f_id = 'cq-ld'");
        String plan = UUID.randomUUID().toString();
        // The plan is stored with 10 allowed query times and an area limit of 2000000, and the
        // user's link to it starts at 0 queries used.
        jdbcTemplate.update("insert into tb_cloud_query_plan (f_id, f_name, f_group, f_limit_times, f_limit_areas) values (?, ?, 'ty', 10, 2000000)", plan, "方案" + plan);
        jdbcTemplate.update("insert into tb_cloud_query_plan_user (f_id, f_userid, f_plan_id, f_query_time) values (?, ?, ?, 0)", UUID.randomUUID().toString(), testLogin.userId(token), plan);
        String twoTags = JsonPath.read(mvc.perform(post("/cloudQuery/addGJCloudQueryWeb.action").header("Access_token", token)
                .param("wkt", "POLYGON((106 38,106.01 38,106.01 38.01,106 38.01,106 38))").param("width", "800").param("height", "600"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // Only 林地 under the new 专项查询 tag is checked here. The status check below covers the single
        // record for this request id.
        mvc.perform(get("/cloudQuery/getGJCloudQueryResultsById.action").header("Access_token", token).param("requestId", twoTags))
                .andExpect(jsonPath("$.data.专项查询.林地.area").value(org.hamcrest.Matchers.greaterThan(1.0)));
        assertThat(jdbcTemplate.queryForObject("select f_status from tb_cloud_query_record where f_request_id = ?", Integer.class, twoTags)).isEqualTo(1);

        // An unknown request id yields a body with the message 云查询记录不存在！ rather than a thrown
        // exception.
        mvc.perform(get("/cloudQuery/getGJCloudQueryResultsById.action").header("Access_token", token).param("requestId", "nosuch"))
                .andExpect(jsonPath("$.message").value("云查询记录不存在！"));
    }

    @Test
    void statisticsOfATaskKeptPerCloudType() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryController).build();
        // nanoTime makes a task id that is unlikely to collide with earlier rows. This test leaves
        // its rows in place.
        String task = "task" + System.nanoTime();
        // saveQueryId stores sj-1 for type 1. queryData then stores gj-1 for type 0 under the same
        // task and data id, and returns it.
        mvc.perform(post("/cloudQuery/statis/saveQueryId").param("taskId", task).param("dataId", "d1").param("queryId", "sj-1").param("type", "1"))
                .andExpect(jsonPath("$.data").value(true));
        mvc.perform(get("/cloudQuery/task/queryData").param("taskId", task).param("dataId", "d1").param("type", "0").param("requestId", "gj-1"))
                .andExpect(jsonPath("$.data").value("gj-1"));
        // Reading back by type returns each stored id, so the second save sits beside the first
        // rather than replacing it.
        mvc.perform(get("/cloudQuery/statis/query").param("taskId", task).param("dataId", "d1").param("type", "1"))
                .andExpect(jsonPath("$.data.queryId").value("sj-1"));
        mvc.perform(get("/cloudQuery/statis/query").param("taskId", task).param("dataId", "d1").param("type", "0"))
                .andExpect(jsonPath("$.data.queryId").value("gj-1"));
    }
}
