/*
 * Tests the controllers that call the analysis engine over HTTP. Item analyses take their field
 * lists from the engine, and approved data applications are handed to it for extraction and then
 * downloaded as zip files. Engine-side analysis services are registered directly with HttpUtil at
 * the base URL held in system parameter geoserver3/serverUrl. Applications move through standalone
 * MockMvc controllers and are checked in the tables with JdbcTemplate. Each test finds its rows by
 * a unique name, and its calls depend on order: add, then approve, then refresh or download.
 */
package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import cn.hutool.http.HttpUtil;

import com.garralin.adf.dms.config.service.SysParamsService;
import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.DataServiceTaskController;
import com.garralin.ns.api.controller.onemap.OneMapItemController;
import com.garralin.ns.api.controller.share.RestServiceApplyController;
import com.garralin.ns.api.controller.share.RestServiceCheckController;
import com.garralin.ns.api.controller.share.RestServiceController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.io.ByteArrayInputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 分析引擎（本机替身，系统参数 linked-version 与字典 dataExtractionUrl 所指）：数据项分析服务 111/112 取引擎字段；
 * 线上数据申请审批通过后由引擎按范围提取，刷新列表取提取任务状态，/getData.do 下载提取结果；
 * 数据服务申请（type 4，带提取）审核通过后由引擎 /rest/extract-custom 提取，重新提取另起任务
 */
@SpringBootTest(classes = NsApiApplication.class)
class EngineFieldsAndExtractJobsTest {

    @Autowired OneMapItemController itemController;
    @Autowired DataServiceTaskController dataServiceTaskController;
    @Autowired RestServiceController restServiceController;
    @Autowired RestServiceApplyController restServiceApplyController;
    @Autowired RestServiceCheckController restServiceCheckController;
    /**
     * Supplies the engine base URL from the system parameters.
     */
    @Autowired SysParamsService sysParamsService;
    @Autowired TestLogin testLogin;
    @Autowired JdbcTemplate jdbcTemplate;

    @Test
    void itemAnalysesTakeTheEnginesFields() throws Exception {
        // nanoTime keeps the analysis keys and the item id unique between runs.
        String tag = Long.toString(System.nanoTime()), item = "item" + tag;
        String engine = sysParamsService.getDetail("geoserver3", "serverUrl").getValue();
        // Registers the two analysis services on the engine under unique keys, one bound to layer
        // XZQ and one to DLTB. save-item-analys can then look them up.
        HttpUtil.post(engine + "/rest/manage/yzfx/save", "{\"name\":\"xzq" + tag + "\",\"layer\":\"XZQ\"}");
        HttpUtil.post(engine + "/rest/manage/query/save", "{\"name\":\"dltb" + tag + "\",\"layer\":\"DLTB\"}");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(itemController).build();
        // One item gets two analyses, of types 111 and 112, keyed to the services registered
        // above.
        mvc.perform(post("/one-map-item/save-item-analys").param("params", "[{\"itemId\":\"" + item + "\",\"key\":\"xzq" + tag + "\",\"name\":\"压占\",\"type\":\"111\"},"
                + "{\"itemId\":\"" + item + "\",\"key\":\"dltb" + tag + "\",\"name\":\"查询\",\"type\":\"112\"}]")).andExpect(jsonPath("$.status").value("OK"));
        // Fields of the XZQ layer, as reported by the engine, are stored under the analysis key.
        assertThat(jdbcTemplate.queryForList("select f_field from tb_biz_one_map_field_analys where f_key = ?", String.class, "xzq" + tag))
                .contains("name", "district", "MJ");
        // Each of the two relation columns is filled on five of the item's relation rows.
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_biz_item_fields_relation where f_itemid = ? and f_yzfx is not null", Integer.class, item)).isEqualTo(5);
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_biz_item_fields_relation where f_itemid = ? and f_sjcx is not null", Integer.class, item)).isEqualTo(5);

        // a key the engine does not know is refused and nothing is saved
        mvc.perform(post("/one-map-item/save-item-analys").param("params", "[{\"itemId\":\"x" + item + "\",\"key\":\"none" + tag + "\",\"name\":\"x\",\"type\":\"111\"}]"))
                .andExpect(jsonPath("$.message").value("分析服务不存在：none" + tag + "【分析服务引擎报错！请检查配置！】"));
        // The failed call leaves no analysis row for that item.
        assertThat(jdbcTemplate.queryForObject("select count(*) from tb_biz_one_map_item_analysis where f_itemid = ?", Integer.class, "x" + item)).isZero();
    }

