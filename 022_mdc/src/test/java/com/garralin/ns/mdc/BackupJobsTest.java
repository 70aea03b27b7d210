/*
 * Drives the backup controllers through standalone MockMvc against the database the test context
 * uses, reached as localhost:5432 with user ns. The main test registers a connection, lists its
 * tables, expects the schema listing to fail its licence check, and rejects a cron-less task. It
 * then runs a two-table backup, reads its operation record, and rejects a .txt restore. Another
 * test tries the connection test with a wrong and a right password. Two more back up or upload SQL
 * and restore it into a fresh schema, dropping what they created in finally blocks. Ids are read
 * back with JdbcTemplate by task name.
 */
package com.garralin.ns.mdc;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.mdc.controller.BackupOperationController;
import com.garralin.ns.mdc.controller.BackupScheduledDBController;
import com.garralin.ns.mdc.controller.BackupScheduledTaskController;
import com.garralin.ns.sys.exception.NsGlobalExceptionHandler;
import com.jayway.jsonpath.JsonPath;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import static org.assertj.core.api.Assertions.assertThat;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.hamcrest.Matchers.containsString;
import static org.hamcrest.Matchers.endsWith;
import static org.hamcrest.Matchers.hasItem;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

/** /mdc/backup/connection、/task、/operation：登记连接、列表、立即备份两张表到默认文件存储、查操作记录；错误密码的连接测试被拒；按操作记录中的存储路径恢复到另一模式 */
@SpringBootTest(classes = NsApiApplication.class)
class BackupJobsTest {

    @Autowired
    BackupScheduledDBController connectionController;
    @Autowired
    BackupScheduledTaskController taskController;
    @Autowired
    BackupOperationController operationController;
    /**
     * Used only where a controller exception has to become a JSON 500 response.
     */
    @Autowired
    NsGlobalExceptionHandler exceptionHandler;
    @Autowired
    JdbcTemplate jdbc;

    @Test
    void connectionBackupOperation() throws Exception {
        // No controller advice is set, so a controller exception escapes perform as a thrown
        // exception, which the listschema check relies on.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(connectionController, taskController, operationController).build();
        // Removes a row left by an earlier run, because queryForObject below fails unless exactly
        // one row matches.
        jdbc.update("delete from tb_mdc_backup_task where f_task_name = 'bk-test'");
        String url = url();
        mvc.perform(post("/mdc/backup/connection/create").contentType(MediaType.APPLICATION_JSON)
                .content("{\"taskName\":\"bk-test\",\"dbUrl\":\"" + url + "\",\"dbUsername\":\"ns\",\"dbPassword\":\"ns\",\"schema\":\"public\"}"))
                .andExpect(jsonPath("$.message").value("创建成功"));
        String id = jdbc.queryForObject("select f_id from tb_mdc_backup_task where f_task_name = 'bk-test'", String.class);
        // The connection's public schema is expected to include the task table itself.
        mvc.perform(get("/mdc/backup/connection/listtables").param("id", id).param("schemaName", "public"))
                .andExpect(jsonPath("$.data", hasItem("tb_mdc_backup_task")));
        // the schemas through the GIS workspace: connected, then refused by its licence check
        Throwable e = assertThrows(Exception.class, () -> mvc.perform(post("/mdc/backup/connection/listschema").param("id", id)));
        StringBuilder chain = new StringBuilder();
        for (; e != null; e = e.getCause()) {
            chain.append(e).append('\n');
        }
        assertTrue(chain.toString().contains("系统未授权"), chain.toString());
        // 定时任务缺 cron：报错
        mvc.perform(post("/mdc/backup/task/create").contentType(MediaType.APPLICATION_JSON).content("{\"taskName\":\"bk-x\",\"policy\":\"ONCE\"}"))
                .andExpect(jsonPath("$.message").value("Cron 表达式不能为空"));
        // The connection created above is a row of the same table, so the task list finds it by
        // name with the same id.
        mvc.perform(get("/mdc/backup/task/list").param("taskName", "bk-test"))
                .andExpect(jsonPath("$.result.records[0].id").value(id));

        // The response is ignored; the outcome is checked through the operation row the backup
        // writes.
        mvc.perform(post("/mdc/backup/task/execute/" + id).contentType(MediaType.APPLICATION_JSON)
                .content("{\"schema\":\"public\",\"tables\":[\"tb_mdc_application\",\"tb_mdc_backup_task\"]}"));
        // Takes the newest operation for this task by create time.
        String opId = jdbc.queryForObject("select f_id from tb_mdc_backup_operation where f_task_id = ? order by f_create_time desc limit 1", String.class, id);
        mvc.perform(get("/mdc/backup/operation/list").param("taskId", id).param("opType", "BACKUP"))
                .andExpect(jsonPath("$.result.records[0].status").value("SUCCESS"))
                .andExpect(jsonPath("$.result.records[0].storagePath", endsWith(".zip")));
        mvc.perform(get("/mdc/backup/operation/" + opId)).andExpect(jsonPath("$.result.id").value(opId));
        // 恢复只收 .sql/.zip
        mvc.perform(multipart("/mdc/backup/task/restore/" + id).file(new MockMultipartFile("file", "a.txt", "text/plain", "x".getBytes())))
                .andExpect(jsonPath("$.message").value("仅支持 .sql 或 .zip 格式的备份文件"));
    }

    /** The bare "host:port/db" form that the connection rows store. */
    private String url() {
        // current_database() ties the url to whichever database the test datasource uses, assuming
        // that database listens on localhost:5432.
        return jdbc.queryForObject("select 'localhost:5432/' || current_database()", String.class);
    }

