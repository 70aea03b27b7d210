/*
 * Integration tests that start the whole application and call the share-4 controllers through
 * standalone MockMvc, so each request reaches one real controller bean, its services and the
 * database. Names and keys get a System.nanoTime() or random UUID suffix, so a run can share a
 * database with earlier runs without hitting their rows. Ids come back out of JSON responses
 * through fastjson and feed the next calls. Calls made as a user carry a TestLogin token in the
 * access_token header. The areas covered are service saving and counting, catalog-node trees,
 * service application review, data-centre listing, and data application review and export.
 */
package com.garralin.ns.share4;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.share4.controller.servicecenter.ServiceCatalogNodeController;
import com.garralin.ns.share4.constant.datacenter.EnumDataExportStatus;
import com.garralin.ns.share4.controller.datacenter.DataApplyController;
import com.garralin.ns.share4.controller.datacenter.DataCenterController;
import com.garralin.ns.share4.controller.datacenter.DataCheckController;
import com.garralin.ns.share4.controller.servicecenter.ServiceApplyController;
import com.garralin.ns.share4.controller.servicecenter.ServiceCenterController;
import com.garralin.ns.share4.controller.servicecenter.ServiceCheckController;
import com.garralin.ns.share4.domain.servicecenter.ShareService;
import com.garralin.ns.share4.service.servicecenter.ShareServiceService;
import com.garralin.ns.sys.TestLogin;

import java.util.UUID;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** 共享4.0 各中心（授权校验之后，经真实控制器）：服务中心、服务目录节点、服务申请与审批、数据中心与数据申请审批。 */
@SpringBootTest(classes = NsApiApplication.class)
class Share4CentresTest {

    @Autowired
    ServiceCenterController serviceCenterController;
    @Autowired
    ServiceCatalogNodeController serviceCatalogNodeController;
    @Autowired
    ServiceApplyController serviceApplyController;
    @Autowired
    ServiceCheckController serviceCheckController;
    @Autowired
    ShareServiceService shareServiceService;
    @Autowired
    TestLogin testLogin;
    @Autowired
    DataCenterController dataCenterController;
    @Autowired
    DataApplyController dataApplyController;
    @Autowired
    DataCheckController dataCheckController;
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * Each call builds a new random user name, so the user has no earlier applications or
     * collections; the exact per-user totals asserted below, such as 2 applications, depend on
     * that.
     */
    private String login() {
        return testLogin.login("s4-" + UUID.randomUUID());
    }

    /**
     * Runs the request with no expectations and returns the raw body text for fastjson parsing, so
     * an error status is not caught here and shows up only when the parsed fields are missing.
     */
    private static String result(MockMvc mvc, org.springframework.test.web.servlet.RequestBuilder rb) throws Exception {
        return mvc.perform(rb).andReturn().getResponse().getContentAsString();
    }

