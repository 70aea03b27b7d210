/*
 * Runs the scheduled hidden point and sensor synchronisation against the application's database
 * and checks the rows each run leaves behind. It then calls the wgcx table-info endpoint and
 * expects the request to fail at the authorisation check. The three parts run in order in one
 * method and share only the database. Each part first deletes the rows it will assert on, so a
 * rerun starts from the same state.
 */
package com.garralin.ns.sx.biz.dzzh;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.sx.biz.dzzh.service.SensorTaskService;
import com.garralin.ns.sx.biz.wgcx.controller.WgcxController;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;

/** 定时任务的隐患点、传感器同步（地灾平台替身，本次未同步到的置无效）；wgcx 经图层工作空间，停在授权检查 */
@SpringBootTest(classes = NsApiApplication.class)
class HiddenPointSyncWgcxTest {

    @Autowired
    SensorTaskService sensorTaskService;
    @Autowired
    WgcxController wgcxController;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void syncHiddenPointsSensorsAndWgcx() throws Exception {
        // Clears the seeded row and every 'hp-140000-' row, so the count of three below sees only
        // rows written by this sync run.
        jdbc.update("delete from hidden_point where hidden_point = 'hp-old' or hidden_point like 'hp-140000-%'");
        // A valid row that the sync is expected to switch to 'invalid', not delete, because the
        // run does not bring it back.
        jdbc.update("insert into hidden_point(hidden_point, status) values ('hp-old', 'valid')");
        sensorTaskService.syncHiddenPoint();
        assertEquals(3, jdbc.queryForObject("select count(*) from hidden_point where hidden_point like 'hp-140000-%' and status = 'valid'", Integer.class));
        assertEquals("invalid", jdbc.queryForObject("select status from hidden_point where hidden_point = 'hp-old'", String.class));

        // Sensors and both camera tables are cleared by the ids the sync writes, so the online and
        // status checks read fresh rows.
        jdbc.update("delete from sensor where sensor_id in ('sn-1','sn-2')");
        jdbc.update("delete from cam_camera where camera_id in ('vc-sn-1','vc-sn-2','old-dz-c')");
        jdbc.update("delete from cam_device where device_id in ('vc-sn-1','vc-sn-2','old-dz')");
        // A device with sp_service 'dz' that the sync does not produce, so it is expected to end
        // up 'invalid'.
        jdbc.update("insert into cam_device(device_id, sp_service, status_valid) values ('old-dz','dz','valid')");
        sensorTaskService.syncSensor();
        // sn-1 is expected online as 1, and the device mirrored from it, vc-sn-1, as 'on'.
        assertEquals(1, jdbc.queryForObject("select online_status from sensor where sensor_id = 'sn-1'", Integer.class));
        assertEquals("on", jdbc.queryForObject("select online from cam_device where device_id = 'vc-sn-1'", String.class));
        assertEquals("off", jdbc.queryForObject("select online from cam_device where device_id = 'vc-sn-2'", String.class));
        // vc-sn-2 is 'off' but its camera stays 'valid', so an offline sensor is not treated as
        // invalid.
        assertEquals("valid", jdbc.queryForObject("select status_valid from cam_camera where camera_id = 'vc-sn-2'", String.class));
        assertEquals("invalid", jdbc.queryForObject("select status_valid from cam_device where device_id = 'old-dz'", String.class));

        // A standalone setup wraps just this controller, so an exception the controller does not
        // handle escapes perform.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(wgcxController).build();
        Throwable e = assertThrows(Exception.class, () -> mvc.perform(get("/wgcx/findTbInfo")
                .param("dbkey", "default").param("tableName", "t_tb").param("tbId", "1")));
        // Collects the whole cause chain, because the authorisation message may sit in a nested
        // cause rather than in the exception MockMvc throws.
        StringBuilder chain = new StringBuilder();
        for (; e != null; e = e.getCause()) {
            chain.append(e).append('\n');
        }
        // The full chain is passed as the failure message, so a failing run shows every cause.
        assertTrue(chain.toString().contains("系统未授权"), chain.toString());
    }
}
