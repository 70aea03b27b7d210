/*
 * Takes one logged-in user through the personal map features in a single ordered test: favourites,
 * bookmarks, scenes, search history, system messages, online schemes, the Redis cache flush and
 * tower video. A second user's token checks that deleting another user's favourites and bookmarks
 * has no effect, while tag-suffixed names and ids keep each run's rows apart. Data-classify and
 * tower-video rows are seeded through JdbcTemplate, and the cache flush is checked straight in
 * Redis.
 */
package com.garralin.ns.onemap;

import static org.hamcrest.Matchers.contains;
import static org.hamcrest.Matchers.containsInAnyOrder;
import static org.hamcrest.Matchers.hasSize;
import static org.hamcrest.Matchers.startsWith;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.api.controller.common.RedisController;
import com.garralin.ns.api.controller.onemap.OnlineSchemeController;
import com.garralin.ns.api.controller.onemap.PersonCollectionOldController;
import com.garralin.ns.api.controller.onemap.SceneController;
import com.garralin.ns.api.controller.onemap.SearchHistoryController;
import com.garralin.ns.api.controller.onemap.SystemMessageController;
import com.garralin.ns.api.controller.onemap.TowerVideoController;
import com.garralin.ns.api.controller.onemap.UserBookMarkController;
import com.garralin.ns.sys.TestLogin;
import com.jayway.jsonpath.JsonPath;

import java.util.UUID;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.jdbc.core.JdbcTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * 一张图用户（job 11）：收藏、书签、场景、搜索历史（到上限覆盖）、系统消息、在线方案、铁塔视频（经替身），以及 /redisController 清缓存（job 1）。
 */
@SpringBootTest(classes = NsApiApplication.class)
class UserJobsTest {

    @Autowired
    private TestLogin testLogin;
    /**
     * A string-keyed template, used to plant the marker key and to check whether it is still
     * there.
     */
    @Autowired
    private StringRedisTemplate redisTemplate;
    @Autowired
    private JdbcTemplate jdbcTemplate;
    @Autowired
    private PersonCollectionOldController personCollectionController;
    @Autowired
    private UserBookMarkController bookMarkController;
    @Autowired
    private SceneController sceneController;
    @Autowired
    private SearchHistoryController searchHistoryController;
    @Autowired
    private SystemMessageController systemMessageController;
    @Autowired
    private OnlineSchemeController onlineSchemeController;
    @Autowired
    private TowerVideoController towerVideoController;
    @Autowired
    private RedisController redisController;

