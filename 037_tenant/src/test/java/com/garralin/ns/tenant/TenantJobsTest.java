/*
 * Runs one tenant space through its life: it is created over HTTP, a hand-registered schema is
 * filled in by TenantService.run, the public base configuration is synced into it, and it is then
 * removed and created again. Requests go through MockMvc built around the controller alone, while
 * checks read information_schema and the tables through JdbcTemplate.
 */
package com.garralin.ns.tenant;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.tenant.controller.TenantController;
import com.garralin.ns.tenant.service.TenantService;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/** /tenant/* and the start-up runner, with tenant mode on, behind the licence check on the main server's beans. */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.tenant-enabled=true")
class TenantJobsTest {

    @Autowired
    TenantController tenantController;
    @Autowired
    TenantService tenantService;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void createMigrateSyncAndRemoveATenantSpace() throws Exception {
        // nanoTime makes the key differ on every run, so a schema left behind by an earlier failed
        // run does not clash with this one.
        String key = "t" + System.nanoTime();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(tenantController).build();
        // Gives 1 when the named table exists in the named schema, so tb_sys_news serves as the
        // marker that a schema received its tables.
        String sql = "select count(*) from information_schema.tables where table_schema = ? and table_name = ?";

        // The first call leaves out systemId and must be answered with the message that the
        // application id may not be empty.
        mvc.perform(post("/tenant/createSpace").header("Access_token", "x").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"key\":\"" + key + "\"}"))
                .andExpect(jsonPath("$.message").value("应用标识(systemId)不能为空"));
        mvc.perform(post("/tenant/createSpace").header("Access_token", "x").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"key\":\"" + key + "\",\"systemId\":\"s1\",\"name\":\"租户\"}"))
                .andExpect(jsonPath("$.message").value("租户空间创建成功"));
        assertThat(jdbcTemplate.queryForObject(sql, Integer.class, key, "tb_sys_news")).isEqualTo(1);
        assertThat(tenantService.queryAllTenantSchemas()).contains(key);

        // A second schema is created empty by hand and only registered in tb_tenant_app with
        // status 1, skipping createSpace; run must then give it the same tables.
        String other = key + "b";
        jdbcTemplate.execute("create schema \"" + other + "\"");
        jdbcTemplate.update("insert into tb_tenant_app (f_tenant_key, f_system_id, f_status) values (?, 's1', 1)", other);
        tenantService.run(null);
        assertThat(jdbcTemplate.queryForObject(sql, Integer.class, other, "tb_sys_news")).isEqualTo(1);
        tenantService.removeSpaceDbSchema(other, "s1");

        // the public schema's base config (a dictionary value and a district added here, the program's data store) is
        // copied into the tenant's schema
        Long value = jdbcTemplate.queryForObject("insert into tbdm_domainvalue (f_dicno, f_code, f_name, f_corder) select dictionary_id, ?, '同步值', 9"
                + " from dm_dictionary where dictionary_key = 'ai-chat-type' returning f_id", Long.class, key);
        // The district gets one item and one level whose dataset id points into the public schema,
        // so the sync can be checked for copying that reference unchanged.
        Long district = jdbcTemplate.queryForObject("insert into tbdm_district (f_code, f_name) values (?, '同步区划') returning f_id", Long.class, key);
        jdbcTemplate.update("insert into tbdm_district_item (f_district_id, f_code, f_name, f_level_index) values (?, ?, '同步县', 1)", district, key);
        jdbcTemplate.update("insert into tbdm_district_level (f_district_id, f_index, f_name, f_dataset_id) values (?, 1, '县', 'share:public.tb_sys_news')", district);
        // The tenant key goes as a request parameter here, not in a JSON body as for createSpace
        // and removeSpace.
        mvc.perform(post("/tenant/syncBaseConfig").header("Access_token", "x").param("tenantKey", key))
                .andExpect(jsonPath("$.message").value("基础配置同步成功"));
        // Quoted schema prefix: for key t123 it is "t123". so formatting a query with it reads the
        // tenant's table, while formatting with an empty prefix reads the unqualified table the
        // connection resolves by default.
        String tenant = "\"" + key + "\".";
        String values = "select f_dicno, f_code, f_name, f_corder from %stbdm_domainvalue where f_id = ?";
        // The tenant row is looked up by the public row's f_id, so the copy must keep the id as
        // well as every compared column.
        assertThat(jdbcTemplate.queryForMap(String.format(values, tenant), value)).isEqualTo(jdbcTemplate.queryForMap(String.format(values, ""), value));
        // With one item and one level, the joined string is the item name followed by the dataset
        // id, which still names public.tb_sys_news.
        assertThat(jdbcTemplate.queryForObject("select string_agg(i.f_name || l.f_dataset_id, ',') from " + tenant + "tbdm_district_item i join "
                + tenant + "tbdm_district_level l using (f_district_id) where f_district_id = ?", String.class, district)).isEqualTo("同步县share:public.tb_sys_news");
        String store = "select f_ds_name, f_db_type, f_ds_type, f_db_url from %stbds_data_store where f_ds_key = 'share'";
        assertThat(jdbcTemplate.queryForMap(String.format(store, tenant))).isEqualTo(jdbcTemplate.queryForMap(String.format(store, "")));
        // Cleans up the public rows, deleting the district last, after the items and levels that
        // refer to it.
        jdbcTemplate.update("delete from tbdm_domainvalue where f_id = ?", value);
        jdbcTemplate.update("delete from tbdm_district_item where f_district_id = ?", district);
        jdbcTemplate.update("delete from tbdm_district_level where f_district_id = ?", district);
        jdbcTemplate.update("delete from tbdm_district where f_id = ?", district);
        mvc.perform(post("/tenant/removeSpace").header("Access_token", "x").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"key\":\"" + key + "\",\"systemId\":\"s1\"}"))
                .andExpect(jsonPath("$.message").value("租户空间删除成功"));
        // Checks that the schema itself is gone, not only its tables.
        assertThat(jdbcTemplate.queryForObject("select count(*) from information_schema.schemata where schema_name = ?",
                Integer.class, key)).isZero();
        // created again under the same key and application: its dropped schema is made anew
        mvc.perform(post("/tenant/createSpace").header("Access_token", "x").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"key\":\"" + key + "\",\"systemId\":\"s1\",\"name\":\"租户\"}"))
                .andExpect(jsonPath("$.message").value("租户空间创建成功"));
        assertThat(jdbcTemplate.queryForObject(sql, Integer.class, key, "tb_sys_news")).isEqualTo(1);
        tenantService.removeSpaceDbSchema(key, "s1");
    }
}
