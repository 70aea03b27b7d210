/*
 * Tests six onemap tool controllers through standalone MockMvc, with the Spring context supplying
 * services, the database and Redis. Tests that call an outside service first run a local HTTP
 * server. Each one swaps the matching system parameter to that server's URL inside
 * try-with-resources and stops the server in a finally block. Several tests write rows straight
 * into tables with JdbcTemplate, so the controller has data to read. They then check results
 * either in the JSON response or back in the tb_biz_encrypt_records table. Unique names and ids
 * built from nanoTime keep runs apart in the shared database.
 */
package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.onemap.controller.encrypttool.FormatConvertController;
import com.garralin.ns.onemap.controller.encrypttool.ShpToTxtController;
import com.garralin.ns.onemap.controller.lshs.TbLSHSController;
import com.garralin.ns.onemap.controller.proofquery.ProofQueryController;
import com.garralin.ns.onemap.controller.zncx.TbZNCXController;
import com.garralin.ns.onemap.controller.zyqd.ResDataInventoryOnemapController;
import com.garralin.ns.sys.SysParamSwap;
import com.garralin.stubs.StubServers;
import com.garralin.stubs.proofquery.ProofQueryHandler;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 历史回溯方案（/lshs）、举证照片云查询（/proofquery）、坐标文件经分析引擎转换（/formatConvert）、智能查询关键字检索（/zncx）、SHP 转 TXT 任务（/shpToTxt）与资源清单目录树（/rescatalogOnemap）
 */
@SpringBootTest(classes = NsApiApplication.class)
class OneMapToolJobsTest {

    @Autowired
    private TbLSHSController lshsController;
    @Autowired
    private ShpToTxtController shpToTxtController;
    @Autowired
    private FormatConvertController formatConvertController;
    @Autowired
    private ResDataInventoryOnemapController resDataInventoryOnemapController;
    @Autowired
    private TbZNCXController zncxController;
    @Autowired
    private ProofQueryController proofQueryController;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * The raw RedisTemplate is only used to delete keys, so those key names are absent when the
     * requests run.
     */
    @Resource
    private RedisTemplate redisTemplate;

    @Test
    void lshsSchemes() throws Exception {
        // The stub engine is started before the parameter swap, because the swap's lambda reads
        // the stub's port.
        HttpServer engine = StubServers.start(0);
        try (SysParamSwap url = new SysParamSwap(jdbcTemplate, "geoserver3", "serverUrl",
                shipped -> "http://127.0.0.1:" + engine.getAddress().getPort() + "/geoserver3")) {
            MockMvc mvc = MockMvcBuilders.standaloneSetup(lshsController).build();
            String a = "a" + System.nanoTime(), b = "b" + System.nanoTime();
            // Both saves pass id -1. Neither save response is used for the a scheme.
            mvc.perform(post("/lshs/save").param("name", a).param("id", "-1"));
            mvc.perform(post("/lshs/save").param("name", b).param("id", "-1")).andExpect(jsonPath("$.result.serviceId").isNotEmpty());
            // The search term is the first eight characters of a: for a = "a1234567890123" it is
            // "a1234567". The search is therefore a prefix match, and only a is asserted.
            mvc.perform(get("/lshs/search").param("name", a.substring(0, 8))).andExpect(jsonPath("$.result[*].name", Matchers.hasItem(a)));
            mvc.perform(get("/lshs/selectAll")).andExpect(jsonPath("$.result[*].name", Matchers.hasItems(a, b)));
            // A save under b's name without an id is refused as a duplicate, and the message is
            // read from the wrapped cause.
            Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/lshs/save").param("name", b)));
            assertThat(e.getCause()).hasMessageContaining("同名方案已经存在");
        } finally {
            engine.stop(0);
        }
    }

