/*
 * Integration test that drives the data-center controller through a standalone MockMvc against the
 * real database. Each test first rebuilds its own table and clears and reseeds the namespace and
 * field-mapping rows it uses, so leftovers from earlier runs cannot change the row counts. The
 * requests then run in order, and later ones reuse the object id read back from the table. The
 * first test sends a login token header; the second sends no token and instead signs the URL with
 * an app secret.
 */
package com.garralin.ns.mdc;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.mdc.controller.DataCenterControler;
import com.garralin.ns.mdc.utils.EncryptUtil;
import com.garralin.ns.sys.TestLogin;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.hamcrest.Matchers.containsString;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** /dataCenter/{taskid}/...：上传文件、按字段映射查询行与要素；写入、修改、删除、移动经图层工作空间，停在授权检查（移到原位不写库） */
@SpringBootTest(classes = NsApiApplication.class)
class DataCenterJobsTest {

    @Autowired
    DataCenterControler controller;
    @Autowired
    JdbcTemplate jdbc;
    @Autowired
    TestLogin testLogin;

    @Test
    void uploadQueryEdit() throws Exception {
        // Standalone setup wraps only the autowired controller, so servlet filters from the
        // application context are not applied here.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        // The nanoTime suffix gives each run a distinct login name.
        String token = testLogin.login("t022-" + System.nanoTime());
        // Dropping and recreating the table restarts the serial objectid and leaves exactly the
        // two rows inserted below.
        jdbc.execute("drop table if exists t_mdc_dc_test");
        jdbc.execute("create table t_mdc_dc_test (objectid serial primary key, name varchar, f_sort bigint)");
        jdbc.update("insert into t_mdc_dc_test(name, f_sort) values ('甲', 1), ('乙', 200)");
        // The namespace and mapping rows are deleted by the same namespace and task id before they
        // are inserted, so reruns do not hit duplicate primary keys.
        jdbc.update("delete from tb_mdc_application_api where f_namespace = 'dc-t'");
        jdbc.update("delete from tb_mdc_autoimport_rel where f_taskid = 'dc-t'");
        jdbc.update("insert into tb_mdc_application_api(f_id, f_namespace, f_datasourcekey) values ('dc-t1', 'dc-t', 'default')");
        // Maps table t_mdc_dc_test to node poi, with objectid exposed as id and name as mc; f_sort
        // has no mapping, yet the query below orders by it.
        jdbc.update("insert into tb_mdc_autoimport_rel(f_id, f_taskid, f_tablename, f_im_tablename, f_fieldname, f_im_fieldname, f_order, f_fieldtype) values "
                + "('dc-r1', 'dc-t', 't_mdc_dc_test', 'poi', 'objectid', 'id', 1, 4097), ('dc-r2', 'dc-t', 't_mdc_dc_test', 'poi', 'name', 'mc', 2, 12)");

        // The stored file's relative path is expected to contain the task id as a folder segment.
        mvc.perform(multipart("/dataCenter/dc-t/uploadfile").file(new MockMultipartFile("file", "a.txt", "text/plain", "hi".getBytes())).header("access_token", token))
                .andExpect(jsonPath("$.result.relativePath", containsString("dc-t/")));
        // Ordering by f_sort (1, then 200) puts row 乙 second, so data[1] must show name under the
        // mapped key mc.
        mvc.perform(post("/dataCenter/dc-t/poi/query").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{\"orderBy\":\"f_sort\"}"))
                .andExpect(jsonPath("$.data.data.length()").value(2))
                .andExpect(jsonPath("$.data.data[1].attributes.mc").value("乙"));
        // The generated id is read back from the table instead of being assumed.
        Integer id = jdbc.queryForObject("select objectid from t_mdc_dc_test where name = '乙'", Integer.class);
        mvc.perform(get("/dataCenter/dc-t/poi/query/feature").header("access_token", token).param("objectId", id.toString()))
                .andExpect(jsonPath("$.data.data[0].attributes.mc").value("乙"));
        // 未映射的表：报错
        mvc.perform(post("/dataCenter/dc-t/road/query").header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.message").value("[road]节点字段为空"));
        // 已在目标位置：不写库
        mvc.perform(get("/dataCenter/dc-t/poi/moveSort").param("objectId", id.toString()).param("targetOrder", "200"))
                .andExpect(jsonPath("$.code").value(200));

        // 写入经图层工作空间：授权检查拒绝
        Throwable e = assertThrows(Exception.class, () -> mvc.perform(post("/dataCenter/dc-t/poi/addData")
                .header("access_token", token).contentType(MediaType.APPLICATION_JSON).content("{\"mc\":\"丙\"}")));
        // The controller's exception reaches the test wrapped by perform, so the whole cause chain
        // is flattened into text, searched for the authorization message, and used as the failure
        // message.
        StringBuilder chain = new StringBuilder();
        for (; e != null; e = e.getCause()) {
            chain.append(e).append('\n');
        }
        assertTrue(chain.toString().contains("系统未授权"), chain.toString());
    }

    /** 免登录的签名请求经 https 到达：验签通过，照常查询 */
    @Test
    void signedQueryOverHttps() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        jdbc.execute("drop table if exists t_mdc_dc_sign");
        jdbc.execute("create table t_mdc_dc_sign (objectid serial primary key, name varchar, f_sort bigint)");
        jdbc.update("insert into t_mdc_dc_sign(name, f_sort) values ('甲', 1)");
        jdbc.update("delete from tb_mdc_application where f_appkey = 'k-dcs'");
        // This app key and secret must match the ones used to sign the URL below.
        jdbc.update("insert into tb_mdc_application(f_id, f_appkey, f_appsecret, f_status) values ('dcs-a', 'k-dcs', 's-dcs', 1)");
        jdbc.update("delete from tb_mdc_application_api where f_namespace = 'dc-s'");
        jdbc.update("delete from tb_mdc_autoimport_rel where f_taskid = 'dc-s'");
        jdbc.update("insert into tb_mdc_application_api(f_id, f_namespace, f_datasourcekey) values ('dc-s1', 'dc-s', 'default')");
        jdbc.update("insert into tb_mdc_autoimport_rel(f_id, f_taskid, f_tablename, f_im_tablename, f_fieldname, f_im_fieldname, f_order, f_fieldtype) values "
                + "('dc-s1', 'dc-s', 't_mdc_dc_sign', 'poi', 'objectid', 'id', 1, 4097), ('dc-s2', 'dc-s', 't_mdc_dc_sign', 'poi', 'name', 'mc', 2, 12)");

        String url = "https://www.example.com/dataCenter/dc-s/poi/query?appkey=k-dcs&timestamp=" + System.currentTimeMillis();
        // The signature covers the URL without a port, but the request is sent with :443 added;
        // the query is expected to succeed, so verification must accept this port-qualified form.
        mvc.perform(post(url.replace(".com/", ".com:443/") + "&sign=" + EncryptUtil.buildSign(url, "s-dcs"))
                        .contentType(MediaType.APPLICATION_JSON).content("{}"))
                .andExpect(jsonPath("$.data.data[0].attributes.mc").value("甲"));
    }
}