    @Test
    void serviceCenterSavesAppServiceRefusesSameNameAndCounts() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(serviceCenterController).build();
        // The unique suffix matters because the second save of this same name must be refused; a
        // name left over from an earlier run would make the first save fail too.
        String name = "应用" + System.nanoTime();
        mvc.perform(post("/serviceCenter/saveAppService").param("name", name).param("groupId", "3").param("servicetype", "1").param("labels", "a"))
                .andExpect(jsonPath("$.status").value("OK"));
        // There is no id this time, so the call is a new insert with an existing name and is
        // expected to return the duplicate-name message instead of OK.
        mvc.perform(post("/serviceCenter/saveAppService").param("name", name).param("groupId", "3").param("servicetype", "1"))
                .andExpect(jsonPath("$.message").value("服务名称已存在!"));
        // The filter syntax Q_name_S_EQ=<name> asks for an exact name match; the test takes the
        // first row's id and relies on the unique name giving exactly one row.
        String id = JSON.parseObject(result(mvc, post("/serviceCenter/listPage").param("filterParam", "Q_name_S_EQ=" + name)
                .param("page", "1").param("size", "10"))).getJSONArray("rows").getJSONObject(0).getString("id");
        // Adds one interface to the service, which is why the detail below expects interfaceList
        // to have length 1.
        mvc.perform(post("/serviceCenter/saveServiceInterface").param("serviceid", id)).andExpect(jsonPath("$.status").value("OK"));
        // This first detail call has no expectations; the asserted call that follows expects count
        // and searchcount both to be 1 after the two calls.
        mvc.perform(post("/serviceCenter/detail").param("id", id));
        mvc.perform(post("/serviceCenter/detail").param("id", id))
                .andExpect(jsonPath("$.result.base.count").value(1))
                .andExpect(jsonPath("$.result.base.searchcount").value(1))
                .andExpect(jsonPath("$.result.detail.labels").value("a"))
                .andExpect(jsonPath("$.result.detail.interfaceList.length()").value(1));
        // Sending the id with the same name makes this an update, which is not refused as a
        // duplicate; labels changes from a to b and the next detail confirms it.
        mvc.perform(post("/serviceCenter/saveAppService").param("id", id).param("name", name).param("groupId", "3").param("servicetype", "1").param("labels", "b"));
        mvc.perform(post("/serviceCenter/detail").param("id", id)).andExpect(jsonPath("$.result.detail.labels").value("b"));
        // The stall total is checked as at least 1, not an exact number, because other services in
        // the shared database also count.
        mvc.perform(get("/serviceCenter/stall")).andExpect(jsonPath("$.result.total").value(Matchers.greaterThanOrEqualTo(1)));
        // Delete takes the ids parameter; afterwards the exact-name filter must find a total of 0.
        mvc.perform(post("/serviceCenter/delete").param("ids", id));
        mvc.perform(post("/serviceCenter/listPage").param("filterParam", "Q_name_S_EQ=" + name).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void catalogNodesCountRegisteredServicesOfTheirSubtree() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(serviceCatalogNodeController).build();
        // The value serves as both name and catalogid, so listTree filtered on catalogid sees only
        // the nodes made by this test.
        String cat = "c" + System.nanoTime();
        // No pid is sent, so this node becomes the top of the tree whose id is read back next.
        mvc.perform(post("/share/catalogNode/save").param("name", cat).param("catalogid", cat)).andExpect(jsonPath("$.status").value("OK"));
        String top = JSON.parseObject(result(mvc, post("/share/catalogNode/listTree").param("filterParam", "Q_catalogid_S_EQ=" + cat)))
                .getJSONArray("rows").getJSONObject(0).getString("id");
        // The first child under top is saved; the identical second save under the same pid is
        // refused with the sibling-name message.
        mvc.perform(post("/share/catalogNode/save").param("name", "下级").param("pid", top).param("catalogid", cat));
        mvc.perform(post("/share/catalogNode/save").param("name", "下级").param("pid", top).param("catalogid", cat))
                .andExpect(jsonPath("$.message").value("同一级别下目录或节点名称不能重复"));
        // The child is reached as rows[0].children[0], so listTree returns children nested inside
        // their parent and not as flat rows.
        String child = JSON.parseObject(result(mvc, post("/share/catalogNode/listTree").param("filterParam", "Q_catalogid_S_EQ=" + cat)))
                .getJSONArray("rows").getJSONObject(0).getJSONArray("children").getJSONObject(0).getString("id");
        // Registers a new service on the child with oid = cat. The repeat below uses the same oid
        // and a different name and is still expected to be refused, so the already-registered
        // check does not rest on the name.
        mvc.perform(post("/share/catalogNode/regServer").param("nodeId", child).param("oid", cat).param("name", cat).param("groupId", "3").param("servicetype", "1"))
                .andExpect(jsonPath("$.status").value("OK"));
        mvc.perform(post("/share/catalogNode/regServer").param("nodeId", child).param("oid", cat).param("name", cat + "b").param("groupId", "3"))
                .andExpect(jsonPath("$.message").value("服务已经注册！"));
        // Both top and child report serviceCount 1: a service registered on the child also counts
        // in the parent's subtree.
        mvc.perform(post("/share/catalogNode/listTree").param("filterParam", "Q_catalogid_S_EQ=" + cat))
                .andExpect(jsonPath("$.rows[0].serviceCount").value(1))
                .andExpect(jsonPath("$.rows[0].children[0].serviceCount").value(1));
        // Listing by the top node returns the service registered on its child, and its id is used
        // for the collection and unregister steps.
        String sid = JSON.parseObject(result(mvc, post("/share/catalogNode/listCatalogService").param("nodeId", top).param("page", "1").param("size", "10")))
                .getJSONArray("rows").getJSONObject(0).getString("id");
        String token = login();
        // The collection row is added through the service layer for the user behind the token, not
        // through a controller call.
        shareServiceService.addToUserCollection(sid, testLogin.userId(token));
        // With isCollect=1 and no nodeId, the fresh user's list should hold only that one service
        // (total 1), marked isCollect 1 and without a searchcount field.
        mvc.perform(post("/share/catalogNode/listCatalogService").header("access_token", token).param("isCollect", "1").param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.rows[0].isCollect").value(1)).andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].searchcount").doesNotExist());
        // Top still has a child node, so deleting it is refused.
        mvc.perform(post("/share/catalogNode/delete").param("id", top)).andExpect(jsonPath("$.message").value("存在子节点，不能删除"));
        // Unregistering takes the child node id as catalogId; afterwards the top subtree lists a
        // total of 0.
        mvc.perform(post("/share/catalogNode/unRegServers").param("catalogId", child).param("serviceIds", sid));
        mvc.perform(post("/share/catalogNode/listCatalogService").param("nodeId", top).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.total").value(0));
    }

