package com.garralin.ns.sx.biz.dzzh;

import com.baomidou.mybatisplus.autoconfigure.MybatisPlusAutoConfiguration;
import com.garralin.ns.sx.biz.dzzh.config.DisasterCameraConfig;
import com.garralin.ns.sx.biz.dzzh.controller.CameraOptController;
import com.garralin.ns.sx.biz.dzzh.service.impl.CameraDeviceServiceImpl;
import com.garralin.ns.sx.biz.sys.config.Sys4SxFlywayConfig;
import com.garralin.stubs.camera.CameraGatewayHandler;
import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.mybatis.spring.annotation.MapperScan;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.SpringBootConfiguration;
import org.springframework.boot.autoconfigure.ImportAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.DataSourceAutoConfiguration;
import org.springframework.boot.autoconfigure.jdbc.JdbcTemplateAutoConfiguration;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.context.annotation.Import;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import java.net.InetSocketAddress;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** /camera/opt 云台控制与取流，经视频网关替身；取流同时写传感器在线状态 */
@SpringBootTest(classes = CameraOptControllerTest.Ctx.class, properties = "sx.disaster.camera.url=http://localhost:18091/camera")
class CameraOptControllerTest {

    @SpringBootConfiguration
    @ImportAutoConfiguration({DataSourceAutoConfiguration.class, JdbcTemplateAutoConfiguration.class, MybatisPlusAutoConfiguration.class})
    @MapperScan("com.garralin.ns.sx.biz.dzzh.mapper")
    @Import({Sys4SxFlywayConfig.class, DisasterCameraConfig.class, CameraDeviceServiceImpl.class, CameraOptController.class})
    static class Ctx {
    }

    static HttpServer gateway;

    @BeforeAll
    static void startGateway() throws Exception {
        gateway = HttpServer.create(new InetSocketAddress("127.0.0.1", 18091), 0);
        gateway.createContext("/camera", new CameraGatewayHandler());
        gateway.start();
    }

    @AfterAll
    static void stopGateway() {
        gateway.stop(0);
    }

    @Autowired
    CameraOptController controller;
    @Autowired
    JdbcTemplate jdbcTemplate;

    @Test
    void ptzAndLive() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        jdbcTemplate.update("delete from sensor where video_sensor_code in ('cam-t1','offline-t2')");
        jdbcTemplate.update("insert into sensor(sensor_id, video_sensor_code, online_status) values ('s-t1','cam-t1',0),('s-t2','offline-t2',1)");

        mvc.perform(post("/camera/opt/controlPtz").param("cameraId", "cam-t1").param("command", "left").param("speed", "100"))
                .andExpect(jsonPath("$.code").value(200));
        // 未传摄像头ID：不调网关，直接报错
        Exception e = assertThrows(Exception.class, () -> mvc.perform(post("/camera/opt/controlPtz").param("command", "left")));
        assertEquals("摄像头ID必传", e.getCause().getMessage());

        mvc.perform(get("/camera/opt/live").param("cameraId", "cam-t1"))
                .andExpect(jsonPath("$.data.flv").value("http://localhost:18090/camera/flv/cam-t1_1.flv"));
        mvc.perform(get("/camera/opt/live").param("cameraId", "offline-t2"))
                .andExpect(jsonPath("$.code").value(200));
        assertEquals(1, jdbcTemplate.queryForObject("select online_status from sensor where sensor_id='s-t1'", Integer.class));
        assertEquals(0, jdbcTemplate.queryForObject("select online_status from sensor where sensor_id='s-t2'", Integer.class));
    }
}
