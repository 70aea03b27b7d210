package com.garralin.ns.smart.znts;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.znts.controller.MediaController;
import com.jayway.jsonpath.JsonPath;

import java.time.LocalDate;
import java.util.List;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /media: national history photos of a range from the platform stand-in's history service, grouped by month, and one
 * photo fetched through getJZPThistoryImage; a request without a range is refused.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class MediaJobsTest {

    @Autowired MediaController mediaController;
    @Autowired StringRedisTemplate redisTemplate;

    @Test
    void historyPhotosByMonthAndPhoto() throws Exception {
        redisTemplate.delete("history-accessToken");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(mediaController).build();
        String month = LocalDate.now().toString().substring(0, 7);
        String body = mvc.perform(post("/media/historyImage").param("type", "1")
                        .param("wkt", "POLYGON((112.2 28.2,112.21 28.2,112.21 28.21,112.2 28.21,112.2 28.2))"))
                .andExpect(jsonPath("$.data.times[0]").value(month))
                .andExpect(jsonPath("$.data.info['" + month + "'].length()").value(4))
                .andReturn().getResponse().getContentAsString();
        List<String> urls = JsonPath.read(body, "$.data.info['" + month + "'][*].viewUrl");
        assertThat(JsonPath.<List<String>>read(body, "$.data.info['" + month + "'][*].photoTime").get(0)).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

        byte[] photo = mvc.perform(get("/media/getJZPThistoryImage").param("url", urls.get(0))).andReturn().getResponse().getContentAsByteArray();
        assertThat(new String(photo, 1, 3)).isEqualTo("PNG");

        mvc.perform(post("/media/historyImage").param("type", "1")).andExpect(jsonPath("$.message").value("wkt不能为空"));
    }
}
