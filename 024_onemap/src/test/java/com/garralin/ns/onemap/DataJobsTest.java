/*
 * Drives the one-map data controllers against the real database. Each test logs in a fresh user,
 * builds standalone MockMvc instances over the autowired controllers, and seeds through
 * JdbcTemplate the rows that no endpoint here creates. It then checks JSON responses and table
 * contents. A random eight-character tag is added to every name, id and filter, so rows left by
 * earlier runs do not match these queries. Only the region row is removed explicitly. Steps within
 * a test must run in order: ids read from one response feed later requests, and counters such as
 * weight build up across calls.
 */
package com.garralin.ns.onemap;

import static org.hamcrest.Matchers.hasItem;
import static org.hamcrest.Matchers.hasSize;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.DataClassifyController;
import com.garralin.ns.api.controller.onemap.DataClassifyHotTagsController;
import com.garralin.ns.api.controller.onemap.DataClassifyOldController;
import com.garralin.ns.api.controller.onemap.DataDistributeController;
import com.garralin.ns.api.controller.onemap.DataServiceTaskController;
import com.garralin.ns.api.controller.onemap.DataSubmissionController;
import com.garralin.ns.api.controller.onemap.DatasourceController;
import com.garralin.ns.api.controller.onemap.HotTagsOldController;
import com.garralin.ns.api.controller.onemap.HottagsController;
import com.garralin.ns.api.controller.onemap.ServiceCatalogController;
import com.garralin.ns.api.controller.onemap.ServiceCatalogOldController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.beans.factory.annotation.Value;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.web.accept.ContentNegotiationManager;

/**
 * 一张图数据（job 8）：资源目录（新旧两套）、热门标签（按数据分类查、关联加权重）、共享/总库分页（带服务申请状态、搜索加热度）、
 * 数据报送审核、服务目录树与服务登记、数据申请任务（本人分页、按部门统计、按行政区范围的申请带区名），经真实控制器与 PostgreSQL。
 */
@SpringBootTest(classes = NsApiApplication.class)
class DataJobsTest {

    @Autowired
    private TestLogin testLogin;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private DataClassifyController dataClassifyController;
    @Autowired
    private DataClassifyOldController dataClassifyOldController;
    @Autowired
    private HotTagsOldController hotTagsOldController;
    @Autowired
    private HottagsController hottagsController;
    @Autowired
    private DataClassifyHotTagsController dataClassifyHotTagsController;
    @Autowired
    private DataSubmissionController dataSubmissionController;
    @Autowired
    private DatasourceController datasourceController;
    @Autowired
    private DataDistributeController dataDistributeController;
    @Autowired
    private ServiceCatalogController serviceCatalogController;
    @Autowired
    private ServiceCatalogOldController serviceCatalogOldController;
    @Autowired
    private DataServiceTaskController dataServiceTaskController;
    /**
     * The application's content-negotiation manager. Only the old classify controller's MockMvc is
     * given it; every other standalone setup keeps MockMvc's default.
     */
    @Autowired
    private ContentNegotiationManager mvcContentNegotiationManager;
    /**
     * The test context's own datasource settings. The datasource link test feeds them back to the
     * controller, so a successful connection proves it can reach the very database the suite runs
     * on.
     */
    @Value("${spring.datasource.url}")
    private String dbUrl;
    @Value("${spring.datasource.username}")
    private String dbUser;
    @Value("${spring.datasource.password}")
    private String dbPassword;

