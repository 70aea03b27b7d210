package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.onemap.controller.bdc.BdcManageController;

import org.apache.commons.lang3.exception.ExceptionUtils;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 不动产查询（/bdc）：配置的目录节点指向本库的一张表，经 adf 目录打开 GIS 工作空间（受 GIS 模块授权校验）
 */
@SpringBootTest(classes = NsApiApplication.class)
class OneMapBdcJobsTest {

    @Autowired
    private BdcManageController bdcManageController;
    @Autowired
    private JdbcTemplate jdbcTemplate;

    @Test
    void realEstateQueries() throws Exception {
        jdbcTemplate.execute("create table if not exists om4_bdc_zd (id serial primary key, \"ZL\" varchar(50), \"BDCDYH\" varchar(20))");
        String node = "bdc" + System.nanoTime(), cid = "c" + System.nanoTime();
        jdbcTemplate.update("insert into res_catalog_node (id, node_id, node_name, dataset_id) values (?, ?, '宗地', 'default:om4_bdc_zd')", node, node);
        jdbcTemplate.update("insert into tb_bdc_config (f_id, f_catalog_id, f_zdjbxx) values (?, ?, ?)", cid, cid, node);

        MockMvc mvc = MockMvcBuilders.standaloneSetup(bdcManageController).build();
        // a search without a condition is refused before any data is read
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/bdc/query/zdxx")
                .contentType(MediaType.APPLICATION_JSON).content("{\"cid\":\"" + cid + "\"}")));
        assertThat(e.getCause()).hasMessageContaining("查询条件不能为空");
        // the node is found and its table opened as a GIS workspace, which the GIS module's licence check refuses;
        // each refused workspace gives its connection back, so more refusals than the pool holds still read the config
        for (int i = 0; i < 20; i++) {
            e = assertThrows(Exception.class, () -> mvc.perform(post("/bdc/query/zdxx")
                    .contentType(MediaType.APPLICATION_JSON).content("{\"cid\":\"" + cid + "\",\"zdzl\":\"长沙路\"}")));
            assertThat(ExceptionUtils.getRootCause(e)).hasMessageContaining("系统未授权");
        }
    }
}
