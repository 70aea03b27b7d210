/*
 * Drives the share module end to end through its HTTP controllers inside a booted NsApiApplication
 * context. Each test builds a standalone MockMvc for just the controllers it needs, so none of the
 * application's servlet filters run. It logs users in through TestLogin, seeds and checks rows
 * directly with JdbcTemplate, and makes every name, role and catalog unique with random UUIDs, so
 * tests that share the database never see each other's rows. AuthService temporarily points the
 * proxy authorize service's authServiceUrl at a local HTTP server that forwards to controllers in
 * the same context. One test also calls the extraction engine at the task schedule URL.
 */
package com.garralin.ns.share;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.http.HttpRequest;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.share.DataCatalogController;
import com.garralin.ns.api.controller.share.DataTreeController;
import com.garralin.ns.api.controller.share.RestServiceApplyController;
import com.garralin.ns.api.controller.share.RestServiceCatalogController;
import com.garralin.ns.api.controller.share.RestServiceCatalogNodeController;
import com.garralin.ns.api.controller.share.RestServiceCheckController;
import com.garralin.ns.api.controller.share.RestServiceController;
import com.garralin.ns.api.controller.share.RestServiceHotTagController;
import com.garralin.ns.monitor.controller.AccessAuthorizeController;
import com.garralin.ns.monitor.controller.AccessManagerController;
import com.garralin.ns.share.service.IRestServiceProxyAuthorizeService;
import com.garralin.ns.sys.TestLogin;
import com.garralin.ns.task.service.TaskService;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayInputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import java.util.stream.StreamSupport;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.apache.poi.ss.usermodel.DataFormatter;
import org.apache.poi.ss.usermodel.Sheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.HttpMethod;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockHttpServletResponse;
import org.springframework.test.util.AopTestUtils;
import org.springframework.test.util.ReflectionTestUtils;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.request.MockMvcRequestBuilders;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 011 的 restServiceController 经 031 的组件服务：新增、重名被拒、按名称分页查询（授权校验之后）。
 */
@SpringBootTest(classes = NsApiApplication.class)
class ShareJobsTest {

    @Autowired
    private RestServiceController restServiceController;
    @Autowired
    private RestServiceApplyController restServiceApplyController;
    @Autowired
    private RestServiceCheckController restServiceCheckController;
    @Autowired
    private RestServiceCatalogNodeController catalogNodeController;
    @Autowired
    private RestServiceCatalogController catalogController;
    @Autowired
    private DataTreeController dataTreeController;
    @Autowired
    private DataCatalogController dataCatalogController;
    @Autowired
    private RestServiceHotTagController hotTagController;
    @Autowired
    private AccessAuthorizeController accessAuthorizeController;
    @Autowired
    private AccessManagerController accessManagerController;
    /**
     * Used only by AuthService, which needs the bean behind this proxy to swap its authServiceUrl
     * field.
     */
    @Autowired
    private IRestServiceProxyAuthorizeService proxyAuthorizeService;
    /**
     * Writes fixtures the controllers offer no endpoint for, such as role rights, collections,
     * dictionaries and menus, and reads back columns that the responses do not expose.
     */
    @Autowired
    private JdbcTemplate jdbcTemplate;
    /**
     * Supplies the base URL of the extraction engine that the data center test downloads its
     * results from.
     */
    @Autowired
    private TaskService taskService;
    /**
     * login returns an access token for a new user, loginWithRole also gives that user a role with
     * the given id, and userId maps a token back to its user id for database checks.
     */
    @Autowired
    private TestLogin testLogin;

