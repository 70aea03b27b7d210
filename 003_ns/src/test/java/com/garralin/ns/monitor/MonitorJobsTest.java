/*
 * Integration tests for the proxy-management controllers: authorization tokens for services,
 * access statistics taken from the database and from the proxy_log Elasticsearch index, hiding,
 * black and white lists, the statistics export, and proxy applications with their objects. Each
 * test builds a standalone MockMvc over only the controllers it needs. It seeds rows directly
 * through JdbcTemplate and log documents through RestHighLevelClient, using nanoTime-based ids so
 * that its own rows can be picked out of shared tables. The assertions read the status, message
 * and result fields of the JSON responses.
 */
package com.garralin.ns.monitor;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.delete;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.content;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.monitor.controller.AccessAuthorizeController;
import com.garralin.ns.monitor.controller.AccessManagerController;
import com.garralin.ns.monitor.controller.ProxyAppController;
import com.garralin.ns.monitor.controller.ProxyObjectController;
import com.garralin.ns.monitor.controller.SecurityManagementController;

import java.io.ByteArrayInputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.sql.Timestamp;
import java.util.UUID;

import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.elasticsearch.action.index.IndexRequest;
import org.elasticsearch.action.support.WriteRequest;
import org.elasticsearch.client.RequestOptions;
import org.elasticsearch.client.RestHighLevelClient;
import org.elasticsearch.client.indices.CreateIndexRequest;
import org.elasticsearch.client.indices.GetIndexRequest;
import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 代理管理（授权校验之后）：服务授权口令、访问统计（库与 ES 日志）、隐藏、黑名单、导出、代理应用与代理对象
 */
@SpringBootTest(classes = NsApiApplication.class)
class MonitorJobsTest {

    @Autowired
    private AccessAuthorizeController accessAuthorizeController;
    @Autowired
    private AccessManagerController accessManagerController;
    @Autowired
    private ProxyAppController proxyAppController;
    @Autowired
    private ProxyObjectController proxyObjectController;
    @Autowired
    private SecurityManagementController securityManagementController;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private RestHighLevelClient client;

    @Test
    void authorizeTokensForServices() throws Exception {
        // The resource id doubles as the authorizer id, so each run's authorization is distinct.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(accessAuthorizeController).build();
        String rid = "r" + System.nanoTime();
        // The body ends in a closing brace, which lets the overlap case below drop that last
        // character and append a frequency field. Its params value is a JSON string nested inside
        // the JSON body, hence the double escaping.
        String body = "{\"resourceId\":\"" + rid + "\",\"resourceType\":1,\"authorizerId\":\"" + rid + "\",\"authorizerName\":\"张三\",\"authorizerType\":1,"
                + "\"authorizeWay\":1,\"url\":\"http://localhost:18090/arcgis/rest/services/a/MapServer\",\"params\":\"{\\\"sourceGroupType\\\":\\\"1\\\"}\"}";
        // The issued token comes back in result.
        String token = com.alibaba.fastjson.JSON.parseObject(mvc.perform(post("/proxy-authorize/get-token").contentType(MediaType.APPLICATION_JSON).content(body))
                .andReturn().getResponse().getContentAsString()).getString("result");
        // The relative URL swaps the service host and port for the proxy's and appends the token
        // as gk.
        mvc.perform(post("/proxy-authorize/query-token").param("token", token))
                .andExpect(jsonPath("$.result.relativeUrl").value("http://localhost:8089/arcgis/rest/services/a/MapServer?gk=" + token));
        // Looking up by service id with service type 4 returns the authorizer entry that holds
        // this token.
        mvc.perform(post("/proxy-authorize/getAuthorizerByService").param("serviceId", rid).param("serviceType", "4"))
                .andExpect(jsonPath("$.result[0].token").value(token));
        // 服务地址变更后，代理地址只带一次口令
        mvc.perform(post("/proxy-authorize/update-url").param("id", rid).param("url", "http://localhost:18090/arcgis/rest/services/b/MapServer"));
        mvc.perform(post("/proxy-authorize/query-token").param("token", token))
                .andExpect(jsonPath("$.result.relativeUrl").value("http://localhost:8089/arcgis/rest/services/b/MapServer?gk=" + token));
        // After deletion, querying the same token reports that no authorization object exists for
        // it. The next request appends two MINUTES windows that overlap between ten and twelve,
        // and it is rejected as a time-slot conflict.
        mvc.perform(post("/proxy-authorize/delete-authorize").param("token", token));
        mvc.perform(post("/proxy-authorize/query-token").param("token", token))
                .andExpect(jsonPath("$.message").value("token为【" + token + "】的授权对象不存在！"));
        // 两个授权时段重叠
        mvc.perform(post("/proxy-authorize/get-token").contentType(MediaType.APPLICATION_JSON).content(body.substring(0, body.length() - 1) + ",\"frequency\":"
                + "\"[{\\\"type\\\":\\\"MINUTES\\\",\\\"time\\\":[\\\"08:00\\\",\\\"12:00\\\"]},{\\\"type\\\":\\\"MINUTES\\\",\\\"time\\\":[\\\"10:00\\\",\\\"14:00\\\"]}]\"}"))
                .andExpect(jsonPath("$.message").value("时段存在冲突！"));
    }

