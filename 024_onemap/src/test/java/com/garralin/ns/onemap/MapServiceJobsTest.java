/*
 * Takes one map service through its whole life across several controllers that share a PostgreSQL
 * database. The steps are registration with an uploaded image and a region code, listing, an
 * application by a logged-in user, approval, the token URL, a change of grant status, linking to a
 * unit, and classification. Later steps reuse ids read from earlier responses (svrId, applyId,
 * unitId), so the order inside servicesAppliesAndUnits matters. Rows that the endpoints only read,
 * such as regions, analyses and analysis services, are written straight to the tables with
 * JdbcTemplate and keyed by a random tag, so parallel or repeated runs do not collide.
 */
package com.garralin.ns.onemap;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.BizMapServiceController;
import com.garralin.ns.api.controller.onemap.MapServiceApplyController;
import com.garralin.ns.api.controller.onemap.MapServiceController;
import com.garralin.ns.api.controller.onemap.Service2ClassifyController;
import com.garralin.ns.api.controller.onemap.ServiceCatalogController;
import com.garralin.ns.api.controller.onemap.Unit2ServiceController;
import com.garralin.ns.api.controller.onemap.UnitManageController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.util.List;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 一张图服务（job 9）：登记服务（带缩略图、重名被拒、行政区全称）、申请与审核（令牌即申请 id、授权状态）、服务列表带申请状态、
 * 服务监控、单元与服务、服务分类，经真实控制器与 PostgreSQL。
 */
@SpringBootTest(classes = NsApiApplication.class)
class MapServiceJobsTest {

