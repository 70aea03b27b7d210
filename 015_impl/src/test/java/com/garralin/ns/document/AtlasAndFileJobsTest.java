/*
 * Integration tests for atlas reports, file resources and submission templates, run in the full
 * application context so uploads, stored paths, system parameters and static file URLs interact as
 * in service. Most tests build MockMvc through mvc, which installs the application's own content
 * negotiation and message converters. Responses are then shaped as for a client accepting any
 * type. Each test keys its rows by a nanoTime suffix or a test login and reads ids back with
 * JdbcTemplate. It then checks downloads byte for byte and that deletes remove both rows and
 * files.
 */
package com.garralin.ns.document;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.document.AtlasController;
import com.garralin.ns.api.controller.document.FileController;
import com.garralin.ns.api.controller.share.ConcurrentTemplatesController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Year;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.imageio.ImageIO;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.http.converter.HttpMessageConverter;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletRequest;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.accept.ContentNegotiationManager;
import org.springframework.web.servlet.mvc.method.annotation.RequestMappingHandlerAdapter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.assertThatThrownBy;
import static org.hamcrest.Matchers.contains;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 图集报告（/atlas）、文件资源（/file）与汇交模板文件（/concurrentTemplates）在主服务的上下文中运行：目录树、排序、
 * 上传、列表、下载、替换、删除；请求如 curl 所发（接受任意类型），经程序自己的内容协商与消息转换器
 */
@SpringBootTest(classes = NsApiApplication.class)
class AtlasAndFileJobsTest {

    @Autowired
    AtlasController atlasController;
    @Autowired
    FileController fileController;
    @Autowired
    ConcurrentTemplatesController concurrentTemplatesController;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    TestLogin testLogin;
    @Autowired
    RequestMappingHandlerAdapter handlerAdapter;
    @Autowired
    ContentNegotiationManager mvcContentNegotiationManager;
    @Autowired
    ObjectMapper objectMapper;

    /** 控制器配上程序的内容协商与消息转换器 */
    private MockMvc mvc(Object controller) {
        return MockMvcBuilders.standaloneSetup(controller).setContentNegotiationManager(mvcContentNegotiationManager)
                .setMessageConverters(handlerAdapter.getMessageConverters().toArray(new HttpMessageConverter[0])).build();
    }

    @Test
    void atlasTreeSortAndDelete() throws Exception {
        // nanoTime keeps the region code unique per run, so queries by regioncode see only this
        // test's nodes.
        String rc = "atl" + System.nanoTime();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(atlasController).build();
        mvc.perform(post("/atlas/addAtlasType.do").param("dataJson", "{\"name\":\"root\",\"pid\":\"-1\",\"level\":1,\"regioncode\":\"" + rc + "\"}"));
        String rootId = jdbcTemplate.queryForObject("select f_id from tb_document_atlas where f_regioncode = ? and f_level = 1", String.class, rc);
        for (String name : new String[]{"a", "b", "c"}) {
            mvc.perform(post("/atlas/addAtlasType.do").param("dataJson",
                    "{\"name\":\"" + name + "\",\"pid\":\"" + rootId + "\",\"level\":2,\"regioncode\":\"" + rc + "\"}"));
        }
        String idOf = "select f_id from tb_document_atlas where f_regioncode = ? and f_name = ?";
        // c 上移一位；已在最前的 a 置顶不变
        mvc.perform(post("/atlas/sort.json").param("id", jdbcTemplate.queryForObject(idOf, String.class, rc, "c")).param("sortType", "1"));
        // Children start as a, b, c. Moving c up gives a, c, b, sending a to the top leaves that
        // order unchanged, and deleting b leaves a, c, the order asserted below.
        mvc.perform(post("/atlas/sort.json").param("id", jdbcTemplate.queryForObject(idOf, String.class, rc, "a")).param("sortType", "0"));
        mvc.perform(post("/atlas/deleteTypeById.json").param("id", jdbcTemplate.queryForObject(idOf, String.class, rc, "b")));
        // The tree is filtered by this run's region code. The root's year must equal the current
        // year, which the add request never supplied.
        mvc.perform(get("/atlas/listTree.json").param("filterParam", "Q_regioncode_S_EQ=" + rc))
                .andExpect(jsonPath("$.data[0].name").value("root"))
                .andExpect(jsonPath("$.data[0].children[*].name", contains("a", "c")))
                .andExpect(jsonPath("$.data[0].year").value(String.valueOf(Year.now().getValue())));
    }

