/*
 * Integration tests for the share-approval workflow, run against the full application context with
 * the geomark query switch turned on. Each test seeds its own rows through JdbcTemplate, using ids
 * made unique with System.nanoTime, so repeated runs do not collide. Access tokens come from
 * TestLogin and are sent as the access_token header to controllers driven through standalone
 * MockMvc instances. The tests cover four paths: a flow that goes from start, through a refusal
 * back to submit, to final approval; orders created through the apply controller; deletion that
 * only a checker may do; and batch start with auto-submit. A further test polls until the
 * scheduled encrypt-and-watermark pass writes its result back into the apply.
 */
package com.garralin.ns.flowable;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.alibaba.fastjson.JSON;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.flowable.controller.ProcessController;
import com.garralin.ns.flowable.controller.TaskController;
import com.garralin.ns.flowable.dto.BatchFlowResult;
import com.garralin.ns.flowable.service.ShareFlowService;
import com.garralin.ns.sys.TestLogin;
import com.garralin.ns.sys.domain.system.SysUser;
import com.garralin.ns.zyfx.controller.zyfxObjectApplyController;
import com.garralin.ns.zyfx.controller.zyfxObjectCheckController;
import com.garralin.webstore.export.dto.ExportParamsDTO;
import com.garralin.webstore.export.service.ExportTaskService;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.stream.Collectors;

import org.flowable.task.api.Task;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 审批（授权校验之后）：/open/process 启动，待办，/open/task 驳回与同意；流程结束后申请通过、订单完成、服务授权生成
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "geomark.query.enable=true")
class ApprovalJobsTest {

    @Autowired
    private ProcessController processController;
    @Autowired
    private TaskController taskController;
    @Autowired
    private ShareFlowService shareFlowService;
    @Autowired
    private TestLogin testLogin;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private ExportTaskService exportTaskService;
    @Autowired
    private zyfxObjectApplyController applyController;
    @Autowired
    private zyfxObjectCheckController checkController;

    /**
     * Builds a SysUser whose id and username are both userId and returns the token TestLogin
     * issues for it. Callers pass that token as the access_token header.
     */
    private String login(String userId) {
        return testLogin.login(SysUser.builder().id(userId).username(userId).build());
    }

    /** 服务资源 */
    private String service() {
        // Seeds a MapServer resource of group type 2 and its service-set row. Both rows share the
        // generated id, which serves as f_id and f_dataid, and the service URL embeds that id so
        // each seeded service has its own path.
        String sid = "s" + System.nanoTime();
        jdbcTemplate.update("insert into tb_zyfx_object (f_id, f_name, f_gs, f_acount, f_grouptype, f_isdel) values (?, ?, 'MapServer', 0, 2, 0)", sid, "服务" + sid);
        jdbcTemplate.update("insert into tb_zyfx_serviceset (f_id, f_dataid, f_url) values (?, ?, ?)", sid, sid, "http://localhost:18090/arcgis/rest/services/" + sid + "/MapServer");
        return sid;
    }

    /** 服务资源、订单与其中一条申请 */
    private String apply(String userId, String orderId) {
        // Creates a fresh service, then an order with status 1 and one apply on that service with
        // check status 0, linked to the order. The later assertions read these starting values as
        // they change.
        String sid = service();
        jdbcTemplate.update("insert into tb_zyfx_apply_order (f_id, f_status, f_grouptype, f_userid, f_username, f_name) values (?, 1, 2, ?, ?, ?)", orderId, userId, userId, "订单" + orderId);
        String applyId = "a" + System.nanoTime();
        jdbcTemplate.update("insert into tb_zyfx_object_apply (f_id, f_objectid, f_objectname, f_grouptype, f_userid, f_username, f_checkstatus, f_orderid)"
                + " values (?, ?, ?, 2, ?, ?, 0, ?)", applyId, sid, "服务" + sid, userId, userId, orderId);
        return applyId;
    }

    private List<String> todo(String userId) {
        // Reduces the user's open tasks to their task definition keys, so assertions compare node
        // names such as submit and check rather than generated task ids.
        return shareFlowService.queryMyTodo(userId).getDataList().stream().map(Task::getTaskDefinitionKey).collect(Collectors.toList());
    }

