/*
 * Seeds a two-level district tree, two monitoring records and two weather warning records under
 * it. It then checks paging, the city and county tree built from those records, grade counts, and
 * three statistics from the platform. Both monitoring records, whose area codes extend the county
 * code 149901, are expected under that county. The statistics part also needs a default district
 * holding 149900. The final request checks that omitting areaCode is rejected with 400.
 */
package com.garralin.ns.sx.biz.dzzh;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sx.biz.dzzh.controller.DzzhMetRecordController;
import com.garralin.ns.sx.biz.dzzh.controller.DzzhMonitorRecordController;
import com.garralin.ns.sx.biz.dzzh.controller.DzzhStatisticsController;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** /dzzh/monitorRecord、/dzzh/weatherWarning（本库记录按市/县挂接）与 /dzzh/statistics（地灾平台替身） */
@SpringBootTest(classes = NsApiApplication.class)
class DzzhRecordsStatisticsTest {

    @Autowired
    DzzhMonitorRecordController monitorRecordController;
    @Autowired
    DzzhMetRecordController metRecordController;
    @Autowired
    DzzhStatisticsController statisticsController;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void recordsTreeAndStatistics() throws Exception {
        // One MockMvc serves all three controllers, so every request below goes through the same
        // standalone setup.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(monitorRecordController, metRecordController, statisticsController).build();
        jdbc.update("delete from tbdm_districtitem where f_id like 'dz-t%'");
        // Inserts without a column list: a city item with parent '-1' at level 2, and a county
        // item at level 3 whose parent is the city's f_id; the tree lookups below follow this
        // parent link.
        jdbc.update("insert into tbdm_districtitem values ('dz-t1','149900','测试市',112.5,37.8,'-1',2),('dz-t2','149901','甲县',112.6,37.9,'dz-t1',3)");
        jdbc.update("delete from tb_monitor_record where id like 'dz-t%'");
        // Both names contain 测隐, so the partial-name filter below matches both records.
        jdbc.update("insert into tb_monitor_record(id, areacode, hiddenpoint, hiddenpointname, gmdj) values ('dz-t1','149901001','hp1','测隐一','小型'),('dz-t2','149901002','hp2','测隐二','中型')");
        jdbc.update("delete from met_record where met_id like 'dz-t%'");
        // The two rows have grades 3 and 5 on different days; the grade counts below expect one
        // yellow and one red between them, and the day filter keeps only the first row.
        jdbc.update("insert into met_record(met_id, met_code, met_grade, longitude, latitude, met_uptime) values "
                + "('dz-t1','149901','3','112.6','37.9','2024-06-01 08'),('dz-t2','149901','5','112.7','37.8','2024-06-02 08')");

        // The total of 2 counts both partial-name matches.
        mvc.perform(get("/dzzh/monitorRecord/page").param("pageNum", "1").param("pageSize", "10").param("hiddenpointname", "测隐"))
                .andExpect(jsonPath("$.data.total").value(2));
        // Asking with the city code, both records are expected under the first county of the first
        // city.
        mvc.perform(get("/dzzh/monitorRecord/monitorRecordList").param("areaCode", "149900"))
                .andExpect(jsonPath("$.data.cities[0].counties[0].hiddenPoints.length()").value(2));

        // Only dz-t2 has grade 5, so it is expected as the first record.
        mvc.perform(get("/dzzh/weatherWarning/page").param("metCode", "149901").param("metGrade", "5"))
                .andExpect(jsonPath("$.data.records[0].metid").value("dz-t2"));
        // Only the first day's record remains, and its longitude comes back as the stored text
        // 112.6.
        mvc.perform(get("/dzzh/weatherWarning/metRecordList").param("areaCode", "149900").param("uptime", "2024-06-01"))
                .andExpect(jsonPath("$.data.cities[0].counties[0].hiddenPoints.length()").value(1))
                .andExpect(jsonPath("$.data.cities[0].counties[0].hiddenPoints[0].lon").value("112.6"));
        // The two seeded grades yield one yellow and one red, as the assertions expect.
        mvc.perform(get("/dzzh/weatherWarning/qxyjGradeCount").param("areaCode", "149900"))
                .andExpect(jsonPath("$.data.yellowCount").value(1))
                .andExpect(jsonPath("$.data.redCount").value(1));

        // Seeds the default-district item 149900 in tbdm_district_item, a table separate from the
        // tbdm_districtitem used above, before the statistics requests.
        jdbc.update("insert into tbdm_district(f_code, f_name, f_is_default) select 'dz-t', '测试区划', true where not exists (select 1 from tbdm_district where f_is_default)");
        jdbc.update("delete from tbdm_district_item where f_code = '149900'");
        jdbc.update("insert into tbdm_district_item(f_district_id, f_code, f_name, f_level_index) select f_id, '149900', '测试市', 2 from tbdm_district where f_is_default order by f_id limit 1");
        // Three monitoring point types are expected for the area.
        mvc.perform(post("/dzzh/statistics/monitorPointType").param("areaCode", "149900"))
                .andExpect(jsonPath("$.data.length()").value(3));
        // The first entry's typeCode holds the type text 滑坡.
        mvc.perform(post("/dzzh/statistics/hiddenPointType").param("areaCode", "149900"))
                .andExpect(jsonPath("$.data[0].typeCode").value("滑坡"));
        // Only checks that the online count is a number, not its value.
        mvc.perform(post("/dzzh/statistics/getDeviceSensorOnline").param("areaCode", "149900"))
                .andExpect(jsonPath("$.data.deviceOnlineCount").isNumber());
        // 缺区划编码：请求被拒
        mvc.perform(post("/dzzh/statistics/monitorPointType")).andExpect(status().isBadRequest());
    }
}
