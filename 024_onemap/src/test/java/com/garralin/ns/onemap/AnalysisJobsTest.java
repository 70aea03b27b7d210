/*
 * Drives the analysis controllers inside the Spring Boot context, each through a standalone
 * MockMvc, and checks JSON paths, a downloaded workbook, a PDF header and a zip entry. Fixtures
 * are written straight into the database with JdbcTemplate. Tests that write data tag most names,
 * ids and every PostGIS table they create with eight random UUID characters, so repeated runs do
 * not collide. The main test works through catalogs, hot services, uploads, export, and the plan
 * and siting analyses in order, feeding ids read from one response into the next request. The
 * smaller tests cover special statistics, a multi-line upstream answer, an unreadable companion
 * file and the used-land cache.
 */
package com.garralin.ns.onemap;

import static org.hamcrest.Matchers.closeTo;
import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.AnalysisCatalogController;
import com.garralin.ns.api.controller.onemap.AnalysisCatalogNewController;
import com.garralin.ns.api.controller.onemap.AnalysisController;
import com.garralin.ns.api.controller.onemap.HotServiceController;
import com.garralin.ns.api.controller.onemap.PlanAnalysisController;
import com.garralin.ns.api.controller.onemap.SitingAnalysisController;
import com.garralin.ns.api.controller.onemap.SpecialStatController;
import com.garralin.ns.onemap.service.catalognew.OneMapItemNewService;
import com.garralin.ns.sys.TestLogin;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.UUID;
import java.util.zip.ZipInputStream;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 一张图分析（job 4）：分析目录、新分析目录、热门服务、TXT 导入与 Excel 结果、专题统计模型，
 * 规划合规分析（PostGIS 数据源）与 PDF，选址分析（排除已用地）与 SHP 压缩包；空名称与坏参数被拒。
 */
@SpringBootTest(classes = NsApiApplication.class)
class AnalysisJobsTest {

    /**
     * Coordinate text used by every upload: an attribute section, then one parcel named dk1 whose
     * ring lists four corners and repeats J1 to close, spanning 116.0 to 116.1 and 39.0 to 39.1.
     */
    static final String TXT = "[属性描述]\n坐标系=2000国家大地坐标系(地理坐标系)\n[地块坐标]\n5,1,dk1,地块1,面,,,,@\n"
            + "J1,1,116.0,39.0\nJ2,1,116.1,39.0\nJ3,1,116.1,39.1\nJ4,1,116.0,39.1\nJ1,1,116.0,39.0\n";

    @Autowired AnalysisCatalogController catalogController;
    @Autowired AnalysisCatalogNewController catalogNewController;
    @Autowired HotServiceController hotServiceController;
    @Autowired AnalysisController analysisController;
    @Autowired SpecialStatController specialStatController;
    @Autowired PlanAnalysisController planController;
    @Autowired SitingAnalysisController sitingController;
    @Autowired TestLogin testLogin;
    @Autowired OneMapItemNewService oneMapItemNewService;
    @Autowired JdbcTemplate jdbc;
    /**
     * The connection settings are reused to register this same database as an analysis data
     * source.
     */
    @Value("${spring.datasource.url}") String dbUrl;
    @Value("${spring.datasource.username}") String dbUser;
    @Value("${spring.datasource.password}") String dbPwd;

