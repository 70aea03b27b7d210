/*
 * Integration tests for resource-discovery controllers: data deliveries with their items, checks,
 * statistics, exports and certificates; catalog schemes, catalog trees and sorting; organization
 * trees; datasets and service sets; chunked upload; and tool-center groups. Each test builds
 * standalone MockMvc instances over the autowired controllers and reads JSON responses with
 * JsonPath. Where a controller alone cannot set up the state, the test seeds it with JdbcTemplate.
 * Keys made from nanoTime or random UUIDs keep each run's rows apart in shared tables. Excel
 * responses are opened with POI, and the tests check the cells at fixed row and column positions.
 */
package com.garralin.ns.zyfx;

import static org.assertj.core.api.Assertions.assertThat;
import static org.assertj.core.api.Assertions.within;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sys.TestLogin;
import com.garralin.ns.zyfx.controller.DataDeliveryCheckController;
import com.garralin.ns.zyfx.controller.DataDeliveryController;
import com.garralin.ns.zyfx.controller.FileUploadController;
import com.garralin.ns.zyfx.controller.ZyfxCatalogController;
import com.garralin.ns.zyfx.controller.ZyfxCatalogSchemeController;
import com.garralin.ns.zyfx.controller.ZyfxObjectController;
import com.garralin.ns.zyfx.controller.ZyfxOrgController;
import com.garralin.ns.zyfx.controller.ZyfxToolCenterGroupController;
import com.garralin.ns.zyfx.domain.ZyfxCatalogScheme;
import com.garralin.ns.zyfx.service.ZyfxCatalogSchemeService;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** 资源发现：目录方案与目录树（新增、同级重名被拒、层级），授权校验之后在主服务的 bean 上。 */
@SpringBootTest(classes = NsApiApplication.class)
class ZyfxJobsTest {

    @Autowired
    ZyfxCatalogSchemeController schemeController;
    @Autowired
    ZyfxCatalogController catalogController;
    @Autowired
    ZyfxCatalogSchemeService schemeService;
    @Autowired
    DataDeliveryController deliveryController;
    @Autowired
    DataDeliveryCheckController deliveryCheckController;
    @Autowired
    FileUploadController fileUploadController;
    @Autowired
    ZyfxToolCenterGroupController toolCenterGroupController;
    @Autowired
    ZyfxObjectController objectController;
    @Autowired
    ZyfxOrgController orgController;
    @Autowired
    com.garralin.ns.zyfx.controller.DataStatisticsController statisticsController;
    /**
     * Base address of the login service; the overview test obtains an admin token from it.
     */
    @org.springframework.beans.factory.annotation.Value("${sso.url}")
    String uisUrl;
    @Autowired
    JdbcTemplate jdbcTemplate;
    @Autowired
    TestLogin testLogin;

