/*
 * Integration tests that run the onemap user features against the real application context: each
 * test wraps one autowired controller in a standalone MockMvc and checks the JSON it returns.
 * Tests that need a user sign one in through TestLogin under a name made unique by
 * System.nanoTime, and send the token in the access_token header, so each run starts with no saved
 * tools, layers, caches or feedback. The chart and region tests send no token. Within a test,
 * later requests use ids returned by earlier ones, so the order of requests matters.
 */
package com.garralin.ns.onemap;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.multipart;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.onemap.OneMapCatalogNewController;
import com.garralin.ns.onemap.controller.analysis.DataAnalysisChartController;
import com.garralin.ns.onemap.controller.feedback.FeedbackController;
import com.garralin.ns.onemap.controller.maptool.MaptoolUserController;
import com.garralin.ns.onemap.controller.opspermission.OpsPermissionController;
import com.garralin.ns.onemap.controller.overlay.TbOverlayCacheController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.util.List;

import org.hamcrest.Matchers;
import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.http.MediaType;
import org.springframework.mock.web.MockMultipartFile;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 用户的地图工具（/maptoolUser）、叠加缓存（/overlayCache）、意见反馈（/feedback）、数据分析图表（dataAnalysisChart）与行政区相交判断（/opspermission）
 */
@SpringBootTest(classes = NsApiApplication.class)
class OneMapUserJobsTest {

    /**
     * Controllers come from the full context, so their services and storage are real; MockMvc only
     * calls their request mappings.
     */
    @Autowired
    private MaptoolUserController maptoolUserController;
    @Autowired
    private TbOverlayCacheController overlayCacheController;
    @Autowired
    private FeedbackController feedbackController;
    @Autowired
    private DataAnalysisChartController dataAnalysisChartController;
    @Autowired
    private OpsPermissionController opsPermissionController;
    @Autowired
    private OneMapCatalogNewController catalogNewController;
    /**
     * Gives an access token for a user name, and userId maps a token back to that user's id.
     */
    @Autowired
    private TestLogin testLogin;

    @Test
    void maptoolsOfTheUser() throws Exception {
        // standaloneSetup serves only this controller's mappings, without the application's
        // servlet filters.
        MockMvc mvc = MockMvcBuilders.standaloneSetup(maptoolUserController).build();
        String token = testLogin.login("u" + System.nanoTime());
        mvc.perform(post("/maptoolUser/add").header("access_token", token).param("key", "measure"));
        // The response to the second add is expected to list all of the user's tools, so measure
        // from the first add must appear beside draw.
        mvc.perform(post("/maptoolUser/add").header("access_token", token).param("key", "draw"))
                .andExpect(jsonPath("$.data", Matchers.containsInAnyOrder("measure", "draw")));
        // updateList replaces the list with the comma-separated keys: print and draw remain and
        // measure is gone, which the exact-match containsInAnyOrder below checks.
        mvc.perform(post("/maptoolUser/updateList").header("access_token", token).param("keysStr", "print,draw"));
        mvc.perform(get("/maptoolUser/list").header("access_token", token))
                .andExpect(jsonPath("$.data", Matchers.containsInAnyOrder("print", "draw")));
        // a tool without a key is refused
        mvc.perform(post("/maptoolUser/add").header("access_token", token)).andExpect(status().isBadRequest());
    }

