package com.garralin.ns.mdc;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.mdc.controller.BackupOperationController;
import com.garralin.ns.mdc.controller.BackupScheduledDBController;
import com.garralin.ns.mdc.controller.BackupScheduledTaskController;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

/** /mdc/backup/connection、/task、/operation：登记连接、列表、立即备份两张表到默认文件存储、查操作记录 */
@SpringBootTest(classes = NsApiApplication.class)
class BackupJobsTest {

    @Autowired
    BackupScheduledDBController connectionController;
    @Autowired
    BackupScheduledTaskController taskController;
    @Autowired
    BackupOperationController operationController;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void connectionBackupOperation() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(connectionController, taskController, operationController).build();
        jdbc.update("delete from tb_mdc_backup_task where f_task_name = 'bk-test'");
        String url = jdbc.queryForObject("select 'jdbc:postgresql://localhost:5432/' || current_database()", String.class);
        mvc.perform(post("/mdc/backup/connection/create").contentType(MediaType.APPLICATION_JSON)
                .content("{\"taskName\":\"bk-test\",\"dbUrl\":\"" + url + "\",\"dbUsername\":\"ns\",\"dbPassword\":\"ns\",\"schema\":\"public\"}"))
                .andExpect(jsonPath("$.message").value("创建成功"));
        String id = jdbc.queryForObject("select f_id from tb_mdc_backup_task where f_task_name = 'bk-test'", String.class);
        mvc.perform(get("/mdc/backup/connection/listtables").param("id", id).param("schemaName", "public"))
                .andExpect(jsonPath("$.data", hasItem("tb_mdc_backup_task")));
        // 定时任务缺 cron：报错
        mvc.perform(post("/mdc/backup/task/create").contentType(MediaType.APPLICATION_JSON).content("{\"taskName\":\"bk-x\",\"policy\":\"ONCE\"}"))
                .andExpect(jsonPath("$.message").value("Cron 表达式不能为空"));
        mvc.perform(get("/mdc/backup/task/list").param("taskName", "bk-test"))
                .andExpect(jsonPath("$.result.records[0].id").value(id));

        mvc.perform(post("/mdc/backup/task/execute/" + id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"schema\":\"public\",\"tables\":[\"tb_mdc_application\",\"tb_mdc_backup_task\"]}"));
        String opId = jdbc.queryForObject("select f_id from tb_mdc_backup_operation where f_task_id = ? order by f_create_time desc limit 1", String.class, id);
        mvc.perform(get("/mdc/backup/operation/list").param("taskId", id).param("opType", "BACKUP"))
                .andExpect(jsonPath("$.result.records[0].status").value("SUCCESS"))
                .andExpect(jsonPath("$.result.records[0].storagePath", endsWith(".zip")));
        mvc.perform(get("/mdc/backup/operation/" + opId)).andExpect(jsonPath("$.result.id").value(opId));
        // 恢复只收 .sql/.zip
        mvc.perform(multipart("/mdc/backup/task/restore/" + id).file(new MockMultipartFile("file", "a.txt", "text/plain", "x".getBytes())))
                .andExpect(jsonPath("$.message").value("仅支持 .sql 或 .zip 格式的备份文件"));
    }
}
