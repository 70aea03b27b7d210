/*
 * Tests real-time analysis export and cover statistics by driving standalone MockMvc controllers
 * and opening their output with Apache POI. Excel exports are parsed as XSSF workbooks, and
 * specific cells are compared with the posted rows. Endpoints that return a file id or name are
 * followed by their download endpoint with that value. Word reports are checked either as
 * downloaded text or through XWPFWordExtractor. The cover-info test starts an HTTP server from
 * StubServers and redirects the geoserver3 serverUrl parameter to it while an engine task is
 * created and queried.
 */
package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.document.ExportWordController;
import com.garralin.ns.api.controller.document.ReportExportController;
import com.garralin.ns.api.controller.onemap.PlanAnalysisController;
import com.garralin.ns.geoserver3.dto.TbAnalysisYZFXDetail;
import com.garralin.ns.geoserver3.service.IYZFXService;
import com.garralin.ns.onemap.controller.AnalysisController;
import com.garralin.ns.sys.SysParamSwap;
import com.garralin.stubs.StubServers;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xwpf.extractor.XWPFWordExtractor;
import org.apache.poi.xwpf.usermodel.XWPFDocument;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Qualifier;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 实时分析（/analysis）：按引擎任务统计压覆信息；分析结果导出：Excel 模板 analys.xlsx（025 /analysis/excelExport、
 * 011 /analysis/exportExcel3.do、/plan_analysis/downloadTemplate），Word 模板报告（/export/exportWord）与报告导出（/export/word、getFile）
 */
@SpringBootTest(classes = NsApiApplication.class)
class OneMapAnalysisJobsTest {

    /**
     * The qualifier fixes the bean name, because a second AnalysisController from the api package
     * is also injected below by its full class name.
     */
    @Autowired
    @Qualifier("oneMapAnalysisController")
    private AnalysisController analysisController;
    @Autowired
    private IYZFXService yzfxService;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private com.garralin.ns.api.controller.onemap.AnalysisController apiAnalysisController;
    @Autowired
    private PlanAnalysisController planAnalysisController;
    @Autowired
    private ExportWordController exportWordController;
    @Autowired
    private ReportExportController reportExportController;

    /**
     * A type 1 result under the key r, with sheet name 压占, one header mapping dlmc to the title
     * 地类, and one data row. The export is expected to put that row at row index 1, under the
     * header row.
     */
    static final String RESULT = "{\"r\":{\"type\":\"1\",\"sheet\":\"压占\",\"header\":[{\"field\":\"dlmc\",\"title\":\"地类\"}],\"column\":[{\"dlmc\":\"耕地\"}]}}";

    /**
     * Parses the bytes as an XSSF workbook and returns sheet 0. Both export paths and the template
     * download are checked through it.
     */
    static XSSFSheet firstSheet(byte[] xlsx) throws Exception {
        return new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheetAt(0);
    }

