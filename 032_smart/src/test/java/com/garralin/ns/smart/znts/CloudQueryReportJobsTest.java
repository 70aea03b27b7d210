/*
 * Checks two report paths built on a plan linked to dtsp service sjyzfx. The plan helper creates
 * the plan, links it to the caller's user and syncs its services, so both tests call it before
 * anything else. The first test runs a combined query, reads its results, confirms the task is in
 * state 2, then exports a Word file, downloads it and checks its text with Apache POI. The second
 * test adds a provincial task through the newer controller, unpacks the exported zip and reads the
 * plan's report outline. It then points the record at an unknown rid to see the export fail.
 */
package com.garralin.ns.smart.znts;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.znts.controller.CloudQueryController;
import com.garralin.ns.smart.zntsnew.controller.CloudQueryControllerNew;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * Cloud-query reports on the engine stand-in's dtsp service sjyzfx: /cloudQuery/exportReport and /downReport, the Word
 * report of a finished provincial query; /cloudQuerys/result/export/{taskId} and /report, the engine's report file of a
 * task's provincial analysis and the report outline of the plan's service.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class CloudQueryReportJobsTest {

    /**
     * Both tests use this same query range, a 0.2-degree square around 113.0, 29.0.
     */
    static final String WKT = "POLYGON((112.9 28.9,113.1 28.9,113.1 29.1,112.9 29.1,112.9 28.9))";

    @Autowired CloudQueryController cloudQueryController;
    @Autowired CloudQueryControllerNew cloudQueryControllerNew;
    @Autowired JdbcTemplate jdbcTemplate;
    @Autowired TestLogin testLogin;

    /** The user's plan on dtsp service sjyzfx, its query services synced. */
    String plan(String token) throws Exception {
        String plan = UUID.randomUUID().toString();
        jdbcTemplate.update("insert into tb_cloud_query_plan (f_id, f_name, f_group, f_dtsp_id, f_service_name) values (?, ?, 'sj', 'dtsp-sj', 'sjyzfx')", plan, "报告方案" + plan);
        // The link row lets the token's user reach the plan, because the later calls pass only the
        // token.
        jdbcTemplate.update("insert into tb_cloud_query_plan_user (f_id, f_userid, f_plan_id, f_query_time) values (?, ?, ?, 0)", UUID.randomUUID().toString(), testLogin.userId(token), plan);
        MockMvcBuilders.standaloneSetup(cloudQueryController).build()
                .perform(get("/cloudQuery/updateSJCloudQueryConfig.action").header("Access_token", token).param("planId", plan));
        return plan;
    }

    @Test
    void wordReportOfAFinishedProvincialQuery() throws Exception {
        String token = testLogin.login("云查询报告" + UUID.randomUUID());
        plan(token);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryController).build();
        String requestId = JsonPath.read(mvc.perform(post("/cloudQuery/addCombineCloudQueryWeb.action").header("Access_token", token).param("wkt", WKT)
                .param("queryInfo", "{\"province\":[{\"group\":\"基础查询\",\"layers\":\"地类图斑,行政区\"}]}")).andReturn().getResponse().getContentAsString(), "$.data");
        // The result read comes before the task-state check and the export, so both of them see a
        // query whose results are already in.
        mvc.perform(get("/cloudQuery/getSJCloudQueryResultsById.action").header("Access_token", token).param("requestId", requestId));
        // The task must be in state 2 before exporting. This lookup is made by request id alone
        // and sends no token.
        mvc.perform(get("/cloudQuery/getCloudQueryTaskByRequestId.action").param("requestId", requestId)).andExpect(jsonPath("$.data[0].state").value(2));

        // $.data is the path of the generated file on the server, which downReport takes back as
        // fullpath.
        String path = JsonPath.read(mvc.perform(get("/cloudQuery/exportReport").header("Access_token", token).param("requestId", requestId))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // The response bytes are a .docx file, and outFileName only names the download.
        byte[] doc = mvc.perform(get("/cloudQuery/downReport").param("requestId", requestId).param("fullpath", path).param("outFileName", "报告"))
                .andReturn().getResponse().getContentAsByteArray();
        // XWPFWordExtractor flattens the paragraphs and tables to plain text, so simple contains
        // checks can find the request id and the service and class names.
        try (XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(doc)))) {
            assertThat(text.getText()).contains(requestId).contains("地类图斑").contains("耕地").contains("行政区").contains("东区");
        }
    }

    @Test
    void engineReportOfATaskAndOfThePlan() throws Exception {
        String token = testLogin.login("云查询任务报告" + UUID.randomUUID()), plan = plan(token);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cloudQueryControllerNew).build();
        // province lists service ids, here only sj-dltb, and rule false leaves out the rule check.
        String taskId = JsonPath.read(mvc.perform(post("/cloudQuerys/add").header("Access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"wkts\":[\"" + WKT + "\"],\"province\":[\"sj-dltb\"],\"rule\":false}")).andReturn().getResponse().getContentAsString(), "$.data");

        // f_rid ties the task to its analysis, and the zip entry checked below is named after it.
        String rid = jdbcTemplate.queryForObject("select f_rid from tb_cloud_query_record_new where f_task_id = ?", String.class, taskId);
        byte[] bytes = mvc.perform(get("/cloudQuerys/result/export/" + taskId)).andReturn().getResponse().getContentAsByteArray();
        try (ZipInputStream zip = new ZipInputStream(new ByteArrayInputStream(bytes))) {
            // Only the first entry is checked: it is named rid plus .json and holds the service id
            // and its land classes.
            assertThat(zip.getNextEntry().getName()).isEqualTo(rid + ".json");
            assertThat(new String(zip.readAllBytes(), StandardCharsets.UTF_8)).contains("\"serviceId\":\"sj-dltb\"").contains("耕地").contains("水域");
        }
        // The outline lists the plan's service aliases in the order they were synced.
        mvc.perform(get("/cloudQuerys/report").header("Access_token", token).param("planId", plan))
                .andExpect(jsonPath("$.data.Results.services").value(org.hamcrest.Matchers.contains("地类图斑", "行政区")));

        // a task whose analysis the engine no longer holds
        jdbcTemplate.update("update tb_cloud_query_record_new set f_rid = 'lost' where f_task_id = ?", taskId);
        // With f_rid set to an unknown value, the export throws. The cause's message wraps the
        // engine's own error, which names that rid.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/cloudQuerys/result/export/" + taskId)));
        assertThat(e.getCause().getMessage()).isEqualTo("分析服务引擎接口调用失败：任务不存在：lost");
    }
}
