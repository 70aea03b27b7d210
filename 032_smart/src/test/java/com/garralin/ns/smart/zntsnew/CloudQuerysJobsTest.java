/*
 * Runs the newer task-based cloud query end to end. A task is added, the scheduler finishes it in
 * the background, and its results are read by rid. The finished helper polls the task's status,
 * because add returns before the work is done. The first test covers the national path under a
 * plan that allows one query and caps the area of a range. The second test registers a provincial
 * service on the engine, seeds its items, runs an analysis and then a rule check on the same
 * range. No add request names a plan, so the plan-user row must exist before add.
 */
package com.garralin.ns.smart.zntsnew;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.http.HttpUtil;

import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.zntsnew.controller.CloudQueryControllerNew;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /cloudQuerys task-based national cloud query on the platform stand-in and provincial query on the engine stand-in,
 * finished by CloudScheduler's scheduled polling, and its rule check; the user's plan allows one query, so a second is refused.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CloudQuerysJobsTest {

    @Autowired CloudQueryControllerNew cloudQueryControllerNew;
    @Autowired TestLogin testLogin;
    @Autowired JdbcTemplate jdbcTemplate;
    /**
     * Reads system parameters, here the engine's base URL used to register a service.
     */
    @Autowired SysParamsService sysParamsService;

    /** The task's state once CloudScheduler's scheduled poll (cloud.query.enable) has finished it. */
    static int finished(MockMvc mvc, String token, String taskId) throws Exception {
        // Status 0 means the task is not finished, and any other value ends the loop.
        Integer status = 0;
        // Polls at most 60 times, 500 ms apart, about 30 seconds in total. A task still at 0
        // returns 0 and fails the caller's check.
        for (int i = 0; i < 60 && status == 0; i++) {
            Thread.sleep(500);
            // The status is read through the API with the token, so the same access rules apply as
            // for other calls.
            status = JsonPath.read(mvc.perform(get("/cloudQuerys/info/" + taskId).header("Access_token", token)).andReturn().getResponse().getContentAsString(), "$.data.status");
        }
        return status;
    }

    @Test
    void addPollResultAndLimit() throws Exception {
        String token = testLogin.login("云查询任务" + UUID.randomUUID()), userId = testLogin.userId(token);
        String plan = UUID.randomUUID().toString();
        // f_limit_times 1 allows one counted query, and f_limit_areas 2000000 caps the area of a
        // single range.
        jdbcTemplate.update("insert into tb_cloud_query_plan (f_id, f_name, f_group, f_limit_times, f_limit_areas) values (?, ?, 'ty', 1, 2000000)", plan, "方案" + plan);
        jdbcTemplate.update("insert into tb_cloud_query_plan_user (f_id, f_userid, f_plan_id, f_query_time) values (?, ?, ?, 0)", UUID.randomUUID().toString(), userId, plan);
        // Deleting first keeps the fixed item ids insertable on reruns. The query body names these
        // items by group 三调 and by their names.
        jdbcTemplate.update("delete from tb_cloud_query_item where f_id in ('cqs-gd', 'cqs-ld')");
        jdbcTemplate.update("insert into tb_cloud_query_item (f_id, f_name, f_tag, f_order) values ('cqs-gd', '耕地', '三调', 1), ('cqs-ld', '林地', '三调', 2)");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryControllerNew).build();
        // country names the group and layers by name, matching the two seeded items.
        String query = "{\"name\":\"任务一\",\"wkts\":[\"POLYGON((112.2 28.2,112.21 28.2,112.21 28.21,112.2 28.21,112.2 28.2))\"],"
                + "\"country\":[{\"group\":\"三调\",\"layer\":[\"耕地\",\"林地\"]}],\"width\":800,\"height\":600}";

        // a range over the area limit is refused and does not count
        Exception tooLarge = assertThrows(Exception.class, () -> mvc.perform(post("/cloudQuerys/add").header("Access_token", token)
                .contentType(MediaType.APPLICATION_JSON).content(query.replace("112.21", "112.3"))));
        // The replacement widens the range from 0.01 to 0.1 degree of longitude while its height
        // stays 0.01 degree. That is ten times the area of the accepted range and goes past the
        // cap.
        assertThat(tooLarge.getCause().getMessage()).contains("已超过单次分析上限");
        // This add is the one counted query the plan allows.
        String taskId = JsonPath.read(mvc.perform(post("/cloudQuerys/add").header("Access_token", token).contentType(MediaType.APPLICATION_JSON).content(query))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // Status 1 is the finished state, reached only after the scheduler's poll has run.
        assertThat(finished(mvc, token, taskId)).isEqualTo(1);
        // f_rid ties the task to its analysis record, and the result endpoints take it instead of
        // the task id.
        String rid = jdbcTemplate.queryForObject("select f_rid from tb_cloud_query_record_new where f_task_id = ?", String.class, taskId);
        // Results are keyed by layer name. 耕地's lon lies near 112.205, the middle of 112.2 to
        // 112.21.
        mvc.perform(get("/cloudQuerys/result/analysis/country").header("Access_token", token).param("rid", rid).param("group", "三调"))
                .andExpect(jsonPath("$.data.耕地.lon").value(org.hamcrest.Matchers.closeTo(112.205, 0.001)))
                .andExpect(jsonPath("$.data.林地.area").value(org.hamcrest.Matchers.greaterThan(0.0)));
        // The user is new, so the only task is the first record on page 1.
        mvc.perform(get("/cloudQuerys/page").header("Access_token", token).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.records[0].id").value(taskId));

        // A second add after the one counted query is refused, and the message carries the limit
        // 1.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/cloudQuerys/add").header("Access_token", token)
                .contentType(MediaType.APPLICATION_JSON).content(query)));
        assertThat(e.getCause().getMessage()).isEqualTo("当前累计查询次数已达上限【1】！");
        // Deleting the task also removes its record row, which the zero count confirms.
        mvc.perform(delete("/cloudQuerys/delete/" + taskId).header("Access_token", token));
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_cloud_query_record_new where f_task_id = ?", Integer.class, taskId)).isZero();
    }

    @Test
    void provincialAnalysisOnTheEngine() throws Exception {
        String token = testLogin.login("省级云查询" + UUID.randomUUID()), userId = testLogin.userId(token);
        String plan = UUID.randomUUID().toString(), service = "清单" + plan;
        // Registers a service named after the plan on the engine, using the base URL from system
        // parameter geoserver3.serverUrl. The random plan id makes the name unique per run.
        HttpUtil.post(sysParamsService.getDetail("geoserver3", "serverUrl").getValue() + "/rest/manage/dtsp/save", "{\"name\":\"" + service + "\",\"layer\":\"DLTB\"}");
        // Here f_dtsp_id is the plan id itself, and the item rows below use that same value as
        // f_dtspid.
        jdbcTemplate.update("insert into tb_cloud_query_plan (f_id, f_name, f_group, f_dtsp_id, f_service_name) values (?, ?, 'zy', ?, ?)", plan, "方案" + plan, plan, service);
        jdbcTemplate.update("insert into tb_cloud_query_plan_user (f_id, f_userid, f_plan_id, f_query_time) values (?, ?, ?, 0)", UUID.randomUUID().toString(), userId, plan);
        // Deleting by service id first keeps the fixed ids insertable on reruns.
        jdbcTemplate.update("delete from tb_cloud_query_item_sj where f_serviceid in ('sj-gd', 'sj-ld')");
        jdbcTemplate.update("insert into tb_cloud_query_item_sj (f_id, f_dtspid, f_serviceid, f_servicename, f_servicealias, f_grouptype, f_enable, f_order)"
                + " values ('cqs-sj-gd', ?, 'sj-gd', '耕地', '耕地', '三调', 1, 1), ('cqs-sj-ld', ?, 'sj-ld', '林地', '林地', '三调', 1, 2)", plan, plan);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryControllerNew).build();

        // province lists the two item service ids, and both are analysed without a rule check.
        String taskId = JsonPath.read(mvc.perform(post("/cloudQuerys/add").header("Access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"wkts\":[\"POLYGON((112.9 28.9,113.1 28.9,113.1 29.1,112.9 29.1,112.9 28.9))\"],\"province\":[\"sj-gd\",\"sj-ld\"],\"rule\":false}"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        assertThat(finished(mvc, token, taskId)).isEqualTo(1);
        String rid = jdbcTemplate.queryForObject("select f_rid from tb_cloud_query_record_new where f_task_id = ?", String.class, taskId);
        // f_result_ids holds the analysed service ids, comma-joined in request order.
        assertThat(jdbcTemplate.queryForObject("select f_result_ids from tb_cloud_query_record_new where f_rid = ?", String.class, rid)).isEqualTo("sj-gd,sj-ld");
        // There is one status entry per service, and the first is finished.
        mvc.perform(get("/cloudQuerys/status/analysis").header("Access_token", token).param("rid", rid))
                .andExpect(jsonPath("$.data.length()").value(2)).andExpect(jsonPath("$.data[0].status").value(1));
        // serviceIds narrows the result to sj-gd, whose result holds four rows.
        mvc.perform(get("/cloudQuerys/result/analysis").header("Access_token", token).param("rid", rid).param("serviceIds", "sj-gd"))
                .andExpect(jsonPath("$.data[0].result.Results.length()").value(4));

        // a rule check of the same range: its result (the range lies within both built-in layers) and its XZQ rows
        String ruleTask = JsonPath.read(mvc.perform(post("/cloudQuerys/add").header("Access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"wkts\":[\"POLYGON((112.9 28.9,113.1 28.9,113.1 29.1,112.9 29.1,112.9 28.9))\"],\"province\":[\"sj-gd\"],\"rule\":true}"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // With rule true the task also runs the rule check, and it finishes through the same
        // polling.
        assertThat(finished(mvc, token, ruleTask)).isEqualTo(1);
        String ruleRid = jdbcTemplate.queryForObject("select f_rid from tb_cloud_query_record_new where f_task_id = ?", String.class, ruleTask);
        // judgeTag is true for this range.
        mvc.perform(get("/cloudQuerys/result/rule").header("Access_token", token).param("rid", ruleRid)).andExpect(jsonPath("$.data.judgeTag").value(true));
        // The rule detail takes the task and plan ids rather than a rid. limitType XZQ returns
        // region rows, matched in any order.
        mvc.perform(get("/cloudQuerys/result/rule/detail").param("taskId", ruleTask).param("planId", plan).param("limitType", "XZQ"))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("西区", "东区")));
    }
}