    @Test
    void dataDeliveryWithItemsPagedAndCheckRefusedToNonChecker() throws Exception {
        // Logs in a random user who has no checker role.
        String token = testLogin.login("zyfx-" + UUID.randomUUID());
        String number = "HJ" + System.nanoTime();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(deliveryController, deliveryCheckController).build();
        // Without a number, the submission is rejected for a missing or malformed delivery number.
        mvc.perform(multipart("/dataDelivery/addDataDeliveryInfo.do").header("access_token", token).param("dataName", "无编号"))
                .andExpect(jsonPath("$.status").value("FAILURE"))
                .andExpect(jsonPath("$.message").value("分发单编号格式错误或者不存在"));
        // One item of 1 GB and one of 512 MB. The stored data size is 1 + 512/1024 = 1.5 GB, which
        // the search result checks.
        String items = "[{\"quantity\":1,\"quantityUnit\":\"GB\"},{\"quantity\":512,\"quantityUnit\":\"MB\"}]";
        mvc.perform(multipart("/dataDelivery/addDataDeliveryInfo.do").header("access_token", token).param("number", number)
                        .param("type", "2").param("dataName", "林地").param("dataDeliveryItemsStr", items))
                .andExpect(jsonPath("$.message").value("数据分发提交成功"));
        // The unique number narrows the page to this one delivery, whose id is read for the later
        // calls.
        String id = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/dataDelivery/searchPage.json").header("access_token", token).param("number", number))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].dataSize").value(1.5))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        // A user without checker rights cannot check the delivery.
        mvc.perform(post("/dataDelivery/check/simpleCheck").header("access_token", token).param("id", id).param("checkstatus", "2"))
                .andExpect(jsonPath("$.message").value("当前用户无审批权限"));
        // 汇交人修改自己的汇交（不回传创建人）
        mvc.perform(post("/dataDelivery/updateDataDeliveryInfoBatch.do").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"id\":\"" + id + "\",\"number\":\"" + number + "\",\"dataName\":\"林地\"}]"))
                .andExpect(jsonPath("$.message").value("数据分发提交成功"));

        // 汇交清单 xlsx：模板表头之下每条数据一行
        byte[] xlsx = mvc.perform(get("/dataDelivery/excelExport").header("access_token", token).param("number", number))
                .andReturn().getResponse().getContentAsByteArray();
        // Row 2 holds the template header, with the unit column at index 25. Rows 3 and 4 hold the
        // two items in either order, with the delivery number in column 1. Row 5 must be absent.
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx))) {
            org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheetAt(0);
            assertThat(sheet.getRow(2).getCell(25).getStringCellValue()).isEqualTo("推算单位");
            assertThat(sheet.getRow(3).getCell(1).getStringCellValue()).isEqualTo(number);
            assertThat(java.util.List.of(sheet.getRow(3).getCell(25).getStringCellValue(), sheet.getRow(4).getCell(25).getStringCellValue()))
                    .containsExactlyInAnyOrder("GB", "MB");
            assertThat(sheet.getRow(5)).isNull();
        }
        // 汇交凭证：模板填入本条汇交的编号与数据，转成 PDF 存入文件服务
        mvc.perform(get("/dataDelivery/generateDeliveryCertificate").header("access_token", token).param("id", id))
                .andExpect(jsonPath("$.data").value(org.hamcrest.Matchers.containsString(".pdf")));

        // 类型 1：审核员审核通过，或审核员自己汇交（默认通过），都生成汇交凭证
        String checker = testLogin.loginWithRole("zyfx-" + UUID.randomUUID(), UUID.randomUUID().toString(), "审核员");
        // Two numbers for type 1 deliveries: the first is submitted by the plain user, the second
        // by the checker.
        String first = "HJ" + System.nanoTime(), second = first + "b";
        // The plain user's submission is not asserted here; the checker's approval of it is
        // asserted next.
        mvc.perform(multipart("/dataDelivery/addDataDeliveryInfo.do").header("access_token", token).param("number", first).param("type", "1").param("dataName", "耕地"));
        String firstId = jdbcTemplate.queryForObject("select f_id from tb_share_datadelivery where f_number = ?", String.class, first);
        // The checker approves the first delivery with check status 2.
        mvc.perform(post("/dataDelivery/check/simpleCheck").header("access_token", checker).param("id", firstId).param("checkstatus", "2"))
                .andExpect(jsonPath("$.status").value("OK"));
        // The checker's own submission is accepted, and the query below expects it to be approved
        // with no separate check.
        mvc.perform(multipart("/dataDelivery/addDataDeliveryInfo.do").header("access_token", checker).param("number", second).param("type", "1").param("dataName", "园地"))
                .andExpect(jsonPath("$.message").value("数据分发提交成功"));
        // Both deliveries must be in status 2, each with a certificate URL that points to a PDF.
        assertThat(jdbcTemplate.queryForList("select f_hjcertificate from tb_share_datadelivery where f_number in (?, ?) and f_status = 2", String.class, first, second))
                .hasSize(2).allMatch(url -> url != null && url.contains(".pdf"));
    }

    /** 汇交统计：总汇交量按 GB 计（数据量存的已是 GB） */
    @Test
    void deliveryStatisticsTotalInGb() throws Exception {
        String token = testLogin.login("zyfx-" + UUID.randomUUID());
        MockMvc mvc = MockMvcBuilders.standaloneSetup(deliveryController).build();
        // Reads the total delivery amount from the statistics endpoint as a double.
        java.util.concurrent.Callable<Double> total = () -> ((Number) com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/dataDelivery/query-shareExDeliveryStatic"))
                .andReturn().getResponse().getContentAsString(), "$.data.totalCount")).doubleValue();
        // Only the difference is checked, since other deliveries in the table also add to the
        // total. The 1026.5 GB item should raise it by that amount, within 0.011.
        double before = total.call();
        mvc.perform(multipart("/dataDelivery/addDataDeliveryInfo.do").header("access_token", token).param("number", "HJ" + System.nanoTime())
                        .param("type", "2").param("dataName", "统计").param("dataDeliveryItemsStr", "[{\"quantity\":1026.5,\"quantityUnit\":\"GB\"}]"))
                .andExpect(jsonPath("$.message").value("数据分发提交成功"));
        assertThat(total.call() - before).isCloseTo(1026.5, within(0.011));
    }

    /** 汇交日期（JSON 提交，按 GMT+8）：存为当日零点，清单导出为当日，按当日查得到 */
    @Test
    void deliveryDateKeptOnItsDay() throws Exception {
        String token = testLogin.login("zyfx-" + UUID.randomUUID());
        String number = "HJ" + System.nanoTime();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(deliveryController).build();
        // The date is sent as a day only in a JSON batch submission.
        mvc.perform(post("/dataDelivery/addDataDeliveryInfoBatch.do").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"number\":\"" + number + "\",\"type\":2,\"dataName\":\"日期\",\"time\":\"2033-03-05\"}]"))
                .andExpect(jsonPath("$.message").value("数据分发提交成功"));
        // The database keeps it as midnight of that same day.
        assertThat(jdbcTemplate.queryForObject("select to_char(f_time, 'YYYY-MM-DD HH24:MI') from tb_share_datadelivery where f_number = ?", String.class, number))
                .isEqualTo("2033-03-05 00:00");
        byte[] xlsx = mvc.perform(get("/dataDelivery/excelExport").header("access_token", token).param("number", number))
                .andReturn().getResponse().getContentAsByteArray();
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx))) {
            // The export shows the same day in column 10 of the first data row.
            assertThat(wb.getSheetAt(0).getRow(3).getCell(10).getStringCellValue()).isEqualTo("2033-03-05");
        }
        // With the start and end filters both set to that day, the search still finds the
        // delivery, so the range includes its own day.
        mvc.perform(get("/dataDelivery/searchPage.json").header("access_token", token).param("number", number)
                        .param("strTime", "2033-03-05").param("endTime", "2033-03-05"))
                .andExpect(jsonPath("$.total").value(1));
    }

    /** 已入库表格：数据量范围、项目名称、图件类型各只查得相符的一条 */
    @Test
    void deliveryTableFilteredBySizeProjectAndDataType() throws Exception {
        String n = "HJ" + System.nanoTime();
        // Three rows, each with its own number: a (0.5, first project, vector), b (2, second
        // project, vector) and c (5, first project, imagery).
        jdbcTemplate.update("insert into tb_share_datadelivery (f_id, f_number, f_datasize, f_project, f_datatype) values (?, ?, 0.5, '甲项目', '矢量'),"
                + " (?, ?, 2, '乙项目', '矢量'), (?, ?, 5, '甲项目', '影像')", n + "a", n + "a", n + "b", n + "b", n + "c", n + "c");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(deliveryController).build();
        // Each filter is paired with the one suffix it must leave. The size range 1–2.5 keeps only
        // b, the project filter keeps b, and the imagery type keeps c. Passing number=n keeps all
        // three seeded rows in play, since their numbers all begin with n.
        for (String[] f : new String[][]{{"minDataSize=1&maxDataSize=2.5", "b"}, {"project=乙", "b"}, {"dataType=影像", "c"}}) {
            mvc.perform(get("/dataDelivery/query-shareExDeliveryTableData?number=" + n + "&" + f[0]))
                    .andExpect(jsonPath("$.data.records[*].number").value(org.hamcrest.Matchers.contains(n + f[1])));
        }
    }

    @Test
    void catalogSchemeAndTreeWithLevels() throws Exception {
        MockMvc schemes = MockMvcBuilders.standaloneSetup(schemeController).build();
        MockMvc catalogs = MockMvcBuilders.standaloneSetup(catalogController).build();
        String key = "k" + System.nanoTime();
        // The scheme's id and key are both set to the generated key.
        schemes.perform(post("/zyfx/catalog/scheme/save").param("id", key).param("key", key).param("name", "方案" + key))
                .andExpect(jsonPath("$.status").value("OK"));
        // A second scheme with a different id but the same key is rejected as a duplicate keyword.
        schemes.perform(post("/zyfx/catalog/scheme/save").param("id", key + "b").param("key", key).param("name", "另一" + key))
                .andExpect(jsonPath("$.message").value("关键字不能重复"));
        ZyfxCatalogScheme scheme = schemeService.getById(key);

        // The root node gets an explicit id so its children can name it as pid.
        catalogs.perform(multipart("/zyfx/catalog/save").param("id", key + "r").param("name", "根" + key).param("grouptype", "1").param("schemeid", scheme.getId()))
                .andExpect(jsonPath("$.status").value("OK"));
        for (String name : new String[]{"子一", "子二"}) {
            catalogs.perform(multipart("/zyfx/catalog/save").param("pid", key + "r").param("name", name).param("grouptype", "1").param("schemeid", key))
                    .andExpect(jsonPath("$.status").value("OK"));
        }
        // A sibling with a name already used under the same parent is rejected.
        catalogs.perform(multipart("/zyfx/catalog/save").param("pid", key + "r").param("name", "子一").param("grouptype", "1").param("schemeid", key))
                .andExpect(jsonPath("$.message").value("同一级别下节点名称不能重复"));
        // One root with two children, where the second child sits at level 2. Its id is read for
        // the move.
        String second = com.jayway.jsonpath.JsonPath.read(catalogs.perform(get("/zyfx/catalog/listTree").param("groupType", "1").param("schemeId", key))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].children.length()").value(2))
                .andExpect(jsonPath("$.rows[0].children[1].level").value(2))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].children[1].id");
        // 上移一位：两节点交换排序
        catalogs.perform(post("/zyfx/catalog/sort").param("id", second).param("sortType", "2")).andExpect(jsonPath("$.status").value("OK"));
        // After the move, the two children have swapped places and their sort values read 1 and 2.
        catalogs.perform(get("/zyfx/catalog/listTree").param("groupType", "1").param("schemeId", key))
                .andExpect(jsonPath("$.rows[0].children[*].name").value(org.hamcrest.Matchers.contains("子二", "子一")))
                .andExpect(jsonPath("$.rows[0].children[*].sort").value(org.hamcrest.Matchers.contains(1, 2)));
    }

    /** 方案树与机构树（上级 -1 为顶层），数据概览按方案的上级取数 */
    @Test
    void schemeAndOrganizationTreesAndOverview() throws Exception {
        String key = "t" + System.nanoTime();
        MockMvc schemes = MockMvcBuilders.standaloneSetup(schemeController).build();
        // A parent id of -1 makes the scheme top level; two child schemes are then saved under it.
        schemes.perform(post("/zyfx/catalog/scheme/save").param("id", key).param("key", key).param("name", "方案" + key).param("pid", "-1"))
                .andExpect(jsonPath("$.status").value("OK"));
        for (String c : new String[]{"a", "b"}) {
            schemes.perform(post("/zyfx/catalog/scheme/save").param("id", key + c).param("key", key + c).param("name", "子方案" + key + c).param("pid", key))
                    .andExpect(jsonPath("$.status").value("OK"));
        }
        // Picks this run's scheme out of the whole tree and expects its two children in any order.
        schemes.perform(get("/zyfx/catalog/scheme/listTree"))
                .andExpect(jsonPath("$.rows[?(@.id == '" + key + "')].children[*].id").value(org.hamcrest.Matchers.containsInAnyOrder(key + "a", key + "b")));

        MockMvc orgs = MockMvcBuilders.standaloneSetup(orgController).build();
        // An organization root with two departments; the tree lists them in save order.
        orgs.perform(post("/zyfx/org/save").param("id", key).param("name", "机构" + key)).andExpect(jsonPath("$.status").value("OK"));
        for (String c : new String[]{"a", "b"}) {
            orgs.perform(post("/zyfx/org/save").param("id", key + c).param("pid", key).param("name", "科室" + c)).andExpect(jsonPath("$.status").value("OK"));
        }
        orgs.perform(get("/zyfx/org/listTree"))
                .andExpect(jsonPath("$.rows[?(@.id == '" + key + "')].children[*].name").value(org.hamcrest.Matchers.contains("科室a", "科室b")));

        // 数据概览：上级为 1 的方案下挂接的资源量，与登录服务的用户数、在线数（以登录服务签发的 token）
        String uisToken = com.jayway.jsonpath.JsonPath.read(cn.hutool.http.HttpUtil.post(uisUrl + "/manager/Oauth/accesstokenFromPlatform", "username=admin&password=admin"), "$.data.access_token");
        // The overview is requested with the admin token from the login service.
        String overview = MockMvcBuilders.standaloneSetup(statisticsController).build()
                .perform(get("/zyfx/dataStatistics/dataOverview.json").header("access_token", uisToken))
                .andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString();
        int online = com.jayway.jsonpath.JsonPath.read(overview, "$.result.onlineUserTotal");
        // The online count must be positive and no greater than the user total, as the token came
        // from a fresh admin login.
        assertThat(online).isPositive().isLessThanOrEqualTo((int) com.jayway.jsonpath.JsonPath.read(overview, "$.result.userTotal"));
    }

    /**
     * 数据集挂到目录：带数据节点的目录树、空间检索（与范围相交的）、元数据批量导出（数据量、坐标系取自数据集）
     */
    @Test
    void datasetsInCatalogTreeSpatialSearchAndExport() throws Exception {
        String key = "d" + System.nanoTime();
        // A scheme and a root catalog node that the datasets are attached to.
        MockMvcBuilders.standaloneSetup(schemeController).build().perform(post("/zyfx/catalog/scheme/save").param("id", key).param("key", key).param("name", "方案" + key));
        MockMvc catalogs = MockMvcBuilders.standaloneSetup(catalogController).build();
        catalogs.perform(multipart("/zyfx/catalog/save").param("id", key + "r").param("name", "根" + key).param("grouptype", "1").param("schemeid", key));
        MockMvc objects = MockMvcBuilders.standaloneSetup(objectController).build();
        // Each row lists name, xmin, ymin, xmax, ymax and data amount. The near dataset covers
        // 100–101 by 20–21 and the far one 120–121 by 40–41.
        String[][] sets = {{"近" + key, "100", "20", "101", "21", "12.5"}, {"远" + key, "120", "40", "121", "41", "3"}};
        for (String[] d : sets) {
            // Saves a dataset with extent, amount and SRS; its id comes back in data and is
            // attached to the root node.
            String id = com.jayway.jsonpath.JsonPath.read(objects.perform(multipart("/zyfx/object/saveDataset").param("name", d[0]).param("grouptype", "1").param("lylx", "自建")
                            .param("xmin", d[1]).param("ymin", d[2]).param("xmax", d[3]).param("ymax", d[4]).param("sjl", d[5]).param("srs", "EPSG:4490"))
                    .andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString(), "$.data");
            catalogs.perform(post("/zyfx/catalog/regObjectSets").param("nodeId", key + "r").param("ids", id).param("groupType", "1")).andExpect(jsonPath("$.status").value("OK"));
        }
        // A dataset saved with no source type, extent or amount is still accepted. It is not
        // attached to the catalog, so the tree below shows only the two attached datasets.
        objects.perform(multipart("/zyfx/object/saveDataset").param("name", "无来源" + key).param("grouptype", "1")).andExpect(jsonPath("$.status").value("OK"));
        // With needDataNode on, the attached datasets appear as children of the root node.
        catalogs.perform(get("/zyfx/catalog/listTree").param("groupType", "1").param("schemeId", key).param("needDataNode", "true"))
                .andExpect(jsonPath("$.rows[0].children[*].name").value(org.hamcrest.Matchers.containsInAnyOrder("近" + key, "远" + key)));
        // The search box 99;19;102;22 contains the near dataset's extent and is far from the
        // other's, so exactly one result comes back.
        objects.perform(get("/zyfx/object/spatialSeach").param("schemeId", key).param("groupType", "1").param("range", "99;19;102;22").param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].name").value("近" + key));

        // Exports every dataset of group type 1, so rows from other runs are present too, and the
        // near row is found by name.
        byte[] xlsx = objects.perform(get("/zyfx/object/dataBatchExport").param("grouptype", "1")).andReturn().getResponse().getContentAsByteArray();
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx))) {
            org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheetAt(0);
            java.util.List<String> header = new java.util.ArrayList<>();
            // The header row gives column positions by name, so each cell of the near dataset's
            // row can be read by its header.
            sheet.getRow(0).forEach(c -> header.add(c.getStringCellValue()));
            assertThat(header).contains("数据量", "坐标系");
            java.util.Map<String, String> near = new java.util.HashMap<>();
            for (org.apache.poi.ss.usermodel.Row row : sheet) {
                if (("近" + key).equals(row.getCell(header.indexOf("名称")).getStringCellValue())) {
                    header.forEach(h -> near.put(h, row.getCell(header.indexOf(h)).getStringCellValue()));
                }
            }
            // The amount and SRS come back as the strings given when the dataset was saved.
            assertThat(near).containsEntry("数据量", "12.5").containsEntry("坐标系", "EPSG:4490");
        }
    }

    /** 服务集按旧版 inputparams 的地址列表保存接口；应用目录导出：每个目录一页，节点按层级缩进 */
    @Test
    void serviceApisFromInputParamsAndAppCatalogExport() throws Exception {
        String key = "s" + System.nanoTime();
        MockMvc objects = MockMvcBuilders.standaloneSetup(objectController).build();
        // The inputparams JSON holds a list of named URLs; each entry becomes an API of the new
        // service set.
        String id = com.jayway.jsonpath.JsonPath.read(objects.perform(multipart("/zyfx/object/saveServerset").param("name", "服务" + key).param("grouptype", "2").param("lylx", "自建")
                        .param("gs", "MapServer").param("inputparams", "{\"urls\":[{\"name\":\"查询\",\"url\":\"http://localhost/q\"},{\"name\":\"要素\",\"url\":\"http://localhost/f\"}]}"))
                .andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString(), "$.data");
        objects.perform(get("/zyfx/object/service/Apis").param("id", id))
                .andExpect(jsonPath("$.result[*].name").value(org.hamcrest.Matchers.containsInAnyOrder("查询", "要素")));

        jdbcTemplate.update("insert into app_catalog (id, name) values (?, ?)", key, "应用" + key);
        // Three nodes: a root at order 1 that belongs to the catalog, and two children of it, one
        // at order 2 and one at order 1.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, catalog_id, father_id, node_name, \"order\") values (?, ?, ?, null, '自然资源', 1), (?, ?, null, ?, '土地', 2), (?, ?, null, ?, '林地', 1)",
                key + "1", key + "n1", key, key + "2", key + "n2", key + "n1", key + "3", key + "n3", key + "n1");
        byte[] xlsx = MockMvcBuilders.standaloneSetup(catalogController).build().perform(get("/zyfx/catalog/appCatalogExport"))
                .andReturn().getResponse().getContentAsByteArray();
        try (org.apache.poi.xssf.usermodel.XSSFWorkbook wb = new org.apache.poi.xssf.usermodel.XSSFWorkbook(new java.io.ByteArrayInputStream(xlsx))) {
            // The sheet is named after the catalog. The root sits in column 1 of row 0. The child
            // with order 1 comes next, one column further in. The other child's row has its parent
            // path in column 3.
            org.apache.poi.ss.usermodel.Sheet sheet = wb.getSheet("应用" + key);
            assertThat(sheet.getRow(0).getCell(1).getStringCellValue()).isEqualTo("自然资源");
            assertThat(sheet.getRow(1).getCell(2).getStringCellValue()).isEqualTo("林地");
            assertThat(sheet.getRow(2).getCell(3).getStringCellValue()).isEqualTo("自然资源/土地");
        }
    }

    @Test
    void chunkedUploadIsMergedInChunkOrder() throws Exception {
        String token = testLogin.login("zyfx-" + UUID.randomUUID());
        String md5 = "m" + System.nanoTime();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(fileUploadController).build();
        // The loop visits i = 1 and then i = 0, so chunk 0 carries "hello " and chunk 1 carries
        // "world". The chunk size of 6 is the length of the first part, and 6 + 5 gives the file
        // size of 11.
        String[] parts = {"world", "hello "};
        for (int i : new int[]{1, 0}) {
            mvc.perform(multipart("/fileupload/upLoadFileByChunk").file(new MockMultipartFile("chunk", parts[i].getBytes())).header("access_token", token)
                            .param("filename", "a.txt").param("originalFileName", md5 + ".txt").param("md5", md5).param("chunkIndex", String.valueOf(1 - i))
                            .param("chunkCount", "2").param("chunkSize", "6").param("fileSize", "11").param("isParallel", "true"))
                    .andExpect(jsonPath("$.message").value("分片上传成功"));
        }
        // Merging returns the absolute path of the joined file, whose content must read hello
        // world.
        String path = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/fileupload/upLoadFileCompleteWithMerge")
                        .param("filename", "a.txt").param("originalFileName", md5 + ".txt").param("md5", md5))
                .andExpect(jsonPath("$.message").value("数据上传成功"))
                .andReturn().getResponse().getContentAsString(), "$.data.absolutePath");
        assertThat(Files.readString(Paths.get(path))).isEqualTo("hello world");
        // 没有上传记录的文件：合并失败
        mvc.perform(get("/fileupload/upLoadFileCompleteWithMerge").param("filename", "b.txt").param("originalFileName", "b" + md5 + ".txt").param("md5", "b" + md5))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        MockMvcBuilders.standaloneSetup(deliveryController).build().perform(get("/dataDelivery/upLoadFileCompleteWithMerge")
                        .param("filename", "b.txt").param("originalFileName", "b" + md5 + ".txt").param("md5", "b" + md5))
                .andExpect(jsonPath("$.status").value("FAILURE"));
    }

    @Test
    void toolCenterGroupsMovedToFirstShiftTheOthers() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(toolCenterGroupController).build();
        String scheme = "s" + System.nanoTime();
        // A group without a name is rejected.
        mvc.perform(post("/zyfx/toolcenter/group/save").contentType(MediaType.APPLICATION_JSON).content("{\"schemeId\":\"" + scheme + "\"}"))
                .andExpect(jsonPath("$.message").value("分组名称不能为空"));
        // Three groups with sort values 1 to 3, so the list returns them in that order and index 2
        // is the third.
        for (int i = 1; i <= 3; i++) {
            mvc.perform(post("/zyfx/toolcenter/group/save").contentType(MediaType.APPLICATION_JSON)
                            .content("{\"name\":\"组" + i + "\",\"schemeId\":\"" + scheme + "\",\"sort\":" + i + "}"))
                    .andExpect(jsonPath("$.data").value("保存成功"));
        }
        String third = com.jayway.jsonpath.JsonPath.read(mvc.perform(get("/zyfx/toolcenter/group/list/" + scheme))
                .andReturn().getResponse().getContentAsString(), "$.data[2].id");
        // Moving the third group to the front pushes the other two back one place each, keeping
        // their order.
        mvc.perform(post("/zyfx/toolcenter/group/moveToFirst").param("id", third));
        mvc.perform(get("/zyfx/toolcenter/group/list/" + scheme))
                .andExpect(jsonPath("$.data[*].name").value(org.hamcrest.Matchers.contains("组3", "组1", "组2")));
    }
}