    @Test
    void serviceApplyPassedByCheckGetsATokenRejectedGetsNone() throws Exception {
        // ids collects one {"serviceId":...} object per saved service, joined by commas, for use
        // in the application detail arrays.
        String token = login(), ids = "";
        for (int i = 0; i < 2; i++) {
            ShareService s = new ShareService();
            s.setName("申请服务" + System.nanoTime());
            s.setGroupId((short) 1);
            s.setServicetype((short) 1);
            // The URL paths end in s0 and s1; the approved application's proxyUrl is later
            // expected to keep the s0 path and add a gk= query.
            s.setUrl("http://localhost:18090/geoserver3/rest/s" + i);
            // save fills in the id that getId reads on the next line.
            shareServiceService.save(s);
            ids += (i == 0 ? "" : ",") + "{\"serviceId\":\"" + s.getId() + "\"}";
        }
        MockMvc apply = MockMvcBuilders.standaloneSetup(serviceApplyController).build();
        MockMvc check = MockMvcBuilders.standaloneSetup(serviceCheckController).build();
        String[] applyIds = new String[2];
        for (int i = 0; i < 2; i++) {
            // Application 0 lists only the first service (split on the comma works because each
            // object has no comma inside); application 1 lists both. The new application id is
            // read from result.
            applyIds[i] = JSON.parseObject(result(apply, post("/share/apply/add").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"name\":\"申请" + i + "\",\"department\":\"单位\",\"detail\":[" + (i == 0 ? ids.split(",")[0] : ids) + "]}"))).getString("result");
        }
        // Exactly 2 because the logged-in user is new to this test.
        apply.perform(get("/share/apply/listPage").header("access_token", token)).andExpect(jsonPath("$.total").value(2));
        for (int i = 0; i < 2; i++) {
            // The full record is read from the check detail and sent back whole with only
            // checkStatus changed: 2 for the first application, 3 for the second.
            com.alibaba.fastjson.JSONObject info = JSON.parseObject(result(check, get("/share/check/detail").param("id", applyIds[i]))).getJSONObject("result");
            info.put("checkStatus", i == 0 ? 2 : 3);
            check.perform(post("/share/check/check").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content(info.toJSONString()))
                    .andExpect(jsonPath("$.status").value("OK"));
        }
        // The approved application (status 2) must have a non-empty token and a proxy URL that
        // points at the s0 path.
        apply.perform(get("/share/apply/detail").header("access_token", token).param("id", applyIds[0]))
                .andExpect(jsonPath("$.result.checkStatus").value(2))
                .andExpect(jsonPath("$.result.detail[0].token").isNotEmpty())
                .andExpect(jsonPath("$.result.detail[0].proxyUrl", Matchers.containsString("/geoserver3/rest/s0?gk=")));
        // The rejected application (status 3) still lists both services, but every token is null.
        apply.perform(get("/share/apply/detail").header("access_token", token).param("id", applyIds[1]))
                .andExpect(jsonPath("$.result.checkStatus").value(3))
                .andExpect(jsonPath("$.result.detail.length()").value(2))
                .andExpect(jsonPath("$.result.detail[*].token", Matchers.everyItem(Matchers.nullValue())));
    }

    @Test
    void dataCenterListsCatalogDataWithAccessCountsAndCollections() throws Exception {
        String token = login(), cat = "dc" + System.nanoTime(), d1 = cat + "a", d2 = cat + "b";
        // The table with a geometry column is created once and then reused; both data nodes point
        // at it as default:s4_share4_data.
        jdbcTemplate.execute("create table if not exists s4_share4_data (id int primary key, geom geometry)");
        // Root catalog node with node_type 0, whose id, node_id and catalog_id all equal cat;
        // listPage below uses it as both appCatalogId and nodeId.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, catalog_id, node_name, node_type) values (?, ?, ?, '目录', 0)", cat, cat, cat);
        // Two data nodes under the root, with phases 2020 (d1) and 2021 (d2), used by the yearList
        // filter later.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, father_id, catalog_id, node_name, dataset_id, data_phase) values (?, ?, ?, ?, '道路', 'default:s4_share4_data', '2020'),"
                + " (?, ?, ?, ?, '水系', 'default:s4_share4_data', '2021')", d1, d1, cat, cat, d2, d2, cat, cat);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(dataCenterController).build();
        // Two access hits on d1, so its count is 2 and it sorts ahead of d2 when sorting by count
        // descending.
        mvc.perform(get("/dataCenter/addDataAccess").param("id", d1));
        mvc.perform(get("/dataCenter/addDataAccess").param("id", d1));
        // d2 is collected by this user, so it should come back with isCollect true.
        mvc.perform(get("/dataCenter/collect").header("access_token", token).param("id", d2)).andExpect(jsonPath("$.status").value("OK"));
        // Sorting by count descending gives d1 first with count 2 and d2 second, marked as
        // collected.
        mvc.perform(post("/dataCenter/listPage").header("access_token", token).param("appCatalogId", cat).param("nodeId", cat).param("sortName", "count").param("sortType", "desc"))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[0].nodeId").value(d1)).andExpect(jsonPath("$.rows[0].count").value(2))
                .andExpect(jsonPath("$.rows[1].isCollect").value(true));
        mvc.perform(post("/dataCenter/listPage").header("access_token", token).param("appCatalogId", cat).param("isCollect", "true"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].nodeId").value(d2));
        // yearList=2020 matches only d1, so the total is 1; page 2 with size 1 starts after that
        // single row, so rows is empty while the total stays 1.
        mvc.perform(post("/dataCenter/listPage").header("access_token", token).param("appCatalogId", cat).param("yearList", "2020").param("page", "2").param("size", "1"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows.length()").value(0));
        // The classify statistics for this catalog are expected to hold the value 2 under the key
        // 1, matching the two data nodes.
        mvc.perform(get("/dataCenter/classifyStat").param("appCatalogId", cat)).andExpect(jsonPath("$.result.1").value(2));
        // After the collection is cancelled, hots still lists d1 first and now shows d2 with
        // isCollect false.
        mvc.perform(get("/dataCenter/cancelCollect").header("access_token", token).param("id", d2));
        mvc.perform(get("/dataCenter/hots").header("access_token", token).param("appCatalogId", cat))
                .andExpect(jsonPath("$.rows[0].nodeId").value(d1)).andExpect(jsonPath("$.rows[1].isCollect").value(false));
    }

    @Test
    void dataApplyPassedIsExportedUnsupportedTypeIsRefused() throws Exception {
        String token = login(), code = "s4" + System.nanoTime();
        // A default district is inserted only if none is flagged default yet, so repeated runs or
        // existing data leave the current default unchanged.
        jdbcTemplate.update("insert into tbdm_district(f_code, f_name, f_is_default) select 'dz-t', '测试区划', true where not exists (select 1 from tbdm_district where f_is_default)");
        // Adds a level-3 item with a unit-square polygon under the lowest-f_id default district;
        // its per-run code becomes the applications' xzqLimit.
        jdbcTemplate.update("insert into tbdm_district_item(f_district_id, f_code, f_name, f_level_index, f_shape) select f_id, ?, '测试县', 3,"
                + " st_geomfromtext('POLYGON((0 0,1 0,1 1,0 1,0 0))') from tbdm_district where f_is_default order by f_id limit 1", code);
        MockMvc apply = MockMvcBuilders.standaloneSetup(dataApplyController).build();
        MockMvc check = MockMvcBuilders.standaloneSetup(dataCheckController).build();
        String[] ids = new String[2];
        for (int i = 0; i < 2; i++) {
            // The first application uses dataType 7 and the second dataType 2; only the first can
            // be exported on approval, and the second's approval is refused.
            ids[i] = JSON.parseObject(result(apply, post("/dataCenter/apply/add").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"name\":\"数据申请\",\"detail\":[{\"dataId\":\"default:s4_share4_data\",\"dataName\":\"资料\",\"dataType\":" + (i == 0 ? 7 : 2)
                            + ",\"xzqLimit\":\"" + code + "\"}]}"))).getString("result");
        }
        // The review sends only id and checkStatus 2, with no other application fields.
        check.perform(post("/dataCenter/check/check").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":\"" + ids[0] + "\",\"checkStatus\":2}")).andExpect(jsonPath("$.status").value("OK"));
        check.perform(post("/dataCenter/check/check").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                .content("{\"id\":\"" + ids[1] + "\",\"checkStatus\":2}")).andExpect(jsonPath("$.message").value("暂不支持该数据类型的提取：表格"));
        // A jsonPath filter always yields a list, so Matchers.contains wraps the single expected
        // status: Succeed for the first application and NotExport for the refused one.
        apply.perform(get("/dataCenter/apply/listPage").header("access_token", token))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[?(@.id == '" + ids[0] + "')].dataExprotStatus").value(Matchers.contains(EnumDataExportStatus.Succeed.value)))
                .andExpect(jsonPath("$.rows[?(@.id == '" + ids[1] + "')].dataExprotStatus").value(Matchers.contains(EnumDataExportStatus.NotExport.value)));
        // Saving the copy detail with status 2 for the exported application is expected to show as
        // downloadStatus 2 and copyDetail.status 2 in the check detail.
        apply.perform(post("/dataCenter/apply/saveCopyDetail").param("applyId", ids[0]).param("status", "2")).andExpect(jsonPath("$.status").value("OK"));
        check.perform(get("/dataCenter/check/detail").param("id", ids[0]))
                .andExpect(jsonPath("$.result.downloadStatus").value(2)).andExpect(jsonPath("$.result.copyDetail.status").value(2));
    }
}
