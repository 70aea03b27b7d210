/*
 * Takes the project-information controller through save, the duplicate check, filtered paging,
 * batch and single analysis, and delete. The test seeds a plan for the logged-in user and an item
 * under group 项目查询, so analysis requests can name that layer. The two projects differ in number,
 * name and position, one degree of longitude apart. Batch analysis runs in the background, so the
 * test polls the task tables until both projects have tasks before checking their centroids. The
 * single analysis and the delete reuse the first project, so they come last.
 */
package com.garralin.ns.smart.zntsnew;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.zntsnew.controller.CloudQueryXmxxController;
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
 * /cloudQueryXmxx: projects saved with a unique field, paged by an info filter (the logged-in user's only), analysed as a cloud-query task on the
 * platform stand-in and deleted with their task; a duplicate project number is refused.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CloudQueryXmxxJobsTest {

    @Autowired CloudQueryXmxxController cloudQueryXmxxController;
    @Autowired JdbcTemplate jdbcTemplate;
    @Autowired TestLogin testLogin;

    @Test
    void saveFilterAnalyseDelete() throws Exception {
        // the page lists the projects of the request's logged-in user, who has a plan
        String token = testLogin.login("u" + System.nanoTime()), user = testLogin.userId(token);
        // tag marks this run's projects, and queryPage filters on it so projects from other runs
        // stay out of the count.
        String plan = UUID.randomUUID().toString(), tag = "xm" + UUID.randomUUID();
        jdbcTemplate.update("insert into tb_cloud_query_plan (f_id, f_name, f_group) values (?, ?, 'ty')", plan, "方案" + plan);
        jdbcTemplate.update("insert into tb_cloud_query_plan_user (f_id, f_userid, f_plan_id, f_query_time) values (?, ?, ?, 0)", UUID.randomUUID().toString(), user, plan);
        // Deleting first makes the fixed item id insertable on every rerun. The analysis body
        // refers to this item by its group 项目查询 and its name 耕地.
        jdbcTemplate.update("delete from tb_cloud_query_item where f_id = 'cqx-gd'");
        jdbcTemplate.update("insert into tb_cloud_query_item (f_id, f_name, f_tag, f_order) values ('cqx-gd', '耕地', '项目查询', 1)");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryXmxxController).build();
        // fields marks xmbh as unique, which is what makes the third save of the same body throw.
        String project = "{\"userId\":\"" + user + "\",\"tag\":\"" + tag + "\",\"info\":{\"xmbh\":\"XM-1\",\"xmmc\":\"项目一\"},\"fields\":[{\"prop\":\"xmbh\",\"unique\":true}],"
                + "\"blocks\":[{\"dk_id\":\"1\",\"wkt\":\"POLYGON((112.2 28.2,112.21 28.2,112.21 28.21,112.2 28.21,112.2 28.2))\"}]}";
        String first = JsonPath.read(mvc.perform(post("/cloudQueryXmxx/saveOrUp").contentType(MediaType.APPLICATION_JSON).content(project))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // Replacing 112.2 shifts every x coordinate by one degree, for example 112.21 becomes
        // 113.21, which puts the second centroid at 113.205.
        String second = JsonPath.read(mvc.perform(post("/cloudQueryXmxx/saveOrUp").contentType(MediaType.APPLICATION_JSON)
                .content(project.replace("XM-1", "XM-2").replace("项目一", "项目二").replace("112.2", "113.2"))).andReturn().getResponse().getContentAsString(), "$.data");
        // This body reuses XM-1 from the first save, so the save throws and the cause holds the
        // duplicate message.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/cloudQueryXmxx/saveOrUp").contentType(MediaType.APPLICATION_JSON).content(project)));
        assertThat(e.getCause().getMessage()).isEqualTo("项目信息唯一值字段存在重复！");

        // This saves a copy under another user id. The page below must leave it out of the count.
        mvc.perform(post("/cloudQueryXmxx/saveOrUp").contentType(MediaType.APPLICATION_JSON).content(project.replace(user, "other-" + user)));
        // The filter matches 一 inside xmmc, so only the first project matches among the caller's.
        // A total of 1 also shows that the other user's copy is excluded.
        mvc.perform(post("/cloudQueryXmxx/queryPage").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{\"tag\":\"" + tag + "\",\"filter\":{\"xmmc\":\"一\"}}"))
                .andExpect(jsonPath("$.data.total").value(1)).andExpect(jsonPath("$.data.records[0].id").value(first));

        // a batch of both: each task is built from its own project's parcels (centroid 112.205 / 113.205)
        String analysis = "\",\"planId\":\"" + plan + "\",\"rule\":false,\"country\":[{\"group\":\"项目查询\",\"layer\":[\"耕地\"]}],\"width\":800,\"height\":600}";
        // ids is a single comma-separated string, not a JSON array.
        mvc.perform(post("/cloudQueryXmxx/analysis/batch").contentType(MediaType.APPLICATION_JSON).content("{\"ids\":\"" + first + "," + second + analysis));
        // Selects the rounded task longitudes of analysed projects. Ordering by the boolean x.f_id
        // = second sorts false before true in PostgreSQL, so the first project's row comes first.
        String lons = "select round(t.f_lon::numeric, 3)::text from tb_cloud_query_xmxx x join tb_cloud_query_task t on t.f_id = x.f_task_id"
                + " where x.f_status = 1 and x.f_id in (?, ?) order by x.f_id = ?";
        // Waits up to 40 polls 250 ms apart, ten seconds in total, for both projects to reach
        // status 1 with a task.
        for (int i = 0; i < 40 && jdbcTemplate.queryForList(lons, String.class, first, second, second).size() < 2; i++) {
            Thread.sleep(250);
        }
        // The square from 112.2 to 112.21 has its centroid at 112.205, and the second project's
        // centroid is one degree east at 113.205.
        assertThat(jdbcTemplate.queryForList(lons, String.class, first, second, second)).containsExactly("112.205", "113.205");

        // Single analysis returns the new task id directly in $.data.
        String taskId = JsonPath.read(mvc.perform(post("/cloudQueryXmxx/analysis").contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + first + analysis))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // A task made from a project is tagged sys_xm, and the project itself is at status 1.
        assertThat(jdbcTemplate.queryForObject("select f_tag from tb_cloud_query_task where f_id = ?", String.class, taskId)).isEqualTo("sys_xm");
        assertThat(jdbcTemplate.queryForObject("select f_status from tb_cloud_query_xmxx where f_id = ?", Integer.class, first)).isEqualTo(1);

        // Deleting the project also removes the task row it points to, which the zero count
        // confirms.
        mvc.perform(delete("/cloudQueryXmxx/" + first));
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_cloud_query_task where f_id = ?", Integer.class, taskId)).isZero();
    }
}