    @Test
    void excelExportsFillTheShippedWorkbook() throws Exception {
        // excelExport answers with the workbook bytes themselves, not a file id.
        byte[] xlsx = MockMvcBuilders.standaloneSetup(analysisController).build().perform(post("/analysis/excelExport")
                .contentType(MediaType.APPLICATION_JSON).content(RESULT)).andReturn().getResponse().getContentAsByteArray();
        assertThat(firstSheet(xlsx).getRow(1).getCell(0).getStringCellValue()).isEqualTo("耕地");
        // a type-2 result whose items carry their own, different sdl values fills both of its sheets
        xlsx = MockMvcBuilders.standaloneSetup(analysisController).build().perform(post("/analysis/excelExport")
                .contentType(MediaType.APPLICATION_JSON).content("{\"r\":{\"type\":\"2\",\"sheet\":\"三调\",\"column\":{\"msg\":\"地块\",\"data\":["
                        + "{\"name\":\"耕地\",\"code\":\"01\",\"value\":5,\"sdl\":\"农用地\"},{\"name\":\"建设用地\",\"code\":\"20\",\"value\":3,\"sdl\":\"建设用地\"}]}}}"))
                .andReturn().getResponse().getContentAsByteArray();
        // For type 2 items, the main sheet's first column joins name and code: 建设用地 with code 20
        // gives 建设用地20 at row index 2.
        assertThat(firstSheet(xlsx).getRow(2).getCell(0).getStringCellValue()).isEqualTo("建设用地20");
        // The second sheet is named after the posted sheet plus _三大类, and the same joined text
        // appears at row 3, column 2.
        assertThat(new XSSFWorkbook(new ByteArrayInputStream(xlsx)).getSheet("三调_三大类").getRow(3).getCell(2).getStringCellValue()).isEqualTo("建设用地20");

        MockMvc api = MockMvcBuilders.standaloneSetup(apiAnalysisController).build();
        // exportExcel3.do stores the workbook and returns its id in data; export.xlsx with that id
        // downloads it, with the sheet named 压占 from RESULT.
        String fileId = JsonPath.read(api.perform(post("/analysis/exportExcel3.do").contentType(MediaType.APPLICATION_JSON).content(RESULT))
                .andReturn().getResponse().getContentAsString(), "$.data");
        assertThat(firstSheet(api.perform(get("/analysis/export.xlsx").param("id", fileId)).andReturn().getResponse().getContentAsByteArray())
                .getSheetName()).isEqualTo("压占");

        MockMvc plan = MockMvcBuilders.standaloneSetup(planAnalysisController).build();
        // Creates a top-level analysis item (parentId -1) and reads back its generated id.
        String layer = JsonPath.read(plan.perform(post("/plan_analysis/editAnalysisItems").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"规划用途\",\"parentId\":\"-1\",\"order\":1}")).andReturn().getResponse().getContentAsString(), "$.data.id");
        XSSFSheet rules = firstSheet(plan.perform(get("/plan_analysis/downloadTemplate").param("layerIds", layer)).andReturn().getResponse().getContentAsByteArray());
        // The template header at row 0, column 2 is the item name followed by its id in
        // parentheses, for example 规划用途(id).
        assertThat(rules.getRow(0).getCell(2).getStringCellValue()).isEqualTo("规划用途(" + layer + ")");
    }

    @Test
    void wordReportsFromTheShippedTemplatesAndTheirDownloads() throws Exception {
        MockMvc word = MockMvcBuilders.standaloneSetup(exportWordController).build();
        // Data URL sent as both the result image and the classification image of each report.
        String img = "data:image/png;base64,iVBORw0KGgo=";
        // A type 1 report: the title 耕地-2020 becomes the heading 2020耕地压占分析报告. Its total area is
        // 12.5 + 7.5 = 20.0.
        String common = JsonPath.read(word.perform(post("/export/exportWord").contentType(MediaType.APPLICATION_JSON).content("{\"type\":\"1\",\"title\":\"耕地-2020\","
                + "\"res_img\":\"" + img + "\",\"fl_img\":\"" + img + "\",\"header\":[{\"field\":\"name\",\"title\":\"地类\"},{\"field\":\"value\",\"title\":\"面积\"}],"
                + "\"column\":[{\"name\":\"水田\",\"value\":12.5},{\"name\":\"旱地\",\"value\":7.5}]}")).andReturn().getResponse().getContentAsString(), "$.data");
        // The download is read as UTF-8 text, and the checks match literal <w:t> runs in it.
        assertThat(word.perform(get("/export/downloadWord").param("fileName", common)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8))
                .contains("2020耕地压占分析报告").contains("<w:t>水田</w:t>").contains("<w:t>旱地</w:t>").contains("总面积为20.0");
        // A type 2 report with one class holding one child. The space in msg 地块 范围内 comes out as
        // 地块，范围内, and the table gets the child code 0101 and a 合计 row.
        String survey = JsonPath.read(word.perform(post("/export/exportWord").contentType(MediaType.APPLICATION_JSON).content("{\"type\":\"2\",\"zmj\":60,"
                + "\"res_img\":\"" + img + "\",\"fl_img\":\"" + img + "\",\"column\":{\"msg\":\"地块 范围内\",\"data\":[{\"name\":\"耕地\",\"code\":\"01\",\"value\":60,"
                + "\"children\":[{\"name\":\"水田\",\"code\":\"0101\",\"value\":60}]}]}}")).andReturn().getResponse().getContentAsString(), "$.data");
        assertThat(word.perform(get("/export/downloadWord").param("fileName", survey)).andReturn().getResponse().getContentAsString(StandardCharsets.UTF_8))
                .contains("地块，范围内").contains("<w:t>0101</w:t>").contains("<w:t>合计</w:t>");

        // /export/word writes the report where /export/getFile reads it
        MockMvc report = MockMvcBuilders.standaloneSetup(reportExportController).build();
        String title = "报告" + System.nanoTime();
        // The title carries nanoTime so each run writes a file with a new name.
        report.perform(post("/export/word").contentType(MediaType.APPLICATION_JSON).content("{\"title\":\"" + title + "\",\"sumaryData\":\"摘要\",\"imageOrTableData\":[]}"))
                .andExpect(jsonPath("$.status").value("OK"));
        // The file name is the title plus .doc, yet XWPFDocument opens it, so the content is
        // OOXML.
        byte[] doc = report.perform(get("/export/getFile").param("fileName", title + ".doc")).andReturn().getResponse().getContentAsByteArray();
        try (XWPFWordExtractor text = new XWPFWordExtractor(new XWPFDocument(new ByteArrayInputStream(doc)))) {
            assertThat(text.getText()).contains(title).contains("摘要");
        }
    }

    @Test
    void coverInfoOfAnEngineTask() throws Exception {
        // Port 0 lets the server take any free port; the lambda below reads back the port it got.
        HttpServer engine = StubServers.start(0);
        // SysParamSwap is opened in try-with-resources, so its close runs when the block ends. The
        // lambda receives the shipped value and returns the running server's URL.
        try (SysParamSwap url = new SysParamSwap(jdbcTemplate, "geoserver3", "serverUrl",
                shipped -> "http://127.0.0.1:" + engine.getAddress().getPort() + "/geoserver3")) {
            TbAnalysisYZFXDetail yzfx = new TbAnalysisYZFXDetail();
            yzfx.setName("dltb_" + System.nanoTime());
            yzfx.setLayer("DLTB");
            // save returns the stored entity, whose name the analysis call uses.
            yzfx = yzfxService.save(yzfx);
            // a block over the 耕地 / 林地 cells at 113E
            Map<String, Object> param = new HashMap<>();
            param.put("Blocks", List.of(Map.of("WKT", "POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))", "DK_ID", "1", "WKID", "4490")));
            // Starts the engine analysis for the block and keeps the engine's UniqueTaskID.
            String taskId = yzfxService.analysis(param, yzfx.getName()).getString("UniqueTaskID");

            MockMvc mvc = MockMvcBuilders.standaloneSetup(analysisController).build();
            // The block meets two land classes, so the cover count is 2.
            mvc.perform(get("/analysis/getCoverInfo").param("uniqueTaskId", taskId))
                    .andExpect(jsonPath("$.result.count").value(2));
            // perform wraps the controller's exception, so the message 任务不存在 is checked on the
            // cause.
            Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/analysis/getCoverInfo").param("uniqueTaskId", "no-such-task")));
            assertThat(e.getCause()).hasMessageContaining("任务不存在");
        } finally {
            // The server is stopped in finally, so it closes even when an assertion fails.
            engine.stop(0);
        }
    }
}
