/*
 * Integration tests drive the catalog controllers through standalone MockMvc instances built on
 * the real Spring Boot context, and check each response with JSON path matchers. Where an endpoint
 * returns only a status, the test checks the database through JdbcTemplate instead. Each test
 * derives every name, parent id and scheme id from a random eight-character tag, and most also
 * pick a random catalog type, so lists filtered by them see only that test's rows. Ids are read
 * out of list responses with fastjson and fed into later requests, so the order of requests inside
 * each test matters.
 */
package com.garralin.ns.onemap;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.DataItemCatalogController;
import com.garralin.ns.api.controller.onemap.MapServiceController;
import com.garralin.ns.api.controller.onemap.OneMapCatalogController;
import com.garralin.ns.api.controller.onemap.OneMapCatalogNewController;
import com.garralin.ns.api.controller.onemap.OneMapCatalogSchemeController;
import com.garralin.ns.api.controller.onemap.ResouceClassifyController;
import com.garralin.ns.api.controller.onemap.ThemeCatalogController;
import com.garralin.ns.onemap.service.catalog.OneMapCatalogNewService;
import com.garralin.ns.sys.TestLogin;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.util.UUID;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.orm.jpa.support.OpenEntityManagerInViewInterceptor;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.servlet.handler.WebRequestHandlerInterceptorAdapter;

/**
 * 目录（job 6）：目录方案与专题目录（自动加载）、一张图目录（按目录类型，带图标）、数据项目录的子目录、资源分类的默认项，
 * 经真实控制器与服务写入、读出 PostgreSQL；缺目录类型、重名被拒。
 */
@SpringBootTest(classes = NsApiApplication.class)
class CatalogJobsTest {

    /**
     * Injected controllers are wrapped per test with standaloneSetup, so their services are the
     * real beans. No web-level configuration such as interceptors applies unless it is added to
     * the builder, as the sort test does.
     */
    @Autowired
    private OneMapCatalogSchemeController schemeController;

    @Autowired
    private ThemeCatalogController themeController;
    @Autowired
    private OneMapCatalogController oneMapCatalogController;
    @Autowired
    private DataItemCatalogController dataItemCatalogController;
    @Autowired
    private ResouceClassifyController resouceClassifyController;
    @Autowired
    private MapServiceController mapServiceController;
    @Autowired
    private OneMapCatalogNewController oneMapCatalogNewController;
    @Autowired
    private OneMapCatalogNewService oneMapCatalogNewService;
    /**
     * Issues an access token for a named user; the user-layer test also uses it to find that
     * user's id.
     */
    @Autowired
    private TestLogin testLogin;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Added only in the sort test, so that one EntityManager spans each request there.
     */
    @Autowired
    private OpenEntityManagerInViewInterceptor openEntityManagerInViewInterceptor;