    @Test
    void connectionTestRefusesAWrongPassword() throws Exception {
        // The advice maps the connection failure to status 500 with a message instead of letting
        // it escape perform.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(connectionController).setControllerAdvice(exceptionHandler).build();
        mvc.perform(post("/mdc/backup/connection/test").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"url\":\"" + url() + "\",\"userName\":\"ns\",\"password\":\"not-the-password\"}"))
                .andExpect(status().isInternalServerError())
                .andExpect(jsonPath("$.message", containsString("数据源连接失败")));
        mvc.perform(post("/mdc/backup/connection/test").contentType(MediaType.APPLICATION_JSON)
                        .content("{\"url\":\"" + url() + "\",\"userName\":\"ns\",\"password\":\"ns\"}"))
                .andExpect(jsonPath("$.success").value(true));
    }

    @Test
    void backupIsRestoredFromItsRecordedPath() throws Exception {
        // nanoTime keeps the names unique across runs, and the letter prefix keeps them valid
        // unquoted identifiers, which cannot start with a digit.
        String tag = "bk" + System.nanoTime();
        jdbc.execute("create table " + tag + " (id int primary key, name text)");
        jdbc.update("insert into " + tag + " values (1, 'a'), (2, 'b')");
        jdbc.execute("create schema r" + tag);
        // The finally block drops the restore schema with its tables and the source table, even
        // when an assertion fails.
        try {
            MockMvc mvc = MockMvcBuilders.standaloneSetup(connectionController, taskController, operationController).build();
            mvc.perform(post("/mdc/backup/connection/create").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"taskName\":\"" + tag + "\",\"dbUrl\":\"" + url() + "\",\"dbUsername\":\"ns\",\"dbPassword\":\"ns\",\"schema\":\"public\"}"));
            String id = jdbc.queryForObject("select f_id from tb_mdc_backup_task where f_task_name = ?", String.class, tag);
            mvc.perform(post("/mdc/backup/task/execute/" + id).contentType(MediaType.APPLICATION_JSON)
                    .content("{\"schema\":\"public\",\"tables\":[\"" + tag + "\"]}"));
            String opId = jdbc.queryForObject("select f_id from tb_mdc_backup_operation where f_task_id = ? order by f_create_time desc limit 1", String.class, id);
            String op = mvc.perform(get("/mdc/backup/operation/" + opId)).andExpect(jsonPath("$.result.status").value("SUCCESS"))
                    .andReturn().getResponse().getContentAsString();

            // Restores from the path and dbkey recorded on the operation, not from an uploaded
            // file, into the r-prefixed schema.
            mvc.perform(multipart("/mdc/backup/task/restore/" + id).param("dbKey", (String) JsonPath.read(op, "$.result.dbkey"))
                    .param("outputPath", (String) JsonPath.read(op, "$.result.storagePath")).param("schema", "r" + tag));
            // queryForObject needs exactly one RESTORE row, which holds because the task id is new
            // in this run.
            assertThat(jdbc.queryForObject("select f_status from tb_mdc_backup_operation where f_task_id = ? and f_op_type = 'RESTORE'", String.class, id))
                    .isEqualTo("SUCCESS");
            // The restored table keeps its name and both rows in the other schema.
            assertThat(jdbc.queryForList("select name from r" + tag + "." + tag + " order by id", String.class)).containsExactly("a", "b");
        } finally {
            jdbc.execute("drop schema r" + tag + " cascade");
            jdbc.execute("drop table " + tag);
        }
    }

    /** 上传的 zip 中 SQL 在文件夹里，且一条语句接在上一条的行尾：照样恢复 */
    @Test
    void uploadedZipWithAFolderIsRestored() throws Exception {
        String tag = "bz" + System.nanoTime();
        jdbc.execute("create schema r" + tag);
        try {
            // No operation controller here; the restore outcome is read from the table directly.
            MockMvc mvc = MockMvcBuilders.standaloneSetup(connectionController, taskController).build();
            mvc.perform(post("/mdc/backup/connection/create").contentType(MediaType.APPLICATION_JSON)
                    .content("{\"taskName\":\"" + tag + "\",\"dbUrl\":\"" + url() + "\",\"dbUsername\":\"ns\",\"dbPassword\":\"ns\",\"schema\":\"public\"}"));
            String id = jdbc.queryForObject("select f_id from tb_mdc_backup_task where f_task_name = ?", String.class, tag);
            ByteArrayOutputStream zip = new ByteArrayOutputStream();
            // Closing the ZipOutputStream writes the zip's central directory, so the bytes are
            // taken only after the try block.
            try (ZipOutputStream out = new ZipOutputStream(zip)) {
                // A directory entry comes first, so the SQL file sits inside a folder.
                out.putNextEntry(new ZipEntry("dump/"));
                out.putNextEntry(new ZipEntry("dump/" + tag + ".sql"));
                // The insert into t and its values clause sit on separate lines, so a line-based
                // split would cut that statement.
                out.write("create table t (id int primary key, name text); insert into t\nvalues (1, 'a');\n".getBytes(StandardCharsets.UTF_8));
            }
            mvc.perform(multipart("/mdc/backup/task/restore/" + id)
                    .file(new MockMultipartFile("file", tag + ".zip", "application/zip", zip.toByteArray())).param("schema", "r" + tag));
            assertThat(jdbc.queryForObject("select f_status from tb_mdc_backup_operation where f_task_id = ? and f_op_type = 'RESTORE'", String.class, id))
                    .isEqualTo("SUCCESS");
            // The unqualified table t is expected in the target schema, not in public.
            assertThat(jdbc.queryForList("select name from r" + tag + ".t", String.class)).containsExactly("a");
        } finally {
            // Only the schema needs dropping, because nothing was created in public.
            jdbc.execute("drop schema r" + tag + " cascade");
        }
    }
}