    @Test
    void formatConvertThroughTheEngine() throws Exception {
        HttpServer engine = StubServers.start(0);
        try (SysParamSwap url = new SysParamSwap(jdbcTemplate, "geoserver3", "serverUrl",
                shipped -> "http://127.0.0.1:" + engine.getAddress().getPort() + "/geoserver3")) {
            MockMvc mvc = MockMvcBuilders.standaloneSetup(formatConvertController).build();
            // The file holds one block whose five points close a rectangle. Each point line lists
            // the point name, a 1, then 28.4 before 112.9. The expected WKT swaps these to "112.9
            // 28.4", so the third field becomes y and the fourth becomes x.
            String txt = "[属性描述]\n格式版本号=1.01\n[地块坐标]\n5,0.04,1,地块一,面,,,,@\n"
                    + "J1,1,28.4,112.9\nJ2,1,28.4,113.1\nJ3,1,28.6,113.1\nJ4,1,28.6,112.9\nJ1,1,28.4,112.9\n";
            // The second content has the header section but no coordinate block, so the same
            // upload path is exercised once for success and once for failure.
            for (String content : new String[]{txt, "[属性描述]\n格式版本号=1.01\n"}) {
                // The save answers with the record id in $.data, and the outcome is then read from
                // the database rather than from the response.
                String id = JsonPath.read(mvc.perform(multipart("/formatConvert/save")
                        .file(new MockMultipartFile("file", "xm.txt", "text/plain", content.getBytes(java.nio.charset.StandardCharsets.UTF_8))))
                        .andReturn().getResponse().getContentAsString(), "$.data");
                java.util.Map<String, Object> row = jdbcTemplate.queryForMap("select f_state, f_result from tb_biz_encrypt_records where f_id = ?", id);
                if (content.equals(txt)) {
                    // The full file is expected to end in state 3, with the converted polygon in
                    // f_result.
                    assertThat(row).containsEntry("f_state", 3);
                    assertThat((String) row.get("f_result")).contains("POLYGON ((112.9 28.4, 113.1 28.4, 113.1 28.6, 112.9 28.6, 112.9 28.4))");
                } else {
                    // a file without blocks is a failed conversion
                    assertThat(row).containsEntry("f_state", 0);
                }
            }
        } finally {
            engine.stop(0);
        }
    }