    @Test
    void schemesAndThemeCatalogs() throws Exception {
        // Two separate MockMvc instances are needed because standalone setup only routes to the
        // controllers it was given.
        MockMvc schemes = MockMvcBuilders.standaloneSetup(schemeController).build();
        MockMvc themes = MockMvcBuilders.standaloneSetup(themeController).build();
        // Eight hex characters of a random UUID, for example "3f2a9c1e", which makes the scheme
        // names "A3f2a9c1e" and "B3f2a9c1e".
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // Math.random() is in [0,1), so the product truncates to 0..899999 and the type falls in
        // 100000..999999, always six digits.
        int type = 100000 + (int) (Math.random() * 900000);

        // Two schemes with different names under the same type must both be accepted, which the
        // list below counts.
        schemes.perform(post("/onemapCatalogSchemeController/addCatalogScheme.do").param("name", "A" + tag).param("catalogType", "" + type))
                .andExpect(jsonPath("$.data").value(true));
        schemes.perform(post("/onemapCatalogSchemeController/addCatalogScheme.do").param("name", "B" + tag).param("catalogType", "" + type))
                .andExpect(jsonPath("$.data").value(true));
        // Re-adding name A under the same type must fail, so the list still holds only A and B.
        schemes.perform(post("/onemapCatalogSchemeController/addCatalogScheme.do").param("name", "A" + tag).param("catalogType", "" + type))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        // Without catalogType the add fails with this exact message, and the size check below
        // shows nothing was stored.
        schemes.perform(post("/onemapCatalogSchemeController/addCatalogScheme.do").param("name", "C" + tag))
                .andExpect(jsonPath("$.status").value("FAILURE"))
                .andExpect(jsonPath("$.message").value("目录类型不能为空！"));
        // Filtering by the fresh type returns exactly the two schemes created above.
        String list = schemes.perform(get("/onemapCatalogSchemeController/getCatalogScheme.json").param("catalogType", "" + type))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andReturn().getResponse().getContentAsString();
        // Either of the two scheme ids works here, since everything that follows is created under
        // whichever one comes first.
        String schemeId = JSON.parseObject(list).getJSONArray("data").getJSONObject(0).getString("id");

        // Comma-separated names and logic layer ids in one request must yield two theme catalogs,
        // as the size check below asserts.
        themes.perform(post("/themeCatalogController/addThemeCatalog.do").param("catalogSchemeId", schemeId).param("pid", "-1")
                .param("name", "x" + tag + ",y" + tag).param("logicLayerId", "l1,l2")).andExpect(jsonPath("$.data").value(true));
        // The first entry must be the x theme and the second must carry sort 2, so the list comes
        // back ordered by sort.
        themes.perform(get("/themeCatalogController/getThemeCatalogByCatalogSchemeId.json").param("catalogSchemeId", schemeId))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[0].name").value("x" + tag))
                .andExpect(jsonPath("$.data[1].sort").value(2));
        // Reads the list again only to get the id of the first theme, the x one.
        String themeId = JSON.parseObject(themes.perform(get("/themeCatalogController/getThemeCatalogByCatalogSchemeId.json").param("catalogSchemeId", schemeId))
                .andReturn().getResponse().getContentAsString()).getJSONArray("data").getJSONObject(0).getString("id");
        // The response is not checked; the following read shows whether the flag was stored.
        themes.perform(post("/themeCatalogController/autoLoad.json").param("id", themeId).param("autoLoad", "1"));
        themes.perform(get("/themeCatalogController/getThemeCatalogByCatalogSchemeId.json").param("catalogSchemeId", schemeId))
                .andExpect(jsonPath("$.data[0].autoLoad").value(1));

        // Deleting the scheme reports 1 in data. The theme list read afterwards must be empty, so
        // the scheme's theme catalogs are no longer returned.
        schemes.perform(post("/onemapCatalogSchemeController/deleteCatalogScheme.do").param("id", schemeId)).andExpect(jsonPath("$.data").value(1));
        themes.perform(get("/themeCatalogController/getThemeCatalogByCatalogSchemeId.json").param("catalogSchemeId", schemeId))
                .andExpect(jsonPath("$.data").isEmpty());
    }

