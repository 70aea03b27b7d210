/*
 * Runs the analysis controllers against catalogue nodes that point at database tables, and against
 * one service published by the engine, each controller wrapped in a standalone MockMvc. Each test
 * seeds rows with JdbcTemplate or a save endpoint and reads the generated id back with SQL. It
 * then passes that id to the next endpoint, so the steps in a test depend on their order. The
 * BLOCK polygon is the shared analysis input, and every analysis here expects it to meet exactly
 * the 耕地 and 林地 classes. Calls that go outside the controllers, such as the UIS token and the
 * engine's management REST, are made directly with Hutool HttpUtil.
 */
package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasItems;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.http.HttpUtil;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.onemap.controller.djtj.SuperimposedStatisticalRecordController;
import com.garralin.ns.onemap.controller.glfx.TbGLFXController;
import com.garralin.ns.onemap.controller.glfx.TbGLFXTableController;
import com.garralin.ns.onemap.controller.lshs.TbLSHSController;
import com.garralin.ns.onemap.controller.lshs.TbLSHSTableController;
import com.garralin.ns.onemap.controller.onlinequery.OnlineQueryController;
import com.garralin.ns.onemap.controller.outside.TDTQueryController;
import com.garralin.ns.onemap.controller.ztfx.TbZTFXCatalogController;
import com.garralin.ns.onemap.controller.ztfx.TbZTFXSchemeController;
import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 分析引擎（本机替身）的自定义数据源分析：专题分析单项、关联分析与历史回溯（字段元数据与分析）、在线查询（相交、包含）、叠加分析结果字段；
 * 引擎发布的关联分析服务；
 * 专题方案授权用户取自 UIS 用户列表；天地图地名搜索提示与地理编码（/tdt，本机 POI 替身）
 */
@SpringBootTest(classes = NsApiApplication.class)
class EngineCustomDatasourceJobsTest {

    /**
     * One analysis block: a square 0.2 degrees wide spanning 112.9–113.1 E and 28.4–28.6 N, closed
     * by repeating its first point. It is sent unchanged inside the blocks or Blocks array of
     * every analysis request in this class.
     */
    static final String BLOCK = "{\"WKT\":\"POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))\",\"DK_ID\":\"1\",\"WKID\":\"4490\"}";
    /**
     * Base of the UIS service, used only to sign in as admin for the plan-user request.
     */
    static final String UIS = "http://localhost:18090/uis";

    /**
     * Controllers come from the Spring context and are wrapped per test with standaloneSetup, so
     * requests reach them without any servlet filter.
     */
    @Autowired TbZTFXCatalogController ztfxCatalogController;
    @Autowired TbZTFXSchemeController ztfxSchemeController;
    @Autowired TbGLFXController glfxController;
    @Autowired TbGLFXTableController glfxTableController;
    @Autowired TbLSHSController lshsController;
    @Autowired TbLSHSTableController lshsTableController;
    @Autowired SuperimposedStatisticalRecordController recordController;
    @Autowired TDTQueryController tdtQueryController;
    @Autowired OnlineQueryController onlineQueryController;
    @Autowired JdbcTemplate jdbcTemplate;

    /** A resource-catalogue data node over public.dltb (the engine's DLTB layer), phase 2023. */
    private String dltbNode() {
        // A random UUID makes each call insert a new row, so repeated runs never collide. The same
        // value serves as both id and node_id.
        String node = "n" + UUID.randomUUID();
        // The dataset id names the table public.dltb, and data_phase 2023 is the year every later
        // request asks for.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, node_name, node_type, dataset_id, data_phase) values (?, ?, '地类图斑', 2, 'default:public.dltb', '2023')", node, node);
        return node;
    }

