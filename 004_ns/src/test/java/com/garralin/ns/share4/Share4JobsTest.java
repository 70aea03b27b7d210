/*
 * Integration tests on the full application for metadata categories, metadata templates and the
 * base info they add to new data-tree layers, for the single default service catalog, and for data
 * access counting. The midnight counter reset is not waited for: the test takes its cron task from
 * the scheduler's registered tasks and runs it directly. Keys get a System.nanoTime() suffix so
 * runs do not collide, and JdbcTemplate reads ids and stored JSON straight from tables where the
 * controllers do not return them.
 */
package com.garralin.ns.share4;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.share.DataTreeController;
import com.garralin.ns.api.controller.share.MetaDataController;
import com.garralin.ns.api.controller.share.MetaDataTemplateController;
import com.garralin.ns.share4.controller.servicecenter.ServiceCatalogController;
import com.garralin.ns.share4.domain.datacenter.ShareDataCenterAccess;
import com.garralin.ns.share4.service.datacenter.ShareDataCenterAccessService;

import java.util.Arrays;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.scheduling.config.CronTask;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.scheduling.config.ScheduledTask;
import org.springframework.scheduling.config.ScheduledTaskHolder;

/** 共享4.0：数据访问计数（零点任务由调度注册取出运行，清零当日计数）；服务目录分类与默认目录。 */
@SpringBootTest(classes = NsApiApplication.class)
class Share4JobsTest {

    @Autowired
    ShareDataCenterAccessService accessService;
    @Autowired
    ScheduledTaskHolder scheduledTaskHolder;
    @Autowired
    ServiceCatalogController serviceCatalogController;
    @Autowired
    MetaDataController metaDataController;
    @Autowired
    MetaDataTemplateController templateController;
    @Autowired
    DataTreeController dataTreeController;
    @Autowired
    org.springframework.jdbc.core.JdbcTemplate jdbcTemplate;

    /**
     * 元数据：门类下的元数据（按名称查树、按上级列出）；以数据类型命名的模板里的元数据，成为新增图层数据的基本信息（jbxx）
     */
    @Test
    void metaDataTreeTemplateAndLayerBaseInfo() throws Exception {
        // One key builds the whole chain: category key, fields key+a and key+b, template t+key,
        // and the data tree's dataCatalogId.
        String key = "m" + System.nanoTime();
        MockMvc meta = MockMvcBuilders.standaloneSetup(metaDataController).build();
        // pid -1 with level 1 creates a top-level category; the fields below use it as their pid
        // at level 2.
        meta.perform(post("/metaData/addMetaData").param("id", key).param("pid", "-1").param("name", "门类" + key).param("level", "1"))
                .andExpect(jsonPath("$.data").value("元数据新建成功"));
        for (String n : new String[]{"a", "b"}) {
            meta.perform(post("/metaData/addMetaData").param("id", key + n).param("pid", key).param("name", "字段" + key + n).param("level", "2").param("type", "text"))
                    .andExpect(jsonPath("$.data").value("元数据新建成功"));
        }
        // contains checks both members and order, so the fields must come back as a then b.
        meta.perform(post("/metaData/getMetaDataListByPid").param("pid", key))
                .andExpect(jsonPath("$.rows[*].name").value(org.hamcrest.Matchers.contains("字段" + key + "a", "字段" + key + "b")));
        // A name search returns the tree pruned to matches: category key keeps only child key+b.
        meta.perform(post("/metaData/queryAllMetaData").param("name", "字段" + key + "b"))
                .andExpect(jsonPath("$.rows[?(@.id == '" + key + "')].children[*].id").value(org.hamcrest.Matchers.contains(key + "b")));

        MockMvc templates = MockMvcBuilders.standaloneSetup(templateController).build();
        templates.perform(post("/metaDataTemplate/addMetaDataTemplate").param("id", "t" + key).param("pid", "-1").param("name", "类型" + key));
        // Only field a is added to the template; b never is, which is why the layer base info
        // later holds a and not b.
        templates.perform(post("/metaDataTemplate/addMetaDataByPid").param("pid", "t" + key).param("metaDataId", key + "a"));
        // 模板下的元数据项带着元数据 id 可修改
        String entry = jdbcTemplate.queryForObject("select f_id from tb_biz_metadata_template where f_pid = ? and f_metadataid = ?", String.class, "t" + key, key + "a");
        templates.perform(post("/metaDataTemplate/updateMetaDataTemplate").param("id", entry).param("pid", "t" + key).param("name", "项" + key).param("metaDataId", key + "a"))
                .andExpect(jsonPath("$.data").value("元数据模板修改成功"));
        meta.perform(post("/metaData/queryAllMetaData").param("metaDataTemplateId", "t" + key))
                .andExpect(jsonPath("$.rows[?(@.id == '" + key + "')].children[*].id").value(org.hamcrest.Matchers.contains(key + "a")));

        // The layer's dataType equals the template name made above (the type prefix plus key),
        // which is how the new layer picks up the template's fields as jbxx.
        MockMvcBuilders.standaloneSetup(dataTreeController).build().perform(post("/dataTree/addDataTree").param("dataTreeJsonList",
                        "[{\"pid\":\"-1\",\"name\":\"图层" + key + "\",\"level\":2,\"dataCatalogId\":\"" + key + "\",\"dataType\":\"类型" + key + "\"}]"))
                .andExpect(jsonPath("$.data").value("目录树新建成功"));
        // The stored JSON is read straight from the table because the add call returns only a
        // message.
        String info = jdbcTemplate.queryForObject("select f_jsoninfo from tb_biz_data_tree where f_datacatalogid = ?", String.class, key);
        assertThat(com.alibaba.fastjson.JSON.parseObject(info).getJSONObject("jbxx").keySet()).contains("字段" + key + "a").doesNotContain("字段" + key + "b");
    }