    @Test
    void addComponentServiceRefuseSameNameAndSearchPage() throws Exception {
        String token = testLogin.login("share-" + UUID.randomUUID());
        MockMvc mvc = MockMvcBuilders.standaloneSetup(restServiceController).build();
        String name = "服务-" + UUID.randomUUID();
        // Type 6 is neither Data nor Analysis, so the dispatcher sends this service to the
        // component implementation.
        String body = "{\"name\":\"" + name + "\",\"type\":6,\"groupId\":\"g1\",\"url\":\"http://localhost/a\",\"count\":0}";

        mvc.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.status").value("OK"));
        // Posting the identical body a second time must be refused with the duplicate-name
        // message.
        mvc.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON).content(body))
                .andExpect(jsonPath("$.message").value("名称【" + name + "】已存在"));
        // The name search expects exactly one hit, and that hit's count reads 1 although the add
        // posted 0.
        mvc.perform(post("/restServiceController/searchPage.json").header("access_token", token).param("type", "6").param("name", name))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].count").value(1));

        // 批量删除：ids 以逗号分隔
        String second = name + "-2";
        // The second service's name starts with the first one's name, and the add result is not
        // checked because the search below counts both services.
        mvc.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON).content(body.replace(name, second)));
        jdbcTemplate.update("update tb_share_service set f_count = null where f_name = ?", second); // 访问量为空的服务也能搜到
        // The name search matches both services here, so total becomes 2, which also shows that a
        // row with a null count is still found; their ids feed the batch delete.
        List<String> ids = JsonPath.read(mvc.perform(post("/restServiceController/searchPage.json").header("access_token", token).param("type", "6").param("name", name))
                .andExpect(jsonPath("$.total").value(2)).andReturn().getResponse().getContentAsString(), "$.rows[*].id");
        // The ids go in as one comma-joined parameter, for example "idA,idB".
        mvc.perform(post("/restServiceController/deleteByIds.json").param("ids", String.join(",", ids)).param("type", "6"))
                .andExpect(jsonPath("$.status").value("OK"));
        // After the batch delete, neither of the two names is found any more.
        mvc.perform(post("/restServiceController/searchPage.json").header("access_token", token).param("type", "6").param("name", name))
                .andExpect(jsonPath("$.total").value(0));
    }

    /** 热门标签记下创建人 */
    @Test
    void hotTagKeepsItsCreator() throws Exception {
        String token = testLogin.login("share-" + UUID.randomUUID());
        String name = "标签-" + UUID.randomUUID();
        MockMvcBuilders.standaloneSetup(hotTagController).build()
                .perform(post("/restServiceHotTagController/add.json").header("access_token", token).param("name", name).param("type", "6"))
                .andExpect(jsonPath("$.status").value("OK"));
        // Reads the creator column straight from the table, because the add response does not echo
        // it.
        assertThat(jdbcTemplate.queryForObject("select f_userid from tb_share_service_hottag where f_name = ?", String.class, name)).isEqualTo(testLogin.userId(token));
    }

    /**
     * 服务申请审核通过：令牌向 authServiceUrl（本服务的 /proxy-authorize）申请。本服务的每个请求都先过授权校验，
     * 这里把该地址接到同一 context 的授权控制器 bean 上（校验之后），各服务拿到授权服务发出的令牌
     */
    @Test
    void approvedServiceApplyGetsProxyTokens() throws Exception {
        String applicant = testLogin.login("share-" + UUID.randomUUID());
        String name = "审核服务-" + UUID.randomUUID();
        MockMvc services = MockMvcBuilders.standaloneSetup(restServiceController).build();
        // Creates two component services whose names share a prefix, so one name search below
        // returns both ids.
        for (String n : new String[]{name, name + "-2"}) {
            services.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"name\":\"" + n + "\",\"type\":6,\"groupId\":\"g1\",\"url\":\"http://localhost:18090/upstream/" + n + "\",\"count\":0}"));
        }
        List<String> serviceIds = JsonPath.read(services.perform(post("/restServiceController/searchPage.json").header("access_token", applicant)
                .param("type", "6").param("name", name)).andReturn().getResponse().getContentAsString(), "$.rows[*].id");
        MockMvc apply = MockMvcBuilders.standaloneSetup(restServiceApplyController).build();
        // Applies for both services in one comma-joined serviceIds field, and the response data is
        // the new apply id.
        String applyId = JsonPath.read(apply.perform(post("/restServiceApplyController/add.json").header("access_token", applicant)
                        .contentType(MediaType.APPLICATION_JSON).content("{\"type\":6,\"serviceIds\":\"" + String.join(",", serviceIds) + "\",\"department\":\"规划科\"}"))
                .andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString(), "$.data");

        String checker = testLogin.login("checker-" + UUID.randomUUID());
        // The approval requests tokens from authServiceUrl, so the forwarding server must be
        // running for the length of this call; checkStatus 2 is the approved state that the
        // listing below expects.
        try (AuthService ignored = new AuthService()) {
            MockMvcBuilders.standaloneSetup(restServiceCheckController).build()
                    .perform(post("/restServiceCheckController/check.json").header("access_token", checker).param("id", applyId).param("checkStatus", "2"))
                    .andExpect(jsonPath("$.status").value("OK"));
        }
        // Ordering by service id keeps the token list stable, and the test expects one distinct,
        // non-null token for each of the two services.
        List<String> tokens = jdbcTemplate.queryForList("select f_token from tb_share_service_token where f_applyid = ? order by f_serviceid", String.class, applyId);
        assertThat(tokens).hasSize(2).doesNotContainNull().doesNotHaveDuplicates();
        // 申请人的列表显示审核记录的状态（通过）
        apply.perform(post("/restServiceApplyController/searchPage.json").header("access_token", applicant).param("type", "6"))
                .andExpect(jsonPath("$.rows[0].checkStatus").value(2));
        // The tokens recorded on the authorize side for these two resources and this applicant
        // must be the same set as the share side's tokens.
        assertThat(jdbcTemplate.queryForList("select f_token from tb_proxy_authorize_token where f_resourceid in (?, ?) and f_authorizerid = ?",
                String.class, serviceIds.get(0), serviceIds.get(1), testLogin.userId(applicant))).containsExactlyInAnyOrderElementsOf(tokens);
        // 代理端把令牌改为不限有效期（无 indate）后回写审核记录
        services.perform(post("/restServiceController/syncAuthorInfo").param("token", tokens.get(0))
                .param("authorizerId", testLogin.userId(applicant)).param("ipScope", "10.0.0.1"));
        // queryForObject needs exactly one review row for this apply, and any other count makes it
        // throw.
        assertThat(jdbcTemplate.queryForObject("select f_ipscope from tb_share_service_check where f_applyid = ?", String.class, applyId)).isEqualTo("10.0.0.1");
        // 有效期不是日期时回写失败，代理端从响应得知
        services.perform(post("/restServiceController/syncAuthorInfo").param("token", tokens.get(0))
                .param("authorizerId", testLogin.userId(applicant)).param("indate", "永久")).andExpect(jsonPath("$.status").value("FAILURE"));
        // 各服务的代理地址：代理程序上的服务路径带该服务的令牌
        try (AuthService ignored = new AuthService()) {
            // The proxy URLs need the authorize side again, so a fresh forwarding server is
            // started for this block.
            List<String> proxyUrls = JsonPath.read(apply.perform(get("/restServiceApplyController/searchProxyUrlByApplyId.json").param("applyId", applyId))
                    .andReturn().getResponse().getContentAsString(), "$.data[*].proxyUrl");
            // Each URL must keep the upstream path under the proxy host on port 8089 and end in
            // one of the issued tokens; for "…?gk=abc", indexOf finds the '?', and skipping 4
            // characters past "?gk=" leaves "abc".
            assertThat(proxyUrls).hasSize(2).allMatch(u -> u.startsWith("http://localhost:8089/upstream/" + name)
                    && tokens.contains(u.substring(u.indexOf("?gk=") + 4)));
        }
    }

    /**
     * 数据中心申请（type 7，新模式提取信息）重新提取：引擎 /rest/extract-custom 的任务里每个实体、每个目标级行政区各成一层，
     * 各层只带本实体的字段
     */
    @Test
    void dataCenterApplyExtractsEveryTableAndRegion() throws Exception {
        String name = "数据中心申请-" + UUID.randomUUID(), applicant = testLogin.login("share-" + UUID.randomUUID());
        MockMvc apply = MockMvcBuilders.standaloneSetup(restServiceApplyController).build();
        // Type 7 with two extract infos: a custom polygon range over two tables where only DLTB
        // lists a field, and a region range over one table, whose extent value reappears in the
        // folder names expected below.
        String applyId = JsonPath.read(apply.perform(post("/restServiceApplyController/add.json").header("access_token", applicant).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"type\":7,\"name\":\"" + name + "\",\"extractInfos\":["
                                + "{\"applyRange\":\"custom\",\"range\":0,\"clip\":1,\"format\":\"shp\",\"tableIds\":\"DLTB,XZQ\",\"tableNames\":\"dltb,xzq\","
                                + "\"fields\":\"{\\\"DLTB\\\":\\\"DLMC\\\"}\",\"extent\":\"POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))\"},"
                                + "{\"applyRange\":\"xzq\",\"range\":1,\"clip\":1,\"format\":\"shp\",\"ogrType\":2,\"xzqGroup\":\"xzq\",\"tableIds\":\"DLTB\",\"tableNames\":\"dltb\",\"extent\":\"430000\"}]}"))
                .andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString(), "$.data");
        // Re-extraction goes to the data extract service regardless of the apply type, and creates
        // and starts the engine task.
        apply.perform(post("/restServiceApplyController/reExtractDataById").param("id", applyId)).andExpect(jsonPath("$.status").value("OK"));

        // An apply may have several extract rows that point at the same job, and distinct
        // collapses them, because queryForObject throws unless exactly one row remains.
        String jobId = jdbcTemplate.queryForObject("select distinct t.f_jobid from tb_biz_task t join tb_share_service_vector_extract e on e.f_taskid = t.f_id where e.f_applyid = ?",
                String.class, applyId);
        // Needs the external engine to be reachable, and it returns the finished task as a zip
        // archive.
        byte[] zip = HttpRequest.post(taskService.getTaskScheduleUrl() + "/rest/extract-custom/download")
                .body("{\"UniqueTaskID\":\"" + jobId + "\"}").execute().bodyBytes();
        Map<String, byte[]> entries = new HashMap<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            // readAllBytes reads only up to the end of the current entry, so each map value holds
            // exactly one file of the archive.
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                entries.put(e.getName(), in.readAllBytes());
            }
        }
        // Both tables of the custom range become layers directly under the apply name, and each
        // target region of the second info gets its own folder holding its DLTB layer.
        assertThat(entries.keySet()).contains(name + "/dltb.shp", name + "/xzq.shp",
                name + "/甲省_430000/西区_430101/dltb.shp", name + "/甲省_430000/东区_430102/dltb.shp");
        // 行政区层不带地类图斑层的字段：属性表里有它自己的字段
        assertThat(new String(entries.get(name + "/xzq.dbf"), StandardCharsets.ISO_8859_1)).containsIgnoringCase("township");
    }

    /** 编目节点按用户角色的节点权限：角色在该编目下无节点权限时为空树，保存权限后只见所选节点 */
    @Test
    void catalogNodesFollowTheRoleNodeRights() throws Exception {
        String roleId = UUID.randomUUID().toString();
        String token = testLogin.loginWithRole("share-" + UUID.randomUUID(), roleId, "目录浏览");
        String catalogId = "c" + UUID.randomUUID();
        MockMvc nodes = MockMvcBuilders.standaloneSetup(catalogNodeController).build();
        // One request adds two folder nodes, since the name parameter is split on commas.
        nodes.perform(post("/restServiceCatalogNodeController/add.json").param("catalogId", catalogId).param("pid", "-1").param("name", "目录一,目录二").param("type", "0"));
        String first = jdbcTemplate.queryForObject("select f_id from tb_share_service_catalog_node where f_catalogid = ? and f_name = '目录一'", String.class, catalogId);
        // Without nodeType, a role with no node right in this catalog gets an empty tree.
        nodes.perform(get("/restServiceCatalogNodeController/getCatalogNodes.json").header("access_token", token).param("catalogId", catalogId))
                .andExpect(jsonPath("$.status").value("OK")).andExpect(jsonPath("$.data").isEmpty());
        // With nodeType 0 the call must still succeed with an array, and its contents are not
        // checked.
        nodes.perform(get("/restServiceCatalogNodeController/getCatalogNodes.json").header("access_token", token).param("catalogId", catalogId).param("nodeType", "0"))
                .andExpect(jsonPath("$.status").value("OK")).andExpect(jsonPath("$.data").isArray());
        // Grants the role just the first folder; isRole 1 and type 4 match what the catalog role
        // service expects in the test's JSON.
        MockMvcBuilders.standaloneSetup(catalogController).build().perform(post("/restServiceCatalogController/saveCatalogRole").param("param",
                "[{\"catalogId\":\"" + catalogId + "\",\"roleId\":\"" + roleId + "\",\"selectId\":\"" + first + "\",\"isRole\":1,\"type\":4}]"));
        // After the grant, only the granted folder is listed.
        nodes.perform(get("/restServiceCatalogNodeController/getCatalogNodes.json").header("access_token", token).param("catalogId", catalogId))
                .andExpect(jsonPath("$.data[*].name").value(org.hamcrest.Matchers.contains("目录一")));
    }

    /** 角色在几个编目下有权限、都未设为展示时，编目列表列出这几个编目 */
    @Test
    void catalogListKeepsTheRoleCatalogsWhenNoneIsShown() throws Exception {
        String roleId = UUID.randomUUID().toString();
        String token = testLogin.loginWithRole("share-" + UUID.randomUUID(), roleId, "目录浏览");
        MockMvc catalogs = MockMvcBuilders.standaloneSetup(catalogController).build();
        String name = "编目-" + UUID.randomUUID();
        String first = JsonPath.read(catalogs.perform(post("/restServiceCatalogController/add.json").param("name", name + "一").param("type", "4"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        String second = JsonPath.read(catalogs.perform(post("/restServiceCatalogController/add.json").param("name", name + "二").param("type", "4"))
                .andReturn().getResponse().getContentAsString(), "$.data");
        // Both catalogs are granted to the role with no show flag, which is the case this test
        // covers.
        catalogs.perform(post("/restServiceCatalogController/saveCatalogRole").param("param",
                "[{\"catalogId\":\"" + first + "\",\"roleId\":\"" + roleId + "\",\"isRole\":1,\"type\":4},"
                        + "{\"catalogId\":\"" + second + "\",\"roleId\":\"" + roleId + "\",\"isRole\":1,\"type\":4}]"));
        // With nothing marked as shown, the listing must fall back to exactly the two granted
        // catalogs, in any order.
        catalogs.perform(get("/restServiceCatalogController/listByType.json").header("access_token", token).param("type", "4"))
                .andExpect(jsonPath("$.status").value("OK"))
                .andExpect(jsonPath("$.data[*].id").value(org.hamcrest.Matchers.containsInAnyOrder(first, second)));
    }

    /** 数据服务统计：按分组各一行（组内服务数），访问统计取自授权服务 */
    @Test
    void statInfoCountsServicesOfTheCatalogPerGroup() throws Exception {
        String name = "数据服务-" + UUID.randomUUID();
        MockMvc services = MockMvcBuilders.standaloneSetup(restServiceController).build();
        // Two services go to group ga and one to gb, which gives the counts 2 and 1 asserted
        // below.
        String[] groups = {"ga", "ga", "gb"};
        for (int i = 0; i < groups.length; i++) {
            services.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"name\":\"" + name + i + "\",\"type\":4,\"groupId\":\"" + groups[i] + "\",\"url\":\"http://localhost/d" + i + "\",\"count\":0}"));
        }
        // Sorting by name keeps the ids in creation order, name0 to name2.
        List<String> ids = jdbcTemplate.queryForList("select f_id from tb_share_dataservice where f_name like ? order by f_name", String.class, name + "%");
        String catalogId = "c" + UUID.randomUUID();
        MockMvc nodes = MockMvcBuilders.standaloneSetup(catalogNodeController).build();
        String folder = JsonPath.read(nodes.perform(post("/restServiceCatalogNodeController/add.json").param("catalogId", catalogId).param("pid", "-1")
                .param("name", "目录").param("type", "0")).andReturn().getResponse().getContentAsString(), "$.data");
        // One request attaches all three services under the folder, with comma-joined names and
        // service ids.
        nodes.perform(post("/restServiceCatalogNodeController/add.json").param("catalogId", catalogId).param("pid", folder)
                .param("name", "a,b,c").param("type", "1").param("serviceId", String.join(",", ids)));

        // The access statistics are fetched from the authorize side, so the forwarding server has
        // to be up.
        try (AuthService ignored = new AuthService()) {
            // Filter expressions yield lists, which is why each group count is matched with
            // contains: ga gives [2], gb gives [1], and the category total is 3.
            services.perform(post("/restServiceController/getStatInfo.json").param("restServiceCatalogListString", "[{\"type\":4,\"id\":\"" + catalogId + "\"}]"))
                    .andExpect(jsonPath("$.status").value("OK"))
                    .andExpect(jsonPath("$.rows[0]['数据分类'].count").value(3))
                    .andExpect(jsonPath("$.rows[0]['数据分类'].children[?(@.id == 'ga')].count").value(org.hamcrest.Matchers.contains(2)))
                    .andExpect(jsonPath("$.rows[0]['数据分类'].children[?(@.id == 'gb')].count").value(org.hamcrest.Matchers.contains(1)))
                    .andExpect(jsonPath("$.rows[0]['访问统计'].sum").isNumber());
        }
    }

    /** 不带编目 id 的统计：数据分类按分组计该类型各编目下挂接的服务 */
    @Test
    void statInfoWithoutCatalogIdCountsTheDataPart() throws Exception {
        String name = "数据服务-" + UUID.randomUUID();
        MockMvc services = MockMvcBuilders.standaloneSetup(restServiceController).build();
        // Using the random name as the group id makes this group unique, so its count can only
        // come from this test.
        services.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + "\",\"type\":4,\"groupId\":\"" + name + "\",\"url\":\"http://localhost/d\",\"count\":0}"));
        String id = jdbcTemplate.queryForObject("select f_id from tb_share_dataservice where f_name = ?", String.class, name);
        // Unlike the test above, the catalog here is created as a real type 4 catalog, because the
        // statistics without an id count only services hung under catalogs of that type.
        String catalogId = JsonPath.read(MockMvcBuilders.standaloneSetup(catalogController).build().perform(post("/restServiceCatalogController/add.json")
                .param("name", name).param("type", "4")).andReturn().getResponse().getContentAsString(), "$.data");
        MockMvc nodes = MockMvcBuilders.standaloneSetup(catalogNodeController).build();
        String folder = JsonPath.read(nodes.perform(post("/restServiceCatalogNodeController/add.json").param("catalogId", catalogId).param("pid", "-1")
                .param("name", "目录").param("type", "0")).andReturn().getResponse().getContentAsString(), "$.data");
        nodes.perform(post("/restServiceCatalogNodeController/add.json").param("catalogId", catalogId).param("pid", folder)
                .param("name", "a").param("type", "1").param("serviceId", id));

        try (AuthService ignored = new AuthService()) {
            // No catalog id is sent, only the type, so the count of 1 comes from this test's own
            // group.
            services.perform(post("/restServiceController/getStatInfo.json").param("restServiceCatalogListString", "[{\"type\":4}]"))
                    .andExpect(jsonPath("$.rows[0]['数据分类'].children[?(@.id == '" + name + "')].count").value(org.hamcrest.Matchers.contains(1)));
            // 尚无编目的类型（分析服务）照常统计
            services.perform(post("/restServiceController/getStatInfo.json").param("restServiceCatalogListString", "[{\"type\":5}]"))
                    .andExpect(jsonPath("$.status").value("OK"));
        }
    }

    /** 数据目录树导出：导出字段（名称、类型、年份、负责单位、浏览量）各一列，每条数据一行；可只取收藏或未收藏的 */
    @Test
    void dataTreeExportWritesOneRowPerDataAndCollectFilter() throws Exception {
        // 数据目录按登录用户的角色取可见数据：用户带一个角色，角色分到该目录的两条数据
        String roleId = UUID.randomUUID().toString();
        String token = testLogin.loginWithRole("share-" + UUID.randomUUID(), roleId, "数据浏览");
        String catalogId = "dc" + UUID.randomUUID();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(dataTreeController).build();
        mvc.perform(post("/dataTree/addDataTree").header("access_token", token).param("dataTreeJsonList",
                        "[{\"pid\":\"-1\",\"name\":\"图层甲\",\"level\":2,\"dataType\":\"vector\",\"dataCatalogId\":\"" + catalogId + "\",\"dataYear\":\"2023\",\"responsibleUnit\":\"测绘院\"},"
                                + "{\"pid\":\"-1\",\"name\":\"图层乙\",\"level\":2,\"dataType\":\"vector\",\"dataCatalogId\":\"" + catalogId + "\",\"dataYear\":\"2024\",\"responsibleUnit\":\"规划院\"}]"))
                .andExpect(jsonPath("$.status").value("OK"));
        // Grants the role every tree row of the catalog at once: string_agg joins their ids with
        // commas into the one selectid column.
        jdbcTemplate.update("insert into tb_biz_data_catalog_role (f_id, f_catalogid, f_roleid, f_selectid) select ?, ?, ?, string_agg(f_id, ',') from tb_biz_data_tree where f_datacatalogid = ?",
                UUID.randomUUID().toString(), catalogId, roleId, catalogId);
        byte[] xlsx = mvc.perform(get("/dataTree/exportDataTreePage").header("access_token", token).param("dataCatalogId", catalogId)
                .param("sortName", "name").param("orderType", "asc")).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            Sheet sheet = wb.getSheetAt(0);
            assertThat(StreamSupport.stream(sheet.getRow(0).spliterator(), false).map(Object::toString))
                    .containsExactlyInAnyOrder("数据名称", "数据类型", "数据年份", "负责单位", "浏览量");
            // getLastRowNum is zero-based, so 2 means the header row plus one row for each of the
            // two layers.
            assertThat(sheet.getLastRowNum()).isEqualTo(2);
        }

        // Takes the first layer by name; the loop below expects the collected one to be 图层乙.
        String id = JsonPath.read(mvc.perform(post("/dataTree/queryDataTreePage").header("access_token", token).param("dataCatalogId", catalogId)
                .param("page", "1").param("rows", "10").param("sortName", "name").param("orderType", "asc")).andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        // Collections of type 4 are what the data tree's collect filter reads.
        jdbcTemplate.update("insert into tb_share_service_collection (f_id, f_serviceid, f_userid, f_type) values (?, ?, ?, 4)", UUID.randomUUID().toString(), id, testLogin.userId(token));
        // isCollect 1 must return only the collected layer and -1 only the other one.
        for (String[] c : new String[][]{{"1", "图层乙"}, {"-1", "图层甲"}}) {
            mvc.perform(post("/dataTree/queryDataTreePage").header("access_token", token).param("dataCatalogId", catalogId).param("isCollect", c[0])
                            .param("page", "1").param("rows", "10").param("sortName", "name").param("orderType", "asc"))
                    .andExpect(jsonPath("$.rows[*].name").value(org.hamcrest.Matchers.contains(c[1])));
        }
        // 浏览最多的在前：未浏览的计 0
        mvc.perform(post("/dataTree/addViewNumById").header("access_token", token).param("id", id));
        // The viewed layer must come first in descending view order, which needs the unviewed
        // layer to sort as 0 and not as null.
        mvc.perform(post("/dataTree/queryDataTreePage").header("access_token", token).param("dataCatalogId", catalogId).param("page", "1").param("rows", "10")
                .param("sortName", "viewNum").param("orderType", "desc")).andExpect(jsonPath("$.rows[0].name").value("图层乙"));
    }

    /** 导出的数据类型按字典显示名称，没有类型的上级目录照常导出 */
    @Test
    void dataTreeExportNamesTheTypeAndKeepsFoldersWithoutOne() throws Exception {
        String catalogId = "dc" + UUID.randomUUID(), dictId = UUID.randomUUID().toString();
        // Adds the dataType dictionary so that vector is shown as 矢量; the finally block removes it
        // so other tests do not see it.
        jdbcTemplate.update("insert into tb_cfg_dict (f_id, f_key) values (?, 'dataType')", dictId);
        jdbcTemplate.update("insert into tb_cfg_dict_value (f_id, f_itemtext, f_itemvalue, f_dictid, f_level) values (?, '矢量', 'vector', ?, 1)", UUID.randomUUID().toString(), dictId);
        try {
            MockMvc mvc = MockMvcBuilders.standaloneSetup(dataTreeController).build();
            mvc.perform(post("/dataTree/addDataTree").param("dataTreeJsonList", "[{\"pid\":\"-1\",\"name\":\"目录\",\"level\":1,\"dataCatalogId\":\"" + catalogId + "\"},"
                    + "{\"pid\":\"-1\",\"name\":\"图层\",\"level\":2,\"dataType\":\"vector\",\"dataCatalogId\":\"" + catalogId + "\"}]")).andExpect(jsonPath("$.status").value("OK"));
            // A fresh user with no role is enough here, and the same catalog is exported.
            byte[] xlsx = mvc.perform(get("/dataTree/exportDataTreePage").header("access_token", testLogin.login("share-" + UUID.randomUUID())).param("dataCatalogId", catalogId)
                    .param("sortName", "name").param("orderType", "asc")).andReturn().getResponse().getContentAsByteArray();
            try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
                Sheet sheet = wb.getSheetAt(0);
                // Finds the type column by its header text, because the test does not depend on
                // the order of the columns.
                int col = StreamSupport.stream(sheet.getRow(0).spliterator(), false).map(Object::toString).collect(Collectors.toList()).indexOf("数据类型");
                DataFormatter cells = new DataFormatter();
                // DataFormatter gives "" for a missing cell, so the folder that has no type still
                // makes a row and reads as empty next to the layer's 矢量.
                assertThat(List.of(cells.formatCellValue(sheet.getRow(1).getCell(col)), cells.formatCellValue(sheet.getRow(2).getCell(col)))).containsExactlyInAnyOrder("矢量", "");
            }
        } finally {
            jdbcTemplate.update("delete from tb_cfg_dict_value where f_dictid = ?", dictId);
            jdbcTemplate.update("delete from tb_cfg_dict where f_id = ?", dictId);
        }
    }

    /**
     * 数据目录按角色过滤：请求头 system_id 只对有管理端菜单的用户免去过滤；角色在目录下未分到数据时，分页与目录树一样为空
     */
    @Test
    void dataCatalogsFollowTheRoleUnlessTheUserHasManagerMenus() throws Exception {
        String roleId = UUID.randomUUID().toString();
        // The portal user has only a level 1 role, while the manager user also gets a
        // manager-system menu through loginManager.
        String portal = loginWithLevelOneRole(roleId);
        String manager = loginManager();
        String pid = "p" + UUID.randomUUID();
        MockMvc catalogs = MockMvcBuilders.standaloneSetup(dataCatalogController).build();
        catalogs.perform(post("/dataCatalog/addDataCatalog").param("pid", pid).param("name", "a"));
        catalogs.perform(post("/dataCatalog/addDataCatalog").param("pid", pid).param("name", "b"));
        // Ordering by name puts catalog a first and b second, and the layers below are assigned by
        // that order.
        List<String> ids = jdbcTemplate.queryForList("select f_id from tb_biz_data_catalog where f_pid = ? order by f_name", String.class, pid);
        MockMvc trees = MockMvcBuilders.standaloneSetup(dataTreeController).build();
        String[][] layers = {{"图层甲", ids.get(0)}, {"图层乙", ids.get(0)}, {"图层丙", ids.get(1)}};
        for (String[] l : layers) {
            trees.perform(post("/dataTree/addDataTree").param("dataTreeJsonList",
                    "[{\"pid\":\"-1\",\"name\":\"" + l[0] + "\",\"level\":2,\"dataType\":\"vector\",\"dataCatalogId\":\"" + l[1] + "\"}]"));
        }
        String first = jdbcTemplate.queryForObject("select f_id from tb_biz_data_tree where f_datacatalogid = ? and f_name = '图层甲'", String.class, ids.get(0));
        // The role sees one of the two layers in catalog a and nothing in catalog b.
        catalogs.perform(post("/dataCatalog/saveDataCatalogRole").param("param",
                "[{\"catalogId\":\"" + ids.get(0) + "\",\"roleId\":\"" + roleId + "\",\"selectId\":\"" + first + "\",\"show\":1}]"));
        // Each pair is a token and its expected total: the system_id header filters the portal
        // user down to 1, while the manager user sees both catalogs and both layers of catalog a.
        for (String[] u : new String[][]{{portal, "1"}, {manager, "2"}}) {
            catalogs.perform(post("/dataCatalog/queryDataCatalogList").header("access_token", u[0]).header("system_id", "natural-manager").param("pid", pid))
                    .andExpect(jsonPath("$.total").value(Integer.parseInt(u[1])));
            trees.perform(post("/dataTree/queryDataTreeList").header("access_token", u[0]).header("system_id", "natural-manager").param("dataCatalogId", ids.get(0)))
                    .andExpect(jsonPath("$.total").value(Integer.parseInt(u[1])));
        }
        // Without the header, the portal user still gets 0 for a catalog where the role got no
        // data, in the list and in the page.
        trees.perform(post("/dataTree/queryDataTreeList").header("access_token", portal).param("dataCatalogId", ids.get(1)))
                .andExpect(jsonPath("$.total").value(0));
        trees.perform(post("/dataTree/queryDataTreePage").header("access_token", portal).param("dataCatalogId", ids.get(1))
                .param("page", "1").param("rows", "10").param("sortName", "name").param("orderType", "asc")).andExpect(jsonPath("$.total").value(0));
    }

    /** 服务编目按角色过滤（编目、节点、数据与分析服务）：请求头 system_id 只对有管理端菜单的用户免去过滤 */
    @Test
    void serviceCatalogsFollowTheRoleUnlessTheUserHasManagerMenus() throws Exception {
        String roleId = UUID.randomUUID().toString();
        String portal = loginWithLevelOneRole(roleId);
        String manager = loginManager();
        String name = "编目服务-" + UUID.randomUUID();
        MockMvc services = MockMvcBuilders.standaloneSetup(restServiceController).build();
        MockMvc catalogs = MockMvcBuilders.standaloneSetup(catalogController).build();
        MockMvc nodes = MockMvcBuilders.standaloneSetup(catalogNodeController).build();
        // A type 4 catalog never granted to the role, which only the manager user should list.
        catalogs.perform(post("/restServiceCatalogController/add.json").param("name", name + "-未授权").param("type", "4"));
        // Runs the same setup for data type 4 and analysis type 5, since both are filtered by
        // role.
        for (String type : new String[]{"4", "5"}) {
            String catalogId = JsonPath.read(catalogs.perform(post("/restServiceCatalogController/add.json").param("name", name + type).param("type", type))
                    .andReturn().getResponse().getContentAsString(), "$.data");
            String[] folders = new String[2];
            for (int i = 0; i < 2; i++) {
                // Each service sits under its own folder, so granting one folder grants exactly
                // one service.
                String service = JsonPath.read(services.perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"name\":\"" + name + type + i + "\",\"type\":" + type + ",\"groupId\":\"g1\",\"url\":\"http://localhost/s\",\"count\":0}"))
                        .andReturn().getResponse().getContentAsString(), "$.data");
                nodes.perform(post("/restServiceCatalogNodeController/add.json").param("catalogId", catalogId).param("pid", "-1").param("name", "目录" + i).param("type", "0"));
                folders[i] = jdbcTemplate.queryForObject("select f_id from tb_share_service_catalog_node where f_catalogid = ? and f_name = ?", String.class, catalogId, "目录" + i);
                nodes.perform(post("/restServiceCatalogNodeController/add.json").param("catalogId", catalogId).param("pid", folders[i])
                        .param("name", "服务" + i).param("type", "1").param("serviceId", service));
            }
            // The role gets only the first folder of this catalog.
            catalogs.perform(post("/restServiceCatalogController/saveCatalogRole").param("param",
                    "[{\"catalogId\":\"" + catalogId + "\",\"roleId\":\"" + roleId + "\",\"selectId\":\"" + folders[0] + "\",\"isRole\":1,\"type\":" + type + "}]"));
            // The portal user sees 1 service and 1 root node, and the manager user sees 2 of each,
            // because the header lifts the filter only for the manager.
            for (String[] u : new String[][]{{portal, "1"}, {manager, "2"}}) {
                services.perform(post("/restServiceController/searchPage.json").header("access_token", u[0]).header("system_id", "natural-manager")
                        .param("type", type).param("catalogId", catalogId).param("page", "1").param("rows", "10"))
                        .andExpect(jsonPath("$.total").value(Integer.parseInt(u[1])));
                nodes.perform(get("/restServiceCatalogNodeController/getCatalogNodes.json").header("access_token", u[0]).header("system_id", "natural-manager")
                        .param("catalogId", catalogId)).andExpect(jsonPath("$.data.length()").value(Integer.parseInt(u[1])));
            }
        }
        // contains with a single item asserts that the portal user lists exactly the granted type
        // 4 catalog.
        catalogs.perform(get("/restServiceCatalogController/listByType.json").header("access_token", portal).header("system_id", "natural-manager").param("type", "4"))
                .andExpect(jsonPath("$.data[*].name").value(org.hamcrest.Matchers.contains(name + "4")));
        // hasItems only checks that the manager's list includes both catalogs, because other tests
        // in the database may have added more.
        catalogs.perform(get("/restServiceCatalogController/listByType.json").header("access_token", manager).header("system_id", "natural-manager").param("type", "4"))
                .andExpect(jsonPath("$.data[*].name").value(org.hamcrest.Matchers.hasItems(name + "4", name + "-未授权")));
    }

    /** 登录一个带新角色（等级 1）的用户，返回 token */
    private String loginWithLevelOneRole(String roleId) {
        String token = testLogin.loginWithRole("share-" + UUID.randomUUID(), roleId, "目录浏览");
        // Sets the level straight in the role table after the login has created the role.
        jdbcTemplate.update("update tbsys_role set f_level = 1 where f_id = ?", roleId);
        return token;
    }

    /** 登录一个角色含管理端（系统 2）菜单的用户，返回 token */
    private String loginManager() {
        String roleId = UUID.randomUUID().toString();
        String token = loginWithLevelOneRole(roleId);
        // The role id is reused as the menu id and the menu-role id; system 2 is the manager side
        // whose menus lift the role filter.
        jdbcTemplate.update("insert into tbsys_menu (f_id, f_key, f_systemid, f_valid, f_homevalid) values (?, 'dataManage', 2, 1, 0)", roleId);
        jdbcTemplate.update("insert into tbsys_menu_role (f_id, f_menuid, f_roleid) values (?, ?, ?)", roleId, roleId, roleId);
        return token;
    }

    /**
     * 授权服务地址接到本 context 的授权与访问管理控制器 bean（授权校验之后）：其间 authServiceUrl 指向它
     */
    private class AuthService implements AutoCloseable {
        /**
         * Port 0 lets the system choose a free port, and the socket is bound when the field is
         * initialised.
         */
        private final HttpServer server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        /**
         * Unwraps the Spring proxy, so that the field is set on the bean that actually reads
         * authServiceUrl.
         */
        private final Object target = AopTestUtils.getTargetObject(proxyAuthorizeService);
        /**
         * Keeps the configured address so that close can put it back.
         */
        private final Object shipped = ReflectionTestUtils.getField(target, "authServiceUrl");

        AuthService() throws Exception {
            MockMvc mvc = MockMvcBuilders.standaloneSetup(accessAuthorizeController, accessManagerController).build();
            // Forwards every request with its method, URI and body to the two controllers, sent as
            // JSON, and copies back the status and body.
            server.createContext("/", exchange -> {
                try {
                    MockHttpServletResponse response = mvc.perform(MockMvcRequestBuilders.request(HttpMethod.valueOf(exchange.getRequestMethod()), exchange.getRequestURI())
                            .contentType(MediaType.APPLICATION_JSON).content(exchange.getRequestBody().readAllBytes())).andReturn().getResponse();
                    byte[] out = response.getContentAsByteArray();
                    exchange.getResponseHeaders().add("Content-Type", "application/json;charset=UTF-8");
                    // HttpServer takes -1 to mean no response body, which covers an empty reply.
                    exchange.sendResponseHeaders(response.getStatus(), out.length == 0 ? -1 : out.length);
                    exchange.getResponseBody().write(out);
                } catch (Exception e) {
                    // Any forwarding error becomes a bare 500, so the calling service sees a
                    // failure instead of hanging.
                    exchange.sendResponseHeaders(500, -1);
                } finally {
                    // Closing the exchange in every case releases the connection, even after a
                    // failed write.
                    exchange.close();
                }
            });
            server.start();
            // The URL is switched only once the server is running, so no request can reach a port
            // that is not listening yet.
            ReflectionTestUtils.setField(target, "authServiceUrl", "http://localhost:" + server.getAddress().getPort());
        }

        @Override
        public void close() {
            // Restores the address first, then stops the server with no delay, so later tests use
            // the configured service again.
            ReflectionTestUtils.setField(target, "authServiceUrl", shipped);
            server.stop(0);
        }
    }
}
