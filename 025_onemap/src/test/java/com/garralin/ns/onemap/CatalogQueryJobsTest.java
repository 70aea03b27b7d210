/*
 * Integration tests that start the full application and run against its database and Redis. Each
 * test seeds rows through JdbcTemplate, then drives one controller through a standalone MockMvc
 * and checks the JSON response with JsonPath. Shared fixture tables are created with if not exists
 * and filled with on conflict do nothing, while catalogue nodes and schemes get System.nanoTime
 * ids, so repeated runs add new nodes but reuse the same data rows.
 */
package com.garralin.ns.onemap;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.onemap.controller.zncx.TbZNCXController;
import com.garralin.ns.onemap.controller.zncx.TbZNCXTableController;
import com.garralin.ns.onemap.controller.zyqd.ResDataInventoryOnemapController;

import javax.annotation.Resource;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.RedisTemplate;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 资源清单元数据（/rescatalogOnemap/metas，按目录节点），智能查询的缓冲区空间查询（/zncx/listPageBySpace，几何字段类型 14）
 * 与带空间关系的查询（/zncx/query，请求体中的 relation）。
 */
@SpringBootTest(classes = NsApiApplication.class)
class CatalogQueryJobsTest {

    @Autowired
    private ResDataInventoryOnemapController inventoryController;
    @Autowired
    private TbZNCXController zncxController;
    @Autowired
    private TbZNCXTableController zncxTableController;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Resource
    private RedisTemplate<Object, Object> redisTemplate;

