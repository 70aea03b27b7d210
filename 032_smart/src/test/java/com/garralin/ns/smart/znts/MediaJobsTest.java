/*
 * Tests the media controller's history photos and its photo proxy in one method. It first deletes
 * the cached history token in Redis. It then reads national photos (type 1) and evidence-platform
 * photos (type 3) for the same small square, and fetches one photo through getJZPThistoryImage.
 * Next it checks that a URL on a local server is answered with 403 and that the server never
 * receives a request. A final call without a wkt checks that the range is required.
 */
package com.garralin.ns.smart.znts;

import static org.assertj.core.api.Assertions.assertThat;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.get;
import static org.springframework.test.web.servlet.request.MockMvcRequestBuilders.post;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.jsonPath;
import static org.springframework.test.web.servlet.result.MockMvcResultMatchers.status;

import com.garralin.ns.api.NsApiApplication;
import com.garralin.ns.smart.znts.controller.MediaController;
import com.jayway.jsonpath.JsonPath;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.time.LocalDate;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.jupiter.api.Test;
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.boot.test.context.SpringBootTest;
import org.springframework.data.redis.core.StringRedisTemplate;
import org.springframework.test.web.servlet.MockMvc;
import org.springframework.test.web.servlet.setup.MockMvcBuilders;

/**
 * /media: national history photos of a range from the platform stand-in's history service, grouped by month, and one
 * evidence-platform photo fetched through getJZPThistoryImage (an address off that platform is not fetched); a request
 * without a range is refused.
 */
@SpringBootTest(classes = NsApiApplication.class, properties = "right.catalog-enable=true")
class MediaJobsTest {

    @Autowired MediaController mediaController;
    /**
     * This template is used only to drop the cached token before the calls.
     */
    @Autowired StringRedisTemplate redisTemplate;

    @Test
    void historyPhotosByMonthAndPhoto() throws Exception {
        // Deleting the history-accessToken key starts the run with no cached token in Redis.
        redisTemplate.delete("history-accessToken");
        MockMvc mvc = MockMvcBuilders.standaloneSetup(mediaController).build();
        // The first seven characters of today's ISO date give the year-month key that photos are
        // grouped under.
        String month = LocalDate.now().toString().substring(0, 7);
        String body = mvc.perform(post("/media/historyImage").param("type", "1")
                        .param("wkt", "POLYGON((112.2 28.2,112.21 28.2,112.21 28.21,112.2 28.21,112.2 28.2))"))
                .andExpect(jsonPath("$.data.times[0]").value(month))
                .andExpect(jsonPath("$.data.info['" + month + "'].length()").value(4))
                .andReturn().getResponse().getContentAsString();
        // photoTime must be a formatted yyyy-MM-dd HH:mm:ss string.
        assertThat(JsonPath.<List<String>>read(body, "$.data.info['" + month + "'][*].photoTime").get(0)).matches("\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2}");

        // 举证平台（类型 3）的照片经 getJZPThistoryImage 取回；别处的地址不被请求
        String hn = mvc.perform(post("/media/historyImage").param("type", "3")
                .param("wkt", "POLYGON((112.2 28.2,112.21 28.2,112.21 28.21,112.2 28.21,112.2 28.2))")).andReturn().getResponse().getContentAsString();
        // The first type-3 photo's viewUrl is an address on the evidence platform, which the proxy
        // accepts.
        String hnUrl = JsonPath.<List<String>>read(hn, "$.data.info['" + month + "'][*].viewUrl").get(0);
        byte[] photo = mvc.perform(get("/media/getJZPThistoryImage").param("url", hnUrl)).andReturn().getResponse().getContentAsByteArray();
        // Bytes 1 to 3 of the standard PNG signature spell PNG, so this confirms that real image
        // bytes came back.
        assertThat(new String(photo, 1, 3)).isEqualTo("PNG");
        // Counts the requests that reach the local server, so the check below can show that none
        // was made.
        AtomicInteger asked = new AtomicInteger();
        // Port 0 lets the system choose a free port, which is read back through getAddress when
        // building the URL.
        HttpServer other = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        other.createContext("/", ex -> {
            asked.incrementAndGet();
            ex.sendResponseHeaders(200, photo.length);
            ex.getResponseBody().write(photo);
            ex.close();
        });
        other.start();
        try {
            // A localhost URL is not on the platform, so the controller answers 403 and never
            // contacts that server.
            mvc.perform(get("/media/getJZPThistoryImage").param("url", "http://localhost:" + other.getAddress().getPort() + "/photo/1.png"))
                    .andExpect(status().isForbidden());
            assertThat(asked.get()).isZero();
        } finally {
            // stop(0) shuts the server down at once, and the finally block makes it run even when
            // an assertion fails.
            other.stop(0);
        }

        // Without a wkt the controller answers with a message in the body instead of throwing.
        mvc.perform(post("/media/historyImage").param("type", "1")).andExpect(jsonPath("$.message").value("wkt不能为空"));
    }
}