    @Test
    void ztfxSingleAnalysisAndPlanUsers() throws Exception {
        String scheme = UUID.randomUUID().toString(), node = dltbNode();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(ztfxCatalogController, ztfxSchemeController).build();
        // Creates a catalog under the new scheme that maps the node to year 2023. The response is
        // not checked here; the SQL read that follows finds the row.
        mvc.perform(post("/ztfx/catalog/saveOrUpdate").contentType(MediaType.APPLICATION_JSON).content("{\"schemeId\":\"" + scheme
                + "\",\"name\":\"地类\",\"type\":2,\"versionTableMappings\":[{\"nodeId\":\"" + node + "\",\"year\":\"2023\"}]}"));
        // queryForObject throws unless exactly one catalog row has this scheme id, so this read
        // also confirms the save.
        String catalog = jdbcTemplate.queryForObject("select f_id from tb_onemap4_ztfx_catalog where f_scheme_id = ?", String.class, scheme);
        // The single-item analysis must return both land classes, in any order, for the block.
        mvc.perform(post("/ztfx/scheme/singleAnalysis").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"catalogId\":\"" + catalog + "\",\"year\":\"2023\",\"blocks\":[" + BLOCK + "]}"))
                .andExpect(jsonPath("$.result.results[*].DLMC", containsInAnyOrder("耕地", "林地")));

