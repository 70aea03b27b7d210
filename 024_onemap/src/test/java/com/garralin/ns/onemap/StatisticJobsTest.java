/*
 * Runs the statistics controllers against seeded rows in one ordered test. It covers a statistic
 * looked up by id, flow-statistic tasks saved and queried per logged-in user, first-level land
 * class and thematic area totals, and thematic area stats by scene. Land and thematic rows use
 * region codes starting with 98, and all such rows are deleted before seeding, so the expected
 * totals depend only on this run's rows. Statistic and task ids carry the random tag, which keeps
 * them apart from other runs.
 */
package com.garralin.ns.onemap;

import static org.hamcrest.Matchers.hasSize;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.FirstLevelStAction;
import com.garralin.ns.api.controller.onemap.FlowStatisticController;
import com.garralin.ns.api.controller.onemap.StatisticController;
import com.garralin.ns.api.controller.onemap.ThematicController;
import com.garralin.ns.sys.TestLogin;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 一张图统计（job 5）：统计列表、流量统计任务（按登录用户）、土地一级分类与专题面积统计（按行政区汇总/分组）；
 * 未登录保存任务与过短的行政区代码被拒。
 */
@SpringBootTest(classes = NsApiApplication.class)
class StatisticJobsTest {

    @Autowired StatisticController statisticController;
    @Autowired FlowStatisticController flowController;
    @Autowired FirstLevelStAction levelController;
    @Autowired ThematicController thematicController;
    @Autowired TestLogin testLogin;
    @Autowired JdbcTemplate jdbc;

    @Test
    void statisticJobs() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // The statistic's id is the tag itself, so the Q_id filter must return only this row.
        jdbc.update("insert into tb_biz_statistic(f_id, f_name) values(?, ?)", tag, "统计" + tag);
        MockMvcBuilders.standaloneSetup(statisticController).build().perform(get("/statistic/getList.json").param("filterParam", "Q_id_S_EQ=" + tag))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].name").value("统计" + tag));

        String token = testLogin.login("u" + tag);
        MockMvc flow = MockMvcBuilders.standaloneSetup(flowController).build();
        // Saves tasks a and b, each with the tag, for the logged-in user; both saves must answer
        // OK.
        for (String n : new String[]{"a", "b"}) {
            flow.perform(post("/flow_statistic/saveTask.do").header("access_token", token).param("taskName", n + tag).param("version2d", "2020")
                    .param("taskId", n + tag).param("filewkt", "POINT(1 1)").param("customDataTypeId", "c")).andExpect(jsonPath("$.status").value("OK"));
        }
        // The same save without an access_token header must answer FAILURE.
        flow.perform(post("/flow_statistic/saveTask.do").param("taskName", "x").param("version2d", "2020").param("taskId", "x")
                .param("filewkt", "POINT(1 1)").param("customDataTypeId", "c")).andExpect(jsonPath("$.status").value("FAILURE"));
        flow.perform(get("/flow_statistic/findTaskWktByTaskId.json").param("taskId", "a" + tag)).andExpect(jsonPath("$.data.fileWkt").value("POINT(1 1)"));
        // With one row per page, total must count both tasks while the page holds only one.
        flow.perform(get("/flow_statistic/findTaskIdByToken.json").header("access_token", token).param("page", "1").param("rows", "1"))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.rows", hasSize(1)));
        // Deletes task a for this user without checking the response; the next listing must show
        // only task b.
        flow.perform(get("/flow_statistic/deleteTaskByTaskId.json").header("access_token", token).param("taskId", "a" + tag));
        flow.perform(get("/flow_statistic/getList.json").param("filterParam", "Q_userId_S_EQ=" + testLogin.userId(token)))
                .andExpect(jsonPath("$.data", hasSize(1))).andExpect(jsonPath("$.data[0].taskName").value("b" + tag));

        // Clears every row whose region code begins with 98 in the three land tables before
        // seeding.
        jdbc.update("delete from tbland_yjfl where f_xzqdm like '98%'");
        jdbc.update("delete from tbland_jbnt where f_xzqdm like '98%'");
        jdbc.update("delete from tbland_thematic where f_xzqdm like '98%'");
        // The last column is the area that is summed: 980100 has class 01 with 10 and class 02
        // with 5, 980200 has class 01 with 7, and 980101 is a level-3 row with 99.
        jdbc.update("insert into tbland_yjfl values('980100','甲',2,'01',10),('980100','甲',2,'02',5),('980200','乙',2,'01',7),('980101','丙',3,'01',99)");
        jdbc.update("insert into tbland_jbnt values('980100','甲',2,'01','0101',3),('980200','乙',2,'01','0102',4),('980200','乙',2,'01','0103',9)");
        jdbc.update("insert into tbland_thematic values('0101',6,'field','gddb','t1" + tag + "','980100','甲',2,'2'),('0101',1,'field','gddb','t2" + tag + "','980200','乙',2,'10')");
        MockMvc level = MockMvcBuilders.standaloneSetup(levelController).build();
        // Under 980000 there must be two classes, and the first total, 17.0, is 10 + 7 from the
        // level-2 rows of class 01, leaving out the level-3 row's 99.
        level.perform(get("/st/level1/clsMjSt.json").param("xzqdm", "980000").param("type", "dldc"))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.rows[0].totalMj").value(17.0));
        // Grouped by region with tag 0, the first group must be 980100 holding both of its
        // classes.
        level.perform(get("/st/level1/clsGroupMjSt.json").param("xzqdm", "980000").param("type", "dldc").param("tag", "0"))
                .andExpect(jsonPath("$.rows[0].group").value("980100")).andExpect(jsonPath("$.rows[0].xzqClsMjSts", hasSize(2)));
        // The type list mixes 0101 with a quoted 0102; two totals must come back, the second being
        // 4.0 from the single 0102 row of 980200.
        level.perform(get("/st/level1/thematicMjSt.json").param("xzqdm", "980000").param("type", "0101,'0102'"))
                .andExpect(jsonPath("$.total").value(2)).andExpect(jsonPath("$.rows[1].totalMj").value(4.0));
        // Codes 0102 and 0103 exist only under 980200, so there must be one group holding two
        // entries.
        level.perform(get("/st/level1/thematicGroupMjSt.json").param("xzqdm", "980000").param("type", "0102,0103").param("tag", "0"))
                .andExpect(jsonPath("$.rows", hasSize(1))).andExpect(jsonPath("$.rows[0].xzqClsMjSts", hasSize(2)));
        // A two-character region code must be refused with FAILURE.
        level.perform(get("/st/level1/clsMjSt.json").param("xzqdm", "00").param("type", "dldc")).andExpect(jsonPath("$.status").value("FAILURE"));

        MockMvc thematic = MockMvcBuilders.standaloneSetup(thematicController).build();
        // The two thematic rows for field and gddb must come back with cls 2 first and cls 10
        // second.
        thematic.perform(get("/thematic/thematicMjSt.json").param("xzqdm", "980000").param("type", "field").param("scene", "gddb"))
                .andExpect(jsonPath("$.rows[0].cls").value("2")).andExpect(jsonPath("$.rows[1].cls").value("10"));
        // With tag 1 there must be two groups, and the second group's key is the cls value 10.
        thematic.perform(get("/thematic/thematicGroupMjSt.json").param("xzqdm", "980000").param("type", "field").param("scene", "gddb").param("tag", "1"))
                .andExpect(jsonPath("$.rows", hasSize(2))).andExpect(jsonPath("$.rows[1].group").value("10"));
    }
}