    @Test
    void catalogsImagesAndDefaults() throws Exception {
        // Same tag and type scheme as the first test; the type keeps listCatalogs below down to
        // this test's single catalog.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        int type = 100000 + (int) (Math.random() * 900000);
        // Arbitrary bytes used as the file content; findImage must later return exactly these
        // bytes.
        byte[] png = {(byte) 0x89, 'P', 'N', 'G', 4, 5, 6};
        // The upload response body is treated as a path; only its last name part is sent as
        // imageURL when the catalog is added.
        String image = MockMvcBuilders.standaloneSetup(mapServiceController).build()
                .perform(multipart("/mapservice/uploadImage.do").file(new MockMultipartFile("file", "c.png", "image/png", png)))
                .andReturn().getResponse().getContentAsString();
        // 图片目录只收图片
        assertTrue(oneMapCatalogNewService.uploadImgTest(new MockMultipartFile("file", "c.PNG", "image/png", png), null).endsWith(".PNG"));
        // Content declared as text/html with an .html name must be refused by throwing, even
        // though the bytes are identical to the accepted upload.
        assertThrows(IllegalArgumentException.class,
                () -> oneMapCatalogNewService.uploadImgTest(new MockMultipartFile("file", "c.html", "text/html", png), null));

        MockMvc catalogs = MockMvcBuilders.standaloneSetup(oneMapCatalogController).build();
        // Type 0 with pid -1 creates a top-level catalog that refers to the uploaded file by name.
        catalogs.perform(post("/oneMapCatalog/addCatalog.do").param("name", "o" + tag).param("pid", "-1").param("type", "0")
                .param("catalogType", "" + type).param("imageURL", new File(image).getName())).andExpect(jsonPath("$.status").value("OK"));
        // The name list must contain exactly the one new catalog, and its id drives every request
        // that follows.
        String catalogId = JSON.parseObject(catalogs.perform(get("/oneMapCatalog/listCatalogs.json").param("catalogType", "" + type))
                .andExpect(jsonPath("$.data[*].name", contains("o" + tag)))
                .andReturn().getResponse().getContentAsString()).getJSONArray("data").getJSONObject(0).getString("id");
        // Ties the stored imageURL back to the uploaded file: the bytes served for the catalog
        // must equal those uploaded.
        assertArrayEquals(png, catalogs.perform(get("/oneMapCatalog/findImage.do").param("id", catalogId)).andReturn().getResponse().getContentAsByteArray());
        catalogs.perform(post("/oneMapCatalog/addCatalogThematic.do").param("id", catalogId)).andExpect(jsonPath("$.status").value("OK"));
        // The endpoint returns only a status, so the thematic row is counted directly; exactly one
        // row must exist for this catalog id.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from tb_biz_one_map_catalog_thematic where f_id = ?", Integer.class, catalogId));
        // 版本：由服务添加的版本也进入目录的年份
        catalogs.perform(post("/oneMapCatalog/addCatalogLayer.do").param("pid", catalogId).param("version", "2020").param("isDefault", "0"));
        // The service row is inserted directly, and PostgreSQL's RETURNING gives back its
        // generated id for the next request.
        Long svrId = jdbcTemplate.queryForObject("insert into tb_biz_service_basic_info (f_svrtype, f_name, f_url) values (1, ?, 'http://localhost:18090/upstream/a/MapServer') returning f_id", Long.class, "s" + tag);
        // Adds a layer under the catalog from the service id, with a second version value.
        catalogs.perform(post("/oneMapCatalog/addCatalogLayerBySvrId.do").param("svrId", "" + svrId).param("pid", catalogId).param("version", "2023"))
                .andExpect(jsonPath("$.status").value("OK"));
        // years must list both versions, the one from addCatalogLayer and the one from the
        // service, joined by a comma in that order.
        catalogs.perform(get("/oneMapCatalog/findCatalogById.json").param("id", catalogId)).andExpect(jsonPath("$.data.years").value("2020,2023"));

        // 数据项目录：目录下的子目录（计数时未经角色剔除的节点都显示）
        MockMvc items = MockMvcBuilders.standaloneSetup(dataItemCatalogController).build();
        // A top-level folder; catalogSchemeId is a free string here rather than the id of a stored
        // scheme.
        items.perform(post("/dataItemCatalog/addCatalog.do").param("name", "A" + tag).param("pid", "-1").param("type", "0")
                .param("catalogType", "" + type).param("catalogSchemeId", "s" + tag)).andExpect(jsonPath("$.status").value("OK"));
        // The add response carries no id, so the folder is found by its tagged name, which only
        // this run uses.
        String folderId = jdbcTemplate.queryForObject("select f_id from tb_biz_item_catalog where f_name = ?", String.class, "A" + tag);
        items.perform(post("/dataItemCatalog/addCatalog.do").param("name", "B" + tag).param("pid", folderId).param("type", "0")
                .param("catalogType", "" + type).param("catalogSchemeId", "s" + tag)).andExpect(jsonPath("$.status").value("OK"));
        // The child added under the folder must appear nested in the tree as the folder's first
        // child.
        items.perform(get("/dataItemCatalog/listCatalogs.json").param("catalogType", "" + type).param("catalogSchemeId", "s" + tag))
                .andExpect(jsonPath("$.data[0].children[0].name").value("B" + tag));
        // 批量添加后目录树随之更新
        items.perform(post("/dataItemCatalog/addCatalogList.do").param("params", "[{\"name\":\"C" + tag + "\",\"pid\":\"" + folderId
                + "\",\"type\":0,\"catalogType\":" + type + ",\"catalogSchemeId\":\"s" + tag + "\"}]")).andExpect(jsonPath("$.status").value("OK"));
        // After the batch add, the folder's children must be exactly B then C, in that order.
        items.perform(get("/dataItemCatalog/listCatalogs.json").param("catalogType", "" + type).param("catalogSchemeId", "s" + tag))
                .andExpect(jsonPath("$.data[0].children[*].name", contains("B" + tag, "C" + tag)));

        // 资源分类：同级只有一个默认项
        MockMvc classify = MockMvcBuilders.standaloneSetup(resouceClassifyController).build();
        // Both classifies share the parent "p"+tag; their responses are not checked.
        for (String n : new String[]{"x", "y"}) {
            classify.perform(post("/resouceClassify/addClassify.do").param("name", n + tag).param("pid", "p" + tag));
        }
        // The filter string restricts the listing to the shared parent. The test takes list
        // position 0 as x and 1 as y, assuming insertion order.
        String list = classify.perform(get("/resouceClassify/listNoTree.json").param("filterParam", "Q_pid_S_EQ=p" + tag))
                .andReturn().getResponse().getContentAsString();
        String x = JSON.parseObject(list).getJSONArray("data").getJSONObject(0).getString("id");
        String y = JSON.parseObject(list).getJSONArray("data").getJSONObject(1).getString("id");
        // Both calls succeed, but after y is made default only y may have isDefault 1, so setting
        // a default clears the other sibling's flag.
        classify.perform(post("/resouceClassify/setDefault.do").param("id", x)).andExpect(jsonPath("$.status").value("OK"));
        classify.perform(post("/resouceClassify/setDefault.do").param("id", y)).andExpect(jsonPath("$.status").value("OK"));
        classify.perform(get("/resouceClassify/listNoTree.json").param("filterParam", "Q_pid_S_EQ=p" + tag))
                .andExpect(jsonPath("$.data[*].isDefault", contains(0, 1)));
        // Cancelling y's default must leave it at 0, read back through findById.
        classify.perform(post("/resouceClassify/cancelDefault.do").param("id", y)).andExpect(jsonPath("$.status").value("OK"));
        classify.perform(get("/resouceClassify/findById.json").param("id", y)).andExpect(jsonPath("$.data.isDefault").value(0));
        // 改名为同级已有的名称被拒
        classify.perform(post("/resouceClassify/addClassify.do").param("id", y).param("name", "x" + tag).param("pid", "p" + tag))
                .andExpect(jsonPath("$.status").value("FAILURE"));
    }