    @Test
    void analysisJobs() throws Exception {
        // Eight characters from a random UUID make the names and tables unique per run.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        MockMvc catalogs = MockMvcBuilders.standaloneSetup(catalogController).build();
        catalogs.perform(post("/analysisCatalog/addCatalog.do").param("name", "R" + tag).param("type", "0"));
        // The root's id is read back by filtering on its unique name, then used as pid for the
        // child.
        String rootId = id(catalogs.perform(get("/analysisCatalog/listCatalogs.json").param("filterParam", "Q_name_S_EQ=R" + tag)).andReturn().getResponse().getContentAsString());
        catalogs.perform(post("/analysisCatalog/addCatalog.do").param("name", "C" + tag).param("type", "1").param("pid", rootId).param("key", "k" + tag));
        // No name is given, so the add is expected to be refused with status FAILURE.
        catalogs.perform(post("/analysisCatalog/addCatalog.do").param("type", "1")).andExpect(jsonPath("$.status").value("FAILURE"));
        // Expecting both names shows that the QOR clause widens the match rather than narrowing
        // it; containsInAnyOrder ignores row order.
        catalogs.perform(get("/analysisCatalog/listCatalogs.json").param("filterParam", "Q_name_S_EQ=R" + tag + ";QOR_name_S_EQ=C" + tag))
                .andExpect(jsonPath("$..name", containsInAnyOrder("R" + tag, "C" + tag)));
        // A like-filter on the tag gives one root, whose single child sits at level 2.
        String tree = catalogs.perform(get("/analysisCatalog/listCatalogTree.json").param("filterParam", "Q_name_S_LK=" + tag))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].children[0].level").value(2))
                .andReturn().getResponse().getContentAsString();
        // The child's id is taken from the tree response because the layers and the hot service
        // need it.
        String childId = JSON.parseObject(tree).getJSONArray("data").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id");
        // The two layers are added in year order, and contains later checks arrYears in exactly
        // that order.
        for (String year : new String[]{"2020", "2021"}) {
            catalogs.perform(post("/analysisCatalog/addCatalogLayer.do").param("pid", childId).param("year", year).param("version", year));
        }
        catalogs.perform(get("/analysisCatalog/listCatalogTree.json").param("filterParam", "Q_name_S_LK=" + tag))
                .andExpect(jsonPath("$.data[0].children[0].arrYears", contains("2020", "2021")));
        String layerId = id(catalogs.perform(get("/analysisCatalog/listCatalogLayer.json").param("filterParam", "Q_pid_S_EQ=" + childId))
                .andReturn().getResponse().getContentAsString());
        // The first listed layer is made the default, so isDefault is expected to read 1 and then
        // 0.
        catalogs.perform(get("/analysisCatalog/defaultVersion.json").param("id", layerId).param("pid", childId)).andExpect(jsonPath("$.status").value("OK"));
        catalogs.perform(get("/analysisCatalog/listCatalogLayer.json").param("filterParam", "Q_pid_S_EQ=" + childId))
                .andExpect(jsonPath("$.data[*].isDefault", contains(1, 0)));
        // A solution is added and then found again by its exact name.
        catalogs.perform(post("/analysisCatalog/addAnalSolution.do").param("name", "S" + tag));
        catalogs.perform(get("/analysisCatalog/listAnalSolution.json").param("filterParam", "Q_name_S_EQ=S" + tag))
                .andExpect(jsonPath("$.data[0].name").value("S" + tag));
        // 未被授权方案的用户：没有方案，不报错
        catalogs.perform(get("/analysisCatalog/findSolutionByUserOrDep.json").param("codeOrUser", "u" + tag))
                .andExpect(jsonPath("$.status").value("OK")).andExpect(jsonPath("$.data").doesNotExist());

        MockMvc hot = MockMvcBuilders.standaloneSetup(hotServiceController).build();
        String hotJson = "[{\"serviceid\":\"s" + tag + "\",\"servicetype\":\"t" + tag + "\",\"analysisid\":\"" + childId + "\"}]";
        // The same hot-service JSON is posted twice; the query below expects one row, so the
        // repeat is not stored a second time.
        hot.perform(post("/hotService/addAnalHotService.do").param("dataJson", hotJson));
        hot.perform(post("/hotService/addAnalHotService.do").param("dataJson", hotJson));
        hot.perform(get("/hotService/queryHoserviceAnalyisAll.json").param("filterParam", "Q_serviceid_S_EQ=s" + tag)).andExpect(jsonPath("$.data", hasSize(1)));
        // Looking up by the hot service's type returns catalog item C, which the hot service
        // points to through analysisid.
        catalogs.perform(get("/analysisCatalog/listAnalItemsByHotsericeId.json").param("hotservicetype", "t" + tag))
                .andExpect(jsonPath("$.data[0].name").value("C" + tag));

