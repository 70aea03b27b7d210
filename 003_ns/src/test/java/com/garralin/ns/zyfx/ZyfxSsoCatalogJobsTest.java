/*
 * Spring Boot integration tests that insert seed rows with JdbcTemplate, drive one controller at a
 * time through a standalone MockMvc, and then check the JSON reply or the rows the request wrote.
 * Ids and login names carry System.nanoTime() so that each test works on its own fresh rows.
 * Tokens come from TestLogin and are sent in the access_token header. The catalogue tests rebuild
 * tree parents and levels from database queries after the call.
 */
package com.garralin.ns.zyfx;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sys.TestLogin;
import com.garralin.ns.zyfx.controller.DataStatisticsController;
import com.garralin.ns.zyfx.controller.ZyfxCatalogController;
import com.garralin.ns.zyfx.controller.ZyfxObjectController;
import com.garralin.ns.zyfx.controller.ZyfxObjectRegController;

import java.io.ByteArrayOutputStream;

import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** 共享注册列表、数据概览对本地登录的用户（非统一认证的 token）取本地用户；资源目录同步到编目方案（顶层目录的父节点 -1）。 */
@SpringBootTest(classes = NsApiApplication.class)
class ZyfxSsoCatalogJobsTest {

    @Autowired
    ZyfxObjectRegController regController;
    @Autowired
    ZyfxCatalogController catalogController;
    @Autowired
    DataStatisticsController statisticsController;
    @Autowired
    ZyfxObjectController objectController;
    /**
     * Issues an access token for a new login name, and maps a token back to its user id for
     * seeding ownership rows.
     */
    @Autowired
    TestLogin testLogin;
    /**
     * Used to write seed data and read back results directly, outside the controllers under test.
     */
    @Autowired
    JdbcTemplate jdbcTemplate;

    /**
     * The object id is fresh, so a total of exactly 1 shows the page counts only registrations
     * whose f_reguserid is this token's user.
     */
    @Test
    void registrationListOfALocalUser() throws Exception {
        // Both the login name and the object id carry nanoTime, so the user starts with no
        // registrations and the insert cannot clash with earlier rows.
        String token = testLogin.login("reg-" + System.nanoTime()), object = "o" + System.nanoTime();
        jdbcTemplate.update("insert into tb_zyfx_object (f_id, f_name, f_grouptype, f_lylx, f_isdel, f_createtime) values (?, ?, 1, '共享注册', 0, now())", object, object);
        // The same value serves as the registration id and the object id it points at.
        jdbcTemplate.update("insert into tb_zyfx_reg_aval (f_id, f_objectid, f_reguserid) values (?, ?, ?)", object, object, testLogin.userId(token));
        MockMvcBuilders.standaloneSetup(regController).build()
                .perform(get("/zyfx/regaval/reglist").header("access_token", token).param("groupType", "1").param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.status").value("OK"))
                .andExpect(jsonPath("$.total").value(1))
                .andExpect(jsonPath("$.rows[0].id").value(object));
    }

    /**
     * A local-login token is expected to give zero user and online-user totals. The seeded tool
     * rows are not asserted on.
     */
    @Test
    void dataOverviewOfALocalUser() throws Exception {
        // a catalogued tool without its application flag
        String tool = "tool" + System.nanoTime();
        // Scheme id and key both equal the tool id, under parent '1'.
        jdbcTemplate.update("insert into tb_zyfx_catalog_scheme (f_id, f_key, f_pid) values (?, ?, '1')", tool, tool);
        jdbcTemplate.update("insert into tb_zyfx_object (f_id, f_name, f_grouptype, f_isdel) values (?, ?, 3, 0)", tool, tool);
        // Links the group-type-3 object to the scheme through the shared id.
        jdbcTemplate.update("insert into tb_zyfx_catalog_object (f_id, f_objectid, f_schemeid) values (?, ?, ?)", tool, tool, tool);
        // the sign-in service does not know a local login's token: no users counted from it
        MockMvcBuilders.standaloneSetup(statisticsController).build()
                .perform(get("/zyfx/dataStatistics/dataOverview.json").header("access_token", testLogin.login("ov-" + System.nanoTime())).accept(MediaType.ALL))
                .andExpect(jsonPath("$.status").value("OK"))
                .andExpect(jsonPath("$.result.userTotal").value(0))
                .andExpect(jsonPath("$.result.onlineUserTotal").value(0));
    }

    @Test
    void catalogueSyncKeepsTheTreeUnderTopLevelNodes() throws Exception {
        // For example key "rs42" gives top "rs42t", child "rs42c", data "rs42d" and app "rs42a".
        String key = "rs" + System.nanoTime(), top = key + "t", child = key + "c", data = key + "d", app = key + "a";
        jdbcTemplate.update("insert into tb_zyfx_catalog_scheme (f_id, f_key, f_name) values (?, ?, ?)", key, key, "方案" + key);
        // The top node has no father_id, and this is the case the sync must turn into parent -1.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, node_name, node_type, \"order\") values (?, ?, ?, 0, 0)", top, top, "顶层" + key);
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, father_id, node_name, node_type, \"order\") values (?, ?, ?, '子目录', 0, 0)", child, child, top);
        // node_type 1 with a dataset_id marks a data node under the child folder, while type 0
        // rows are folders.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, father_id, node_name, node_type, dataset_id) values (?, ?, ?, '数据', 1, 'default:tb_zyfx_catalog')",
                data, data, child);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(catalogController).build();
        // An empty catalogId is sent for the resource-catalogue sync.
        mvc.perform(post("/zyfx/catalog/syncRscatalog").param("schemeId", key).param("catalogId", "").param("groupType", "1"))
                .andExpect(jsonPath("$.status").value("OK"));
        // Synced catalogue ids are schemeId + "-" + node id, so "rs42-rs42t" is expected with
        // f_pid "-1".
        assertThat(jdbcTemplate.queryForObject("select f_pid from tb_zyfx_catalog where f_id = ?", String.class, key + "-" + top)).isEqualTo("-1");
        // The child's parent is mapped with the same prefix, so "rs42-rs42c" is expected to point
        // to "rs42-rs42t".
        assertThat(jdbcTemplate.queryForObject("select f_pid from tb_zyfx_catalog where f_id = ?", String.class, key + "-" + child)).isEqualTo(key + "-" + top);
        // the data node is registered as a dataset in its folder's catalogue
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_zyfx_catalog_object where f_catalogid = ?", Integer.class, key + "-" + child)).isEqualTo(1);