    @Test
    void shpToTxtRefusesWhatIsNoShapePackage() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(shpToTxtController).build();
        // The archive is a valid zip that holds only a text entry, so it passes the format check
        // but has no SHP file.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("readme.txt"));
            out.write("no shape".getBytes());
        }
        // The two uploads cover both refusals: a plain text file and a zip without a shape file.
        for (MockMultipartFile file : new MockMultipartFile[]{new MockMultipartFile("file", "a.txt", "text/plain", "x".getBytes()),
                new MockMultipartFile("file", "b.zip", "application/zip", zip.toByteArray())}) {
            String id = JsonPath.read(mvc.perform(multipart("/shpToTxt/save").file(file)).andReturn().getResponse().getContentAsString(), "$.data");
            // The expected message is chosen by extension. The b.zip upload must fail on the
            // missing SHP file, and the a.txt upload must fail the ZIP-only check.
            String message = file.getOriginalFilename().endsWith(".zip") ? "转换失败：解压后未找到SHP文件" : "转换失败：仅支持ZIP格式的SHP文件包";
            // the failed task is kept as a record (the /list endpoint reads the default file server through a cache the context lacks)
            assertThat(jdbcTemplate.queryForMap("select f_state, f_result, f_tasktype from tb_biz_encrypt_records where f_id = ?", id))
                    .containsEntry("f_state", 0).containsEntry("f_result", message).containsEntry("f_tasktype", "shpconvert");
        }
    }

    @Test
    void inventoryTreeKeepsTheCheckedNodes() throws Exception {
        // Three unique ids serve as a folder and two data nodes, so the tree filter below can
        // locate this run's folder.
        String folder = "f" + System.nanoTime(), data = "d" + System.nanoTime(), other = "o" + System.nanoTime();
        // The folder has node_type 0 and no father_id. order is quoted because it is a reserved
        // word in SQL.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, node_name, node_type, \"order\") values (?, ?, '清单目录', 0, 0)", folder, folder);
        // Both data nodes sit under the folder, with node_type 1 and orders 1 and 2.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, father_id, node_name, node_type, \"order\") values (?, ?, ?, '规划', 1, 1), (?, ?, ?, '其他', 1, 2)",
                data, data, folder, other, other, folder);
        // Only the first data node is listed as checked. The other node is there to show that
        // unchecked nodes are left out.
        String content = "{\"checkedNodeIds\":[\"" + data + "\"]}";
        // When the update finds no row for the key, it returns 0 and the scheme row is inserted
        // instead.
        if (jdbcTemplate.update("update cm_front_scheme set content = ? where \"key\" = 'resMetaInventory'", content) == 0) {
            jdbcTemplate.update("insert into cm_front_scheme (\"key\", name, content) values ('resMetaInventory', '资源清单', ?)", content);
        }
        // The ResCatalogNodeTree key is deleted before the request, because the tree is expected
        // to reflect the rows just inserted.
        redisTemplate.delete("ResCatalogNodeTree");

        MockMvc mvc = MockMvcBuilders.standaloneSetup(resDataInventoryOnemapController).build();
        // The filter expression yields a list of matches, so Matchers.contains wraps the single
        // expected node id and the describe value "show".
        mvc.perform(get("/rescatalogOnemap/tree"))
                .andExpect(jsonPath("$.data.children[?(@.nodeId=='" + folder + "')].children[*].nodeId", Matchers.contains(data)))
                .andExpect(jsonPath("$.data.children[?(@.nodeId=='" + folder + "')].children[0].describe", Matchers.contains("show")));
    }

    @Test
    void zncxKeywordQuery() throws Exception {
        // The table is only created and seeded when missing or empty, so reruns keep the same
        // three rows. Two of those rows contain the keyword.
        jdbcTemplate.execute("create table if not exists om4_zncx_poi (id serial primary key, name varchar(50))");
        if (jdbcTemplate.queryForObject("select count(*) from om4_zncx_poi", Integer.class) == 0) {
            jdbcTemplate.update("insert into om4_zncx_poi (name) values ('长沙图书馆'), ('长沙博物馆'), ('株洲公园')");
        }
        String node = "n" + System.nanoTime();
        // The node's id is the plain value and its node_id carries a leading dash. The query table
        // below refers to the node by the plain id.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, catalog_id, node_name, dataset_id) values (?, ?, 'zncx', '兴趣点', 'default:om4_zncx_poi')", node, "-" + node);
        // Postgres returning f_id hands back the generated key, which the next insert uses as a
        // foreign key.
        Long zncx = jdbcTemplate.queryForObject("insert into tb_onemap4_zncx (f_name, f_status) values (?, false) returning f_id", Long.class, "z" + System.nanoTime());
        Long table = jdbcTemplate.queryForObject("insert into tb_onemap4_zncx_table (f_zncx_id, f_node_id, f_order) values (?, ?, 1) returning f_id", Long.class, zncx, node);
        // Two fields are linked to the table: name with type 1 and id with type 0. The assertions
        // below expect id back as the key field.
        jdbcTemplate.update("insert into tb_onemap4_zncx_table_field (f_table_id, f_name, f_type, f_order) values (?, 'name', 1, 1), (?, 'id', 0, 1)", table, table);

        MockMvc mvc = MockMvcBuilders.standaloneSetup(zncxController).build();
        // The keyword 长沙 matches two of the three seeded names, and the third name is excluded.
        mvc.perform(post("/zncx/query").contentType(MediaType.APPLICATION_JSON).content("{\"zncxId\":" + zncx + ",\"keyword\":\"长沙\",\"pageIndex\":1,\"rows\":10}"))
                .andExpect(jsonPath("$.result[0].data[*].attributes.name", Matchers.containsInAnyOrder("长沙图书馆", "长沙博物馆")))
                .andExpect(jsonPath("$.result[0].keyFields[0].name").value("id"));
        // an item whose catalogue node is gone is reported
        jdbcTemplate.update("update tb_onemap4_zncx_table set f_node_id = 'gone' where f_id = ?", table);
        // With f_node_id pointing at a node that does not exist, the same query fails and names
        // the missing catalogue node.
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/zncx/query").contentType(MediaType.APPLICATION_JSON)
                .content("{\"zncxId\":" + zncx + ",\"keyword\":\"长沙\",\"pageIndex\":1,\"rows\":10}")));
        assertThat(e.getCause()).hasMessageContaining("目录节点不存在");
    }

    @Test
    void proofPhotoCloudQuery() throws Exception {
        // Port 0 on the loopback address lets the OS pick a free port, which is read back when the
        // URL is built.
        HttpServer service = HttpServer.create(new java.net.InetSocketAddress("127.0.0.1", 0), 0);
        service.createContext("/proofquery", new ProofQueryHandler());
        service.start();
        // The proofQueryToken key is cleared first, so no token left in Redis from an earlier run
        // is present.
        redisTemplate.delete("proofQueryToken");
        // The server_ip parameter of ProofQueryParms is swapped to the local service's /proofquery
        // path.
        try (SysParamSwap url = new SysParamSwap(jdbcTemplate, "ProofQueryParms", "server_ip",
                shipped -> "http://127.0.0.1:" + service.getAddress().getPort() + "/proofquery")) {
            MockMvc mvc = MockMvcBuilders.standaloneSetup(proofQueryController).build();
            // The task identifier comes back in $.message and is passed as taskBsm in the result
            // requests below.
            String bsm = JsonPath.read(mvc.perform(get("/proofquery/CreateCloudQueryTask").param("WKT", "POLYGON((112 28,113 28,113 29,112 29,112 28))"))
                    .andReturn().getResponse().getContentAsString(), "$.message");
            // the controller answers the service's text as the message
            mvc.perform(get("/proofquery/GetCloudQueryResult").param("taskBsm", bsm))
                    .andExpect(jsonPath("$.message", Matchers.containsString("举证照片1")))
                    .andExpect(jsonPath("$.message", Matchers.not(Matchers.containsString("举证照片2"))));
            // an unknown task is not finished, so no result is fetched
            mvc.perform(get("/proofquery/GetCloudQueryResult").param("taskBsm", "1"))
                    .andExpect(jsonPath("$.message", Matchers.not(Matchers.containsString("举证照片"))));
        } finally {
            // The service is stopped in finally, so a failed assertion does not leave its port
            // bound.
            service.stop(0);
        }
    }
}
