package com.garralin.ns.document;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.document.AtlasController;
import com.garralin.ns.api.controller.document.FileController;
import com.garralin.ns.sys.TestLogin;

import java.io.File;
import java.nio.file.Files;
import java.time.Year;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.startsWith;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 图集报告（/atlas）与文件资源（/file）在主服务的上下文中运行：目录树、排序、上传、列表、删除
 */
@SpringBootTest(classes = NsApiApplication.class)
class AtlasAndFileJobsTest {

    @Autowired
    AtlasController atlasController;
    @Autowired
    FileController fileController;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    TestLogin testLogin;

    @Test
    void atlasTreeSortAndDelete() throws Exception {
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
        mvc.perform(post("/atlas/sort.json").param("id", jdbcTemplate.queryForObject(idOf, String.class, rc, "a")).param("sortType", "0"));
        mvc.perform(post("/atlas/deleteTypeById.json").param("id", jdbcTemplate.queryForObject(idOf, String.class, rc, "b")));
        mvc.perform(get("/atlas/listTree.json").param("filterParam", "Q_regioncode_S_EQ=" + rc))
                .andExpect(jsonPath("$.data[0].name").value("root"))
                .andExpect(jsonPath("$.data[0].children[*].name", contains("a", "c")))
                .andExpect(jsonPath("$.data[0].year").value(String.valueOf(Year.now().getValue())));
    }

    @Test
    void fileUploadListAndDelete() throws Exception {
        File dir = Files.createTempDirectory("kgfiles").toFile();
        jdbcTemplate.update("delete from tbsys_config where f_key in ('uploadFile-dir', 'fileResource')");
        jdbcTemplate.update("insert into tbsys_config (f_id, f_key, f_value) values (?, 'uploadFile-dir', ?), (?, 'fileResource', 'http://localhost/files/')",
                UUID.randomUUID().toString(), dir.getPath(), UUID.randomUUID().toString());
        String token = testLogin.login("kgfile");
        String folder = "dir" + System.nanoTime();

        MockMvc mvc = MockMvcBuilders.standaloneSetup(fileController).build();
        mvc.perform(post("/file/addFile.do").header("access_token", token).accept(MediaType.APPLICATION_JSON)
                        .param("file", "{\"name\":\"" + folder + "\",\"pid\":\"-1\",\"level\":1}"))
                .andExpect(jsonPath("$.status").value("OK"));
        String rootId = jdbcTemplate.queryForObject("select f_id from tb_document_file where f_name = ?", String.class, folder);
        String report = "{\"name\":\"report\",\"pid\":\"" + rootId + "\",\"level\":3,\"filetype\":1}";
        for (String status : new String[]{"OK", "FAILURE"}) {
            // 同一目录下同名文件第二次被拒绝
            mvc.perform(multipart("/file/addFile.do").file(new MockMultipartFile("fileData", "r.pdf", "application/pdf", new byte[]{1, 2}))
                            .file(new MockMultipartFile("fmFileData", "r.png", "image/png", new byte[]{3}))
                            .param("file", report).header("access_token", token).accept(MediaType.APPLICATION_JSON))
                    .andExpect(jsonPath("$.status").value(status));
        }
        mvc.perform(get("/file/listFileData.json").param("id", rootId))
                .andExpect(jsonPath("$.data[*].name", contains("report")))
                .andExpect(jsonPath("$.data[0].url", startsWith("http://localhost/files/")))
                .andExpect(jsonPath("$.data[0].username").value("kgfile"));
        String stored = jdbcTemplate.queryForObject("select f_absoluteurl from tb_document_file where f_pid = ?", String.class, rootId);
        assertThat(new File(stored)).hasBinaryContent(new byte[]{1, 2});

        mvc.perform(post("/file/deleteTypeById.json").param("id", rootId)).andExpect(jsonPath("$.status").value("OK"));
        assertThat(new File(stored)).doesNotExist();
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_document_file where f_id = ? or f_pid = ?", Integer.class, rootId, rootId)).isZero();
    }
}
