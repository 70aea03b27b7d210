/*
 * Integration test that uploads a small text file through the file-server controller and registers
 * it as a report, taking serverid and path from the upload response. It then downloads the file by
 * report id, checks that the bytes match, and checks the prefix of the preview URL. The upload has
 * to run first because its JSON supplies the values that the save step needs.
 */
package com.garralin.ns.document;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.document.DocumentReportController;
import com.garralin.ns.api.controller.document.FileServerController;
import com.jayway.jsonpath.JsonPath;

import java.nio.charset.StandardCharsets;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** 成果报告文件经文件服务器（MinIO 接口，本机 S3 兼容服务）上传（/fileserver/uploadFile），报告（/docReport）按其路径下载与预览。 */
@SpringBootTest(classes = NsApiApplication.class)
class ReportFileServerJobsTest {

    @Autowired
    FileServerController fileServerController;
    @Autowired
    DocumentReportController documentReportController;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void reportFileUploadedToTheFileServerIsDownloaded() throws Exception {
        // A nanosecond tag makes the file name, report name and region code unique for each run,
        // so the name lookup below finds exactly one row.
        String tag = "r" + System.nanoTime();
        byte[] content = ("报告 " + tag).getBytes(StandardCharsets.UTF_8);
        // fileSize must equal the UTF-8 byte length of the content, not its character count,
        // because the Chinese characters take several bytes each.
        String uploaded = MockMvcBuilders.standaloneSetup(fileServerController).build()
                .perform(multipart("/fileserver/uploadFile").file(new MockMultipartFile("file", tag + ".txt", "text/plain", content)).header("Accept", "*/*"))
                .andExpect(jsonPath("$.status").value("OK"))
                .andExpect(jsonPath("$.data.fileSize").value(content.length))
                .andReturn().getResponse().getContentAsString();

        MockMvc reports = MockMvcBuilders.standaloneSetup(documentReportController).build();
        // Saves a type 1 report with filetype txt, and takes serverid and path out of the upload
        // JSON with JsonPath.
        reports.perform(post("/docReport/saveOne").param("name", tag).param("type", "1").param("regioncode", tag).param("filetype", "txt")
                .param("serverid", (String) JsonPath.read(uploaded, "$.data.serverId")).param("path", (String) JsonPath.read(uploaded, "$.data.path")));
        String id = jdbcTemplate.queryForObject("select f_id from tb_document_report where f_name = ?", String.class, tag);
        // A byte-for-byte comparison shows the download returns the stored object unchanged.
        assertThat(reports.perform(get("/docReport/fileDownload").param("id", id)).andReturn().getResponse().getContentAsByteArray()).isEqualTo(content);
        // The preview URL must point at a local endpoint on port 9000 under the ns-report path.
        reports.perform(get("/docReport/getPreviewUrl").param("id", id)).andExpect(jsonPath("$.data.url").value(org.hamcrest.Matchers.startsWith("http://localhost:9000/ns-report/")));
    }
}
