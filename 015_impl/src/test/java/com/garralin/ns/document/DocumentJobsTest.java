/*
 * Integration test that runs the report controller through standalone MockMvc against the real
 * application context and database. It clears earlier rows for region code test, saves a root
 * folder with three children sorted 1 to 3, moves c to the top, and then checks both the folder
 * listing and the tree order. It finally posts a Word export whose image payload is not base64 and
 * expects FAILURE. The steps must run in this order because each later request uses ids read back
 * after the earlier saves.
 */
package com.garralin.ns.document;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.document.DocumentReportController;
import com.garralin.ns.api.controller.document.ReportExportController;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 成果报告与报告导出（/docReport、/export）在主服务的上下文中运行
 */
@SpringBootTest(classes = NsApiApplication.class)
class DocumentJobsTest {

    @Autowired
    DocumentReportController documentReportController;
    @Autowired
    ReportExportController reportExportController;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void reportTreeSortAndWordExport() throws Exception {
        // Removes rows left by an earlier run so the name lookups below match one row;
        // queryForObject throws when a query returns more than one.
        jdbcTemplate.update("delete from tb_document_report where f_regioncode = 'test'");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(documentReportController).build();
        // The root is saved without a pid, and its f_id is read back from the table because the
        // save response is never inspected.
        mvc.perform(post("/docReport/saveOne").param("name", "root").param("type", "0").param("regioncode", "test"));
        String rootId = jdbcTemplate.queryForObject("select f_id from tb_document_report where f_name = 'root' and f_regioncode = 'test'", String.class);
        for (String name : new String[]{"a", "b", "c"}) {
            // The sort value comes from the letter: a gives 1, b gives 2 and c gives 3, so the
            // starting order is a, b, c.
            mvc.perform(post("/docReport/saveOne").param("name", name).param("pid", rootId).param("type", "0")
                    .param("regioncode", "test").param("sort", String.valueOf(name.charAt(0) - 'a' + 1)));
        }
        String idOfC = jdbcTemplate.queryForObject("select f_id from tb_document_report where f_name = 'c' and f_regioncode = 'test'", String.class);
        // TOP：c 移到最前，其余依次后移
        mvc.perform(post("/docReport/sort").param("id", idOfC).param("sortType", "0"))
                .andExpect(jsonPath("$.status").value("OK"));
        // 过滤条件以 ';' 起（未给 filterParam）时仍只列该目录下的
        mvc.perform(get("/docReport/listByCataId").param("filterParam", "").param("id", rootId).param("token", "1").param("page", "1").param("rows", "50"))
                .andExpect(jsonPath("$.total").value(3));
        // After c is moved to the top, the expected child order is c, a, b, and every child sits
        // at level 2 under the root.
        mvc.perform(get("/docReport/listTree").param("filterParam", "Q_regioncode_S_EQ=test").param("sortParam", "SORT_sort_ASC"))
                .andExpect(jsonPath("$.data[0].name").value("root"))
                .andExpect(jsonPath("$.data[0].children[*].name", contains("c", "a", "b")))
                .andExpect(jsonPath("$.data[0].children[*].level", contains(2, 2, 2)));

        // 图片数据不是 base64：导出失败并如实报告
        MockMvc export = MockMvcBuilders.standaloneSetup(reportExportController).build();
        // The image data after the base64 prefix is not valid base64, so the export must answer
        // with status FAILURE instead of producing a document.
        export.perform(post("/export/word").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"title\":\"t\",\"sumaryData\":\"s\",\"imageOrTableData\":[{\"type\":\"image\",\"data\":\"data:image/png;base64,@@\"}]}"))
                .andExpect(jsonPath("$.status").value("FAILURE"));
    }
}
