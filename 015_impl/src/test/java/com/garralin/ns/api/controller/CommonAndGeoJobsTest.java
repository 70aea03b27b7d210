/*
 * Spring Boot integration tests that drive the common and geographic controllers through
 * standalone MockMvc, against a database reached through JdbcTemplate and a local JDK HttpServer
 * started before each test. Outbound calls from the proxy and map-search controllers land on that
 * server. It records every raw query string in queries, so assertions can check exactly what the
 * controllers sent. Region tests seed rows with codes beginning 98 and delete them first, so
 * reruns start from the same state.
 */
package com.garralin.ns.api.controller;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.common.ProxyController;
import com.garralin.ns.api.controller.common.RocketMqController;
import com.garralin.ns.api.controller.geo.RegionController;
import com.garralin.ns.api.controller.geo.RegionHotController;
import com.garralin.ns.api.controller.geo.RegionYZFXController;
import com.garralin.ns.onemap.controller.outside.TDTQueryController;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/**
 * 公共（/proxy.do、/rocketMqController）与地理（/tdt、/region、/regionHot、/regionYZFX）接口，上游服务为测试内的本机 HTTP 服务
 */
@SpringBootTest(classes = NsApiApplication.class)
class CommonAndGeoJobsTest {

    @Autowired
    ProxyController proxyController;
    @Autowired
    RocketMqController rocketMqController;
    @Autowired
    TDTQueryController tdtQueryController;
    @Autowired
    RegionController regionController;
    @Autowired
    RegionHotController regionHotController;
    @Autowired
    RegionYZFXController regionYZFXController;
    @Autowired
    JdbcTemplate jdbcTemplate;

    HttpServer upstream;
    /**
     * Filled by the upstream handler in request order and read by index in the proxy test. JUnit
     * creates a new test instance per method, so the list starts empty each time.
     */
    List<String> queries = new ArrayList<>();
    /**
     * Base URL of the upstream server, set once its chosen port is known.
     */
    String base;