    @Test
    void approvedOnlineApplicationIsExtracted() throws Exception {
        // One random string serves as both the login name and the task name, so the task can be
        // found by name.
        String name = "申请" + UUID.randomUUID(), token = testLogin.login(name);
        MockMvc mvc = MockMvcBuilders.standaloneSetup(dataServiceTaskController).build();
        mvc.perform(post("/dataServiceTaskController/addDataServiceTask.do").header("access_token", token)
                        .param("taskJson", "{\"name\":\"" + name + "\",\"taskType\":1}")
                        .param("paramsJson", "[{\"tableId\":\"DLTB\",\"tableName\":\"dltb\",\"flds\":\"DLMC\"}]")
                        .param("settingJson", "{\"range\":\"custom\",\"format\":\"shp\",\"clip\":1,"
                                + "\"extent\":\"POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))\"}"))
                .andExpect(jsonPath("$.data").value("数据申请成功！"));
        String id = jdbcTemplate.queryForObject("select f_id from tb_biz_data_service_task where f_name = ?", String.class, name);

        // Approval with a maximum of three downloads. Straight after approval the task's
        // extraction status is 2.
        mvc.perform(post("/dataServiceTaskController/checkDataServiceTask.do").header("access_token", token).param("id", id)
                .param("checkData", "{\"isPass\":1,\"maxNum\":3}")).andExpect(jsonPath("$.data").value("案子审批完成！"));
        assertThat(jdbcTemplate.queryForObject("select f_sjtqzt from tb_biz_data_service_task where f_id = ?", Integer.class, id)).isEqualTo(2);

        // refreshing the list asks the engine for the job's log: handleCode 200 marks the extraction done (sjtqzt 1)
        mvc.perform(post("/dataServiceTaskController/searchDataServiceTaskPage.do").header("access_token", token)
                        .param("page", "1").param("rows", "10").param("type", "1").param("refresh", "true").param("name", name))
                .andExpect(jsonPath("$.rows[0].sjtqzt").value(1)).andExpect(jsonPath("$.rows[0].sjxzzt").value(0));
        // The refresh stored the new extraction status, not just returned it.
        assertThat(jdbcTemplate.queryForObject("select f_sjtqzt from tb_biz_data_service_task where f_id = ?", Integer.class, id)).isEqualTo(1);

        byte[] zip = mvc.perform(get("/dataServiceTaskController/getData.do").param("id", id)).andReturn().getResponse().getContentAsByteArray();
        // Zip entries sit in a folder named after the task, and each file name joins the task name
        // and the table name: for table dltb, name/name_dltb.shp.
        assertThat(entryNames(zip)).contains(name + "/" + name + "_dltb.shp", name + "/" + name + "_dltb.dbf");
    }

    @Test
    void approvedDataServiceApplyIsExtractedAndReExtracted() throws Exception {
        String name = "数据申请" + UUID.randomUUID(), token = testLogin.login(name);
        // Registers a type-4 data service for table DLTB, found again by its unique name.
        MockMvcBuilders.standaloneSetup(restServiceController).build().perform(post("/restServiceController/add.json").contentType(MediaType.APPLICATION_JSON)
                .content("{\"name\":\"" + name + "\",\"type\":4,\"groupId\":\"g1\",\"url\":\"http://localhost/dltb\",\"count\":0,\"tableId\":\"DLTB\",\"tableName\":\"dltb\"}"));
        String serviceId = jdbcTemplate.queryForObject("select f_id from tb_share_dataservice where f_name = ?", String.class, name);
        MockMvc apply = MockMvcBuilders.standaloneSetup(restServiceApplyController).build();
        // The apply carries extract info that points at the service. The response's data field is
        // the new apply id.
        String applyId = JsonPath.read(apply.perform(post("/restServiceApplyController/add.json").header("access_token", token).contentType(MediaType.APPLICATION_JSON)
                        .content("{\"type\":4,\"name\":\"" + name + "\",\"extractInfo\":{\"serviceIds\":\"" + serviceId + "\",\"range\":0,\"clip\":1,\"format\":\"shp\","
                                + "\"extent\":\"POLYGON((112.9 28.4,113.1 28.4,113.1 28.6,112.9 28.6,112.9 28.4))\"}}"))
                .andExpect(jsonPath("$.status").value("OK")).andReturn().getResponse().getContentAsString(), "$.data");
        // checkStatus 2 with an end time approves the apply, which starts extraction on the
        // engine.
        MockMvcBuilders.standaloneSetup(restServiceCheckController).build().perform(post("/restServiceCheckController/check.json").header("access_token", token)
                .param("id", applyId).param("checkStatus", "2").param("serviceEndTime", "2099-01-01 00:00:00")).andExpect(jsonPath("$.status").value("OK"));

        // the engine's extraction job ends at once; re-extraction starts another for the apply
        String job = "select t.f_status || '/' || t.f_jobid from tb_biz_task t join tb_share_service_vector_extract e on e.f_taskid = t.f_id where e.f_applyid = ?";
        String first = jdbcTemplate.queryForObject(job, String.class, applyId);
        assertThat(first).startsWith("2/");
        apply.perform(post("/restServiceApplyController/reExtractDataById").param("id", applyId)).andExpect(jsonPath("$.status").value("OK"));
        // After re-extraction the status is again 2, but the job id differs from the first run.
        assertThat(jdbcTemplate.queryForObject(job, String.class, applyId)).startsWith("2/").isNotEqualTo(first);
        // the approved applicant downloads the zip of the clipped layer
        byte[] zip = apply.perform(get("/restServiceApplyController/downloadFileByApplyId.json").param("token", token).param("applyId", applyId))
                .andReturn().getResponse().getContentAsByteArray();
        // Only the file name's ending is checked, so the folder layout inside the zip is not
        // pinned down.
        assertThat(entryNames(zip)).anyMatch(e -> e.endsWith("dltb.shp"));
    }

    /**
     * Reads only the entry headers of an in-memory zip. An empty byte array yields an empty list,
     * so a missing download fails the contains checks instead of throwing.
     */
    private static List<String> entryNames(byte[] zip) throws Exception {
        List<String> names = new ArrayList<>();
        try (ZipInputStream in = new ZipInputStream(new ByteArrayInputStream(zip))) {
            for (ZipEntry e = in.getNextEntry(); e != null; e = in.getNextEntry()) {
                names.add(e.getName());
            }
        }
        return names;
    }
}