    @Test
    void startRefuseAgreeAndCompleteTheApply() throws Exception {
        // The applicant only needs an id here, but is logged in below because the submit steps
        // carry the applicant's token.
        String applicant = "u" + System.nanoTime();
        String a = login(applicant);
        // A second user who performs the check node's refusal and agreement. The node's candidate
        // group is asserted further down.
        String b = login("c" + System.nanoTime());
        String orderId = "o" + System.nanoTime();
        String applyId = apply(applicant, orderId);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(processController, taskController).build();

        // Starts the shareApproval flow with the apply id as dataId. The later query by business
        // key on applyId relies on that id being used as the key. The process instance id comes
        // back in the response's data field.
        String pi = JSON.parseObject(mvc.perform(post("/open/process/startByFlowId").header("access_token", a)
                .param("flowId", "shareApproval").param("title", "服务申请").param("dataId", applyId))
                .andReturn().getResponse().getContentAsString()).getString("data");
        // Right after start, the only open task for the applicant is the submit node.
        assertEquals(List.of("submit"), todo(applicant));
        // Completing the check node while the flow is still at submit is rejected with the
        // parameter error message, so actDefKey must name the current node.
        mvc.perform(post("/open/task/completProcessByAgree").header("access_token", a).param("processInstanceId", pi).param("actDefKey", "check").param("comment", "提交"))
                .andExpect(jsonPath("$.errorMessage").value("参数错误!"));
        // Completing submit moves the flow to check.
        mvc.perform(post("/open/task/completProcessByAgree").header("access_token", a).param("processInstanceId", pi).param("actDefKey", "submit").param("comment", "提交"))
                .andExpect(jsonPath("$.success").value(true));
        // get(0) relies on exactly one active task under this business key after submit.
        Task check = shareFlowService.queryTaskListByBusinessKey(applyId).get(0);
        assertEquals(List.of("Rchecker"), shareFlowService.getCurrentNodeAssignees(check).getCandidateGroupIds());
        // 待办的页面：审核页，带任务参数
        mvc.perform(get("/open/task/getTaskUrl").param("taskId", check.getId()))
                .andExpect(jsonPath("$.data").value(org.hamcrest.Matchers.startsWith("/zyfx/check?taskId=" + check.getId())));

        mvc.perform(post("/open/task/completProcessByRefuse").header("access_token", b).param("processInstanceId", pi).param("actDefKey", "check").param("comment", "材料不全"))
                .andExpect(jsonPath("$.success").value(true));
        assertEquals(List.of("submit"), todo(applicant));
        // Resubmission; its response is not checked, and only the following check agreement is
        // asserted.
        mvc.perform(post("/open/task/completProcessByAgree").header("access_token", a).param("processInstanceId", pi).param("actDefKey", "submit").param("comment", "补充"));
        mvc.perform(post("/open/task/completProcessByAgree").header("access_token", b).param("processInstanceId", pi).param("actDefKey", "check").param("comment", "同意"))
                .andExpect(jsonPath("$.success").value(true));

        // The comment history holds four entries in order: the first submit, the refusal, the
        // resubmit and the final check agreement.
        mvc.perform(get("/open/process/getFlowTaskCommentList").param("processInstanceId", pi))
                .andExpect(jsonPath("$.data[*].approvalType").value(org.hamcrest.Matchers.contains("agree", "refuse", "agree", "agree")));
        // Once the flow ends, the apply goes from check status 0 to 2, the order from status 1 to
        // 2, and exactly one proxy object row is created for the apply.
        assertEquals(2, jdbcTemplate.queryForObject("select f_checkstatus from tb_zyfx_object_apply where f_id = ?", Integer.class, applyId));
        assertEquals(2, jdbcTemplate.queryForObject("select f_status from tb_zyfx_apply_order where f_id = ?", Integer.class, orderId));
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from tb_proxy_object where f_applyid = ?", Integer.class, applyId));
    }