    @BeforeEach
    void startUpstream() throws Exception {
        // Port 0 lets the system pick a free port, so repeated runs do not collide.
        upstream = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        upstream.createContext("/", ex -> {
            String q = ex.getRequestURI().getRawQuery();
            queries.add(q);
            byte[] body;
            int code = 200;
            // Paths under /wmts get a minimal WMTS Capabilities document, and paths under /down
            // get a 500 with no body. Everything else echoes the decoded postStr parameter as the
            // echo field of a JSON object, so those requests must carry postStr followed by an
            // &type= parameter.
            if (ex.getRequestURI().getPath().startsWith("/wmts")) {
                body = "<Capabilities xmlns=\"http://www.opengis.net/wmts/1.0\" xmlns:ows=\"http://www.opengis.net/ows/1.1\"/>".getBytes(StandardCharsets.UTF_8);
            } else if (ex.getRequestURI().getPath().startsWith("/down")) {
                body = new byte[0];
                code = 500;
            } else {
                String postStr = URLDecoder.decode(q.substring(q.indexOf("postStr=") + 8, q.indexOf("&type=")), "UTF-8");
                body = ("{\"echo\":" + postStr + "}").getBytes(StandardCharsets.UTF_8);
            }
            // A length of -1 tells HttpServer that no body follows, which the empty 500 response
            // needs.
            ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        upstream.start();
        base = "http://localhost:" + upstream.getAddress().getPort();
    }

    @AfterEach
    void stopUpstream() {
        upstream.stop(0);
    }

    @Test
    void proxyRelaysCapabilitiesAndListsLiveMessages() throws Exception {
        MockMvc proxy = MockMvcBuilders.standaloneSetup(proxyController).build();
        // The upstream document only declares the default and ows prefixes, so the expected
        // xmlns:new declaration has to be added by the proxy on the way back.
        proxy.perform(get("/proxy.do").param("url", base + "/wmts?layer=a").param("gk", "k"))
                .andExpect(content().string(containsString(" xmlns:new=\"http://www.opengis.net/wmts/1.0\"")));
        // 地址带 ? 却没有参数
        proxy.perform(get("/proxy.do").param("url", base + "/wmts?"));
        // 参数值里带 =
        proxy.perform(get("/proxy.do").param("url", base + "/wmts?cql=a=b"));
        // Existing parameters are kept, including the extra gk parameter and a value that itself
        // contains =, and the four GetCapabilities parameters are appended. A bare trailing ? adds
        // nothing before them.
        assertEquals("layer=a&gk=k&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8", queries.get(0));
        assertEquals("SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8", queries.get(1));
        assertEquals("cql=a=b&SERVICE=WMTS&VERSION=1.0.0&REQUEST=GetCapabilities&charset=utf-8", queries.get(2));

        jdbcTemplate.update("delete from tbsys_message where f_topic = 'test'");
        // Three messages share the test topic: m1 is active and ends tomorrow, m2 is active but
        // ended yesterday, and m3 ends tomorrow but has state 0. Only the live content may be
        // returned for that topic.
        jdbcTemplate.update("insert into tbsys_message(f_id, f_topic, f_messagecontext, f_state, f_endtime) values"
                + " ('m1', 'test', 'live', 1, now() + interval '1 day'), ('m2', 'test', 'expired', 1, now() - interval '1 day'),"
                + " ('m3', 'test', 'off', 0, now() + interval '1 day')");
        MockMvcBuilders.standaloneSetup(rocketMqController).build()
                .perform(get("/rocketMqController/consumerMessage.do").param("topic", "test").param("tag", "*"))
                .andExpect(jsonPath("$.data[?(@.topic == 'test')].messageContext").value("live"));
    }

    @Test
    void tdtPoiQuery() throws Exception {
        MockMvc tdt = MockMvcBuilders.standaloneSetup(tdtQueryController).build();
        // Because upstream echoes postStr, these paths read the request the controller built: the
        // keyword passes through, region code 430000 is sent as 156430000, and rows 10 arrives as
        // count.
        tdt.perform(get("/tdt/poi.json").param("url", base + "/search?tk=t").param("xzqdm", "430000").param("keyword", "学校")
                        .param("page", "0").param("rows", "10").param("bounds", "110,24,115,30"))
                .andExpect(jsonPath("$.data.echo.keyWord").value("学校"))
                .andExpect(jsonPath("$.data.echo.specifyAdminCode").value("156430000"))
                .andExpect(jsonPath("$.data.echo.count").value("10"));
        // 上游出错
        tdt.perform(get("/tdt/poi.json").param("url", base + "/down").param("xzqdm", "430000").param("keyword", "x")
                        .param("page", "0").param("rows", "10").param("bounds", "0,0,1,1"))
                .andExpect(jsonPath("$.status").value("FAILURE"));
    }

    @Test
    void regionsShapesPointInRegionAndHotRegions() throws Exception {
        // Rows are cleared before inserting, and the 98 prefix keeps test rows apart from real
        // regions.
        jdbcTemplate.update("delete from tb_cfg_region where f_code like '98%'");
        jdbcTemplate.update("delete from region_origin where f_code like '98%'");
        jdbcTemplate.update("delete from tb_cfg_region_hot where f_code like '98%'");
        // City 980100 gets a one-degree square from 170,80 to 171,81 in SRID 4490, city 980200 has
        // no shape, and province 980000 is the root with parent -1. region_origin holds the same
        // square for 980100.
        jdbcTemplate.update("insert into tb_cfg_region(f_id, f_name, f_code, f_pcode, f_level, f_shape) values"
                + " ('t98a', '测试市甲', '980100', '980000', 2, st_geomfromtext('POLYGON((170 80, 171 80, 171 81, 170 81, 170 80))', 4490)),"
                + " ('t98b', '测试市乙', '980200', '980000', 2, null), ('t98p', '测试省', '980000', '-1', 1, null)");
        jdbcTemplate.update("insert into region_origin(f_name, f_code, f_pcode, f_level, f_geometry) values"
                + " ('测试市甲', '980100', '980000', 2, st_geomfromtext('POLYGON((170 80, 171 80, 171 81, 170 81, 170 80))', 4490))");
        MockMvc region = MockMvcBuilders.standaloneSetup(regionController).build();
        // Both cities must appear under 980000, including the one without a shape.
        region.perform(get("/region/listchildren.json").param("pCode", "980000"))
                .andExpect(jsonPath("$.totalCount").value(2))
                .andExpect(jsonPath("$.results[*].name", containsInAnyOrder("测试市甲", "测试市乙")));
        // 只给上级、不给关键字
        region.perform(get("/region/queryRegionByKeyWord.json").param("pCode", "980000"))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("测试市甲", "测试市乙")));
        region.perform(get("/region/queryTreeData.json").param("code", "980000"))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("测试市甲", "测试市乙")));
        region.perform(get("/region/queryShape.json").param("code", "980100"))
                .andExpect(jsonPath("$.data").value(startsWith("POLYGON ((170 80")));
        region.perform(get("/region/getRegionVersion.json")).andExpect(jsonPath("$.data").value("1"));
        // Point 170.5, 80.5 lies inside the square of 980100, so the level-2 lookup must name that
        // city.
        region.perform(get("/region/regionCotainPoint").param("x", "170.5").param("y", "80.5").param("level", "2"))
                .andExpect(jsonPath("$.region.code").value("980100"));
        // POINT(10 10) lies outside the square, while the line from 169,79 ends at 170.5,80.5
        // inside it. The expected true therefore rests on the line.
        region.perform(post("/region/judgeXqzIsContainWkt").param("xzqWkt", "POLYGON((170 80, 171 80, 171 81, 170 81, 170 80))")
                        .param("paramWkt", "[\"POINT(10 10)\", \"LINESTRING(169 79, 170.5 80.5)\"]"))
                .andExpect(jsonPath("$.data").value(true));
        // 区划取自分析引擎替身（区划组 xzq：430000 下 西区 430101、东区 430102）
        region.perform(post("/region/judgeXqzIsContainWkt").param("xzqGroupId", "xzq").param("xzqCode", "430101").param("paramWkt", "POINT(112.5 29)"))
                .andExpect(jsonPath("$.data").value(true));
        // Region groups come from the analysis engine, not from the seeded tables. Group xzq holds
        // 430000 with children 430101 and 430102.
        MockMvc yzfx = MockMvcBuilders.standaloneSetup(regionYZFXController).build();
        yzfx.perform(get("/regionYZFX/getRegionVersions.json")).andExpect(jsonPath("$.data[0].id").value("xzq"));
        yzfx.perform(get("/regionYZFX/getChildren.json").param("groupId", "xzq").param("pCode", "430000"))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("西区", "东区")));
        // An empty pCode returns the whole group, the parent 430000 included.
        yzfx.perform(get("/regionYZFX/getAllChildren.json").param("groupId", "xzq").param("pCode", ""))
                .andExpect(jsonPath("$.data[*].code", containsInAnyOrder("430000", "430101", "430102")));
        // 区划组不存在
        yzfx.perform(get("/regionYZFX/getChildren.json").param("groupId", "none").param("pCode", "430000"))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        // 图形不是 WKT
        region.perform(get("/region/regionCotainGeometry").param("geometry", "POINT(170.5").param("level", "2"))
                .andExpect(jsonPath("$.status").value("FAILURE"));

        // A hot region is added under 980100 and its generated id is read back from the table.
        // That id must then come first both among the children of 980100 and in the region list
        // for 980101 itself.
        MockMvc hot = MockMvcBuilders.standaloneSetup(regionHotController).build();
        hot.perform(post("/regionHot/addHotRegion.do").param("name", "测试热点").param("code", "980101").param("pcode", "980100").param("level", "3"));
        String id = jdbcTemplate.queryForObject("select f_id from tb_cfg_region_hot where f_code = '980101'", String.class);
        hot.perform(get("/regionHot/listchildren.json").param("pCode", "980100"))
                .andExpect(jsonPath("$.results[0].id").value(id));
        // 不带 isShowCountry
        hot.perform(get("/regionHot/listregions.json").param("pCode", "980101"))
                .andExpect(jsonPath("$.results[0].id").value(id));
        // Deleting by that id must leave no row for 980101.
        hot.perform(get("/regionHot/deleteHotRegion.json").param("id", id));
        assertEquals(0, jdbcTemplate.queryForObject("select count(*) from tb_cfg_region_hot where f_code = '980101'", Integer.class));
    }
}
