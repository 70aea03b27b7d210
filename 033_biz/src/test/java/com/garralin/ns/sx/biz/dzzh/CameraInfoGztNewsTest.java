/*
 * Exercises the camera info and news endpoints through MockMvc against the real database. It first
 * seeds two camera devices with one camera each, plus a default district item. It then checks one
 * device's details and a region-filtered page. Finally it seeds news and notices and checks time
 * filtering and ordering. Every seed step first deletes its fixed ids, so reruns do not hit
 * duplicate keys.
 */
package com.garralin.ns.sx.biz.dzzh;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sx.biz.dzzh.controller.CameraDeviceController;
import com.garralin.ns.sx.biz.gzt.controller.GztNewsController;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** /camera/info 设备详情与分页（按服务商拼播放页）；/gztNews 新闻、通知按时间倒序 */
@SpringBootTest(classes = NsApiApplication.class)
class CameraInfoGztNewsTest {

    @Autowired
    CameraDeviceController cameraDeviceController;
    @Autowired
    GztNewsController gztNewsController;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void cameraInfoAndNews() throws Exception {
        // standaloneSetup wraps the two autowired controllers without the web application context,
        // so only their mappings are reachable.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(cameraDeviceController, gztNewsController).build();
        jdbc.update("delete from cam_camera where camera_id in ('ci-t1','ci-t2')");
        jdbc.update("delete from cam_device where device_id in ('cd-t1','cd-t2')");
        // cd-t1 uses provider sxtt, is online and has coordinates; cd-t2 uses provider dz, is
        // offline and has none, and the assertions below expect the dz play page to gain a dzzh
        // path segment.
        jdbc.update("insert into cam_device(device_id, device_name, region_code, sp_service, online, longitude, latitude) values ('cd-t1','测试塔','149901','sxtt','on','112.55','37.87'),('cd-t2','测试点','149902','dz','off',null,null)");
        jdbc.update("insert into cam_camera(camera_id, camera_name, device_id) values ('ci-t1','一号','cd-t1'),('ci-t2','二号','cd-t2')");
        // A default district is created only when none exists, so an existing default is reused
        // and its f_id feeds the item insert below.
        jdbc.update("insert into tbdm_district(f_code, f_name, f_is_default) select 'dz-t', '测试区划', true where not exists (select 1 from tbdm_district where f_is_default)");
        jdbc.update("delete from tbdm_district_item where f_code = '149900'");
        // Adds 149900 as a level-2 item of the lowest-id default district; the page request below
        // expects both devices, with region codes 149901 and 149902, under it.
        jdbc.update("insert into tbdm_district_item(f_district_id, f_code, f_name, f_level_index) select f_id, '149900', '测试市', 2 from tbdm_district where f_is_default order by f_id limit 1");

        // The expected play URL is the default camera base URL followed by videoPage and the
        // camera id; online "on" is expected as true and the text coordinates as numbers.
        mvc.perform(get("/camera/info/deviceInfo").param("cameraId", "ci-t1"))
                .andExpect(jsonPath("$.data.videomonitorUrl").value("http://localhost:18090/camera/videoPage/ci-t1"))
                .andExpect(jsonPath("$.data.name").value("测试塔"))
                .andExpect(jsonPath("$.data.online").value(true))
                .andExpect(jsonPath("$.data.longitude").value(112.55))
                .andExpect(jsonPath("$.data.latitude").value(37.87));
        // records[0] is expected to be the sxtt device and records[1] the dz one, so these
        // assertions depend on the result order.
        mvc.perform(post("/camera/info/devicePage").param("regionCode", "149900"))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.records[1].videomonitorUrl").value("http://localhost:18090/camera/dzzh/videoPage/ci-t2"))
                .andExpect(jsonPath("$.data.records[0].name").value("测试塔"))
                .andExpect(jsonPath("$.data.records[0].online").value(true))
                .andExpect(jsonPath("$.data.records[0].latitude").value(37.87));

        // Test rows use the gn-t prefix, so cleanup removes only them.
        jdbc.update("delete from tb_gzt_news where id like 'gn-t%'");
        jdbc.update("delete from tb_gzt_notice where id like 'gn-t%'");
        jdbc.update("insert into tb_gzt_news values ('gn-t1','旧闻','u1','2099-01-01'),('gn-t2','新闻','u2','2099-01-03')");
        jdbc.update("insert into tb_gzt_notice values ('gn-t1','通知一','u1','2099-01-01'),('gn-t2','通知二','u2','2099-01-03')");
        // The query time falls between the two news times, so only the later item is expected.
        mvc.perform(get("/gztNews/news").param("time", "2099-01-02"))
                .andExpect(jsonPath("$.data.length()").value(1))
                .andExpect(jsonPath("$.data[0].title").value("新闻"));
        // A query time before both notices returns both, with the later one first.
        mvc.perform(get("/gztNews/notices").param("time", "2098-12-31"))
                .andExpect(jsonPath("$.data[0].title").value("通知二"))
                .andExpect(jsonPath("$.data[1].title").value("通知一"));
    }
}