        MockMvc items = MockMvcBuilders.standaloneSetup(catalogNewController).build();
        // Here pid is a free key rather than a catalog id; listing by it at level 1 returns the
        // new plan's id.
        items.perform(post("/analysis-catalog-new/add-catalogs").param("name", "P" + tag).param("pid", "p" + tag).param("level", "1"));
        String planId = JSON.parseObject(items.perform(get("/analysis-catalog-new/list-catalogs").param("pid", "p" + tag).param("level", "1"))
                .andReturn().getResponse().getContentAsString()).getJSONArray("data").getJSONObject(0).getString("id");
        // The item is added under the plan at level 2, and the tree requested by the outer key p
        // plus tag shows it as the plan's first child.
        items.perform(post("/analysis-catalog-new/add-catalogs").param("name", "I" + tag).param("pid", planId).param("level", "2").param("itemId", "x"));
        items.perform(get("/analysis-catalog-new/list-catalogs-tree").param("id", "p" + tag)).andExpect(jsonPath("$.data[0].children[0].name").value("I" + tag));

        MockMvc analysis = MockMvcBuilders.standaloneSetup(analysisController).build();
        // The third bounds entry is expected to be 116.1, the largest x value in the ring.
        analysis.perform(multipart("/analysis/upload.do").file(new MockMultipartFile("fileData", "a.txt", "text/plain", TXT.getBytes(StandardCharsets.UTF_8))).header("Accept", "application/json, */*"))
                .andExpect(jsonPath("$.status").value("OK")).andExpect(jsonPath("$.bounds[2]").value(116.1));
        analysis.perform(multipart("/analysis/upload2.do").file(new MockMultipartFile("fileData", "b.txt", "text/plain", TXT.getBytes(StandardCharsets.UTF_8))).header("Accept", "application/json, */*"))
                .andExpect(jsonPath("$.geos.dk1").exists());
        // Two files arrive in one request, the second with dk1 renamed to dk2, and both must
        // appear under geos.
        analysis.perform(multipart("/analysis/upload2.do").file(new MockMultipartFile("fileData", "a.txt", "text/plain", TXT.getBytes(StandardCharsets.UTF_8)))
                .file(new MockMultipartFile("fileData", "c.txt", "text/plain", TXT.replace("dk1", "dk2").getBytes(StandardCharsets.UTF_8))).header("Accept", "application/json, */*"))
                .andExpect(jsonPath("$.geos.dk1").exists()).andExpect(jsonPath("$.geos.dk2").exists());
        // The same text flattened onto one line with spaces must still yield dk1.
        analysis.perform(post("/analysis/uploadJSON.do").param("dataString", TXT.replace("\n", " "))).andExpect(jsonPath("$.geos.dk1").exists());
        // One result entry: sheet 压占, one header column dlmc titled 地类, and one data row.
        String body = "{\"r\":{\"sheet\":\"压占\",\"header\":[{\"field\":\"dlmc\",\"title\":\"地类\"}],\"column\":[{\"dlmc\":\"耕地\"}]}}";
        String fileId = JSON.parseObject(analysis.perform(post("/analysis/exportExcel2.do").contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString()).getString("data");
        // The id returned in data is fetched back as workbook bytes, and row 1, under the title
        // row, must hold the data value.
        byte[] xlsx = analysis.perform(get("/analysis/export.xlsx").param("id", fileId)).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            assertEquals("耕地", wb.getSheet("压占").getRow(1).getCell(0).getStringCellValue());
        }

        // The model is inserted directly with SQL, and the listing must report its serviceName.
        jdbc.update("insert into tb_biz_special_stat_model(f_id,f_name,f_servicename) values(?,?,?)", "m" + tag, "M" + tag, "svc");
        MockMvcBuilders.standaloneSetup(specialStatController).build().perform(get("/specialStatController/searchAllStatModel.json"))
                .andExpect(jsonPath("$.rows[?(@.id=='m" + tag + "')].serviceName").value("svc"));

