/*
 * Integration tests for the encryption tool, the shapefile-to-text export and the offset listener,
 * run in the full application with right.dataset-py-enable set. Before each test a JDK HttpServer
 * on a free local port answers /offset through CoordinateOffsetHandler, and SysParamSwap points
 * the stored hnSys encryptionConfig parameter at that port; after each test the swap is closed and
 * the server stopped. Upload tests post a zipped shapefile, read the task row from
 * tb_biz_encrypt_records and unpack the result zip from the default file server, while listener
 * tests check that geometries move by the offset and back.
 */
package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.garralin.adf.dms.catalog.dto.query.FeatureQueryFilterDTO;
import com.garralin.adf.dms.catalog.service.AppCatalogLayerQueryService;
import com.garralin.adf.dms.datasource.dto.query.DataQueryResult;
import com.garralin.adf.dms.datasource.manager.DataSourceManager;
import com.garralin.adf.dms.datasource.dto.renderindex.DatasetRenderDTO;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.base.util.GeometryUtils;
import com.garralin.ns.onemap.controller.encrypttool.EncryptToolController;
import com.garralin.ns.onemap.controller.encrypttool.ShpToTxtController;
import com.garralin.ns.onemap.encrypttool.event.GeoServerBeforeLSHSQueryEvent;
import com.garralin.ns.onemap.lshs.entity.TbLSHSTable;
import com.garralin.ns.sys.SysParamSwap;
import com.garralin.ns.sys.domain.FileServer;
import com.garralin.ns.sys.service.FileServerService;
import com.garralin.ns.sys.utils.WorkspaceUtilEx;
import com.garralin.stubs.offset.CoordinateOffsetHandler;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;
import java.util.zip.ZipOutputStream;

import javax.annotation.Resource;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.locationtech.jts.geom.Envelope;
import org.locationtech.jts.io.WKTReader;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.ApplicationEventPublisher;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 偏移转换加密（/encryptTool）、SHP 转 TXT（/shpToTxt）与数据查询偏移监听（right.dataset-py-enable），坐标偏移服务为替身（偏移 +0.001, +0.002）
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.dataset-py-enable=true")
class EncryptToolJobsTest {

    @Autowired
    private EncryptToolController encryptToolController;
    @Autowired
    private ShpToTxtController shpToTxtController;
    @Autowired
    private FileServerService fileServerService;
    @Autowired
    private ApplicationEventPublisher publisher;
    @Autowired
    private AppCatalogLayerQueryService queryService;
    @Autowired
    private DataSourceManager dataSourceManager;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Resource
    private RedisTemplate redisTemplate;

    private HttpServer offsetService;
    private SysParamSwap config;

    @BeforeEach
    void startOffsetService() throws Exception {
        // Port 0 lets the operating system choose a free port; the real port is read back for the
        // config below.
        offsetService = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        offsetService.createContext("/offset", new CoordinateOffsetHandler());
        offsetService.start();
        // The function rewrites the configured address localhost:18090 to this server's address.
        config = new SysParamSwap(jdbcTemplate, "hnSys", "encryptionConfig",
                shipped -> shipped.replace("localhost:18090", "127.0.0.1:" + offsetService.getAddress().getPort()));
        // Each test starts without a cached declassificationToken entry.
        redisTemplate.delete("declassificationToken");
    }

    @AfterEach
    void stopOffsetService() {
        config.close();
        // Delay 0 stops the server at once.
        offsetService.stop(0);
    }

