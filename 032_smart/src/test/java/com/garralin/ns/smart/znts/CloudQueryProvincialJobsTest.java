/*
 * Covers the provincial branch of the cloud query and the history-photo endpoint in two
 * independent tests against the full application context. The first test seeds a plan bound to
 * dtsp service sjyzfx and links it to a freshly logged-in user. It then calls the controller in
 * order: sync the plan's services, read the config, submit a query, read one service's result,
 * compute statistics, submit a combined query and read its per-group view. Each step relies on
 * rows or ids made by an earlier one, so the order cannot change. The second test only reads
 * photos for a small polygon and needs no login.
 */
package com.garralin.ns.smart.znts;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.znts.controller.CloudQueryController;
import com.garralin.ns.smart.znts.controller.MediaController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.time.LocalDate;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /cloudQuery provincial query on the engine stand-in's dtsp service (DIC_CLOUDQUERY provincialServiceName): items
 * synced from the plan's service, a query and its per-service results, a combined query's results with images; /media history photos of the
 * evidence platform (type 3) and of the engine's evidence query (type 4).
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CloudQueryProvincialJobsTest {

    @Autowired CloudQueryController cloudQueryController;
    @Autowired MediaController mediaController;
    @Autowired JdbcTemplate jdbcTemplate;
    /**
     * Logs in new users and maps a token back to its user id, so the seeded rows can name the same
     * user that the token header identifies.
     */
    @Autowired TestLogin testLogin;

    @Test
    void provincialQueryResultsAndImages() throws Exception {
        // A random user name and plan id keep this run apart from others that share the database.
        String token = testLogin.login("省级查询" + UUID.randomUUID()), plan = UUID.randomUUID().toString();
        jdbcTemplate.update("insert into tb_cloud_query_plan (f_id, f_name, f_group, f_dtsp_id, f_service_name) values (?, ?, 'sj', 'dtsp-sj', 'sjyzfx')", plan, "省级方案" + plan);
        // This link row is how the provincial endpoints find the plan, since the config read and
        // the query calls pass only the token.
        jdbcTemplate.update("insert into tb_cloud_query_plan_user (f_id, f_userid, f_plan_id, f_query_time) values (?, ?, ?, 0)", UUID.randomUUID().toString(), testLogin.userId(token), plan);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryController).build();

        // Syncing must run first, because the config read and the queries depend on the
        // tb_cloud_query_item_sj rows it writes for dtsp-dtsp-sj. Those rows are DLTB then XZQ, in
        // f_order order.
        mvc.perform(get("/cloudQuery/updateSJCloudQueryConfig.action").header("Access_token", token).param("planId", plan));
        assertThat(jdbcTemplate.queryForList("select f_servicename from tb_cloud_query_item_sj where f_dtspid = 'dtsp-sj' order by f_order", String.class))
                .containsExactly("DLTB", "XZQ");
        // The aliases come back in the same order as the synced services, so contains checks both
        // their presence and their order.
        mvc.perform(get("/cloudQuery/getSJCloudQueryConfig.action").header("Access_token", token))
                .andExpect(jsonPath("$.data[0].services[*].serviceAlias").value(org.hamcrest.Matchers.contains("地类图斑", "行政区")));
        // The square is 0.2 by 0.2 degrees around 113.0, 29.0. Its maximum x of 113.1 reappears
        // later as the image extent xmax in the combined results.
        String wkt = "POLYGON((112.9 28.9,113.1 28.9,113.1 29.1,112.9 29.1,112.9 28.9))";
        // Blocks carries one parcel with its DK_ID and WKT. $.data of the response is the task id,
        // which the next request sends as id.
        String taskId = JsonPath.read(mvc.perform(post("/cloudQuery/addSJCloudQuery.action").header("Access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"group\":\"基础查询\",\"Blocks\":[{\"DK_ID\":\"1\",\"WKT\":\"" + wkt + "\"}]}")).andReturn().getResponse().getContentAsString(), "$.data");
        // serviceId sj-xzq picks one service's result out of the task. Matchers.contains requires
        // the two names in exactly the returned order.
        mvc.perform(get("/cloudQuery/getCloudQueryInfo.action").header("Access_token", token).param("id", taskId).param("serviceId", "sj-xzq"))
                .andExpect(jsonPath("$.data[*].result.Results[*].name").value(org.hamcrest.Matchers.contains("西区", "东区")));
        // The record is keyed by the task id in f_cloud_id, and by this point it stands at status
        // 1.
        assertThat(jdbcTemplate.queryForObject("select f_status from tb_cloud_query_record where f_cloud_id = ?", Integer.class, taskId)).isEqualTo(1);
        // statistics of a result by the service's chart config: grouped by name, areas summed
        mvc.perform(post("/cloudQuery/statis/XZQ").param("dtspId", "dtsp-sj").contentType(MediaType.APPLICATION_JSON)
                .content("[{\"name\":\"西区\",\"MJ\":2},{\"name\":\"西区\",\"MJ\":3}]")).andExpect(jsonPath("$.data.table[0].MJ").value(5.0));

        // combined with no national group: the per-group view of all provincial results
        String requestId = JsonPath.read(mvc.perform(post("/cloudQuery/addCombineCloudQueryWeb.action").header("Access_token", token).param("wkt", wkt)
                .param("queryInfo", "{\"province\":[{\"group\":\"基础查询\",\"layers\":\"地类图斑,行政区\"}]}")).andReturn().getResponse().getContentAsString(), "$.data");
        // The combined query's request id is separate from the task id above. Its results are
        // keyed first by group and then by service name, so DLTB holds four results and XZQ
        // carries an image extent with xmax 113.1.
        mvc.perform(get("/cloudQuery/getSJCloudQueryResultsById.action").header("Access_token", token).param("requestId", requestId))
                .andExpect(jsonPath("$.data.基础查询.DLTB.Results.length()").value(4))
                .andExpect(jsonPath("$.data.基础查询.XZQ.imgString.xmax").value(113.1));
        // An unknown request id makes the controller throw. MockMvc rethrows the exception
        // wrapped, so its message is read from getCause().
        Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/cloudQuery/getSJCloudQueryResultsById.action")
                .header("Access_token", token).param("requestId", "nosuch")));
        assertThat(e.getCause().getMessage()).isEqualTo("云查询记录不存在！");
    }

    @Test
    void historyPhotosOfEvidencePlatformAndEngine() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(mediaController).build();
        // month is the first seven characters of today's ISO date, the year-month key that photos
        // are grouped under. The polygon is a closed ring of four points.
        String month = LocalDate.now().toString().substring(0, 7), wkt = "POLYGON((112.3 28.3,112.31 28.3,112.31 28.31,112.3 28.3))";
        // Type 3 asks for evidence-platform photos. Three fall in this month, and the first
        // photo's photoTime is a full date-time string.
        mvc.perform(post("/media/historyImage").param("type", "3").param("wkt", wkt))
                .andExpect(jsonPath("$.data.info['" + month + "'].length()").value(3))
                .andExpect(jsonPath("$.data.info['" + month + "'][0].photoTime").value(org.hamcrest.Matchers.matchesPattern("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}")))
                .andExpect(jsonPath("$.data.info['" + month + "'][0].type").value(3));
        // Type 4 uses the engine's evidence query. times lists the months with the current one
        // first, and one photo sits at longitude 112.31, a vertex of the polygon.
        mvc.perform(post("/media/historyImage").param("type", "4").param("wkt", wkt))
                .andExpect(jsonPath("$.data.times[0]").value(month))
                .andExpect(jsonPath("$.data.info['" + month + "'][*].longitude").value(org.hamcrest.Matchers.hasItem(112.31)));
    }
}
