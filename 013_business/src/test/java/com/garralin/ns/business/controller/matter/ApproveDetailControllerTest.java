/*
 * Builds one complete matter through the add* services: a guide, two charges, a flowchart, a
 * material with a template file, and a FAQ. It then logs in a fresh test user and inserts a
 * favourite row for that matter. /approveDetail/getDetail is then called three ways: with the
 * user's token, with the text "null" as token, and for an unknown id. Each nested list and
 * dictionary map in the reply is checked. @Transactional rolls back every row when the test ends.
 */
package com.garralin.ns.business.controller.matter;

import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.business.entity.matter.ApproveCharge;
import com.garralin.ns.business.entity.matter.ApproveFaq;
import com.garralin.ns.business.entity.matter.ApproveFlowchart;
import com.garralin.ns.business.entity.matter.ApproveInfo;
import com.garralin.ns.business.entity.matter.ApproveMaterial;
import com.garralin.ns.business.entity.matter.ApproveResult;
import com.garralin.ns.business.entity.matter.ServicesGuide;
import com.garralin.ns.business.service.matter.ApproveChargeService;
import com.garralin.ns.business.service.matter.ApproveFaqService;
import com.garralin.ns.business.service.matter.ApproveFlowchartService;
import com.garralin.ns.business.service.matter.ApproveInfoService;
import com.garralin.ns.business.service.matter.ApproveMaterialService;
import com.garralin.ns.business.service.matter.ApproveResultService;
import com.garralin.ns.business.service.matter.ServicesGuideService;
import com.garralin.ns.sys.TestLogin;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.transaction.annotation.Transactional;

/**
 * /approveDetail/getDetail on a matter filled through the add* services (rolled back afterwards).
 */
@SpringBootTest(classes = NsApiApplication.class)
@Transactional
class ApproveDetailControllerTest {

    /**
     * The controller comes from the Spring context with its services wired, so the standalone
     * MockMvc below runs the real lookups against the database.
     */
    @Autowired ApproveDetailController controller;
    @Autowired ApproveInfoService approveInfoService;
    @Autowired ServicesGuideService servicesGuideService;
    @Autowired ApproveChargeService approveChargeService;
    @Autowired ApproveFlowchartService approveFlowchartService;
    @Autowired ApproveMaterialService approveMaterialService;
    @Autowired ApproveResultService approveResultService;
    @Autowired ApproveFaqService approveFaqService;
    @Autowired JdbcTemplate jdbc;
    @Autowired TestLogin testLogin;

    @Test
    void detailOfAnAddedMatter() throws Exception {
        ApproveInfo info = new ApproveInfo();
        info.setApproveName("建设工程规划许可");
        // isCharge "1" is the key that the dictInfo.isCharge map is later expected to label "是".
        info.setIsCharge("1");
        // The service must write the new approveId back into info, because every later row is
        // keyed on the value read on the next line.
        approveInfoService.addApproveInfo(info);
        String approveId = info.getApproveId();
        ServicesGuide guide = new ServicesGuide();
        guide.setApproveId(approveId);
        guide.setTransactAddress("政务大厅3号窗口");
        servicesGuideService.addServiceGuide(guide);
        // Two charges with orderNum 1 and 2; the assertion on chargeList[1] expects them in this
        // order, so index 1 holds "工本费2".
        for (int i = 1; i <= 2; i++) {
            ApproveCharge charge = new ApproveCharge();
            charge.setApproveId(approveId);
            charge.setFeeName("工本费" + i);
            charge.setOrderNum(i);
            approveChargeService.addApproveCharge(charge);
        }
        ApproveFlowchart flowchart = new ApproveFlowchart();
        flowchart.setApproveId(approveId);
        flowchart.setFlowchartName("办理流程");
        approveFlowchartService.addApproveFlowchart(flowchart);
        ApproveMaterial material = new ApproveMaterial();
        material.setApproveId(approveId);
        material.setMaterialTitle("申请表");
        approveMaterialService.addApproveMaterial(material);
        ApproveResult template = new ApproveResult();
        // The template is keyed to the material's id, not the matter's, which is why the reply
        // nests it under materialList[0].attachList.
        template.setBusinessId(material.getMaterialId());
        template.setAttachName("申请表样表.docx");
        approveResultService.addApproveResult(template);
        ApproveFaq faq = new ApproveFaq();
        faq.setApproveId(approveId);
        faq.setFaqTitle("多久办结？");
        approveFaqService.addApproveFaq(faq);
        // System.nanoTime() gives each run a login name that no earlier run has used.
        String token = testLogin.login("t013-" + System.nanoTime());
        // A plain SQL insert with four positional values pairs the logged-in user's id with this
        // matter; it is what makes isFavorite come back as 1.
        jdbc.update("insert into tb_usercenter_favorite values ('t013-fav', ?, ?, '1')", testLogin.userId(token), approveId);

        // standaloneSetup serves only this controller, without the application's web filters, so
        // the token header reaches the controller as sent.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(controller).build();
        // The two dictInfo checks rely on dictionary data already in the database, not rows made
        // here; the bracket form keeps "01" a string key.
        mvc.perform(get("/approveDetail/getDetail").header("token", token).param("approveId", approveId))
                .andExpect(jsonPath("$.data.approveName").value("建设工程规划许可"))
                .andExpect(jsonPath("$.data.transactAddress").value("政务大厅3号窗口"))
                .andExpect(jsonPath("$.data.chargeList[1].feeName").value("工本费2"))
                .andExpect(jsonPath("$.data.flowchartVOList[0].flowchartName").value("办理流程"))
                .andExpect(jsonPath("$.data.materialList[0].attachList[0].attachName").value("申请表样表.docx"))
                .andExpect(jsonPath("$.data.faqList[0].faqTitle").value("多久办结？"))
                .andExpect(jsonPath("$.data.isFavorite").value(1))
                .andExpect(jsonPath("$.data.dictInfo.isCharge.1").value("是"))
                .andExpect(jsonPath("$.data.dictInfo.typeCode['01']").value("行政许可"));
        // no token: not a favourite; an unknown matter: no data
        mvc.perform(get("/approveDetail/getDetail").header("token", "null").param("approveId", approveId))
                .andExpect(jsonPath("$.data.isFavorite").value(0));
        // Unlike the call above, which sends the text "null" as the token, this one sends no token
        // header; an unknown id still gives success true with no data field.
        mvc.perform(get("/approveDetail/getDetail").param("approveId", "t013-none"))
                .andExpect(jsonPath("$.success").value(true))
                .andExpect(jsonPath("$.data").doesNotExist());
    }
}