    @Test
    void serviceCatalogsHaveOneDefault() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(serviceCatalogController).build();
        String id = "c" + System.nanoTime();
        for (String c : new String[]{id + "a", id + "b"}) {
            mvc.perform(post("/share/catalog/save").param("id", c).param("name", "目录" + c)).andExpect(jsonPath("$.status").value("OK"));
        }
        // Setting b after a moves the default to b; the call with an empty id that follows is
        // expected to leave b as the default.
        mvc.perform(post("/share/catalog/setDefault").param("id", id + "a"));
        mvc.perform(post("/share/catalog/setDefault").param("id", id + "b"));
        mvc.perform(post("/share/catalog/setDefault").param("id", ""));
        // The filter must match exactly one row, id+b, across the whole list, so only one catalog
        // is default at any time.
        mvc.perform(post("/share/catalog/list"))
                .andExpect(jsonPath("$.rows[?(@.isdefault == 1)].id").value(org.hamcrest.Matchers.contains(id + "b")));
    }

    @Test
    void dailyCountResetByTheMidnightTaskKeepsTotals() {
        String a = "d" + System.nanoTime(), b = a + "b";
        // A null list is passed first; the test expects this to raise no error and to add nothing.
        accessService.addDataAccessSt(null);
        // a appears twice and b once, so a's today count is 2; the overall today count is checked
        // as at least 3 because other rows may add to it.
        accessService.addDataAccessSt(Arrays.asList(a, b, a));
        ShareDataCenterAccess row = accessService.getOne(Wrappers.lambdaQuery(ShareDataCenterAccess.class).eq(ShareDataCenterAccess::getDataId, a));
        assertThat(row.getTodayCount()).isEqualTo(2L);
        assertThat(accessService.getDataAccessSt().getTodayCount()).isGreaterThanOrEqualTo(3L);

        // The reset task is found by its runnable's text naming
        // ShareDataCenterAccessServiceImpl.run; if no such cron task is registered, orElseThrow
        // fails the test.
        CronTask reset = scheduledTaskHolder.getScheduledTasks().stream().map(ScheduledTask::getTask)
                .filter(t -> t instanceof CronTask && t.getRunnable().toString().contains("ShareDataCenterAccessServiceImpl.run"))
                .map(t -> (CronTask) t).findFirst().orElseThrow(IllegalStateException::new);
        assertThat(reset.getExpression()).isEqualTo("0 0 0 * * ?");
        // Runs the reset at once on the test thread, with no scheduler trigger involved.
        reset.getRunnable().run();

        row = accessService.getOne(Wrappers.lambdaQuery(ShareDataCenterAccess.class).eq(ShareDataCenterAccess::getDataId, a));
        // The reset clears today's count but keeps the running total of 2, and the overall today
        // count drops to zero.
        assertThat(row.getTodayCount()).isZero();
        assertThat(row.getCount()).isEqualTo(2L);
        assertThat(accessService.getDataAccessSt().getTodayCount()).isZero();
    }
}