    @Test
    void atlasReportUploadSaveDownloadAndDelete() throws Exception {
        String rc = "atr" + System.nanoTime();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A black 20 by 20 PNG; the thumbnail checked below is 2 pixels wide, a tenth of it.
        ImageIO.write(new BufferedImage(20, 20, BufferedImage.TYPE_INT_RGB), "png", png);
        byte[] report = png.toByteArray();
        MockMvc mvc = mvc(atlasController);
        String uploaded = mvc.perform(multipart("/atlas/uploadAtlasReport.do").file(new MockMultipartFile("file", "r.png", "image/png", report))
                .accept(MediaType.ALL)).andReturn().getResponse().getContentAsString();
        // absolutePath is where the upload was stored on disk. It is fed back into saveAtlasReport
        // and later checked to be gone.
        String path = JsonPath.read(uploaded, "$.data.absolutePath");
        // 共享目录方式（系统参数 AtlasIOMethod）保存、下载；缩略图的公开地址（系统参数 fileResource）由静态文件服务给出
        mvc.perform(post("/atlas/saveAtlasReport.do").param("dataJson", "{\"name\":\"" + rc + "\",\"pid\":\"-1\",\"level\":2,\"filetype\":\"png\",\"absolutepath\":\""
                + path + "\",\"regioncode\":\"" + rc + "\"}")).andExpect(jsonPath("$.status").value("OK"));
        String id = jdbcTemplate.queryForObject("select f_id from tb_document_atlas where f_regioncode = ?", String.class, rc);
        // The download must return the uploaded bytes unchanged.
        assertThat(mvc.perform(get("/atlas/DownloadAtlas.do").param("id", id)).andReturn().getResponse().getContentAsByteArray()).isEqualTo(report);
        // f_compressimgpath holds a public URL, which is opened directly to read the thumbnail.
        String thumbnail = jdbcTemplate.queryForObject("select f_compressimgpath from tb_document_atlas where f_id = ?", String.class, id);
        assertThat(ImageIO.read(new URL(thumbnail)).getWidth()).isEqualTo(2);
        mvc.perform(post("/atlas/deleteTypeById.json").param("id", id));
        // Deleting the node must also remove the stored report file.
        assertThat(new File(path)).doesNotExist();
        // The thumbnail beside the upload, named after the report name plus _thumail.png, is
        // removed here whether or not the delete already did.
        new File(new File(path).getParent(), rc + "_thumail.png").delete();
    }