    @Test
    void inventoryMetadataOfACatalogueFolder() throws Exception {
        // Time-based ids keep this run's folder and data nodes apart from rows left by earlier
        // runs.
        String folder = "f" + System.nanoTime(), data = "d" + System.nanoTime();
        jdbcTemplate.execute("create table if not exists om4_inventory_rows (id int primary key)");
        // Rows 1 to 3, so the expected feature count is 3.
        jdbcTemplate.update("insert into om4_inventory_rows (id) select g from generate_series(1, 3) g on conflict do nothing");
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, node_name, node_type, \"order\") values (?, ?, '清单', 0, 0)", folder, folder);
        // The data node sits under the folder through father_id and reads the fixture table from
        // the default data source.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, father_id, node_name, node_type, dataset_id) values (?, ?, ?, '清单数据', 1, 'default:om4_inventory_rows')",
                data, data, folder);
        // The stored values are x and null; the assertions expect the node name and the table's
        // live row count instead.
        jdbcTemplate.update("insert into dm_meta_data_value (object_type, object_id, field_name, \"value\") values (0, ?, '数据名称', 'x'), (0, ?, '要素量', null)", data, data);
        String content = "{\"checkedNodeIds\":[\"" + data + "\"]}";
        // Update first and insert only when no row changed, so the resMetaInventory scheme ends up
        // checking just this run's data node.
        if (jdbcTemplate.update("update cm_front_scheme set content = ? where \"key\" = 'resMetaInventory'", content) == 0) {
            jdbcTemplate.update("insert into cm_front_scheme (\"key\", name, content) values ('resMetaInventory', '资源清单', ?)", content);
        }
        // Removes the cached node tree so the endpoint sees the nodes inserted above.
        redisTemplate.delete("ResCatalogNodeTree");

        MockMvcBuilders.standaloneSetup(inventoryController).build().perform(get("/rescatalogOnemap/metas").param("nodeId", folder))
                .andExpect(jsonPath("$.data[0].nodeId").value(data))
                .andExpect(jsonPath("$.data[0].meta[?(@.fieldName == '数据名称')].value", Matchers.contains("清单数据")))
                .andExpect(jsonPath("$.data[0].meta[?(@.fieldName == '要素量')].value", Matchers.contains("3")));
    }

    /** A zncx scheme over a table of two sites, 100 m and 5 km east of (112, 28); answers the scheme's and the table's ids. */
    private Long[] zncxOverTwoSites() {
        // Points in EPSG:3857, where the translate offsets of 100 and 5000 are projected metres
        // east of (112, 28).
        jdbcTemplate.execute("create table if not exists om4_zncx_site (id int primary key, name varchar(50), geom geometry(Point, 3857))");
        jdbcTemplate.update("insert into om4_zncx_site values (1, '近处', st_translate(st_transform(st_setsrid(st_makepoint(112, 28), 4326), 3857), 100, 0)),"
                + " (2, '远处', st_translate(st_transform(st_setsrid(st_makepoint(112, 28), 4326), 3857), 5000, 0)) on conflict do nothing");
        String node = "n" + System.nanoTime();
        // The catalogue node's id is node and its node_id is "-" + node; the scheme table refers
        // to the id.
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, catalog_id, node_name, dataset_id) values (?, ?, 'zncx', '站点', 'default:om4_zncx_site')", node, "-" + node);
        Long zncx = jdbcTemplate.queryForObject("insert into tb_onemap4_zncx (f_name, f_status) values (?, false) returning f_id", Long.class, "z" + System.nanoTime());
        Long table = jdbcTemplate.queryForObject("insert into tb_onemap4_zncx_table (f_zncx_id, f_node_id, f_order) values (?, ?, 1) returning f_id", Long.class, zncx, node);
        // name is the keyword search field (type 1) and id a display field (type 0).
        jdbcTemplate.update("insert into tb_onemap4_zncx_table_field (f_table_id, f_name, f_type, f_order) values (?, 'name', 1, 1), (?, 'id', 0, 1)", table, table);
        return new Long[]{zncx, table};
    }

    @Test
    void zncxBufferQueryKeepsTheSitesWithinTheDistance() throws Exception {
        Long table = zncxOverTwoSites()[1];
        // Buffer of 1000 around POINT(112 28): the site 100 east falls inside and the one 5000
        // east does not, so only the near site comes back.
        MockMvcBuilders.standaloneSetup(zncxController).build().perform(post("/zncx/listPageBySpace").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"dataId\":" + table + ",\"keyword\":\"\",\"pageIndex\":1,\"rows\":10,\"wkt\":\"POINT(112 28)\",\"distance\":1000,\"isWithin\":true}"))
                .andExpect(jsonPath("$.result.data[*].attributes.name", Matchers.contains("近处")));
    }

    @Test
    void zncxQueryTakesTheSpatialRelationOfTheRequest() throws Exception {
        Long zncx = zncxOverTwoSites()[0];
        // A box reaching 200 units to each side of the near site, as WKT in the table's
        // coordinates.
        String square = jdbcTemplate.queryForObject("select st_astext(st_expand(geom, 200)) from om4_zncx_site where id = 1", String.class);
        // disjoint from a square around the near site: the far site only
        MockMvcBuilders.standaloneSetup(zncxController).build().perform(post("/zncx/query").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"zncxId\":" + zncx + ",\"keyword\":\"\",\"pageIndex\":1,\"rows\":10,\"geometryList\":[\"" + square + "\"],\"relation\":\"Disjoint\"}"))
                .andExpect(jsonPath("$.result[0].data[*].attributes.name", Matchers.contains("远处")));
    }

    @Test
    void zncxTableKeepsTheChosenDisplayFields() throws Exception {
        Long zncx = zncxOverTwoSites()[0];
        // Joins on the node's id to get back its node_id, which /zncxTable/add takes.
        String node = jdbcTemplate.queryForObject("select node_id from res_catalog_node n join tb_onemap4_zncx_table t on t.f_node_id = n.id where t.f_zncx_id = ?", String.class, zncx);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(zncxTableController).build();
        // Adds a second table to the scheme on the same node, with one display field, name, given
        // an alias.
        mvc.perform(post("/zncxTable/add").contentType(MediaType.APPLICATION_JSON)
                .content("{\"zncxId\":" + zncx + ",\"nodeId\":\"" + node + "\",\"displayFields\":[{\"name\":\"name\",\"alias\":\"站名\"}]}"));
        // Index 1 is the table just added, listed after the helper's table.
        mvc.perform(get("/zncxTable/selectByZNCX").param("zncxId", zncx.toString()))
                .andExpect(jsonPath("$.result[1].displayFields[*].alias", Matchers.contains("站名")));
    }
}