    /** A zipped shapefile (CGCS2000, GBK text) of two parcels. */
    private static MockMultipartFile zippedParcels(String name) throws Exception {
        Path dir = Files.createTempDirectory("shp");
        // Coordinates in degrees; the first parcel spans 112 to 112.1 by 28 to 28.1, the second is
        // a triangle reaching 113.2 and 29.2.
        List<Map<String, Object>> rows = List.of(Map.of("wkt", "POLYGON((112 28,112.1 28,112.1 28.1,112 28.1,112 28))", "name", "地块一"),
                Map.of("wkt", "POLYGON((113 29,113.2 29,113.2 29.2,113 29))", "name", "地块二"));
        // Writes the rows as a Polygon shapefile, geometry from each row's wkt key and a
        // GBK-encoded name attribute.
        GeometryUtils.writeShape(dir.resolve(name + ".shp").toString(), "GBK", "Polygon", "wkt", new ArrayList<>(List.of("name")), rows);
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            // Every file writeShape left in the folder goes into the zip at its top level, under
            // its bare file name.
            for (File file : dir.toFile().listFiles()) {
                out.putNextEntry(new ZipEntry(file.getName()));
                out.write(Files.readAllBytes(file.toPath()));
            }
        }
        return new MockMultipartFile("file", name + ".zip", "application/zip", zip.toByteArray());
    }

    /** Unpacks a zip of the file store into a new folder. */
    private Path unzipStored(String path) throws Exception {
        FileServer fileServer = fileServerService.findDefault();
        Path dir = Files.createTempDirectory("result");
        // The stored path is resolved on the local disk under the file server's endpoint and
        // bucket.
        try (ZipInputStream in = new ZipInputStream(Files.newInputStream(Paths.get(fileServer.getEndpoint(), fileServer.getBucket(), path)))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                // Entry names are cut to their last segment, so files nested in folders of the zip
                // all land directly in dir.
                Files.write(dir.resolve(new File(e.getName()).getName()), in.readAllBytes());
            }
        }
        return dir;
    }

    @Test
    void encryptToolShiftsTheParcels() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(encryptToolController).build();
        // The response's data field carries the id of the new task row.
        String id = JsonPath.read(mvc.perform(multipart("/encryptTool/save").file(zippedParcels("dk"))).andReturn().getResponse().getContentAsString(), "$.data");
        Map<String, Object> row = jdbcTemplate.queryForMap("select * from tb_biz_encrypt_records where f_id = ?", id);
        // State 3 with progress 100 marks the finished task; progress reads back from the database
        // as a Long.
        assertThat(row).containsEntry("f_state", 3).containsEntry("f_progress", 100L).containsEntry("f_tasktype", "encrypt");
        // The envelopes cover both parcels: before spans 112 to 113.2 by 28 to 29.2.
        Envelope before = new WKTReader().read((String) row.get("f_oldwkt")).getEnvelopeInternal();
        Envelope after = new WKTReader().read((String) row.get("f_newwkt")).getEnvelopeInternal();
        // With the offset +0.001 in x and +0.002 in y, minX 112 becomes 112.001 and maxY 29.2
        // becomes 29.202.
        assertThat(after.getMinX()).isCloseTo(before.getMinX() + 0.001, within(1e-9));
        assertThat(after.getMaxY()).isCloseTo(before.getMaxY() + 0.002, within(1e-9));
        // the result zip holds the shapefile rewritten with the shifted parcels
        Path result = unzipStored((String) row.get("f_resultfile"));
        // Grows an empty envelope over every geometry read back from the result shapefile.
        Envelope stored = new Envelope();
        WorkspaceUtilEx.readLocalFileGeometrys(result.resolve("dk.shp").toString())
                .forEach(g -> stored.expandToInclude(((org.locationtech.jts.geom.Geometry) g.getObject()).getEnvelopeInternal()));
        assertThat(stored.getMinX()).isCloseTo(after.getMinX(), within(1e-9));
        assertThat(stored.getMaxY()).isCloseTo(after.getMaxY(), within(1e-9));

        // an upload that is neither a zip nor a layer of the folder fails the task
        String failed = JsonPath.read(mvc.perform(multipart("/encryptTool/save").file(new MockMultipartFile("file", "dk.txt", "text/plain", "x".getBytes())))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // State 0 with no result file marks the failed task.
        assertThat(jdbcTemplate.queryForMap("select f_state, f_resultfile from tb_biz_encrypt_records where f_id = ?", failed))
                .containsEntry("f_state", 0).containsEntry("f_resultfile", null);
        // and is listed among the encryption tasks
        mvc.perform(get("/encryptTool/list").param("filterParam", "Q_id_S_EQ=" + failed).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.rows[*].id", Matchers.contains(failed)));
    }

    @Test
    void shpToTxtWritesTheParcels() throws Exception {
        // Same upload flow as the encryption tool, with the shapefile named xm so the text result
        // is xm.txt.
        String id = JsonPath.read(MockMvcBuilders.standaloneSetup(shpToTxtController).build()
                .perform(multipart("/shpToTxt/save").file(zippedParcels("xm"))).andReturn().getResponse().getContentAsString(), "$.data");
        Map<String, Object> row = jdbcTemplate.queryForMap("select f_state, f_resultfile, f_result from tb_biz_encrypt_records where f_id = ?", id);
        assertThat(row).containsEntry("f_state", 3);
        // The first polygon runs 112 28, 112 28.1, 112.1 28.1, clockwise and so reversed from the
        // input ring, as shapefiles keep outer rings clockwise.
        assertThat(JSON.parseObject((String) row.get("f_result")).getString("envelopeWkt")).startsWith("MULTIPOLYGON (((112 28, 112 28.1, 112.1 28.1");
        // Read as UTF-8, although the shapefile attributes were written in GBK.
        String txt = new String(Files.readAllBytes(unzipStored((String) row.get("f_resultfile")).resolve("xm.txt")), StandardCharsets.UTF_8);
        // Each parcel's block starts with a name line ending in @, and coordinates carry fifteen
        // decimals, as in 112.000000000000000.
        assertThat(txt).contains("坐标系=2000国家大地坐标系", "地块一,,@\n1,1,112.000000000000000,28.000000000000000\n", "地块二,,@\n");
    }

    @Test
    void offsetListenerShiftsTheAnalysisBlocks() throws Exception {
        TbLSHSTable table = new TbLSHSTable();
        DatasetRenderDTO render = new DatasetRenderDTO();
        // rectifyOffset true in the render extension asks the listener to shift this table's
        // blocks.
        render.setExtension("{\"rectifyOffset\":true}");
        table.setRender(render);
        // Mutable copies, because the listener writes the shifted WKT back into the block, and
        // results of Map.of and List.of reject changes.
        LinkedHashMap<String, Object> block = new LinkedHashMap<>(Map.of("WKT", "POLYGON((112 28,112.1 28,112.1 28.1,112 28))"));
        Map<String, Object> param = new HashMap<>(Map.of("Blocks", new ArrayList<>(List.of(block))));
        // The event is handled synchronously, so the block is already shifted when publishEvent
        // returns.
        publisher.publishEvent(new GeoServerBeforeLSHSQueryEvent(this, List.of(table), param));
        Envelope shifted = new WKTReader().read((String) block.get("WKT")).getEnvelopeInternal();
        // 112 + 0.001 and 28 + 0.002.
        assertThat(shifted.getMinX()).isCloseTo(112.001, within(1e-9));
        assertThat(shifted.getMinY()).isCloseTo(28.002, within(1e-9));
    }

    @Test
    void offsetListenerShiftsTheCatalogueQuery() throws Exception {
        jdbcTemplate.execute("create table if not exists om4_offset_parcel (id serial primary key, shape geometry(Polygon,4490))");
        // Inserts the parcel only on the first run, so the query below finds exactly one row.
        if (jdbcTemplate.queryForObject("select count(*) from om4_offset_parcel", Integer.class) == 0) {
            // The stored parcel covers 112.001 to 112.0012 by 28.002 to 28.0022 in SRID 4490, the
            // area (112, 28) reaches after the offset.
            jdbcTemplate.update("insert into om4_offset_parcel (shape) values (st_geomfromtext('POLYGON((112.001 28.002,112.0012 28.002,112.0012 28.0022,112.001 28.0022,112.001 28.002))', 4490))");
        }
        // two nodes on the same table: one dataset id has a stored render asking for the offset, the other none
        String node = "n" + System.nanoTime();
        // Both dataset ids name the same table, once bare and once schema-qualified, so only the
        // id string differs.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, catalog_id, node_name, dataset_id) values (?, ?, 'offset', '偏移地块', 'default:om4_offset_parcel'),"
                + " (?, ?, 'offset', '地块', 'default:public.om4_offset_parcel')", node, node, node + "p", node + "p");
        DatasetRenderDTO render = new DatasetRenderDTO();
        render.setDatasetId("default:om4_offset_parcel");
        render.setExtension("{\"rectifyOffset\":true}");
        // Registers a render for the bare id only; the qualified id has none.
        dataSourceManager.putDatasetRender(render);

        FeatureQueryFilterDTO filter = new FeatureQueryFilterDTO();
        filter.setNodeId(node);
        filter.setReturnGeometry(true);
        // Unshifted, this box (112 to 112.0005 by 28 to 28.0005) misses the parcel; shifted by
        // +0.001, +0.002 it spans 112.001 to 112.0015 by 28.002 to 28.0025 and overlaps it.
        filter.setGeometry("POLYGON((112 28,112.0005 28,112.0005 28.0005,112 28.0005,112 28))");
        // queryData rewrites the filter's geometry in place, which the next assertion reads back.
        DataQueryResult result = queryService.queryData(filter, null);
        // the query geometry was shifted onto the stored parcel, and the parcel comes back shifted back
        assertThat(new WKTReader().read(filter.getGeometry()).getEnvelopeInternal().getMinX()).isCloseTo(112.001, within(1e-9));
        assertThat(result.getData()).hasSize(1);
        Envelope back = new WKTReader().read(result.getData().get(0).getGeometry()).getEnvelopeInternal();
        // 112.001 - 0.001 = 112 and 28.002 - 0.002 = 28.
        assertThat(back.getMinX()).isCloseTo(112, within(1e-9));
        assertThat(back.getMinY()).isCloseTo(28, within(1e-9));

        // a dataset with no stored render is passed by: neither the query nor the result is shifted
        filter.setNodeId(node + "p");
        // This point already lies inside the stored parcel, so it matches without any shift.
        filter.setGeometry("POINT(112.0011 28.0021)");
        result = queryService.queryData(filter, null);
        // The returned parcel keeps its stored minX of 112.001.
        assertThat(new WKTReader().read(result.getData().get(0).getGeometry()).getEnvelopeInternal().getMinX()).isCloseTo(112.001, within(1e-9));
    }
}