    @Test
    void collectedLayersOfOneSchemeLeaveTheOtherSchemes() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(catalogNewController).build();
        String token = testLogin.login("u" + System.nanoTime());
        // Each call with a layerId records that layer for the given scheme; here a goes to s1,
        // then b and c go to s2.
        mvc.perform(post("/oneMapCatalogNew/findLayerByUserId.json").header("access_token", token).param("layerId", "a").param("catalogSchemeId", "s1"));
        mvc.perform(post("/oneMapCatalogNew/findLayerByUserId.json").header("access_token", token).param("layerId", "b").param("catalogSchemeId", "s2"));
        // The third call answers with c, the last layer recorded for s2.
        mvc.perform(post("/oneMapCatalogNew/findLayerByUserId.json").header("access_token", token).param("layerId", "c").param("catalogSchemeId", "s2"))
                .andExpect(jsonPath("$.data.layerId").value("c"));
        // Without a layerId the call reads back the layer for s1, which is still a: the two writes
        // for s2 did not replace it.
        mvc.perform(post("/oneMapCatalogNew/findLayerByUserId.json").header("access_token", token).param("catalogSchemeId", "s1"))
                .andExpect(jsonPath("$.data.layerId").value("a"));
    }

    @Test
    void overlayCacheTree() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(overlayCacheController).build();
        String token = testLogin.login("u" + System.nanoTime());
        // A save without an id creates a row and returns its new string id at $.result.id; with no
        // pid this directory sits at the top level of the tree.
        String root = JsonPath.read(mvc.perform(post("/overlayCache/save").header("access_token", token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"dir\"}")).andReturn().getResponse().getContentAsString(), "$.result.id");
        // The pid ties this layer under the directory just created.
        String layer = JsonPath.read(mvc.perform(post("/overlayCache/save").header("access_token", token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"name\":\"layer\",\"pid\":\"" + root + "\"}")).andReturn().getResponse().getContentAsString(), "$.result.id");
        // the string id of a row is updated and removed by its own id
        mvc.perform(post("/overlayCache/save").header("access_token", token)
                .contentType(MediaType.APPLICATION_JSON).content("{\"id\":\"" + layer + "\",\"name\":\"layer2\",\"pid\":\"" + root + "\"}"));
        // The list is a tree: the filter finds the directory by its id and expects exactly one
        // child, named layer2, so the update changed the row in place instead of adding another.
        mvc.perform(get("/overlayCache/listByUserid").header("access_token", token))
                .andExpect(jsonPath("$.result[?(@.id=='" + root + "')].children[*].name", Matchers.contains("layer2")));
        // a removal without a sign-in is refused
        mvc.perform(get("/overlayCache/remove").param("id", layer)).andExpect(jsonPath("$.message").value("系统未登入"));
        // With the token the same removal succeeds.
        mvc.perform(get("/overlayCache/remove").header("access_token", token).param("id", layer)).andExpect(jsonPath("$.status").value("OK"));
        // The directory remains, but it has no children left.
        mvc.perform(get("/overlayCache/listByUserid").header("access_token", token))
                .andExpect(jsonPath("$.result[?(@.id=='" + root + "')].children[*]", Matchers.empty()));
        // An unknown token gets the same not-signed-in message as a request with no token.
        mvc.perform(get("/overlayCache/listByUserid").header("access_token", "bad-token"))
                .andExpect(jsonPath("$.message").value("系统未登入"));
    }

    @Test
    void feedbackAndMessages() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(feedbackController).build();
        String token = testLogin.login("u" + System.nanoTime());
        // Holds the id of the last submitted feedback, which is the one handled below.
        String id = null;
        // Two submissions, each with a one-file attachment named a.txt that holds the feedback
        // text.
        for (String content : new String[]{"地图加载慢", "图例不全"}) {
            // The multipart part is named files; the response carries the new feedback id at
            // $.data.
            id = JsonPath.read(mvc.perform(multipart("/feedback/submit").file(new MockMultipartFile("files", "a.txt", "text/plain", content.getBytes()))
                    .header("access_token", token).param("content", content)).andReturn().getResponse().getContentAsString(), "$.data");
        }
        // Its response is not checked; the status it leaves is checked in the list below.
        mvc.perform(post("/feedback/handle").param("id", id).param("handleResult", "已处理"));
        // The filter string Q_userId_S_EQ=<id> limits the list to this user, so the total is
        // exactly the two submissions, and the handled row must show status 1.
        String list = mvc.perform(get("/feedback/list").param("filterParam", "Q_userId_S_EQ=" + testLogin.userId(token)).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.total").value(2))
                .andExpect(jsonPath("$.rows[?(@.id=='" + id + "')].status", Matchers.contains(1))).andReturn().getResponse().getContentAsString();
        // each attachment is stored under its own name
        List<String> files = JsonPath.read(list, "$.rows[*].files");
        // Both uploads were named a.txt, yet the two stored file values must differ while each
        // still ends in a.txt.
        assertThat(files).doesNotHaveDuplicates().allMatch(f -> f.endsWith("a.txt"));
        // Handling an unknown id fails with a message that ends in that id.
        mvc.perform(post("/feedback/handle").param("id", "no-such-id").param("handleResult", "x"))
                .andExpect(jsonPath("$.message").value("反馈记录不存在：no-such-id"));
    }

    @Test
    void dataAnalysisCharts() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(dataAnalysisChartController).build();
        // A fresh analysis id keeps charts from earlier runs out of the list below.
        String analysis = "a" + System.nanoTime();
        // save.do returns the created chart, and its fid is kept for the deletes.
        String chart = JsonPath.read(mvc.perform(post("/dataAnalysisChart/save.do").param("fdataAnalysisId", analysis).param("fname", "柱状图"))
                .andReturn().getResponse().getContentAsString(), "$.data.fid");
        mvc.perform(post("/dataAnalysisChart/save.do").param("fdataAnalysisId", analysis).param("fname", "饼图"));
        mvc.perform(get("/dataAnalysisChart/list.json").param("fdataAnalysisId", analysis))
                .andExpect(jsonPath("$.data[*].fname", Matchers.containsInAnyOrder("柱状图", "饼图")));
        mvc.perform(post("/dataAnalysisChart/delete.do").param("fid", chart)).andExpect(jsonPath("$.status").value("OK"));
        // Deleting the same fid a second time is expected to fail with the message 删除失败！.
        mvc.perform(post("/dataAnalysisChart/delete.do").param("fid", chart)).andExpect(jsonPath("$.message").value("删除失败！"));
    }

    @Test
    void wktAgainstTheRegion() throws Exception {
        MockMvc mvc = MockMvcBuilders.standaloneSetup(opsPermissionController).build();
        // WKT polygon in x y order: a closed square from 112 to 114 in x and from 28 to 30 in y,
        // with its first point repeated at the end.
        String region = "POLYGON((112 28,114 28,114 30,112 30,112 28))";
        // POINT(113 29) lies inside the square, so the answer is true.
        mvc.perform(post("/opspermission/judgeXqzIsContainWkt").param("xzqWkt", region).param("paramWkt", "POINT(113 29)"))
                .andExpect(jsonPath("$.data").value(true));
        // POINT(120 29) lies east of x 114, so the answer is false.
        mvc.perform(post("/opspermission/judgeXqzIsContainWkt").param("xzqWkt", region).param("paramWkt", "POINT(120 29)"))
                .andExpect(jsonPath("$.data").value(false));
    }
}