        // an application catalogue: its top-level folder likewise, and its data node
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, catalog_id, node_name, node_type, \"order\") values (?, ?, ?, ?, 0, 0)", app, app, app, "应用" + key);
        // The app data node has the app folder as its father and the app id as its catalog_id.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, catalog_id, father_id, node_name, node_type, dataset_id) values (?, ?, ?, ?, '数据', 1, 'default:tb_zyfx_catalog')",
                app + "d", app + "d", app, app);
        // The application sync is scoped by catalogId, here the app folder's id.
        mvc.perform(post("/zyfx/catalog/syncAPPcatalog").param("schemeId", key).param("catalogId", app).param("groupType", "1"))
                .andExpect(jsonPath("$.status").value("OK"));
        assertThat(jdbcTemplate.queryForObject("select f_pid from tb_zyfx_catalog where f_id = ?", String.class, key + "-" + app)).isEqualTo("-1");
        // Exactly one dataset link is expected under "rs42-rs42a".
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_zyfx_catalog_object where f_catalogid = ?", Integer.class, key + "-" + app)).isEqualTo(1);
    }

    @Test
    void templateImportGivesEachSiblingNodeItsLevel() throws Exception {
        String key = "ti" + System.nanoTime();
        // A header row and two rows whose directory paths share the first segment key, for example
        // "ti7/甲" and "ti7/乙".
        String[][] rows = {{"分类目录", "服务名称", "资源标识", "数据来源"}, {key + "/甲", "工具甲", key + "a", "自建"}, {key + "/乙", "工具乙", key + "b", "自建"}};
        ByteArrayOutputStream xlsx = new ByteArrayOutputStream();
        try (XSSFWorkbook wb = new XSSFWorkbook()) {
            XSSFSheet sheet = wb.createSheet();
            for (int i = 0; i < rows.length; i++) {
                // The row is created at column 0 and fetched for later columns, so this order of
                // the loops must stay.
                for (int j = 0; j < rows[i].length; j++) {
                    (j == 0 ? sheet.createRow(i) : sheet.getRow(i)).createCell(j).setCellValue(rows[i][j]);
                }
            }
            // The workbook is written out before try-with-resources closes it.
            wb.write(xlsx);
        }
        // The upload goes under node -1 with type 3 and no content type on the part.
        MockMvcBuilders.standaloneSetup(objectController).build()
                .perform(multipart("/zyfx/object/uploadTemplate").file(new MockMultipartFile("file", "t.xlsx", null, xlsx.toByteArray()))
                        .param("nodeId", "-1").param("schemeId", key).param("type", "3"))
                .andExpect(jsonPath("$.data").value("导入成功！"));
        // The join lists the child catalogues of the node named by the key, and both siblings are
        // expected at level 2.
        assertThat(jdbcTemplate.queryForList("select c.f_level from tb_zyfx_catalog c join tb_zyfx_catalog p on c.f_pid = p.f_id where p.f_name = ?", Integer.class, key))
                .containsExactly(2, 2);
    }
}