        // 分析库：本库中的 PostGIS 表（规划图层与选址地块、已用地图层）
        String ds = "d" + tag;
        jdbc.update("insert into tb_biz_my_data_source(f_id,f_name,f_connparams,f_username,f_pwd,f_type) values(?,?,?,?,?,2)",
                ds, ds, dbUrl.replace("jdbc:postgresql://", ""), dbUser, dbPwd);
        // Planning layer table in SRID 4490, holding one parcel: the 2-by-2 square from 1,1 to
        // 3,3.
        jdbc.execute("create table pl_" + tag + "(objectid serial, ytmc varchar, mj float8, shape geometry(Polygon,4490))");
        jdbc.update("insert into pl_" + tag + "(ytmc,mj,shape) values('林地',9,ST_GeomFromText('POLYGON((1 1,3 1,3 3,1 3,1 1))',4490))");
        MockMvc plan = MockMvcBuilders.standaloneSetup(planController).build();
        // Creates a top-level layer type with parentId -1 and reads its id from data.id.
        String layerTypeId = JSON.parseObject(plan.perform(post("/plan_analysis/editAnalysisItems").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"L" + tag + "\",\"parentId\":\"-1\",\"order\":1}")).andReturn().getResponse().getContentAsString()).getJSONObject("data").getString("id");
        plan.perform(post("/plan_analysis/saveRules").param("rule", "2").param("ytfldm", "01").param("layerTypeId", layerTypeId));
        // Binds the layer type to the new table through the data source, naming shape, mj and ytmc
        // as the geometry, area and display fields, for year 2020.
        jdbc.update("insert into tb_biz_plan_layerinfo(f_id,f_layertypeid,f_year,f_layername,f_datasourceid,f_srid,f_shapefieldname,f_areafieldname,f_showfieldname,f_showfieldaliasname)"
                + " values(?,?,2020,?,?,4490,'shape','mj','ytmc','用途')", "i" + tag, layerTypeId, "pl_" + tag, ds);
        // The drawn square from 0,0 to 2,2 overlaps the parcel only in the unit square from 1,1 to
        // 2,2, a quarter of the drawn area. A quarter of the area 100 passed in is the expected
        // 25, over one parcel.
        String result = plan.perform(post("/plan_analysis/analysisByWkt").param("wkt", "POLYGON((0 0,2 0,2 2,0 2,0 0))").param("area", "100")
                        .param("name", "项目").param("landType", "01").param("xmbh", tag).param("analysisItemIds", layerTypeId))
                .andExpect(jsonPath("$.data.result[0].num").value(1)).andExpect(jsonPath("$.data.result[0].area", closeTo(25.0, 0.01)))
                .andReturn().getResponse().getContentAsString();
        // The analysisId from baseInfo keys both the PDF export and the bookmark.
        String analysisId = JSON.parseObject(result).getJSONObject("data").getJSONObject("baseInfo").getString("analysisId");
        byte[] pdf = plan.perform(get("/plan_analysis/exportPdf").param("analysisId", analysisId)).andReturn().getResponse().getContentAsByteArray();
        // A PDF file begins with the bytes %PDF, read here as ISO-8859-1 so that each byte becomes
        // one char.
        assertTrue(new String(pdf, 0, 5, StandardCharsets.ISO_8859_1).startsWith("%PDF"));
        // 书签列出用地类型的名称（国土空间规划用途分类）
        String token = testLogin.login("u" + tag);
        // The bookmark is saved under the user behind the token, and the listing with the same
        // token must show it.
        plan.perform(post("/plan_analysis/mark").header("access_token", token).param("analysisId", analysisId));
        plan.perform(get("/plan_analysis/mark.json").header("access_token", token).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].ydlx").value("耕地")).andExpect(jsonPath("$.rows[0].layers").value("pl_" + tag));
        // 目 matches inside the name 项目 and the tag matches xmbh, so each keyword finds exactly
        // this bookmark.
        for (String keyWord : new String[]{"目", tag}) {
            plan.perform(get("/plan_analysis/mark.json").header("access_token", token).param("page", "1").param("rows", "10").param("keyWord", keyWord))
                    .andExpect(jsonPath("$.rows[*].xmbh", contains(tag)));
        }
        // 关键字只作值：含 ; 或 ) 的关键字不拆出别的条件，查不到名称与编号里没有它的书签
        for (String keyWord : new String[]{"目;x", "目)"}) {
            plan.perform(get("/plan_analysis/mark.json").header("access_token", token).param("page", "1").param("rows", "10").param("keyWord", keyWord))
                    .andExpect(jsonPath("$.rows", hasSize(0)));
        }

        // Siting parcels: A is the unit square at the origin and B is the unit square at 5,5, both
        // with xzqdm 110105 and fldm 0601.
        jdbc.execute("create table st_" + tag + "(objectid int, bsm varchar, xzqdm varchar, mj float8, flmc varchar, zygtyt varchar, zygktq varchar, fldm varchar, shape geometry(Polygon,4490))");
        jdbc.update("insert into st_" + tag + " values(1,'A','110105',5,'工业','y','q','0601',ST_GeomFromText('POLYGON((0 0,1 0,1 1,0 1,0 0))',4490)),"
                + "(2,'B','110105',8,'工业','y','q','0601',ST_GeomFromText('POLYGON((5 5,6 5,6 6,5 6,5 5))',4490))");
        // Feature class '10' has a fixed id, so it is upserted to point at this run's parcel
        // table, and each run overwrites it.
        jdbc.update("insert into tb_biz_featureclass(f_id,f_name,f_datasourceid,f_shapefieldname) values('10',?,?,'shape') on conflict (f_id) do update set f_name=excluded.f_name,f_datasourceid=excluded.f_datasourceid,f_shapefieldname='shape'", "st_" + tag, ds);
        // Feature class u plus tag names the planning table pl, which is listed in ypyjIds below.
        jdbc.update("insert into tb_biz_featureclass(f_id,f_name,f_datasourceid,f_shapefieldname) values(?,?,?,'shape')", "u" + tag, "pl_" + tag, ds);
        MockMvc siting = MockMvcBuilders.standaloneSetup(sitingController).build();
        // ypyjIds lists -1 and u plus tag. A touches the planning parcel at the corner 1,1, so
        // only B is expected to remain.
        String sited = JSON.parseObject(siting.perform(post("/siting_analysis/analysis").param("projectName", "p").param("projectUnit", "u")
                        .param("xzqdm", "110105").param("ydlx", "06").param("ypyjIds", "-1,u" + tag).param("factors", "[]"))
                .andReturn().getResponse().getContentAsString()).getJSONObject("data").getString("analysisId");
        JSONObject spots = JSON.parseObject(siting.perform(get("/siting_analysis/getAnalysisSpots").param("analysisId", sited).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.total").value(1)).andReturn().getResponse().getContentAsString()).getJSONArray("rows").getJSONObject(0);
        assertEquals("B", spots.getString("bsm"));
        // The remaining spot's wkt is downloaded as a zip whose first entry is named shape with
        // some extension.
        byte[] zip = siting.perform(get("/siting_analysis/downloadShp").param("wkt", spots.getString("wkt")).param("bsm", "B").param("ydlx", "06").param("area", "8"))
                .andReturn().getResponse().getContentAsByteArray();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            assertTrue(in.getNextEntry().getName().startsWith("shape."));
        }
        // An empty wkt is expected to get 400 Bad Request.
        siting.perform(get("/siting_analysis/downloadShp").param("wkt", "").param("bsm", "B").param("ydlx", "06").param("area", "8")).andExpect(status().isBadRequest());
        siting.perform(post("/siting_analysis/mark").header("access_token", token).param("name", "n" + tag).param("ydlx", "06").param("factors", "[]"));
        siting.perform(get("/siting_analysis/mark.json").header("access_token", token).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].ydlx").value("农业设施建设用地"));
        // As with the plan bookmarks, the ;x suffix must not split off into another condition.
        siting.perform(get("/siting_analysis/mark.json").header("access_token", token).param("page", "1").param("rows", "10").param("keyWord", "n" + tag + ";x"))
                .andExpect(jsonPath("$.rows", hasSize(0)));
        // A factor on feature class u plus tag is saved under the tag key t plus tag.
        siting.perform(post("/siting_analysis/saveFactorItem").param("factorName", "F" + tag).param("featureclassId", "u" + tag).param("tag", "t" + tag)).andExpect(jsonPath("$.status").value("OK"));
        // getFactorItems groups factors by tag, so the new factor is read from data under that
        // key, and its id feeds the next analysis.
        String factor = JSON.parseObject(siting.perform(get("/siting_analysis/getFactorItems")).andExpect(jsonPath("$.data.t" + tag + "[0].factorName").value("F" + tag))
                .andReturn().getResponse().getContentAsString()).getJSONObject("data").getJSONArray("t" + tag).getJSONObject(0).getString("id");
        // 缓冲区内 30 km（无已用地可剔除）：留下贴着因子图层的 A，不留 300 km 外的 B
        String buffered = JSON.parseObject(siting.perform(post("/siting_analysis/analysis").param("projectName", "p").param("projectUnit", "u").param("xzqdm", "110105")
                        .param("ydlx", "06").param("ypyjIds", "-1,x" + tag).param("factors", "[{\"id\":\"" + factor + "\",\"filterType\":2,\"filterValue\":\"30000\"}]"))
                .andReturn().getResponse().getContentAsString()).getJSONObject("data").getString("analysisId");
        // A's corner at 1,1 touches the factor parcel, while B's nearest corner, 5,5, lies about
        // 2.83 degrees from the parcel corner 3,3.
        siting.perform(get("/siting_analysis/getAnalysisSpots").param("analysisId", buffered).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[*].bsm", contains("A")));
    }

    /** 专项统计：保存并开始任务（分析引擎 djfxAndStat 按地块统计），分页查出任务与结果；引擎不认识的服务被拒且不留任务。 */
    @Test
    void specialStatJob() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // Two models: m plus tag uses service DLTB, and n plus tag uses service x plus tag, a name
        // made only for this run.
        jdbc.update("insert into tb_biz_special_stat_model(f_id,f_name,f_servicename) values(?,?,'DLTB'),(?,?,?)", "m" + tag, "M" + tag, "n" + tag, "N" + tag, "x" + tag);
        MockMvc stat = MockMvcBuilders.standaloneSetup(specialStatController).build();
        // wkt[0] binds the first element of the task's wkt list, and the two years go in as year1
        // and year2.
        stat.perform(post("/specialStatController/saveStatTask.json").param("modelId", "m" + tag).param("year1", "2020").param("year2", "2021")
                .param("wkt[0]", "POLYGON((112.5 28.2,113.5 28.2,113.5 28.8,112.5 28.8,112.5 28.2))")).andExpect(jsonPath("$.status").value("OK"));
        // Other tasks may share the page, so the filter picks this model's task, which must show
        // Succeed and the model's name.
        stat.perform(get("/specialStatController/searchStatTaskPage.json").param("page", "1").param("rows", "50"))
                .andExpect(jsonPath("$.rows[?(@.modelId=='m" + tag + "')].taskStatus").value("Succeed"))
                .andExpect(jsonPath("$.rows[?(@.modelId=='m" + tag + "')].modelName").value("M" + tag));
        // The task id is read straight from the table, keyed by this run's unique model id.
        String taskId = jdbc.queryForObject("select f_id from tb_biz_special_stat_task where f_modelid=?", String.class, "m" + tag);
        stat.perform(get("/specialStatController/searchStatResult.json").param("id", taskId))
                .andExpect(jsonPath("$.map.result", containsString("林地"))).andExpect(jsonPath("$.map.result", containsString("2021")));
        // The unknown service, sent with a triangle ring, must be refused, and the count below
        // checks that no task row was kept.
        stat.perform(post("/specialStatController/saveStatTask.json").param("modelId", "n" + tag).param("wkt[0]", "POLYGON((112.5 28.2,113 28.2,113 28.8,112.5 28.2))"))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        assertEquals(0, jdbc.queryForObject("select count(*) from tb_biz_special_stat_task where f_modelid=?", Integer.class, "n" + tag));
    }

    /** 分析服务应答有多行（格式化的 JSON）时整段读回。 */
    @Test
    void analysisServiceAnswerReadWhole() throws Exception {
        // The request body spans three lines, and the answer must come back whole, starting with
        // the method field and ending with the closing braces.
        String answer = oneMapItemNewService.sendHttp("http://localhost:18090/upstream/fx", "{\n\"key\": 1\n}");
        // The answer itself is the failure message, so a mismatch prints what came back.
        assertTrue(answer.startsWith("{\"method\":\"POST\"") && answer.endsWith("}\"}"), answer);
    }

    /**
     * Returns the id of the first row under data; it throws if data is missing or empty.
     */
    static String id(String json) {
        return JSON.parseObject(json).getJSONArray("data").getJSONObject(0).getString("id");
    }

    /** 多文件导入：不能解析的随附文件（如 .dbf）被略过，坐标文件照常读出。 */
    @Test
    void uploadWithUnreadableCompanionFile() throws Exception {
        // The .dbf holds a single byte and cannot be read, yet the request must still yield dk1
        // from the text file.
        MockMvcBuilders.standaloneSetup(analysisController).build()
                .perform(multipart("/analysis/upload2.do").file(new MockMultipartFile("fileData", "a.txt", "text/plain", TXT.getBytes(StandardCharsets.UTF_8)))
                        .file(new MockMultipartFile("fileData", "a.dbf", "application/octet-stream", new byte[]{3})).header("Accept", "application/json, */*"))
                .andExpect(jsonPath("$.geos.dk1").exists());
    }

    /** 选址：已用地缓存表收下与已用地相交的全部地块，换一个行政区再分析，相交地块照样剔除。 */
    @Test
    void sitingUsedLayerCacheServesEveryRun() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        jdbc.update("insert into tb_biz_my_data_source(f_id,f_name,f_connparams,f_username,f_pwd,f_type) values(?,?,?,?,?,2)",
                "d" + tag, "d" + tag, dbUrl.replace("jdbc:postgresql://", ""), dbUser, dbPwd);
        jdbc.execute("create table st_" + tag + "(objectid int, bsm varchar, xzqdm varchar, mj float8, flmc varchar, zygtyt varchar, zygktq varchar, fldm varchar, shape geometry(Polygon,4490))");
        // Three envelopes one unit wide along x: A at 0 in 110105, and C at 2 and D at 5 in
        // 110106.
        jdbc.update("insert into st_" + tag + " select o,b,x,1,'工业','y','q','0601',ST_MakeEnvelope(e,0,e+1,1,4490) from (values(1,'A','110105',0),(2,'C','110106',2),(3,'D','110106',5)) v(o,b,x,e)");
        // Used-land layer: one envelope from 0 to 3 that covers A and C but not D.
        jdbc.execute("create table us_" + tag + " as select 1 objectid, ST_MakeEnvelope(0,0,3,1,4490) shape");
        jdbc.update("insert into tb_biz_featureclass(f_id,f_name,f_datasourceid,f_shapefieldname) values('10',?,?,'shape') on conflict (f_id) do update set f_name=excluded.f_name,f_datasourceid=excluded.f_datasourceid,f_shapefieldname='shape'", "st_" + tag, "d" + tag);
        jdbc.update("insert into tb_biz_featureclass(f_id,f_name,f_datasourceid,f_shapefieldname) values(?,?,?,'shape')", "u" + tag, "us_" + tag, "d" + tag);
        MockMvc siting = MockMvcBuilders.standaloneSetup(sitingController).build();
        String analysisId = null;
        // Runs once per xzqdm. The second run, for 110106, must still drop C even though the first
        // run was for 110105, and only the second run's analysisId is kept.
        for (String xzqdm : new String[]{"110105", "110106"}) {
            analysisId = JSON.parseObject(siting.perform(post("/siting_analysis/analysis").param("projectName", "p").param("projectUnit", "u").param("xzqdm", xzqdm)
                    .param("ydlx", "06").param("ypyjIds", "-1,u" + tag).param("factors", "[]")).andReturn().getResponse().getContentAsString()).getJSONObject("data").getString("analysisId");
        }
        // D is the one parcel in 110106 outside the used-land envelope.
        siting.perform(get("/siting_analysis/getAnalysisSpots").param("analysisId", analysisId).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[*].bsm", contains("D")));
    }
}