    /** 资源分类置顶、置底：请求内节点与同级是同一对象（open-in-view，与服务的 MVC 配置一样加上拦截器） */
    @Test
    void classifyMovedToTopAndBottom() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // With the interceptor in place, moves within one request see the same entity objects as
        // the sibling list, as in the service's own MVC setup.
        MockMvc classify = MockMvcBuilders.standaloneSetup(resouceClassifyController)
                .addInterceptors(new WebRequestHandlerInterceptorAdapter(openEntityManagerInViewInterceptor)).build();
        // Three siblings x, y and z under one parent, in that order.
        for (String n : new String[]{"x", "y", "z"}) {
            classify.perform(post("/resouceClassify/addClassify.do").param("name", n + tag).param("pid", "p" + tag));
        }
        String list = classify.perform(get("/resouceClassify/listNoTree.json").param("filterParam", "Q_pid_S_EQ=p" + tag))
                .andReturn().getResponse().getContentAsString();
        // Both ids come from the list read before any move: position 2 (z) gets sortType 0 and
        // position 0 (x) gets sortType 3.
        classify.perform(post("/resouceClassify/sort.json").param("id", JSON.parseObject(list).getJSONArray("data").getJSONObject(2).getString("id")).param("sortType", "0"));
        classify.perform(post("/resouceClassify/sort.json").param("id", JSON.parseObject(list).getJSONArray("data").getJSONObject(0).getString("id")).param("sortType", "3"));
        // The expected result is z, y, x with sort values renumbered 0, 1, 2 and no gaps.
        classify.perform(get("/resouceClassify/listNoTree.json").param("filterParam", "Q_pid_S_EQ=p" + tag))
                .andExpect(jsonPath("$.data[*].name", contains("z" + tag, "y" + tag, "x" + tag)))
                .andExpect(jsonPath("$.data[*].sort", contains(0, 1, 2)));
    }

    /** 数据项目录下的专题：在线查询（带 112 分析）与叠加统计（除去 exceptId）的图层列表、有角色用户的目录导出、按目录方案收藏图层。 */
    @Test
    void catalogLayerListsExportAndCollect() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        int type = 100000 + (int) (Math.random() * 900000);
        // Logs in a fresh user named from the tag so the role binding below affects only this
        // user.
        String token = testLogin.login("u" + tag);
        jdbcTemplate.update("insert into tbsys_role (f_id, f_rolename, f_level) values (?, ?, 1)", "r" + tag, "r" + tag);
        jdbcTemplate.update("insert into tbsys_user_role (f_id, f_userid, f_roleid) values (?, ?, ?)", "r" + tag, testLogin.userId(token), "r" + tag);
        // Two items with sort 1 and 2, each given one default layer of the same version on the
        // next line.
        jdbcTemplate.update("insert into tb_biz_item (f_id, f_name, f_sort) values (?, ?, 1), (?, ?, 2)", "i" + tag, "I" + tag, "j" + tag, "J" + tag);
        jdbcTemplate.update("insert into tb_biz_item_layer (f_id, f_itemid, f_version, f_isdefault) values (?, ?, '2020', 1), (?, ?, '2020', 1)", "li" + tag, "i" + tag, "lj" + tag, "j" + tag);
        // Only item i gets an analysis row of type '112', which is what the online query list is
        // expected to pick up.
        jdbcTemplate.update("insert into tb_biz_one_map_item_analysis (f_id, f_itemid, f_type) values (?, ?, '112')", "a" + tag, "i" + tag);
        MockMvc items = MockMvcBuilders.standaloneSetup(dataItemCatalogController).build();
        // The folder response is not checked; its id is read back by name as in the previous test.
        items.perform(post("/dataItemCatalog/addCatalog.do").param("name", "F" + tag).param("pid", "-1").param("type", "0")
                .param("catalogType", "" + type).param("catalogSchemeId", "s" + tag));
        String folderId = jdbcTemplate.queryForObject("select f_id from tb_biz_item_catalog where f_name = ?", String.class, "F" + tag);
        // Entries of type 1 under the folder, each pointing through logicLayerId at one of the two
        // items.
        for (String item : new String[]{"i", "j"}) {
            items.perform(post("/dataItemCatalog/addCatalog.do").param("name", item + tag).param("pid", folderId).param("type", "1")
                    .param("logicLayerId", item + tag).param("catalogType", "" + type).param("catalogSchemeId", "s" + tag));
        }

        MockMvc catalogs = MockMvcBuilders.standaloneSetup(oneMapCatalogNewController).build();
        catalogs.perform(post("/oneMapCatalogNew/onlineQueryLayerList").header("access_token", token).param("page", "1").param("rows", "10")
                .param("catalogType", "" + type).param("catalogSchemeId", "s" + tag)).andExpect(jsonPath("$.rows[*].name", contains("I" + tag)));
        // Passing exceptId li must leave only j's layer.
        catalogs.perform(post("/oneMapCatalogNew/superpositionOfstatisticsLayerList").header("access_token", token).param("page", "1").param("rows", "10")
                .param("catalogType", "" + type).param("catalogSchemeId", "s" + tag).param("exceptId", "li" + tag))
                .andExpect(jsonPath("$.rows[*].id", contains("lj" + tag)));
        // Without exceptId both layers must be listed, lj before li.
        catalogs.perform(post("/oneMapCatalogNew/superpositionOfstatisticsLayerList").header("access_token", token).param("page", "1").param("rows", "10")
                .param("catalogType", "" + type).param("catalogSchemeId", "s" + tag)).andExpect(jsonPath("$.rows[*].id", contains("lj" + tag, "li" + tag)));

        // Unlike the other calls, the export takes the token as a request parameter. The template
        // arguments ask for a single name column.
        byte[] xlsx = catalogs.perform(get("/oneMapCatalogNew/exportCatalogData").param("token", token).param("catalogType", "" + type)
                .param("catalogSchemeId", "s" + tag).param("templateTitle", "name").param("templateName", "名称")).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            // Row index 3, column 0 must hold the folder and entry names joined by a slash. Entry
            // j's path is expected there.
            assertEquals("F" + tag + "/j" + tag, wb.getSheetAt(0).getRow(3).getCell(0).getStringCellValue());
        }

        // The response is not checked; the next call shows that the layer id was recorded for this
        // user and scheme.
        catalogs.perform(get("/oneMapCatalogNew/findLayerByUserId.json").header("access_token", token).param("layerId", "x" + tag).param("catalogSchemeId", "s" + tag));
        // Called without layerId, it must return the layer id stored by the previous call.
        catalogs.perform(get("/oneMapCatalogNew/findLayerByUserId.json").header("access_token", token).param("catalogSchemeId", "s" + tag))
                .andExpect(jsonPath("$.data.layerId").value("x" + tag));
    }
}