    @Test
    void accessStatisticsHideRollAndExport() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(accessManagerController).build();
        String rid = "r" + System.nanoTime();
        // One timestamp shared by both rows and by the export window below.
        Timestamp now = new Timestamp(System.currentTimeMillis());
        // Two rows for the same resource, each with an access count of 3, so the service query
        // sums them to 6. The exception flag and accessor differ between the rows: 0 and 1, u0 and
        // u1.
        for (int i = 0; i < 2; i++) {
            jdbcTemplate.update("insert into tb_proxy_access_statistics (f_id, f_accesscount, f_exception, f_costtime, f_accesstime, f_precision, f_accessid,"
                    + " f_accesstype, f_resourceid, f_resourcetype, f_params) values (?, ?, ?, ?, ?, 2, ?, 1, ?, 1, ?)",
                    UUID.randomUUID().toString(), 3, i, 300.0, now, "u" + i, rid, "{\"name\":\"服务" + rid + "\"}");
        }
        // A status of -1 is passed with resource type 1. The JSON path filter picks this
        // resource's record out of the page and checks its summed count and the name taken from
        // the params.
        mvc.perform(post("/proxyManage/queryService").param("page", "1").param("size", "10").param("status", "-1").param("resourceType", "1"))
                .andExpect(jsonPath("$.result.records[?(@.resourceId=='" + rid + "')].accessCount").value(6))
                .andExpect(jsonPath("$.result.records[?(@.resourceId=='" + rid + "')].resourceName").value("服务" + rid));
        // Hiding a service is expected to return a two-element result, and a page of 100
        // afterwards no longer lists the resource.
        mvc.perform(post("/proxyManage/addHide").param("id", rid).param("type", "service")).andExpect(jsonPath("$.result.length()").value(2));
        mvc.perform(post("/proxyManage/queryService").param("page", "1").param("size", "100").param("status", "-1").param("resourceType", "1"))
                .andExpect(jsonPath("$.result.records[*].resourceId", Matchers.not(Matchers.hasItem(rid))));
        // Types other than service, user and application are rejected with a message naming the
        // accepted ones.
        mvc.perform(post("/proxyManage/addHide").param("id", rid).param("type", "other"))
                .andExpect(jsonPath("$.message").value("不支持的类型：other，仅支持service/user/application"));

        // proxy_log as the proxy makes it before its first write (026_proxy es/proxy_log.json); an access of now is counted in the current GMT+8 hour
        if (!client.indices().exists(new GetIndexRequest("proxy_log"), RequestOptions.DEFAULT)) {
            // The mapping file is read by a path relative to the working directory, so the test
            // expects to run from this module's folder next to the proxy module.
            client.indices().create(new CreateIndexRequest("proxy_log").source(Files.readString(Paths.get("../026_proxy/src/main/resources/es/proxy_log.json")),
                    org.elasticsearch.common.xcontent.XContentType.JSON), RequestOptions.DEFAULT);
        }
        // The IMMEDIATE refresh makes the document searchable before the statistics and record
        // queries that follow.
        client.index(new IndexRequest("proxy_log").setRefreshPolicy(WriteRequest.RefreshPolicy.IMMEDIATE).source("{\"serviceId\":\"" + rid
                + "\",\"serviceName\":\"demo\",\"userId\":\"u1\",\"userType\":1,\"exception\":0,\"code\":200,\"accessTime\":" + System.currentTimeMillis() + "}",
                org.elasticsearch.common.xcontent.XContentType.JSON), RequestOptions.DEFAULT);
        // Only the bucket at index 24 is checked, and only for being positive, since other
        // documents may fall into the same hour.
        mvc.perform(post("/proxyManage/getFlowStatis")).andExpect(jsonPath("$.result[24].value", Matchers.greaterThan(0)));
        // Type 0 searches by the service id, one page of ten.
        String search = "{\"id\":\"" + rid + "\",\"type\":0,\"page\":1,\"size\":10}";
        // Exactly one record matches, and its userType value of 1 is shown as the user label. The
        // record's logId is taken for the hide call.
        String logId = com.alibaba.fastjson.JSON.parseObject(mvc.perform(post("/proxyManage/queryAccessRecord").contentType(MediaType.APPLICATION_JSON).content(search))
                .andExpect(jsonPath("$.result.total").value(1)).andExpect(jsonPath("$.result.records[0].userType").value("用户"))
                .andReturn().getResponse().getContentAsString()).getJSONObject("result").getJSONArray("records").getJSONObject(0).getString("logId");
        // The index is refreshed after hiding so that the next search sees the change and returns
        // zero records.
        mvc.perform(post("/proxyManage/addEsHide").param("id", logId)).andExpect(jsonPath("$.result").value(true));
        client.indices().refresh(new org.elasticsearch.action.admin.indices.refresh.RefreshRequest("proxy_log"), RequestOptions.DEFAULT);
        mvc.perform(post("/proxyManage/queryAccessRecord").contentType(MediaType.APPLICATION_JSON).content(search)).andExpect(jsonPath("$.result.total").value(0));

