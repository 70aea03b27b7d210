/*
 * Covers the land-use pre-review task flow through YdsphlpdController, with JDBC checks on its
 * task and taskdata tables. uploadPageStartDelete builds an ownership shapefile in a temp
 * directory, zips it, and uploads it with a coordinate txt. It then pages, starts, reads and
 * deletes the task, checking the stored blocks, the overlap ratio and each block's overlap area.
 * txt2Shp inserts a task row and its block JSON directly, exports them, and inspects the entry
 * names in the returned zip. Both tests end by removing the task they created.
 */
package com.garralin.ns.smart.ydsphlpd;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;
import static org.hamcrest.Matchers.greaterThan;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.ydsphlpd.controller.YdsphlpdController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import org.geotools.data.FeatureWriter;
import org.geotools.data.Transaction;
import org.geotools.data.shapefile.ShapefileDataStore;
import org.geotools.feature.simple.SimpleFeatureTypeBuilder;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;
import org.locationtech.jts.geom.Geometry;
import org.locationtech.jts.io.WKTReader;
import org.opengis.feature.simple.SimpleFeature;
import org.opengis.feature.simple.SimpleFeatureType;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /smart/ydsphlpd on the geoserver3 engine stand-in and the ydsphlpd file store: upload a range txt and an ownership
 * zip, page, start and delete the task; a detail before the analysis ends is refused; a task's blocks exported as a shapefile.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class YdsphlpdJobsTest {

    @Autowired YdsphlpdController ydsphlpdController;
    @Autowired TestLogin testLogin;
    @Autowired JdbcTemplate jdbcTemplate;

    @Test
    void uploadPageStartDelete(@TempDir Path shp) throws Exception {
        // The random user name lets the page check match userName against this login.
        String name = "预审" + UUID.randomUUID(), token = testLogin.login(name);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(ydsphlpdController).build();
        // Block one spans 38.00–38.01 by 106.00–106.01 and block two spans 38.02–38.03 by
        // 106.02–106.03, so the two blocks do not touch.
        String txt = "[地块坐标]\n1,4,1,地块一,面,,,,@\nJ1,1,38.00,106.00\nJ2,1,38.00,106.01\nJ3,1,38.01,106.01\nJ4,1,38.01,106.00\n"
                + "2,4,1,地块二,面,,,,@\nJ1,1,38.02,106.02\nJ2,1,38.02,106.03\nJ3,1,38.03,106.03\nJ4,1,38.03,106.02\n";
        // 所有权图层 权属_SYQ：一个图斑压着地块一的四分之一
        SimpleFeatureTypeBuilder type = new SimpleFeatureTypeBuilder();
        type.setName("权属_SYQ");
        // GeoTools shapefiles keep the geometry under the_geom. QSDWMC is declared but left unset
        // on the single feature.
        type.add("the_geom", Geometry.class);
        type.add("QSDWMC", String.class);
        ShapefileDataStore store = new ShapefileDataStore(shp.resolve("权属_SYQ.shp").toUri().toURL());
        store.createSchema(type.buildFeatureType());
        // Closing the writer flushes the shapefile's files to disk, which must happen before the
        // directory is zipped below.
        try (FeatureWriter<SimpleFeatureType, SimpleFeature> writer = store.getFeatureWriter("权属_SYQ", Transaction.AUTO_COMMIT)) {
            // The feature spans x 106.005–106.02 and y 38–38.005. Against block one (x 106–106.01,
            // y 38–38.01) it overlaps 0.005 by 0.005, and it ends below 38.02, where block two
            // starts.
            writer.next().setAttribute("the_geom", new WKTReader().read("POLYGON((106.005 38,106.02 38,106.02 38.005,106.005 38.005,106.005 38))"));
            writer.write();
        }
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Every file in the temp directory goes into the zip flat, under its bare name.
            for (File file : shp.toFile().listFiles()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
        // The create response is the task object itself rather than a data wrapper, so id, dkzmj
        // and userId are read from the root.
        String task = mvc.perform(multipart("/smart/ydsphlpd/task/create")
                        .file(new MockMultipartFile("txt", "项目.txt", "text/plain", txt.getBytes(StandardCharsets.UTF_8)))
                        .file(new MockMultipartFile("shp", "权属.zip", "application/zip", zip.toByteArray()))
                        .header("access_token", token))
                .andExpect(jsonPath("$.userId").value(testLogin.userId(token)))
                .andReturn().getResponse().getContentAsString();
        String taskId = JsonPath.read(task, "$.id");
        assertThat(((Number) JsonPath.read(task, "$.dkzmj")).doubleValue()).isGreaterThan(1000);
        String blocks = jdbcTemplate.queryForObject("select f_blocks from tb_smart_ydsphlpd_taskdata where f_id = ?", String.class, taskId);
        // The stored block ids are expected to be 地块1 and 地块2, not the names 地块一 and 地块二 given in
        // the txt.
        assertThat(blocks).contains("地块1").contains("地块2");

        mvc.perform(post("/smart/ydsphlpd/task/page").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{\"status\":0,\"size\":100}"))
                .andExpect(jsonPath("$.data.records[?(@.id == '" + taskId + "')].userName").value(name));
        // Before start the task is unfinished, so detail throws, and the refusal message sits on
        // the wrapped cause.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(get("/smart/ydsphlpd/task/detail").param("taskId", taskId)));
        assertThat(e.getCause().getMessage()).isEqualTo("任务未完成无法查询详情，请稍后重试");

        // 引擎经数据存储的文件下载（downloadUrlPrefix）读所传的 zip；分页时取回结束的任务与其压占面积
        mvc.perform(post("/smart/ydsphlpd/task/start").header("access_token", token).param("taskIds", taskId));
        mvc.perform(post("/smart/ydsphlpd/task/page").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{\"status\":-1,\"size\":100}"))
                .andExpect(jsonPath("$.data.records[?(@.id == '" + taskId + "')].status").value(200));
        // Expected ratio: the overlap is 0.25 of block one's area and 0 of block two's. With two
        // near-equal blocks, that is 0.25 × 0.5 = 0.125 of the total, hence the 0.01 tolerance.
        double yzbl = jdbcTemplate.queryForObject("select f_yzbl from tb_smart_ydsphlpd_task where f_id = ?", Double.class, taskId);
        assertThat(yzbl).isCloseTo(0.125, within(0.01));
        // The first block in listDK overlaps the feature. The second lies 0.015 above the
        // feature's top edge, so its yzmj must be exactly 0.
        mvc.perform(get("/smart/ydsphlpd/task/detail").header("access_token", token).param("taskId", taskId))
                .andExpect(jsonPath("$.data.listDK[0].yzmj").value(greaterThan(0.0))).andExpect(jsonPath("$.data.listDK[1].yzmj").value(0.0));

        mvc.perform(post("/smart/ydsphlpd/task/delete").param("taskIds", taskId));
        // After delete, only the taskdata row count is checked.
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_smart_ydsphlpd_taskdata where f_id = ?", Integer.class, taskId)).isZero();
    }

    @Test
    void txt2Shp() throws Exception {
        // The task name xm.txt determines the folder and file names inside the exported zip.
        String taskId = UUID.randomUUID().toString();
        jdbcTemplate.update("insert into tb_smart_ydsphlpd_task (f_id, f_name, f_status) values (?, ?, 0)", taskId, "xm.txt");
        // The block is written straight into taskdata in the JSON form the export reads, bypassing
        // upload and analysis.
        jdbcTemplate.update("insert into tb_smart_ydsphlpd_taskdata (f_id, f_blocks) values (?, ?)", taskId,
                "[{\"DK_ID\":\"地块1\",\"WKID\":\"4490\",\"WKT\":\"POLYGON((106 38,106.01 38,106.01 38.01,106 38.01,106 38))\"}]");
        byte[] zip = MockMvcBuilders.standaloneSetup(ydsphlpdController).build()
                .perform(post("/smart/ydsphlpd/task/txt2Shp").param("taskIds", taskId)).andReturn().getResponse().getContentAsByteArray();
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        // The .txt suffix is dropped and the stem names both the folder and each file. contains
        // still allows further entries in the zip.
        assertThat(names).contains("xm/xm.shp", "xm/xm.shx", "xm/xm.dbf", "xm/xm.prj");
        // This cleanup runs only if the assertion above passed, so a failed run leaves both rows
        // behind.
        jdbcTemplate.update("delete from tb_smart_ydsphlpd_task where f_id = ?", taskId);
        jdbcTemplate.update("delete from tb_smart_ydsphlpd_taskdata where f_id = ?", taskId);
    }
}