    @Test
    void fileUploadListDownloadReplaceAndDelete() throws Exception {
        // Logs in as kgfile, the name the list later shows as the owner.
        String token = testLogin.login("kgfile");
        String folder = "dir" + System.nanoTime();

        MockMvc mvc = mvc(fileController);
        // A level-1 folder under -1 is created from the JSON part alone; its id becomes the parent
        // of the report.
        mvc.perform(post("/file/addFile.do").header("access_token", token).accept(MediaType.ALL)
                        .param("file", "{\"name\":\"" + folder + "\",\"pid\":\"-1\",\"level\":1}"))
                .andExpect(jsonPath("$.status").value("OK"));
        String rootId = jdbcTemplate.queryForObject("select f_id from tb_document_file where f_name = ?", String.class, folder);
        String report = "{\"name\":\"report\",\"pid\":\"" + rootId + "\",\"level\":3,\"filetype\":1,\"filesize\":2}";
        // The same two-part upload is sent twice. The first must succeed; the second, with the
        // same name in the same folder, must fail.
        for (String status : new String[]{"OK", "FAILURE"}) {
            // 同一目录下同名文件第二次被拒绝
            mvc.perform(multipart("/file/addFile.do").file(new MockMultipartFile("fileData", "r.pdf", "application/pdf", new byte[]{1, 2}))
                            .file(new MockMultipartFile("fmFileData", "r.png", "image/png", new byte[]{3}))
                            .param("file", report).header("access_token", token).accept(MediaType.ALL))
                    .andExpect(jsonPath("$.status").value(status));
        }
        mvc.perform(get("/file/listFileData.json").param("id", rootId))
                .andExpect(jsonPath("$.data[*].name", contains("report")))
                .andExpect(jsonPath("$.data[0].username").value("kgfile"));
        // 上传所存的目录（系统参数 uploadFile-dir）即下载所认的目录（project.uploadDir）
        String stored = jdbcTemplate.queryForObject("select f_absoluteurl from tb_document_file where f_pid = ?", String.class, rootId);
        // The stored absolute path is passed back as fileUrl, and the response must be the
        // original two bytes.
        assertThat(mvc.perform(get("/file/downloadFile.do").header("access_token", token).param("fileUrl", stored))
                .andReturn().getResponse().getContentAsByteArray()).isEqualTo(new byte[]{1, 2});
        // 公开地址（系统参数 fileResource）由静态文件服务给出该文件；预览读所存的文件
        String id = jdbcTemplate.queryForObject("select f_id from tb_document_file where f_pid = ?", String.class, rootId);
        // findImage returns a URL as plain text, and opening it must yield the stored bytes.
        String address = mvc.perform(get("/file/findImage.do").param("id", id).accept(MediaType.ALL)).andReturn().getResponse().getContentAsString();
        assertThat(new URL(address).openStream().readAllBytes()).isEqualTo(new byte[]{1, 2});
        assertThat(mvc.perform(get("/file/preview.do").param("id", id).accept(MediaType.ALL)).andReturn().getResponse().getContentAsByteArray())
                .isEqualTo(new byte[]{1, 2});
        // 经 updateFile（fileData）与 updateHNFile（fmFileData）替换为更长的文件后，预览的长度是新文件的
        for (String[] replace : new String[][]{{"/file/updateFile.do", "fileData"}, {"/file/updateHNFile.do", "fmFileData"}}) {
            // The new content is the part name's bytes: 8 for fileData and 10 for fmFileData, both
            // longer than the original 2, so a stale length would show in getContentLength.
            byte[] content = replace[1].getBytes();
            mvc.perform(multipart(replace[0]).file(new MockMultipartFile(replace[1], "r.pdf", "application/pdf", content))
                            .param("file", "{\"id\":\"" + id + "\",\"pid\":\"" + rootId + "\",\"name\":\"report\",\"level\":3}").header("access_token", token).accept(MediaType.ALL))
                    .andExpect(jsonPath("$.status").value("OK"));
            MockHttpServletResponse preview = mvc.perform(get("/file/preview.do").param("id", id).accept(MediaType.ALL)).andReturn().getResponse();
            assertThat(preview.getContentLength()).isEqualTo(content.length);
            assertThat(preview.getContentAsByteArray()).isEqualTo(content);
        }

        // Deleting the folder must cascade: the stored file is gone, and no row keeps the folder
        // as its id or parent.
        mvc.perform(post("/file/deleteTypeById.json").param("id", rootId)).andExpect(jsonPath("$.status").value("OK"));
        assertThat(new File(stored)).doesNotExist();
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_document_file where f_id = ? or f_pid = ?", Integer.class, rootId, rootId)).isZero();
    }