    /**
     * Gives an access_token value for a named user; the tests pass a second, different name when
     * they need another user.
     */
    @Autowired
    private TestLogin testLogin;
    /**
     * Seeds and checks rows directly in tables that the controllers read or write.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private MapServiceController mapServiceController;
    @Autowired
    private MapServiceApplyController mapServiceApplyController;
    @Autowired
    private UnitManageController unitManageController;
    @Autowired
    private Unit2ServiceController unit2ServiceController;
    @Autowired
    private Service2ClassifyController service2ClassifyController;
    @Autowired
    private BizMapServiceController bizMapServiceController;
    @Autowired
    private ServiceCatalogController serviceCatalogController;

    @Test
    void servicesAppliesAndUnits() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String token = testLogin.login("u" + tag);
        MockMvc svc = MockMvcBuilders.standaloneSetup(mapServiceController).build();
        // 行政区（部署时导入的区划数据）：省 p、其下市 c
        String p = "97" + (100 + (int) (Math.random() * 900)) + "0", c = p.substring(0, 4) + "01";
        // Inserts the two region rows so the service's city code can be resolved to a full name;
        // they are removed again once that name has been checked.
        jdbcTemplate.update("insert into tb_cfg_region (f_id, f_name, f_code, f_pcode, f_level) values (?, '甲省', ?, null, 1), (?, '乙市', ?, ?, 2)",
                "a" + tag, p, "b" + tag, c, p);
        // A short byte array uploaded as a PNG; the test only checks that the same bytes come
        // back.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 1, 2, 3};
        // The raw response body of the upload is used as the service's image path.
        String image = svc.perform(multipart("/mapservice/uploadImage.do").file(new MockMultipartFile("file", "p.png", "image/png", png)))
                .andReturn().getResponse().getContentAsString();
        // Backslashes in the returned path are doubled so that the path stays a valid JSON string
        // literal inside dataJson.
        String json = "{\"name\":\"s" + tag + "\",\"url\":\"http://localhost:18090/upstream/a/MapServer\",\"servicetype\":1,\"xzqdm\":\"" + c
                + "\",\"imageUrl\":\"" + image.replace("\\", "\\\\") + "\"}";

        svc.perform(post("/mapservice/addOne.action").param("dataJson", json)).andExpect(jsonPath("$.status").value("OK"));
        // Submitting the identical JSON again must fail with the duplicate-name message for this
        // name.
        svc.perform(post("/mapservice/addOne.action").param("dataJson", json))
                .andExpect(jsonPath("$.message").value("已经存在名称为：【s" + tag + "】的数据"));
        // Lists the service by its exact name with the user's token; apply must be empty because
        // nothing has been applied for yet, and the row's id becomes svrId for every later step.
        String svrId = JsonPath.read(svc.perform(get("/mapservice/list.json").header("access_token", token)
                .param("filterParam", "Q_name_S_EQ=s" + tag).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].apply").isEmpty())
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        // findImage must return exactly the bytes that were uploaded.
        assertArrayEquals(png, svc.perform(get("/mapservice/findImage.do").param("id", svrId)).andReturn().getResponse().getContentAsByteArray());
        // xzqmc joins the province and city names with a slash, both taken from the region rows
        // inserted above.
        svc.perform(get("/mapservice/findOne.json").param("id", svrId)).andExpect(jsonPath("$.data.xzqmc").value("甲省/乙市"));
        // The region rows are gone after this point, so later checks only look at the stored city
        // code.
        jdbcTemplate.update("delete from tb_cfg_region where f_id in (?, ?)", "a" + tag, "b" + tag);

        // The application is filed as the token's user; the region code sent here is separate from
        // the seeded regions.
        svc.perform(post("/mapservice/applyOne.action").header("access_token", token).param("svrId", svrId)
                .param("reason", "规划").param("name", "申请" + tag).param("xzqdm", "420100")).andExpect(jsonPath("$.status").value("OK"));
        // The new application must list with state 0 and carry its service's name; its id becomes
        // applyId.
        String applyId = JsonPath.read(svc.perform(get("/mapservice/listApply.action").header("access_token", token).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].state").value(0))
                .andExpect(jsonPath("$.rows[0].service.name").value("s" + tag))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        MockMvc applies = MockMvcBuilders.standaloneSetup(mapServiceApplyController).build();
        // Approves the application with state 1 and an expiry time; the service list for this user
        // must then show apply.state 1.
        applies.perform(post("/svrApply/avalOne.action").header("access_token", token).param("id", applyId).param("msg", "ok")
                        .param("state", "1").param("expireTime", "2099-01-01 00:00:00")).andExpect(jsonPath("$.status").value("OK"));
        svc.perform(get("/mapservice/list.json").header("access_token", token).param("filterParam", "Q_name_S_EQ=s" + tag).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].apply.state").value(1));
        // 令牌即申请 id（GWTOKEN），只给申请人本人；授权状态的更新在事务中执行
        svc.perform(get("/mapservice/urlApply.action").header("access_token", testLogin.login("o" + tag)).param("id", applyId))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        // With the applicant's own token, the text after GWTOKEN= (eight characters skipped past
        // the index) must equal applyId.
        String url = JsonPath.read(svc.perform(get("/mapservice/urlApply.action").header("access_token", token).param("id", applyId))
                .andReturn().getResponse().getContentAsString(), "$.data");
        assertEquals(applyId, url.substring(url.indexOf("GWTOKEN=") + 8));
        // Fetching the URL must also leave exactly one token row whose id is the application id.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from tb_biz_map_service_token where f_id = ?", Integer.class, applyId));
        // Sets status 0 on the application without checking this response; the effect is checked
        // through the granted field in the next listing.
        applies.perform(post("/svrApply/update.do").param("id", applyId).param("status", "0"));
        svc.perform(get("/mapservice/listApply.action").header("access_token", token).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].granted").value(0));
        // The business-service view for this user must carry the approved state, the service name
        // and the city code stored at registration.
        MockMvcBuilders.standaloneSetup(bizMapServiceController).build()
                .perform(get("/bizMapServiceController/searchBizMapService.do").header("access_token", token).param("id", svrId))
                .andExpect(jsonPath("$.data.apply.state").value(1))
                .andExpect(jsonPath("$.data.name").value("s" + tag)).andExpect(jsonPath("$.data.xzqdm").value(c));
        // Only checks that the monitoring list answers with a numeric total.
        svc.perform(get("/mapservice/listForMonitor.json").param("page", "1").param("rows", "10")).andExpect(jsonPath("$.total").isNumber());

        MockMvc units = MockMvcBuilders.standaloneSetup(unitManageController).build();
        // The unit is created by name and found again with a JSONPath filter on that name, because
        // the add response is not read for an id.
        units.perform(post("/unitManage/addOne.do").param("name", "单位" + tag)).andExpect(jsonPath("$.status").value("OK"));
        List<String> unitIds = JsonPath.read(units.perform(get("/unitManage/listAll.json")).andReturn().getResponse().getContentAsString(),
                "$.data[?(@.name == '单位" + tag + "')].id");
        // The tag in the name should make the filter match a single unit, whose id is taken.
        String unitId = unitIds.get(0);
        MockMvc u2s = MockMvcBuilders.standaloneSetup(unit2ServiceController).build();
        // dataJson is an array of unit and service id pairs; one pair links the new unit to the
        // service.
        u2s.perform(post("/unit2service/saveService.do").param("dataJson", "[{\"unitId\":\"" + unitId + "\",\"svrId\":\"" + svrId + "\"}]"));
        u2s.perform(get("/unit2service/listServiceByUnitId.json").param("unitId", unitId)).andExpect(jsonPath("$.rows[0].name").value("s" + tag));
        // listBySvrId nests each service's units, so the linked unit must show up under the first
        // result.
        svc.perform(get("/mapservice/listBySvrId.json").param("ids", svrId)).andExpect(jsonPath("$.data[0].units[0].name").value("单位" + tag));

        MockMvc cls = MockMvcBuilders.standaloneSetup(service2ClassifyController).build();
        // The classify id is just a tagged string; no classify row is created for it.
        cls.perform(post("/service2Classify/saveOne.action").param("svrId", svrId).param("clsId", "c" + tag));
        cls.perform(get("/service2Classify/listByClsId.json").param("clsId", "c" + tag)).andExpect(jsonPath("$.data[0].svrId").value(svrId));
    }

    /** 修改服务：原无 funKey 的服务可改；改名同时换 funKey，用旧 funKey 的分析改用新键。 */
    @Test
    void editedServiceMovesItsFunKey() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // Seeds a service row with no funKey and an analysis row whose key is k plus the tag.
        jdbcTemplate.update("insert into tb_biz_mapservice (f_id, f_name, f_servicetype) values (?, ?, 1)", "s" + tag, "s" + tag);
        jdbcTemplate.update("insert into tb_biz_one_map_item_analysis (f_id, f_key, f_type) values (?, ?, '1')", "a" + tag, "k" + tag);
        MockMvc svc = MockMvcBuilders.standaloneSetup(mapServiceController).build();
        // Saving with the existing id must succeed and set the service's funKey to that analysis
        // key.
        svc.perform(post("/mapservice/addOne.action").param("dataJson", "{\"id\":\"s" + tag + "\",\"name\":\"s" + tag + "\",\"servicetype\":1,\"funKey\":\"k" + tag + "\"}"))
                .andExpect(jsonPath("$.status").value("OK"));
        // Renaming the service and switching its funKey to n plus the tag must also rewrite the
        // analysis row's key, which is checked next.
        svc.perform(post("/mapservice/addOne.action").param("dataJson", "{\"id\":\"s" + tag + "\",\"name\":\"r" + tag + "\",\"servicetype\":1,\"funKey\":\"n" + tag + "\"}"))
                .andExpect(jsonPath("$.status").value("OK"));
        assertEquals("n" + tag, jdbcTemplate.queryForObject("select f_key from tb_biz_one_map_item_analysis where f_id = ?", String.class, "a" + tag));
    }

    /** 分析服务分页：按年度查出本年度的分析服务，各列带回。 */
    @Test
    void analysisServicePage() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // The year falls between 3000 and 8999, so only the two rows inserted below can match it.
        int year = 3000 + (int) (Math.random() * 6000);
        // Both rows share that year: row a has service type 1 and count 2, row b has type 3 and
        // count 0.
        jdbcTemplate.update("insert into tb_biz_analysis_service (f_id, f_year, f_servicetype, f_createtime, f_count) values (?, ?, 1, now(), 2), (?, ?, 3, now(), 0)",
                "a" + tag, year, "b" + tag, year);
        // The year query must return both rows, and row a, picked by its id, must carry back
        // service type 1 and count 2.
        MockMvcBuilders.standaloneSetup(serviceCatalogController).build()
                .perform(get("/serviceCatalogController/searchAnalyServicePage.json").header("access_token", testLogin.login("u" + tag))
                        .param("page", "1").param("rows", "10").param("year", "" + year))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[?(@.id == 'a" + tag + "')].servicetype").value(1))
                .andExpect(jsonPath("$.rows[?(@.id == 'a" + tag + "')].count").value(2));
    }
}