    @Test
    void userJobsAndCacheFlush() throws Exception {
        String tag = UUID.randomUUID().toString().substring(0, 8);
        // userId is read from the token for the filters that query by user id.
        String token = testLogin.login("u" + tag), userId = testLogin.userId(token);

        // Two level-3 data classify rows to favourite; their names carry the tag so the list check
        // can match them.
        jdbcTemplate.update("insert into tb_cfg_data_classify (f_id, f_name, f_level, f_type) values (?, ?, 3, 2), (?, ?, 3, 2)",
                "a" + tag, "甲" + tag, "b" + tag, "乙" + tag);
        MockMvc fav = MockMvcBuilders.standaloneSetup(personCollectionController).build();
        // One call favourites both classify ids, given as a comma-separated list.
        fav.perform(post("/personCollection/addPersonCollection.do").header("access_token", token).param("dataClassifyIds", "a" + tag + ",b" + tag))
                .andExpect(jsonPath("$.status").value("OK"));
        fav.perform(get("/personCollection/searchPersonCollectionList.do").param("filterParam", "Q_usrId_S_EQ=" + userId))
                .andExpect(jsonPath("$.data[*].name", containsInAnyOrder("甲" + tag, "乙" + tag)));
        // Removing by classify id a leaves exactly one favourite for this user.
        fav.perform(post("/personCollection/deletePersonCollectionByIds.do").header("access_token", token).param("dataClassifyId", "a" + tag));
        fav.perform(get("/personCollection/searchPersonCollectionList.do").param("filterParam", "Q_usrId_S_EQ=" + userId))
                .andExpect(jsonPath("$.data", hasSize(1)));
        // 另一用户取消不了他人的收藏、删不了他人的书签；本人可以
        String other = testLogin.login("o" + tag);
        // queryForObject needs exactly one row, which holds because only one favourite is left.
        String collectionId = jdbcTemplate.queryForObject("select f_id from tb_biz_personcollection where f_usrid = ?", String.class, userId);
        // The other user's delete must answer FAILURE and leave the row, so the owner's delete
        // right after it must succeed.
        fav.perform(post("/personCollection/deletePersonCollection.do").header("access_token", other).param("id", collectionId))
                .andExpect(jsonPath("$.status").value("FAILURE"));
        fav.perform(post("/personCollection/deletePersonCollection.do").header("access_token", token).param("id", collectionId))
                .andExpect(jsonPath("$.status").value("OK"));

        MockMvc marks = MockMvcBuilders.standaloneSetup(bookMarkController).build();
        // The new bookmark's id is read from the add response.
        String markId = JsonPath.read(marks.perform(post("/bookMark/addOneBookMark.action").header("access_token", token).param("name", "b" + tag))
                .andReturn().getResponse().getContentAsString(), "$.data.id");
        // Delete attempt by the other user with the response ignored; the existence check that
        // follows must still be true.
        marks.perform(post("/bookMark/deleteBookMarkByUserId.action").header("access_token", other).param("id", markId));
        marks.perform(get("/bookMark/checkIsExit.action").header("access_token", token).param("name", "b" + tag)).andExpect(jsonPath("$.data").value(true));
        // Adds a user bookmark of type 1, then reads its id from the first page.
        marks.perform(post("/bookMark/addUserBookMark").header("access_token", token).param("name", "n" + tag).param("type", "1"));
        String userMarkId = JsonPath.read(marks.perform(get("/bookMark/getUserBookMarkPage").header("access_token", token).param("type", "1")
                .param("page", "1").param("rows", "10")).andReturn().getResponse().getContentAsString(), "$.rows[0].id");
        // The other user's delete must not remove it, so the first row's name is still n plus the
        // tag.
        marks.perform(post("/bookMark/deleteUserBookMark").header("access_token", other).param("id", userMarkId));
        marks.perform(get("/bookMark/getUserBookMarkPage").header("access_token", token).param("type", "1").param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.rows[0].name").value("n" + tag));

        MockMvc scenes = MockMvcBuilders.standaloneSetup(sceneController).build();
        scenes.perform(post("/scene/addOneScene.action").header("access_token", token).param("name", "s" + tag));
        // The scene list pages with page and size and returns its results under data.content.
        scenes.perform(get("/scene/getScene.action").header("access_token", token).param("page", "1").param("size", "10"))
                .andExpect(jsonPath("$.data.content[0].name").value("s" + tag));

        MockMvc history = MockMvcBuilders.standaloneSetup(searchHistoryController).build();
        // Three entries with a count of 2 as the cap; the list must then hold only the newest two,
        // q2 before q1.
        for (int i = 0; i < 3; i++) {
            history.perform(post("/searchHistoryController/add.do").header("access_token", token).param("type", "1").param("count", "2")
                    .param("name", "q" + i));
        }
        // An add with no type must return the empty-type message.
        history.perform(post("/searchHistoryController/add.do").header("access_token", token)).andExpect(jsonPath("$.message").value("类型不能为空！"));
        history.perform(get("/searchHistoryController/getSearchHistoryList.json").header("access_token", token).param("type", "1"))
                .andExpect(jsonPath("$.data", hasSize(2)))
                .andExpect(jsonPath("$.data[*].name", contains("q2", "q1")));

        // A freshly created user must have no system messages, so the total is 0.
        MockMvcBuilders.standaloneSetup(systemMessageController).build()
                .perform(get("/systemMessageController/searchSystemMessagePage.do").header("access_token", token).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.data.total").value(0));
        MockMvc schemes = MockMvcBuilders.standaloneSetup(onlineSchemeController).build();
        // The scheme is added without a token, and the exact-name filter must then find exactly
        // one.
        schemes.perform(post("/onlineScheme/addScheme.action").param("name", "o" + tag));
        schemes.perform(get("/onlineScheme/queryByFilter.json").param("filterParam", "Q_name_S_EQ=o" + tag).param("page", "1").param("rows", "10"))
                .andExpect(jsonPath("$.total").value(1));

        MockMvc redis = MockMvcBuilders.standaloneSetup(redisController).build();
        // Plants a marker key: a flush without a token must leave it, and a flush with the user's
        // token must remove it.
        redisTemplate.opsForValue().set("cache" + tag, "1");
        redis.perform(post("/redisController/flushAllRedisCache.do"));
        assertTrue(redisTemplate.hasKey("cache" + tag));
        redis.perform(post("/redisController/flushAllRedisCache.do").header("access_token", token));
        assertFalse(redisTemplate.hasKey("cache" + tag));

        // The tower-video row's type is the tag, so the type query returns only this device.
        jdbcTemplate.update("insert into tb_biz_tower_video (f_id, f_channelcode, f_devicecode, f_type, f_name) values (?, '1', ?, ?, '塔')", "v" + tag, "D" + tag, tag);
        MockMvc video = MockMvcBuilders.standaloneSetup(towerVideoController).build();
        video.perform(get("/towerVideo/buildTowerVideoJsonData").param("type", tag)).andExpect(jsonPath("$.data[0].properties.deviceCode").value("D" + tag));
        // A request without deviceCode must get the empty-code message.
        video.perform(get("/towerVideo/getTowerVideoByToken").param("channelCode", "1")).andExpect(jsonPath("$.message").value("设备编码或通道编码为空，请确认！"));
        // With both codes set, the returned live URL must start with the configured base followed
        // by the device code.
        video.perform(get("/towerVideo/getTowerVideoByToken").param("channelCode", "1").param("deviceCode", "D" + tag))
                .andExpect(jsonPath("$.data", startsWith("http://localhost:18090/towervideo/live/D" + tag)));
    }
}
