/*
 * Integration tests boot the whole application and drive two share controllers through standalone
 * MockMvc, with no running server. The first test logs in a fresh user and creates tasks through
 * the add endpoint, one of them twice. It then checks that a further same-name create is refused
 * and that a name-filtered page query sees only the distinct tasks. The second test writes a
 * template row straight into the database, builds a zip in memory, and uploads it against that
 * template id. It expects the compare result to be true.
 */
package com.garralin.ns.share;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.share.ConcurrentCheckController;
import com.garralin.ns.api.controller.share.ConcurrentTaskController;
import com.garralin.ns.sys.TestLogin;

import java.io.ByteArrayOutputStream;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** 数据汇交（011 的 concurrentTask 经 031）：主动申请任务新建、同名被拒、按接收人分页（授权校验之后）。 */
@SpringBootTest(classes = NsApiApplication.class)
class SubmissionJobsTest {

    @Autowired
    ConcurrentTaskController concurrentTaskController;
    @Autowired
    ConcurrentCheckController concurrentCheckController;
    @Autowired
    TestLogin testLogin;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void initiativeTasksGetACheckEachAndSameNameIsRefused() throws Exception {
        // A random login name gives each run its own user and token, so this run's tasks do not
        // mix with earlier ones.
        String token = testLogin.login("hj-" + UUID.randomUUID());
        // Standalone setup wires only this controller bean. Servlet filters are not registered
        // unless added, so the token is handled by the controller path alone.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(concurrentTaskController).build();
        // The nanoTime suffix makes the name prefix unique per run, so the duplicate check and the
        // page total count only this run's tasks.
        String name = "汇交" + System.nanoTime();
        // The responses in this loop are not asserted. The third name repeats the first, so only
        // two tasks should exist afterwards.
        for (String n : new String[]{name + "一", name + "二", name + "一"}) {
            mvc.perform(post("/concurrentTask/addConcurrentTask").header("access_token", token).param("name", n).param("concurrentType", "0")
                    .param("concurrentMode", "1").param("dataReceiver", "张三").param("dataReceiverId", "u1").param("telephone", "123"));
        }
        // A fourth request with the first name again must come back with the same-name refusal
        // message.
        mvc.perform(post("/concurrentTask/addConcurrentTask").header("access_token", token).param("name", name + "一").param("concurrentType", "0")
                        .param("concurrentMode", "1").param("dataReceiver", "张三").param("dataReceiverId", "u1").param("telephone", "123"))
                .andExpect(jsonPath("$.message").value("新建失败：存在同名数据汇交任务，请确认！"));
        // The token goes in as a "token" parameter here, not as a header. The name is the shared
        // prefix, so both tasks match and the expected total is 2.
        mvc.perform(post("/concurrentTask/queryConcurrentTaskPage").param("token", token).param("name", name).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[0].taskTotalCount").value(1));
    }

    /** 上传的汇交数据按模板校验：文件名里与年份参数同值的固定文字不算参数 */
    @Test
    void uploadMatchesTemplateWhoseFixedTextHoldsTheParameterValue() throws Exception {
        String templateId = UUID.randomUUID().toString();
        // The template tree expects one file named by the {{yyyy}} placeholder followed by the
        // fixed text "2020".
        jdbcTemplate.update("insert into tb_biz_concurrent_templates (f_id, f_name, f_templatestructuretree) values (?, ?, ?)",
                templateId, "模板" + templateId, "[{\"fileName\":\"{{yyyy}}_2020.txt\",\"fileType\":1}]");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // Closing the zip stream in try-with-resources writes the central directory before
        // toByteArray reads the bytes.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Both halves are "2020", so the fixed text equals the year value and must not be read
            // as a second parameter.
            out.putNextEntry(new ZipEntry("2020_2020.txt"));
            out.write("汇交".getBytes());
            out.closeEntry();
        }
        MockMvcBuilders.standaloneSetup(concurrentCheckController).build()
                .perform(multipart("/concurrentCheck/uploadFile").file(new MockMultipartFile("file", "data.zip", "application/zip", zip.toByteArray()))
                        .param("templatesId", templateId))
                .andExpect(jsonPath("$.data.compareResult").value(true));
    }
}
