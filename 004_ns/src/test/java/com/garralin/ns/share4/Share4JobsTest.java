package com.garralin.ns.share4;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.baomidou.mybatisplus.core.toolkit.Wrappers;
import com.garralin.ns.api.NsApiApplication;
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

    @Test
    void serviceCatalogsHaveOneDefault() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(serviceCatalogController).build();
        String id = "c" + System.nanoTime();
        for (String c : new String[]{id + "a", id + "b"}) {
            mvc.perform(post("/share/catalog/save").param("id", c).param("name", "目录" + c)).andExpect(jsonPath("$.status").value("OK"));
        }
        mvc.perform(post("/share/catalog/setDefault").param("id", id + "a"));
        mvc.perform(post("/share/catalog/setDefault").param("id", id + "b"));
        mvc.perform(post("/share/catalog/setDefault").param("id", ""));
        mvc.perform(post("/share/catalog/list"))
                .andExpect(jsonPath("$.rows[?(@.isdefault == 1)].id").value(org.hamcrest.Matchers.contains(id + "b")));
    }

    @Test
    void dailyCountResetByTheMidnightTaskKeepsTotals() {
        String a = "d" + System.nanoTime(), b = a + "b";
        accessService.addDataAccessSt(null);
        accessService.addDataAccessSt(Arrays.asList(a, b, a));
        ShareDataCenterAccess row = accessService.getOne(Wrappers.lambdaQuery(ShareDataCenterAccess.class).eq(ShareDataCenterAccess::getDataId, a));
        assertThat(row.getTodayCount()).isEqualTo(2L);
        assertThat(accessService.getDataAccessSt().getTodayCount()).isGreaterThanOrEqualTo(3L);

        CronTask reset = scheduledTaskHolder.getScheduledTasks().stream().map(ScheduledTask::getTask)
                .filter(t -> t instanceof CronTask && t.getRunnable().toString().contains("ShareDataCenterAccessServiceImpl.run"))
                .map(t -> (CronTask) t).findFirst().orElseThrow(IllegalStateException::new);
        assertThat(reset.getExpression()).isEqualTo("0 0 0 * * ?");
        reset.getRunnable().run();

        row = accessService.getOne(Wrappers.lambdaQuery(ShareDataCenterAccess.class).eq(ShareDataCenterAccess::getDataId, a));
        assertThat(row.getTodayCount()).isZero();
        assertThat(row.getCount()).isEqualTo(2L);
        assertThat(accessService.getDataAccessSt().getTodayCount()).isZero();
    }
}
