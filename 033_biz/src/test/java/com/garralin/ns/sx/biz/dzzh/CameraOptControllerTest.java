/*
 * Drives the camera PTZ and live-stream endpoints through MockMvc and checks their side effect on
 * the sensor table. Two sensors are seeded with opposite online states. After a live request for
 * each camera, the first sensor is expected online (1) and the second offline (0).
 */
package com.garralin.ns.sx.biz.dzzh;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sx.biz.dzzh.controller.CameraOptController;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** /camera/opt 云台控制与取流，经视频网关替身；取流同时写传感器在线状态 */
@SpringBootTest(classes = NsApiApplication.class)
class CameraOptControllerTest {

    @Autowired
    CameraOptController controller;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void ptzAndLive() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        jdbcTemplate.update("delete from sensor where video_sensor_code in ('cam-t1','offline-t2')");
        // s-t1 starts at 0 and s-t2 at 1, the reverse of the final expected values, so the closing
        // assertions prove that the live requests rewrote them.
        jdbcTemplate.update("insert into sensor(sensor_id, video_sensor_code, online_status) values ('s-t1','cam-t1',0),('s-t2','offline-t2',1)");

        // A left command at speed 100 for a seeded camera; only response code 200 is checked.
        mvc.perform(post("/camera/opt/controlPtz").param("cameraId", "cam-t1").param("command", "left").param("speed", "100"))
                .andExpect(jsonPath("$.code").value(200));
        // 未传摄像头ID：不调网关，直接报错
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/camera/opt/controlPtz").param("command", "left")));
        // MockMvc wraps the handler's exception when rethrowing it, so the message is read from
        // the cause.
        assertEquals("摄像头ID必传", e.getCause().getMessage());

        // The flv address is the default camera base URL, then flv/, then the camera id with a
        // _1.flv suffix.
        mvc.perform(get("/camera/opt/live").param("cameraId", "cam-t1"))
                .andExpect(jsonPath("$.data.flv").value("http://localhost:18090/camera/flv/cam-t1_1.flv"));
        // offline-t2 still gets code 200; only its sensor status differs.
        mvc.perform(get("/camera/opt/live").param("cameraId", "offline-t2"))
                .andExpect(jsonPath("$.code").value(200));
        assertEquals(1, jdbcTemplate.queryForObject("select online_status from sensor where sensor_id='s-t1'", Integer.class));
        assertEquals(0, jdbcTemplate.queryForObject("select online_status from sensor where sensor_id='s-t2'", Integer.class));
    }
}