    /** 一次申请多条无条件共享的服务：订单默认通过，各申请带审核记录；申请人标记已读 */
    @Test
    void orderOfSeveralServicesIsApprovedAndMarkedRead() throws Exception {
        // The user id is unique per run, so the orders and applies below belong to this test
        // alone.
        String a = login("u" + System.nanoTime());
        String s1 = service(), s2 = service();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(applyController).build();
        // Posts two items with gxlx 1 in one order. The response's result field carries the new
        // order id.
        String orderId = JSON.parseObject(mvc.perform(post("/zyfx/apply/addOrderApply").header("access_token", a).contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"objectid\":\"" + s1 + "\",\"objectname\":\"服务一\",\"grouptype\":2,\"gxlx\":1},"
                                + "{\"objectid\":\"" + s2 + "\",\"objectname\":\"服务二\",\"grouptype\":2,\"gxlx\":1}]"))
                .andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString()).getString("result");
        // Counting only applies with check status 2 shows that both were approved on creation,
        // without any flow step.
        List<String> applies = jdbcTemplate.queryForList("select f_id from tb_zyfx_object_apply where f_orderid = ? and f_checkstatus = 2", String.class, orderId);
        assertEquals(2, applies.size());
        // Marks the first apply as read for the applicant.
        mvc.perform(post("/zyfx/apply/setHasReadById").header("access_token", a).param("id", applies.get(0))).andExpect(jsonPath("$.status").value("OK"));
        // List.of(1) asserts there is exactly one approval record for that apply and that its read
        // flag is 1.
        assertEquals(List.of(1), jdbcTemplate.queryForList("select f_hasread from tb_zyfx_object_approval where f_objectid = ?", Integer.class, applies.get(0)));
    }

    /** 需审核的服务申请（addOrderApply）：在申请人与审核人的列表里，审核员（角色 checker）的待办统计计入其审核任务 */
    @Test
    void orderApplyIsListedAndCountedForTheChecker() throws Exception {
        String a = login("u" + System.nanoTime());
        String checkerId = "c" + System.nanoTime();
        String checker = login(checkerId);
        // Grants the checker role by inserting a user-role row whose own id equals the user id.
        jdbcTemplate.update("insert into tbsys_user_role (f_id, f_userid, f_roleid) values (?, ?, 'checker')", checkerId, checkerId);
        String sid = service();
        MockMvc mvc = MockMvcBuilders.standaloneSetup(applyController, checkController).build();
        // A gxlx 2 item, unlike the gxlx 1 items in the previous test.
        mvc.perform(post("/zyfx/apply/addOrderApply").header("access_token", a).contentType(MediaType.APPLICATION_JSON)
                        .content("[{\"objectid\":\"" + sid + "\",\"objectname\":\"服务" + sid + "\",\"grouptype\":2,\"gxlx\":2}]"))
                .andExpect(jsonPath("$.status").value("OK"));
        // The contains matcher requires the applicant's list to hold this one resource and nothing
        // else, which holds because the applicant is brand new.
        mvc.perform(get("/zyfx/apply/listPage").header("access_token", a).param("grouptype", "2"))
                .andExpect(jsonPath("$.rows[*].objectid").value(org.hamcrest.Matchers.contains(sid)));
        // The check list is queried without a token and is narrowed by the unique service name to
        // a single row.
        mvc.perform(get("/zyfx/check/listPage").param("grouptype", "2").param("name", "服务" + sid)).andExpect(jsonPath("$.total").value(1));
        // Only the checker's count is asserted, and only as positive, since checker tasks from
        // other tests may also be counted.
        mvc.perform(get("/zyfx/check/todoCount").header("access_token", checker).param("grouptype", "2"))
                .andExpect(jsonPath("$.result").value(org.hamcrest.Matchers.greaterThan(0)));
    }

    /** 审核页的删除（申请、订单）：非审核员被拒、申请留存；审核员删除 */
    @Test
    void checkDeleteIsLeftToTheChecker() throws Exception {
        // The applicant is never logged in; apply() needs only the id.
        String applicant = "u" + System.nanoTime();
        String other = login("o" + System.nanoTime());
        String checkerId = "c" + System.nanoTime();
        String checker = login(checkerId);
        jdbcTemplate.update("insert into tbsys_user_role (f_id, f_userid, f_roleid) values (?, ?, 'checker')", checkerId, checkerId);
        String orderId = "o" + System.nanoTime();
        String applyId = apply(applicant, orderId);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(checkController).build();
        // A user without the checker role gets FAILURE on both the single delete and the delete by
        // order.
        mvc.perform(post("/zyfx/check/delete").header("access_token", other).param("id", applyId))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        mvc.perform(post("/zyfx/check/deleteByOrderid").header("access_token", other).param("orderId", orderId))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        // Both rows must still exist after the refused deletions.
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from tb_zyfx_object_apply where f_id = ?", Integer.class, applyId));
        assertEquals(1, jdbcTemplate.queryForObject("select count(*) from tb_zyfx_apply_order where f_id = ?", Integer.class, orderId));
        // The checker deletes the apply first and then the order, and each deletion is confirmed
        // by a row count of zero.
        mvc.perform(post("/zyfx/check/delete").header("access_token", checker).param("id", applyId))
                .andExpect(jsonPath("$.result").value("删除成功"));
        assertEquals(0, jdbcTemplate.queryForObject("select count(*) from tb_zyfx_object_apply where f_id = ?", Integer.class, applyId));
        mvc.perform(post("/zyfx/check/deleteByOrderid").header("access_token", checker).param("orderId", orderId))
                .andExpect(jsonPath("$.result").value("删除成功"));
        assertEquals(0, jdbcTemplate.queryForObject("select count(*) from tb_zyfx_apply_order where f_id = ?", Integer.class, orderId));
    }

    @Test
    void orderStartsOneAutoSubmittedFlowPerApply() {
        String applicant = "u" + System.nanoTime();
        String orderId = "o" + System.nanoTime();
        String applyId = apply(applicant, orderId);
        // Starts one flow per apply in the order, with auto-submit on. With one seeded apply,
        // exactly one start succeeds and its first open task is already check rather than submit.
        BatchFlowResult result = shareFlowService.startFlow(orderId, true);
        assertEquals(1, result.getSuccessCount());
        assertEquals("check", shareFlowService.queryTaskListByBusinessKey(applyId).get(0).getTaskDefinitionKey());
    }

    /** GeomarkScheduler（geomark.query.enable）：审核通过且导出完成的数据，逐个文件夹加密并发起水印，水印结果回写申请 */
    @Test
    void approvedExportIsEncryptedAndWatermarked() throws Exception {
        // An export directory holding one layer folder with one table file; the apply's export
        // path points here.
        Path dir = Files.createTempDirectory("export");
        Files.writeString(Files.createDirectories(dir.resolve("layer")).resolve("a.gdbtable"), "data");
        // Creates and runs an export task with empty parameters only to obtain a task id.
        Integer taskId = exportTaskService.addTaskCustom(new ExportParamsDTO(), List.of()).getId();
        exportTaskService.execute(taskId);
        String applyId = "a" + System.nanoTime();
        // 导出引擎替身的任务号每次启动从 1 起
        jdbcTemplate.update("delete from tb_share4_data_exporttask where f_id = ?", taskId.toString());
        jdbcTemplate.update("insert into tb_share4_data_exporttask (f_id, f_applyid, f_exportpath) values (?, ?, ?)", taskId.toString(), applyId, dir.toString());
        // An apply of group type 1 that is already approved, whose params request encryption and a
        // watermark. These are the rows the scheduled pass looks for.
        jdbcTemplate.update("insert into tb_zyfx_object_apply (f_id, f_grouptype, f_checkstatus, f_createtime, f_params) values (?, 1, 2, now(), ?)", applyId,
                "{\"exportFormat\":\"gdb\",\"dataEncryption\":true,\"Encryptuser\":\"u1\",\"Encryptendtime\":\"2030-01-01\",\"EncryptstrKey\":\"k1\","
                        + "\"dataWatermark\":true,\"WatermarkUserInfor\":\"u1\",\"WatermarkDistributor\":\"中心\"}");
        // Polls at most 40 times, one second apart, and stops once the params contain the
        // watermark status key. If the key never appears, the boolean lookups below return null
        // and the assertions fail.
        String params = null;
        for (int i = 0; i < 40 && (params == null || !params.contains("EncryptionWatermarkStatus")); i++) {
            Thread.sleep(1000);
            params = jdbcTemplate.queryForObject("select f_params from tb_zyfx_object_apply where f_id = ?", String.class, applyId);
        }
        // Both the encryption status and the watermark status written back into the params must be
        // true.
        assertEquals(true, JSON.parseObject(params).getBoolean("EncryptionStatus"));
        assertEquals(true, JSON.parseObject(params).getBoolean("EncryptionWatermarkStatus"));
    }
}