    @Test
    void classifiesTagsAndSubmissions() throws Exception {
        // The tag prefixes every name created in this test. The random type falls between 100000
        // and 999999 (100000 plus floor of a value below 900000), which keeps the tree and hot-tag
        // page for that type limited in practice to rows made here.
        String tag = UUID.randomUUID().toString().substring(0, 8);
        int type = 100000 + (int) (Math.random() * 900000);
        // Logs in user u+tag. The token goes in the access_token header, and its user id becomes
        // the applicant on the service-apply row inserted later.
        String token = testLogin.login("u" + tag);

        MockMvc old = MockMvcBuilders.standaloneSetup(dataClassifyOldController).setContentNegotiationManager(mvcContentNegotiationManager).build();
        old.perform(post("/dataClassify/addClassify.do").param("name", "r" + tag).param("level", "1").param("type", "2").param("pid", "-1"));
        // Looks up the new root classify by exact name to get its id, and checks that level 1 was
        // stored as sent.
        String rid = JsonPath.read(old.perform(get("/dataClassify/list.json").param("filterParam", "Q_name_S_EQ=r" + tag))
                .andExpect(jsonPath("$.data[0].level").value(1)).andReturn().getResponse().getContentAsString(), "$.data[0].id");
        // 新分类的热度从 0 起加减；图片删除时连同所存文件
        old.perform(post("/dataClassify/addDataClassWeight.do").param("ids", rid));
        // Two increments and one decrement from 0 leave weight 1, which the findById call below
        // asserts.
        old.perform(post("/dataClassify/addDataClassWeight.do").param("ids", rid));
        old.perform(post("/dataClassify/deleteDataClassWeight.do").param("ids", rid));
        // Uploads a one-byte PNG in form field fmFileData with type add; the OK status shows the
        // upload was accepted.
        old.perform(multipart("/dataClassify/submitDataPic.do").file(new MockMultipartFile("fmFileData", "p.png", "image/png", new byte[] {1}))
                .param("id", rid).param("type", "add").param("name", "p" + tag).accept(MediaType.ALL)).andExpect(jsonPath("$.status").value("OK"));
        // The response's absoluteimgurl is the path where the picture was stored on disk. The
        // file's existence is checked before the delete and its absence after, covering both
        // halves.
        Path picture = Paths.get((String) JsonPath.read(old.perform(get("/dataClassify/findById.json").param("id", rid)).andExpect(jsonPath("$.data.weight").value(1))
                .andReturn().getResponse().getContentAsString(), "$.data.absoluteimgurl"));
        assertTrue(Files.exists(picture));
        // The same endpoint with type delete and no file part removes the picture from the record
        // and from disk.
        old.perform(multipart("/dataClassify/submitDataPic.do").param("id", rid).param("type", "delete").accept(MediaType.ALL)).andExpect(jsonPath("$.status").value("OK"));
        assertFalse(Files.exists(picture));
        // 没有子目录的目录：最大排序值为 0
        old.perform(get("/dataClassify/findMaxSort.json").param("pid", rid)).andExpect(jsonPath("$.data").value(0));
        MockMvc tags = MockMvcBuilders.standaloneSetup(hotTagsOldController).build();
        // Creating the tag with the token makes the login user its owner, which the list search
        // checks through userName.
        tags.perform(post("/hotTags/addHotTags.do").header("access_token", token).param("name", "t" + tag).param("type", "" + type))
                .andExpect(jsonPath("$.status").value("OK"));
        // Without an access_token header, creation is refused with the invalid-or-expired-token
        // message, so tags can only be added by a logged-in user.
        tags.perform(post("/hotTags/addHotTags.do").param("name", "x" + tag)).andExpect(jsonPath("$.message").value("无效token或token已过期"));
        // The LIKE filter on the bare tag can only hit t+tag, because the x+tag creation was
        // refused, so data[0] is the tag just made.
        String hotTagId = JsonPath.read(tags.perform(get("/hotTags/searchHotTagsList.do").param("filterParam", "Q_name_S_LK=" + tag))
                .andExpect(jsonPath("$.data[*].userName").value(hasItem("u" + tag))).andReturn().getResponse().getContentAsString(), "$.data[0].id");

        // 新目录：目录 d、其下数据 c 挂服务 s，用户对 s 的申请已通过（状态 2），标签 t 关联 c
        jdbcTemplate.update("insert into tb_biz_mapservice (f_id, f_url, f_servicetype, f_xzqmc) values (?, 'http://localhost:18090/upstream/x', 1, '青山区')", "s" + tag);
        // Root d has level 1, pid -1 and the random type, so the tree for that type starts with
        // it. Below it, c is a level-2 item bound to service s, and e is a level-2 child with no
        // service.
        jdbcTemplate.update("insert into tb_biz_data_classify (f_id, f_type, f_name, f_pid, f_level, f_weight) values (?, ?, ?, '-1', 1, 0)", "d" + tag, type, "目录" + tag);
        jdbcTemplate.update("insert into tb_biz_data_classify (f_id, f_type, f_name, f_pid, f_level, f_weight, f_mapserviceid) values (?, ?, ?, ?, 2, 0, ?)",
                "c" + tag, type, "数据" + tag, "d" + tag, "s" + tag);
        jdbcTemplate.update("insert into tb_biz_data_classify (f_id, f_type, f_name, f_pid, f_level, f_weight) values (?, ?, ?, ?, 2, 0)",
                "e" + tag, type, "子目录" + tag, "d" + tag);
        // The apply row ties service s to this user's id; through c's f_mapserviceid, the share
        // page can report its state.
        jdbcTemplate.update("insert into tb_biz_serviceapply (f_id, f_svrid, f_userid, f_state) values (?, ?, ?, 2)", "a" + tag, "s" + tag, testLogin.userId(token));
        // Links hot tag t to classify c, using the id read from the list search.
        MockMvcBuilders.standaloneSetup(dataClassifyHotTagsController).build().perform(post("/dataClassifyHotTags/addDataClassifyHotTags.do")
                .header("access_token", token).param("dataClassifyId", "c" + tag).param("hotTagsIds", hotTagId)).andExpect(jsonPath("$.status").value("OK"));
        // The tag page filtered by classify id finds the tag just linked.
        tags.perform(get("/hotTags/searchHotTagsPageByDataClassifyId.do").param("id", "c" + tag).param("filterParam", "Q_name_S_LK=t" + tag)
                .param("page", "1").param("rows", "10")).andExpect(jsonPath("$.rows[0].name").value("t" + tag));

        MockMvc mvc = MockMvcBuilders.standaloneSetup(dataClassifyController).build();
        // The tree for the random type has root d first, with c as its first child.
        mvc.perform(get("/dataClassifyController/searchDataClassifyTree.do").param("type", "" + type))
                .andExpect(jsonPath("$.data[0].name").value("目录" + tag))
                .andExpect(jsonPath("$.data[0].children[0].id").value("c" + tag));
        // With isToken true, the share page under d returns both children, total 2. The rows are c
        // first, carrying the apply state 2 and its service's area, then subdirectory e.
        mvc.perform(get("/dataClassifyController/searchSharePage.do").header("access_token", token).param("isToken", "true")
                .param("pid", "d" + tag).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[0].state").value(2))
                .andExpect(jsonPath("$.rows[0].area").value("青山区"))
                .andExpect(jsonPath("$.rows[1].name").value("子目录" + tag));
        // c was inserted with weight 0 and nothing else touches it, so weight 1 here is the
        // increment made by this name search.
        mvc.perform(get("/dataClassifyController/searchDepotPage.do").header("access_token", token).param("name", "数据" + tag)
                .param("page", "1").param("rows", "10")).andExpect(jsonPath("$.rows[0].weight").value(1));
        // The hot-tag page for the random type lists t with weight 2. It is checked before the
        // tag-name search below, so any effect of that search is not counted.
        MockMvcBuilders.standaloneSetup(hottagsController).build()
                .perform(get("/hottagsController/searchHotTagPage.do").param("type", "" + type).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].name").value("t" + tag))
                .andExpect(jsonPath("$.rows[0].weight").value(2));
        // Searching the depot by tag name narrows to the one classify linked to t: total 1, row c.
        mvc.perform(get("/dataClassifyController/searchDepotPage.do").header("access_token", token).param("tagName", "t" + tag)
                .param("page", "1").param("rows", "10")).andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].id").value("c" + tag));
        // 第二个标签也关联 c：一页一条时 total 仍是两条
        tags.perform(post("/hotTags/addHotTags.do").header("access_token", token).param("name", "t" + tag + "b").param("type", "" + type))
                .andExpect(jsonPath("$.status").value("OK"));
        // An exact-name filter picks out the second tag, since a LIKE on t+tag would match both.
        String secondTagId = JsonPath.read(tags.perform(get("/hotTags/searchHotTagsList.do").param("filterParam", "Q_name_S_EQ=t" + tag + "b"))
                .andReturn().getResponse().getContentAsString(), "$.data[0].id");
        MockMvcBuilders.standaloneSetup(dataClassifyHotTagsController).build().perform(post("/dataClassifyHotTags/addDataClassifyHotTags.do")
                .header("access_token", token).param("dataClassifyId", "c" + tag).param("hotTagsIds", secondTagId)).andExpect(jsonPath("$.status").value("OK"));
        // The LIKE on t+tag matches both linked tags. With rows=1 the page holds one entry, while
        // total still counts all matches.
        tags.perform(get("/hotTags/searchHotTagsPageByDataClassifyId.do").param("id", "c" + tag).param("filterParam", "Q_name_S_LK=t" + tag)
                .param("page", "1").param("rows", "1")).andExpect(jsonPath("$.rows", hasSize(1))).andExpect(jsonPath("$.total").value(2));

        MockMvc sub = MockMvcBuilders.standaloneSetup(dataSubmissionController).build();
        // The backreason holds the tag because the save response's id is not read. The query below
        // finds the submission by that value.
        sub.perform(post("/dataSubmission/saveOneApply.do").param("dataJson", "{\"state\":1,\"backreason\":\"" + tag + "\"}"));
        // Unparseable dataJson produces a FAILURE status instead of an exception escaping the
        // controller.
        sub.perform(post("/dataSubmission/saveOneApply.do").param("dataJson", "{state")).andExpect(jsonPath("$.status").value("FAILURE"));
        String id = JsonPath.read(sub.perform(get("/dataSubmission/queryApplys.json")
                .param("filterParam", "Q_backreason_S_EQ=" + tag).param("page", "1").param("rows", "10"))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        // The success count is read before the review, so the statistic can be compared as old
        // count plus one. A fixed number would break on a database that already holds rows.
        long success = jdbcTemplate.queryForObject("select count(*) from tb_biz_data_submission where f_state = 2", Long.class);
        sub.perform(post("/dataSubmission/reviewOneApply.json").param("id", id).param("state", "2").param("backreason", ""));
        sub.perform(get("/dataSubmission/statisticDiffStateNums.json")).andExpect(jsonPath("$.data.success").value(success + 1));

        // getUserInfo resolves the token back to the logged-in username.
        MockMvcBuilders.standaloneSetup(dataDistributeController).build().perform(get("/distribute/getUserInfo.json").header("access_token", token))
                .andExpect(jsonPath("$.data.username").value("u" + tag));
        MockMvc ds = MockMvcBuilders.standaloneSetup(datasourceController).build();
        String conn = dbUrl.substring("jdbc:postgresql://".length());
        // Type 2 with the suite's own credentials must report a successful connection.
        ds.perform(post("/datasource/testLink").param("type", "2").param("connParams", conn).param("username", dbUser).param("pwd", dbPassword))
                .andExpect(jsonPath("$.message").value("数据库连接成功"));
        // Type 10 is answered with the unsupported-store message; no credentials are sent for this
        // case.
        ds.perform(post("/datasource/testLink").param("type", "10").param("connParams", conn)).andExpect(jsonPath("$.message").value("不支持的数据源存储"));
        // Saving succeeds, and the exact-name lookup then finds exactly one datasource named
        // ds+tag.
        ds.perform(post("/datasource/saveOrUpdateOne").param("name", "ds" + tag).param("type", "2").param("connParams", conn)
                .param("username", dbUser).param("pwd", dbPassword)).andExpect(jsonPath("$.status").value("OK"));
        ds.perform(get("/datasource/queryListByName.json").param("filterParam", "Q_name_S_EQ=ds" + tag)).andExpect(jsonPath("$.data", hasSize(1)));
    }

    @Test
    void serviceCatalogsAndDataTasks() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String token = testLogin.login("u" + tag);

        MockMvc catalogs = MockMvcBuilders.standaloneSetup(serviceCatalogController).build();
        // A root catalog under a catalog type unique to this run; data true reports the insert.
        catalogs.perform(post("/serviceCatalogController/addServiceCatalog.do").param("catalogType", "ct" + tag).param("pid", "-1").param("name", "根" + tag))
                .andExpect(jsonPath("$.data").value(true));
        // The new type has only this root, so data[0] is its id.
        String rootId = JsonPath.read(catalogs.perform(get("/serviceCatalogController/getServiceCatalog.json").param("catalogType", "ct" + tag))
                .andReturn().getResponse().getContentAsString(), "$.data[0].id");
        // A leaf under the root carrying a service id. Its response is not checked; the tree read
        // that follows verifies it.
        catalogs.perform(post("/serviceCatalogController/addServiceCatalog.do").param("catalogType", "ct" + tag).param("pid", rootId)
                .param("name", "叶" + tag).param("serviceId", "s" + tag));
        // The tree still has one top node, with the leaf nested as its first child.
        catalogs.perform(get("/serviceCatalogController/getServiceCatalog.json").param("catalogType", "ct" + tag))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].children[0].name").value("叶" + tag));