        // Puts authorizer u1 on the roll for this resource, with roll set to 1.
        mvc.perform(post("/proxyManage/addRoll").param("resourceId", rid).param("authorizerId", "u1").param("roll", "1"))
                .andExpect(jsonPath("$.status").value("OK"));
        mvc.perform(post("/proxyManage/queryUser").param("page", "1").param("size", "10").param("status", "-1"))
                .andExpect(jsonPath("$.status").value("OK"));

        // The export window runs from one second before to one second after the timestamp stamped
        // on the seeded rows. The workbook must have three sheets.
        byte[] xlsx = mvc.perform(get("/proxyManage/exportServiceStatistics").param("startTime", String.valueOf(now.getTime() - 1000))
                .param("endTime", String.valueOf(now.getTime() + 1000))).andReturn().getResponse().getContentAsByteArray();
        try (XSSFWorkbook wb = new XSSFWorkbook(new ByteArrayInputStream(xlsx))) {
            assertEquals(3, wb.getNumberOfSheets());
        }
    }

    @Test
    void proxyAppsObjectsAndBlacklist() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(proxyAppController, proxyObjectController, securityManagementController).build();
        String name = "应用" + System.nanoTime();
        // Creates a group, reads its id back by name, and saves an app under it with the dynamic
        // token turned off.
        mvc.perform(post("/proxyApp/saveGroup").param("name", "组" + name)).andExpect(jsonPath("$.status").value("OK"));
        String gid = jdbcTemplate.queryForObject("select f_id from tb_proxy_application where f_name = ?", String.class, "组" + name);
        mvc.perform(post("/proxyApp/saveApp").param("pid", gid).param("name", name).param("useDynamicToken", "false")).andExpect(jsonPath("$.status").value("OK"));
        // An EQ filter on the app name returns the tree with the app as the first child of its
        // group.
        mvc.perform(get("/proxyApp/listTree").param("filterParam", "Q_name_S_EQ=" + name))
                .andExpect(jsonPath("$.rows[0].children[0].name").value(name));
        // the plain filter syntax: its EQ operator holds "Q_" and is still read as field_EQ_value
        mvc.perform(get("/proxyApp/listTree").param("filterParam", "name_EQ_组" + name))
                .andExpect(jsonPath("$.rows.length()").value(1)).andExpect(jsonPath("$.rows[0].children").isEmpty());
        // LIKE is LK's alias, NOTBTW is NOTBETWEEN's
        mvc.perform(get("/proxyApp/listTree").param("filterParam", "Q_name_S_LIKE=" + name))
                .andExpect(jsonPath("$.rows[0].children[0].name").value(name));
        // Two conditions joined by a semicolon: EQ matches the app, and NOT BETWEEN with the name
        // as both bounds excludes it, so together they leave nothing.
        mvc.perform(get("/proxyApp/listTree").param("filterParam", "Q_name_S_EQ=" + name + ";Q_name_S_NOTBTW=" + name + "," + name))
                .andExpect(jsonPath("$.rows").isEmpty());
        String appId = jdbcTemplate.queryForObject("select f_id from tb_proxy_application where f_name = ?", String.class, name);

        // A service seeded without count or group-type columns, sharing its id with its
        // service-set row.
        String sid = "s" + System.nanoTime();
        jdbcTemplate.update("insert into tb_zyfx_object (f_id, f_name, f_gs, f_isdel) values (?, ?, 'MapServer', 0)", sid, "服务" + sid);
        jdbcTemplate.update("insert into tb_zyfx_serviceset (f_id, f_dataid, f_url) values (?, ?, ?)", sid, sid, "http://localhost:18090/arcgis/rest/services/" + sid + "/MapServer");
        // Object type 2 binds the app; the service ids are passed as one parameter.
        mvc.perform(post("/proxyObject/batchEmpower").param("objectId", appId).param("objectName", name).param("objectType", "2").param("serviceIds", sid))
                .andExpect(jsonPath("$.status").value("OK"));
        // An unknown service id is rejected because the bound resource object does not exist or
        // was deleted.
        mvc.perform(post("/proxyObject/batchEmpower").param("objectId", appId).param("objectName", name).param("objectType", "2").param("serviceIds", "none"))
                .andExpect(jsonPath("$.message").value("绑定的资源对象不存在或已删除"));
        // The app now has one bound service, whose service id is this one.
        mvc.perform(get("/proxyObject/list").param("objectId", appId).param("objectType", "2").param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.total").value(1)).andExpect(jsonPath("$.rows[0].serviceid").value(sid));
        // The router row keeps the path part of the service URL, without scheme, host or port.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from tb_proxy_object_router r join tb_proxy_object o on o.f_id = r.f_objectid"
                + " where o.f_serviceid = ? and r.f_router = ?", Integer.class, sid, "/arcgis/rest/services/" + sid + "/MapServer"));
        // 取消勾选的接口不再放行
        String oid = jdbcTemplate.queryForObject("select f_id from tb_proxy_object where f_serviceid = ?", String.class, sid);
        // Two API rows, a and b, under the service, each with its own URL below the MapServer
        // path.
        jdbcTemplate.update("insert into tb_zyfx_serviceset_api (f_id, f_objectid, f_url) values (?, ?, ?), (?, ?, ?)", sid + "a", sid,
                "http://localhost:18090/arcgis/rest/services/" + sid + "/MapServer/a", sid + "b", sid, "http://localhost:18090/arcgis/rest/services/" + sid + "/MapServer/b");
        // Saves the limit with both APIs and then with only a. The count of two routers afterwards
        // shows the second save replaced the first selection.
        mvc.perform(post("/proxyObject/savelimit").param("ids", oid).param("apiIds", sid + "a", sid + "b"));
        mvc.perform(post("/proxyObject/savelimit").param("ids", oid).param("apiIds", sid + "a"));
        assertEquals(2, jdbcTemplate.queryForObject("select count(*) from tb_proxy_object_router where f_objectid = ?", Integer.class, oid));

        // 只按访问对象拉黑（带 IP 的条目还要同步到代理程序的 Redis 黑名单）
        mvc.perform(post("/api/security/blacklist").contentType(MediaType.APPLICATION_JSON).content("{\"authorizerId\":\"" + appId + "\",\"reason\":\"" + name + "\",\"status\":1}"))
                .andExpect(jsonPath("$.status").value("OK"));
        // A blacklist entry with neither an accessor id nor an IP is rejected.
        mvc.perform(post("/api/security/blacklist").contentType(MediaType.APPLICATION_JSON).content("{\"reason\":\"" + name + "\",\"status\":1}"))
                .andExpect(jsonPath("$.message").value("访问对象id与ip不能同时为null"));
        // The entry is found by its unique reason, which is the app name.
        String bid = jdbcTemplate.queryForObject("select f_id from tb_proxy_access_roll where f_reason = ?", String.class, name);
        // An entry made without a resource is listed with resourceId all.
        mvc.perform(get("/api/security/blacklist").param("filterParam", "Q_reason_S_EQ=" + name)).andExpect(jsonPath("$.data.records[0].resourceId").value("all"));
        // Logical delete keeps the row and sets its status to 0.
        mvc.perform(delete("/api/security/logicalDelete").param("id", bid)).andExpect(status().isOk());
        assertEquals(0, jdbcTemplate.queryForObject("select f_status from tb_proxy_access_roll where f_id = ?", Integer.class, bid));
        // An unknown id gives 404 with an empty body.
        mvc.perform(delete("/api/security/logicalDelete").param("id", "none")).andExpect(status().isNotFound()).andExpect(content().string(""));
    }
}