        // Signs in to UIS with a form post and reads data.access_token for the Access_token
        // header.
        String token = JsonPath.read(HttpUtil.post(UIS + "/manager/Oauth/accesstokenFromPlatform", "username=admin&password=admin"), "$.data.access_token");
        // Of the two ids, 1 resolves to a UIS user and nobody does not. The assertion below
        // expects only the name admin stored, so the unknown id leaves no row.
        mvc.perform(post("/ztfx/scheme/addPlanUser").header("Access_token", token).param("planId", scheme).param("ids", "1,nobody"))
                .andExpect(jsonPath("$.success").value(true));
        assertThat(jdbcTemplate.queryForList("select f_user_name from tb_onemap4_ztfx_scheme_user where f_plan_id = ?", String.class, scheme)).containsExactly("admin");
    }

    /** A table's display configuration: a bar chart of MJ by DLMC, the field DLMC shown. */
    private static String display(Long table) {
        // Builds a bar chart grouped by DLMC over the statistic field MJ, with DLMC listed as the
        // only shown field, alias 地类 and order 1.
        return "{\"tableId\":" + table + ",\"graph\":{\"type\":\"bar\",\"groupField\":\"DLMC\",\"statField\":\"MJ\"},"
                + "\"fields\":[{\"fieldName\":\"DLMC\",\"alias\":\"地类\",\"order\":1}]}";
    }

    @Test
    void glfxAndLshsOnCustomDatasources() throws Exception {
        // nanoTime makes the name unique, so the f_name lookup below returns a single row.
        String name = "g" + System.nanoTime(), node = dltbNode();
        MockMvc glfx = MockMvcBuilders.standaloneSetup(glfxController, glfxTableController).build();
        glfx.perform(post("/glfx/save").param("name", name));
        Long glfxId = jdbcTemplate.queryForObject("select f_id from tb_onemap4_glfx where f_name = ?", Long.class, name);
        // Adds the node as the analysis's first item; the next read expects exactly one item row
        // for this analysis.
        glfx.perform(post("/glfxTable/addList").contentType(MediaType.APPLICATION_JSON).content("[{\"glfxId\":" + glfxId + ",\"nodeId\":\"" + node + "\"}]"));
        Long table = jdbcTemplate.queryForObject("select f_id from tb_onemap4_glfx_table where f_glfx_id = ?", Long.class, glfxId);
        // The JSONPath filter picks the resultsInfo entry named Results and checks that its child
        // field names include DLMC and MJ.
        glfx.perform(get("/glfxTable/metadata").param("id", table.toString()))
                .andExpect(jsonPath("$.result.resultsInfo[?(@.name == 'Results')].children[*].name", hasItems("DLMC", "MJ")));
        glfx.perform(post("/glfxTable/displayConfig").contentType(MediaType.APPLICATION_JSON).content(display(table)));
        // The analysis is addressed by its name in the path; result[0] is its first, and here
        // only, item.
        glfx.perform(post("/glfx/" + name).contentType(MediaType.APPLICATION_JSON).content("{\"Blocks\":[" + BLOCK + "]}"))
                .andExpect(jsonPath("$.result[0].results[*].DLMC", containsInAnyOrder("耕地", "林地")));
        // a second item, added alone, is saved once and comes next
        glfx.perform(post("/glfxTable/add").param("glfxId", glfxId.toString()).param("nodeId", node)).andExpect(jsonPath("$.result.order").value(2));

        // Repeats the same save, add-item, display and run sequence for the LSHS controllers,
        // reusing the name and the node.
        MockMvc lshs = MockMvcBuilders.standaloneSetup(lshsController, lshsTableController).build();
        lshs.perform(post("/lshs/save").param("name", name));
        Long lshsId = jdbcTemplate.queryForObject("select f_id from tb_onemap4_lshs where f_name = ?", Long.class, name);
        lshs.perform(post("/lshsTable/addList").contentType(MediaType.APPLICATION_JSON).content("[{\"lshsId\":" + lshsId + ",\"nodeId\":\"" + node + "\"}]"));
        Long lshsTable = jdbcTemplate.queryForObject("select f_id from tb_onemap4_lshs_table where f_lshs_id = ?", Long.class, lshsId);
        lshs.perform(post("/lshsTable/displayConfig").contentType(MediaType.APPLICATION_JSON).content(display(lshsTable)));
        // currentYear 2023 matches the node's data_phase.
        lshs.perform(post("/lshs/" + name).contentType(MediaType.APPLICATION_JSON).content("{\"Blocks\":[" + BLOCK + "]}"))
                .andExpect(jsonPath("$.result[0].currentYear").value("2023"))
                .andExpect(jsonPath("$.result[0].results[*].DLMC", containsInAnyOrder("耕地", "林地")));
        // The item added singly lands after the one from addList, so its order is 2.
        lshs.perform(post("/lshsTable/add").param("lshsId", lshsId.toString()).param("nodeId", node)).andExpect(jsonPath("$.result.order").value(2));
    }

    @Test
    void onlineQueryOnACustomDatasource() throws Exception {
        String node = dltbNode();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(onlineQueryController).build();
        // Intersects with the condition DLMC='林地' over the range 112.5–113.5 E, 28.5–29.5 N must
        // match one feature. Its extent starts at 113.0 E, the west edge of that class's cell.
        mvc.perform(post("/onlineQuery/query").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"nodeId\":\"" + node + "\",\"condition\":\"DLMC='林地'\",\"relation\":\"Intersects\",\"rows\":5,"
                                + "\"geometryList\":[\"POLYGON((112.5 28.5,113.5 28.5,113.5 29.5,112.5 29.5,112.5 28.5))\"]}"))
                .andExpect(jsonPath("$.data.total").value(1))
                .andExpect(jsonPath("$.data.data[0].attributes.DLMC").value("林地"))
                .andExpect(jsonPath("$.data.data[0].extent.xmin").value(113.0));
        // Contains: of the four cells the range meets, the one it holds
        mvc.perform(post("/onlineQuery/query").contentType(MediaType.APPLICATION_JSON).content("{\"nodeId\":\"" + node + "\",\"relation\":\"Contains\","
                        + "\"geometryList\":[\"POLYGON((111.5 27.5,113.5 27.5,113.5 29.5,111.5 29.5,111.5 27.5))\"]}"))
                .andExpect(jsonPath("$.data.data[*].attributes.DLMC", contains("耕地")));
    }

    @Test
    void glfxOnAnEngineService() throws Exception {
        // Base of the engine's REST interface, where this test registers the analysis services
        // directly.
        String name = "e" + System.nanoTime(), engine = "http://localhost:18090/geoserver3/rest";
        // Creates an engine analysis item on layer DLTB and reads its id from Results.id.
        String yzfx = JsonPath.read(HttpUtil.post(engine + "/manage/yzfx/save", "{\"name\":\"y" + name + "\",\"layer\":\"DLTB\"}"), "$.Results.id");
        // Publishes an engine association analysis under the same name, with that item as its only
        // entry for 2023 at order 1.
        HttpUtil.post(engine + "/manage/glfx/save", "{\"name\":\"" + name + "\",\"yzfxList\":[{\"yzfxId\":\"" + yzfx + "\",\"year\":\"2023\",\"order\":1}]}");
        MockMvc glfx = MockMvcBuilders.standaloneSetup(glfxController, glfxTableController).build();
        // The local record is typed geoserver and points its url at the engine's published
        // service. The item that follows therefore names the engine's service id instead of a
        // catalogue node.
        glfx.perform(post("/glfx/save").param("name", name).param("serviceType", "geoserver").param("url", engine + "/glfx/" + name));
        Long glfxId = jdbcTemplate.queryForObject("select f_id from tb_onemap4_glfx where f_name = ?", Long.class, name);
        glfx.perform(post("/glfxTable/addList").contentType(MediaType.APPLICATION_JSON).content("[{\"glfxId\":" + glfxId + ",\"order\":1,\"serviceId\":\"" + yzfx + "\"}]"));
        Long table = jdbcTemplate.queryForObject("select f_id from tb_onemap4_glfx_table where f_glfx_id = ?", Long.class, glfxId);
        glfx.perform(post("/glfxTable/displayConfig").contentType(MediaType.APPLICATION_JSON).content(display(table)));
        // Run through the engine service, the block must give the same two classes as the
        // node-based run.
        glfx.perform(post("/glfx/" + name).contentType(MediaType.APPLICATION_JSON).content("{\"Blocks\":[" + BLOCK + "]}"))
                .andExpect(jsonPath("$.result[0].results[*].DLMC", containsInAnyOrder("耕地", "林地")));
    }

    @Test
    void overlayResultFields() throws Exception {
        // The first layer is a dated DLTB node. The second is a 行政区 node over public.xzq, inserted
        // without a data phase.
        String layer1 = dltbNode(), layer2 = "n" + UUID.randomUUID();
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, node_name, node_type, dataset_id) values (?, ?, '行政区', 2, 'default:public.xzq')", layer2, layer2);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(recordController).build();
        // The combined result fields must include DLMC and MJ together with name, and layerNode2
        // must echo the second node's id.
        mvc.perform(get("/superimposedStatisticalRecord/queryResultFields").param("layerNodeId1", layer1).param("layerNodeId2", layer2))
                .andExpect(jsonPath("$.data.resultFields[*].name", hasItems("DLMC", "name", "MJ")))
                .andExpect(jsonPath("$.data.layerNode2.resNodeId").value(layer2));
        // Called with no parameters, the oplog endpoint is only expected to answer status OK.
        mvc.perform(get("/superimposedStatisticalRecord/ztfxOutputOplog")).andExpect(jsonPath("$.status").value("OK"));
    }

    @Test
    void tdtSuggestAndGeocoder() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(tdtQueryController).build();
        // The search service URL is passed as a request parameter. The query asks for the keyword
        // 政府 within bounds 112–114 E, 28–30 N, first page of 10, and expects exactly one
        // suggestion.
        mvc.perform(get("/tdt/suggest.json").param("url", "http://localhost:18090/poi/tdt/v2/search").param("xzqdm", "430102").param("keyword", "政府")
                        .param("page", "0").param("rows", "10").param("bounds", "112,28,114,30"))
                .andExpect(jsonPath("$.data.suggests[*].name", contains("东区人民政府")));
        // Forward geocoding: a keyWord in postStr resolves to a location whose longitude is 113.2.
        mvc.perform(get("/tdt/geocoder.json").param("url", "http://localhost:18090/poi/tdt/geocoder").param("postStr", "{\"keyWord\":\"东区火车站\"}"))
                .andExpect(jsonPath("$.data.location.lon").value(113.2));
        // Reverse geocoding: a lon/lat pair in postStr resolves to an address whose poi is the
        // named school.
        mvc.perform(get("/tdt/geocoder.json").param("url", "http://localhost:18090/poi/tdt/geocoder").param("postStr", "{\"lon\":112.31,\"lat\":28.61}"))
                .andExpect(jsonPath("$.data.result.addressComponent.poi").value("一镇第一中学"));
    }
}
