package com.garralin.ns.onemap;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.MapServiceApplyController;
import com.garralin.ns.api.controller.onemap.MapServiceController;
import com.garralin.ns.api.controller.onemap.Service2ClassifyController;
import com.garralin.ns.api.controller.onemap.Unit2ServiceController;
import com.garralin.ns.api.controller.onemap.UnitManageController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 一张图服务（job 9）：登记服务（重名被拒）、申请与审核、服务列表带申请状态、单元与服务、服务分类，经真实控制器与 PostgreSQL。
 */
@SpringBootTest(classes = NsApiApplication.class)
class MapServiceJobsTest {

    @Autowired
    private TestLogin testLogin;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private MapServiceController mapServiceController;
    @Autowired
    private MapServiceApplyController mapServiceApplyController;
    @Autowired
    private UnitManageController unitManageController;
    @Autowired
    private Unit2ServiceController unit2ServiceController;
    @Autowired
    private Service2ClassifyController service2ClassifyController;

    @Test
    void servicesAppliesAndUnits() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        String token = testLogin.login("u" + tag);
        MockMvc svc = MockMvcBuilders.standaloneSetup(mapServiceController).build();
        String json = "{\"name\":\"s" + tag + "\",\"url\":\"http://localhost:18090/upstream/a/MapServer\",\"servicetype\":1}";

        svc.perform(post("/mapservice/addOne.action").param("dataJson", json)).andExpect(jsonPath("$.status").value("OK"));
        svc.perform(post("/mapservice/addOne.action").param("dataJson", json))
                .andExpect(jsonPath("$.message").value("已经存在名称为：【s" + tag + "】的数据"));
        String svrId = JsonPath.read(svc.perform(get("/mapservice/list.json").header("access_token", token)
                .param("filterParam", "Q_name_S_EQ=s" + tag).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].apply").isEmpty())
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");

        svc.perform(post("/mapservice/applyOne.action").header("access_token", token).param("svrId", svrId)
                .param("reason", "规划").param("name", "申请" + tag).param("xzqdm", "420100")).andExpect(jsonPath("$.status").value("OK"));
        String applyId = JsonPath.read(svc.perform(get("/mapservice/listApply.action").header("access_token", token).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].state").value(0))
                .andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        MockMvcBuilders.standaloneSetup(mapServiceApplyController).build()
                .perform(post("/svrApply/avalOne.action").header("access_token", token).param("id", applyId).param("msg", "ok")
                        .param("state", "1").param("expireTime", "2099-01-01 00:00:00")).andExpect(jsonPath("$.status").value("OK"));
        svc.perform(get("/mapservice/list.json").header("access_token", token).param("filterParam", "Q_name_S_EQ=s" + tag).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].apply.state").value(1));

        MockMvc units = MockMvcBuilders.standaloneSetup(unitManageController).build();
        units.perform(post("/unitManage/addOne.do")).andExpect(jsonPath("$.status").value("OK"));
        String unitId = jdbcTemplate.queryForObject("select max(f_id) from tb_biz_biz_unit", String.class);
        units.perform(get("/unitManage/listAll.json")).andExpect(jsonPath("$.data[?(@.id == '" + unitId + "')]").exists());
        MockMvc u2s = MockMvcBuilders.standaloneSetup(unit2ServiceController).build();
        u2s.perform(post("/unit2service/saveService.do").param("dataJson", "[{\"unitId\":\"" + unitId + "\",\"svrId\":\"" + svrId + "\"}]"));
        u2s.perform(get("/unit2service/listServiceByUnitId.json").param("unitId", unitId)).andExpect(jsonPath("$.rows[0].name").value("s" + tag));

        MockMvc cls = MockMvcBuilders.standaloneSetup(service2ClassifyController).build();
        cls.perform(post("/service2Classify/saveOne.action").param("svrId", svrId).param("clsId", "c" + tag));
        cls.perform(get("/service2Classify/listByClsId.json").param("clsId", "c" + tag)).andExpect(jsonPath("$.data[0].svrId").value(svrId));
    }
}
