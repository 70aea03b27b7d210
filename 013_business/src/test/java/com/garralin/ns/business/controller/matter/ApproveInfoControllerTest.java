/*
 * Before each test, creates two catalogue entries and three matters with different serve-object
 * codes and business types. It also inserts three application rows for the personal matter: two
 * with source '2' and one with source '1'. The tests then call the page, list and online-count
 * endpoints, filtering by the "t013" keyword so other data in the database does not count.
 * clearMatter is exercised with an unknown tag, "instance" and "attachResult". @Transactional
 * rolls all of it back.
 */
package com.garralin.ns.business.controller.matter;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.business.entity.matter.ApproveInfo;
import com.garralin.ns.business.entity.matter.ApproveInfoExpand;
import com.garralin.ns.business.entity.matter.RightsInfo;
import com.garralin.ns.business.service.matter.ApproveInfoExpandService;
import com.garralin.ns.business.service.matter.ApproveInfoService;
import com.garralin.ns.business.service.matter.RightsInfoService;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;
import org.springframework.transaction.annotation.Transactional;

/**
 * /approveInfo: page, list, online counts and clearMatter on matters of two catalogue entries
 * (rolled back afterwards).
 */
@SpringBootTest(classes = NsApiApplication.class)
@Transactional
class ApproveInfoControllerTest {

    @Autowired ApproveInfoController controller;
    @Autowired ApproveInfoService approveInfoService;
    @Autowired RightsInfoService rightsInfoService;
    @Autowired ApproveInfoExpandService approveInfoExpandService;
    @Autowired JdbcTemplate jdbc;

    /**
     * Both fields are rebuilt by matters() before every test; personal holds the id of matter
     * "t013-A-1".
     */
    MockMvc mvc;
    String personal;

    @BeforeEach
    void matters() {
        mvc = MockMvcBuilders.standaloneSetup(controller).build();
        // Matters A-1 and A-2 belong to the first entry and B-1 to the second, so grouped replies
        // hold two groups.
        String r1 = rights("t013-A", "规划许可");
        String r2 = rights("t013-B", "土地登记");
        // Serve-object codes are joined with "^". The assertions expect the reply to report 1 for
        // "1", 2 for "2^3" and 3 for "1^2".
        personal = approve(r1, "t013-A-1", "t013规划许可个人", "1", "01");
        approve(r1, "t013-A-2", "t013规划许可企业", "2^3", "02");
        approve(r2, "t013-B-1", "t013土地登记", "1^2", "01");
        // All three rows belong to the personal matter; the online count expected for it is 2, so
        // only the two source '2' rows count.
        jdbc.update("insert into tb_processing_instance (id, approve_id, source) values ('t013-i1', ?, '2'), ('t013-i2', ?, '2'),"
                + " ('t013-i3', ?, '1')", personal, personal, personal);
    }

    private String rights(String code, String name) {
        RightsInfo rights = new RightsInfo();
        rights.setRightsCode(code);
        rights.setRightsName(name);
        rightsInfoService.save(rights);
        return rights.getRightsId();
    }

    private String approve(String rightsId, String code, String name, String serveObject, String businessType) {
        ApproveInfo info = new ApproveInfo();
        info.setRightsId(rightsId);
        // The first six characters give the catalogue code, for example "t013-A-1" becomes
        // "t013-A", which matches the entry made by rights().
        info.setRightsCode(code.substring(0, 6));
        info.setApproveCode(code);
        info.setApproveName(name);
        info.setServeObject(serveObject);
        approveInfoService.addApproveInfo(info);
        // The business type lives in a separate expand row keyed by the matter id; the list
        // endpoint filters on it.
        approveInfoExpandService.save(ApproveInfoExpand.builder().approveId(info.getApproveId()).businessType(businessType).build());
        return info.getApproveId();
    }

    @Test
    void pageGroupsMattersByCatalogue() throws Exception {
        // With pageSize 1, total is 2 because the page counts catalogue entries, not the three
        // matters; the one entry shown holds both of its matters.
        mvc.perform(get("/approveInfo/pageApproveInfoHandle").param("keyWord", "t013").param("pageNo", "1").param("pageSize", "1"))
                .andExpect(jsonPath("$.data.total").value(2))
                .andExpect(jsonPath("$.data.list.length()").value(1))
                .andExpect(jsonPath("$.data.list[0].rightsName").value("规划许可"))
                .andExpect(jsonPath("$.data.list[0].approveTotal").value(2))
                .andExpect(jsonPath("$.data.list[0].approveInfoChildVOList[0].serveObject").value(1))
                .andExpect(jsonPath("$.data.list[0].approveInfoChildVOList[1].serveObject").value(2));
    }

    @Test
    void listFiltersByBusinessType() throws Exception {
        // Business type "01" keeps A-1 and B-1 and drops A-2, leaving two groups with one matter
        // each.
        mvc.perform(get("/approveInfo/listApproveInfoHandle").param("keyWord", "t013").param("businessType", "01"))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].approveInfoChildVOList.length()").value(1))
                .andExpect(jsonPath("$.data[0].approveInfoChildVOList[0].approveCode").value("t013-A-1"))
                .andExpect(jsonPath("$.data[1].approveInfoChildVOList[0].serveObject").value(3));
    }

    @Test
    void onlineCountsCountOnlineApplications() throws Exception {
        // Serve object "1" matches A-1 ("1") and B-1 ("1^2") but not A-2 ("2^3"); A-1 counts 2
        // online rows and B-1 counts none.
        mvc.perform(get("/approveInfo/getApproveInfoAndOnlineCount").param("keyWord", "t013").param("serveObject", "1"))
                .andExpect(jsonPath("$.data.length()").value(2))
                .andExpect(jsonPath("$.data[0].approveCode").value("t013-A-1"))
                .andExpect(jsonPath("$.data[0].onlineCount").value(2))
                .andExpect(jsonPath("$.data[1].onlineCount").value(0));
    }

    @Test
    void clearMatterEmptiesOnlyTheTaggedTable() throws Exception {
        // An unknown tag still answers true and deletes nothing, so the three "t013-" rows remain.
        mvc.perform(post("/approveInfo/clearMatter").param("tag", "no-such-tag")).andExpect(jsonPath("$.data").value(true));
        assertThat(jdbc.queryForObject("select count(1) from tb_processing_instance where id like 't013-%'", Integer.class)).isEqualTo(3);
        // The "instance" tag empties the whole table, not just the test rows, while the matter row
        // in tb_matter_approve_info stays.
        mvc.perform(post("/approveInfo/clearMatter").param("tag", "instance")).andExpect(jsonPath("$.data").value(true));
        assertThat(jdbc.queryForObject("select count(1) from tb_processing_instance", Integer.class)).isZero();
        assertThat(jdbc.queryForObject("select count(1) from tb_matter_approve_info where approve_id = ?", Integer.class, personal)).isOne();
        // an attachment's result has its own tag and table, apart from the attachment's
        jdbc.update("insert into tb_processing_attach (id) values ('t013-a1')");
        jdbc.update("insert into tb_processing_attach_result (id) values ('t013-r1')");
        // Only tb_processing_attach_result is emptied; the row in tb_processing_attach, inserted
        // just before, survives.
        mvc.perform(post("/approveInfo/clearMatter").param("tag", "attachResult")).andExpect(jsonPath("$.data").value(true));
        assertThat(jdbc.queryForObject("select count(1) from tb_processing_attach_result", Integer.class)).isZero();
        assertThat(jdbc.queryForObject("select count(1) from tb_processing_attach where id = 't013-a1'", Integer.class)).isOne();
    }
}