    @Test
    void onlineQueryResultExportOnlyFromTheEngine() throws Exception {
        // 分析服务引擎（系统配置 linked-version）上的数据查询结果导出为 Excel
        String dataParams = "{\"customAnalysisItem\":{\"analysisDatas\":[{\"dataUrl\":\"geoserver:ds/public/DLTB\"}]},\"filter\":{\"page\":1,\"rows\":10}}";
        MockHttpServletResponse exported = new MockHttpServletResponse();
        // The engine address and a page of ten DLTB rows give an Excel download. The first bytes
        // PK mark a zip container, which an xlsx workbook is.
        fileController.exportOnlineQueryResult(new MockHttpServletRequest(), exported, "http://localhost:18090/geoserver3/rest/query/custom-datasource",
                dataParams, "地类名称", "DLMC");
        assertThat(exported.getContentType()).startsWith("application/vnd.ms-excel");
        assertThat(new String(exported.getContentAsByteArray(), 0, 2)).isEqualTo("PK");
        // 别处的地址不被请求
        AtomicInteger asked = new AtomicInteger();
        // A second local server answers like a query service and counts hits. The export must
        // throw IllegalAccessException for its address and never call it.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", ex -> {
            asked.incrementAndGet();
            byte[] body = "{\"Message\":\"success\",\"Results\":[{\"DLMC\":\"x\"}]}".getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        other.start();
        try {
            assertThatThrownBy(() -> fileController.exportOnlineQueryResult(new MockHttpServletRequest(), new MockHttpServletResponse(),
                    "http://localhost:" + other.getAddress().getPort() + "/query", dataParams, "地类名称", "DLMC")).isInstanceOf(IllegalAccessException.class);
            assertThat(asked.get()).isZero();
        } finally {
            // Stopped in finally so a failed assertion does not leave the port open.
            other.stop(0);
        }
    }

    @Test
    void submissionTemplateFileUploadDownloadAndDelete() throws Exception {
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // A one-entry zip with a nested path, so the parsed structure tree cannot be empty.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("a/b.txt"));
            out.write("b".getBytes());
        }
        MockMvc mvc = mvc(concurrentTemplatesController);
        String uploaded = mvc.perform(multipart("/concurrentTemplates/uploadFile").file(new MockMultipartFile("file", "t.zip", "application/zip", zip.toByteArray())))
                .andReturn().getResponse().getContentAsString();
        String url = JsonPath.read(uploaded, "$.data.absolutePath");
        List<Object> tree = JsonPath.read(uploaded, "$.data.treeList");
        // treeList is the zip's entry structure as parsed on upload.
        assertThat(tree).isNotEmpty();

        String name = "tpl" + System.nanoTime();
        // The template row takes the uploaded path and the tree as JSON. Downloading by id must
        // then return the zip bytes, and deleting must remove the file at that path.
        mvc.perform(post("/concurrentTemplates/addConcurrentTemplates").header("access_token", testLogin.login("kgtpl"))
                .param("name", name).param("templatesUploadUrl", url).param("templateStructureTree", JSON.toJSONString(tree)));
        String id = jdbcTemplate.queryForObject("select f_id from tb_biz_concurrent_templates where f_name = ?", String.class, name);
        assertThat(mvc.perform(get("/concurrentTemplates/downloadFileById").param("id", id)).andReturn().getResponse().getContentAsByteArray())
                .isEqualTo(zip.toByteArray());
        mvc.perform(post("/concurrentTemplates/deleteConcurrentTemplates").param("id", id)).andExpect(jsonPath("$.status").value("OK"));
        assertThat(new File(url)).doesNotExist();
    }

    @Test
    void fastjsonBodiesReadThroughTheProgramsObjectMapper() throws Exception {
        // @RequestBody JSONObject：内层对象与数组是 fastjson（1 与 2）的类型，首次提交的代码据此强转
        JSONObject body = objectMapper.readValue("{\"a\":{\"b\":[1]}}", JSONObject.class);
        // The application's ObjectMapper must build fastjson nested types: the inner object casts
        // to JSONObject and its array is a JSONArray.
        assertThat(((JSONObject) body.get("a")).get("b")).isInstanceOf(JSONArray.class);
        // The same holds for fastjson2, where an array of objects yields a fastjson2 JSONArray of
        // fastjson2 JSONObject elements.
        com.alibaba.fastjson2.JSONObject body2 = objectMapper.readValue("{\"a\":[{\"b\":1}]}", com.alibaba.fastjson2.JSONObject.class);
        assertThat(((com.alibaba.fastjson2.JSONArray) body2.get("a")).get(0)).isInstanceOf(com.alibaba.fastjson2.JSONObject.class);
    }
}