        MockMvc old = MockMvcBuilders.standaloneSetup(serviceCatalogOldController).build();
        // A service saved with only a name is found by exact name when queryByFilter runs with
        // type data.
        old.perform(post("/serviceCatalog/saveService.do").param("name", "d" + tag)).andExpect(jsonPath("$.status").value("OK"));
        old.perform(get("/serviceCatalog/queryByFilter.json").param("filterParam", "Q_name_S_EQ=d" + tag).param("page", "1").param("rows", "10")
                .param("type", "data")).andExpect(jsonPath("$.rows[0].name").value("d" + tag));
        // For type analy, only a numeric total is asserted, since those rows are not tied to this
        // run.
        old.perform(get("/serviceCatalog/queryByFilter.json").param("page", "1").param("rows", "10").param("type", "analy"))
                .andExpect(jsonPath("$.total").isNumber());

        MockMvc tasks = MockMvcBuilders.standaloneSetup(dataServiceTaskController).build();
        // A region code from 961000 to 969999 ("96" plus 1000 to 9999) for a temporary level-3
        // region.
        String code = "96" + (1000 + (int) (Math.random() * 9000));
        jdbcTemplate.update("insert into tb_cfg_region (f_id, f_name, f_code, f_level) values (?, '丙县', ?, 3)", "r" + tag, code);
        // The region-range task sends the region code as extent. The single-task lookup resolves
        // that code to region names.
        tasks.perform(post("/dataServiceTaskController/addDataServiceTask.do").header("access_token", token)
                .param("taskJson", "{\"name\":\"t" + tag + "\",\"taskType\":2,\"department\":\"部门" + tag + "\"}")
                .param("paramsJson", "[{\"tableId\":\"x\"}]").param("settingJson", "{\"range\":\"region\",\"extent\":\"" + code + "\"}"))
                .andExpect(jsonPath("$.data").value("数据申请成功！"));
        // The user's own page for type 2 contains only this task (total 1) with refresh off, and
        // the first row's id is kept.
        String taskId = JsonPath.read(tasks.perform(get("/dataServiceTaskController/searchDataServiceTaskPage.do").header("access_token", token)
                .param("type", "2").param("page", "1").param("rows", "10").param("refresh", "false"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].name").value("t" + tag))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        tasks.perform(get("/dataServiceTaskController/searchOneDataServiceTask.do").param("id", taskId))
                .andExpect(jsonPath("$.data.setting.regionNames[0]").value("丙县"));
        // The region row is removed once name resolution has been checked, so its random code does
        // not stay behind.
        jdbcTemplate.update("delete from tb_cfg_region where f_id = ?", "r" + tag);
        // The JSONPath filter yields a list of counts for this run's unique department, hence
        // hasItem(1) rather than a plain value.
        tasks.perform(get("/dataServiceTaskController/listDataServiceTaskByProperty.do").param("type", "2").param("name", "department"))
                .andExpect(jsonPath("$.data[?(@.department == '部门" + tag + "')].count").value(hasItem(1)));

        // 审批通过的线上申请首次下载提取结果，下载次数记为 1
        tasks.perform(post("/dataServiceTaskController/addDataServiceTask.do").header("access_token", token)
                .param("taskJson", "{\"name\":\"申请" + tag + "\",\"taskType\":1}").param("paramsJson", "[{\"tableId\":\"DLTB\",\"tableName\":\"dltb\"}]")
                .param("settingJson", "{\"range\":\"custom\",\"format\":\"shp\",\"clip\":1,\"extent\":\"POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))\"}"));
        // The task id is read by its unique name, since the add response returns only a message.
        String applied = jdbcTemplate.queryForObject("select f_id from tb_biz_data_service_task where f_name = ?", String.class, "申请" + tag);
        // Approves with a limit of one download and a window wide enough to include the present.
        tasks.perform(post("/dataServiceTaskController/checkDataServiceTask.do").header("access_token", token).param("id", applied)
                .param("checkData", "{\"isPass\":1,\"maxNum\":1,\"sdateline\":\"2000-01-01\",\"edateline\":\"2999-01-01\"}"));
        // The first download of the approved application returns a non-empty body.
        assertTrue(tasks.perform(get("/dataServiceTaskController/downloadFile.do").header("access_token", token).param("id", applied).accept(MediaType.ALL))
                .andReturn().getResponse().getContentAsByteArray().length > 0);
        // One download raised the stored download count to 1.
        assertEquals(1, jdbcTemplate.queryForObject("select f_downloadnum from tb_biz_data_service_task where f_id = ?", Integer.class, applied));
        // 数据服务申请（类型 4）下载后同样置为已完成
        tasks.perform(post("/dataServiceTaskController/addDataServiceTask.do").header("access_token", token)
                .param("taskJson", "{\"name\":\"服务" + tag + "\",\"taskType\":4}").param("paramsJson", "[{\"tableId\":\"DLTB\",\"tableName\":\"dltb\",\"dataServiceId\":\"d\"}]")
                .param("settingJson", "{\"range\":\"custom\",\"format\":\"shp\",\"clip\":1,\"extent\":\"POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))\"}"));
        String served = jdbcTemplate.queryForObject("select f_id from tb_biz_data_service_task where f_name = ?", String.class, "服务" + tag);
        // The service-type application is approved with the same limit and window.
        tasks.perform(post("/dataServiceTaskController/checkDataServiceTask.do").header("access_token", token).param("id", served)
                .param("checkData", "{\"isPass\":1,\"maxNum\":1,\"sdateline\":\"2000-01-01\",\"edateline\":\"2999-01-01\"}"));
        // The download response is not checked here; only the task state stored afterwards is.
        tasks.perform(get("/dataServiceTaskController/downloadFile.do").header("access_token", token).param("id", served).accept(MediaType.ALL));
        assertEquals(4, jdbcTemplate.queryForObject("select f_state from tb_biz_data_service_task where f_id = ?", Integer.class, served));
    }
}
